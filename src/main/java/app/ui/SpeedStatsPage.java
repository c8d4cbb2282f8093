/*
 * Builds and refreshes a scrolling statistics screen for the VPN client, with live download and
 * upload speed, a speed graph, session peak and average, session totals, stored lifetime usage
 * split into free and personal servers, connection status, and two action buttons. buildPage must
 * run first: it creates every view field, wraps each section in a card, then calls applyPalette,
 * which repaints the cards and fills the lifetime and status rows. After that, each updateStats
 * call formats the new sample, updates peak and average, pushes the sample into the graph's ring
 * buffer, rescales it, and reruns both refresh methods. The view fields stay null until buildPage
 * has run, so updateStats, applyPalette and the refresh methods all depend on it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;
import com.jalveno.client.VexVpnService;

import java.util.Locale;

import kotlin.ranges.RangesKt;

public final class SpeedStatsPage {
    public final MainActivity activity;
    /**
     * Starts as the built-in default set by the constructor; buildPage replaces it with the chosen
     * theme, and applyPalette replaces it again on each theme change.
     */
    public ThemePalette palette;
    public LinearLayout root;
    public GraphView graph;
    /**
     * Value views that updateStats writes on every sample; buildPage creates them, and speedCell,
     * totalCell and addTotalRow style them.
     */
    public TextView dnSpeed, upSpeed, dnTotal, upTotal, allTotal, peakText, avgText;
    /**
     * Lifetime usage values, filled by refreshLifetime from stored counters rather than from the
     * speed samples.
     */
    public TextView lifeTotal, lifeFree, lifePriv;
    public TextView stateText, serverText, sessionText, testBtn, errBtn;

    /**
     * Session accumulators, changed only by updateStats; peaks keep the highest bytes-per-second
     * seen and sums feed the average.
     */
    public long peakDown = 0, peakUp = 0, sumDown = 0, sumUp = 0;
    /**
     * Divisor for the averages; updateStats increments it before dividing, so it is at least 1
     * there.
     */
    public int sampleCount = 0;

    public SpeedStatsPage(MainActivity act) {
        this.activity = act;
        // Default palette so that palette is never null before buildPage picks the real theme.
        this.palette = new ThemePalette(-16777216, -16251132, -16054010, -15265276, -8033758, -793146, -3757718,
                -1525469, -15068412, -9449638, -1525469, -1537221, -1548963, 1508423971, false);
    }

    public final LinearLayout root() {
        return root;
    }

    public final ScrollView buildPage() {
        MainActivity act = activity;
        // The theme must be picked before any section is built, because headers, labels and legend
        // dots read palette colors when they are created.
        palette = ProxyUtils.pickTheme(act, act.getStore().settings.getTheme());

        root = LockScreen.createVerticalLayout(act);
        root().setPadding(
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 10),
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 14)
        );

        ScrollView scrollV = new ScrollView(act);
        // Padding for the root column; every card and the button row are stacked inside it.
        scrollV.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        // Live speed section
        LinearLayout sec1 = LockScreen.createVerticalLayout(act);
        sec1.setPadding(
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 14),
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 16)
        );
        sec1.addView(makeHeader(act, "سرعت لحظه‌ای"));
        LinearLayout sRow = LockScreen.createHorizontalLayout(act);
        sRow.setPadding(0, LockScreen.dpToPx(act, 10), 0, 0);
        dnSpeed = new TextView(act);
        dnSpeed.setTypeface(ProxyUtils.loadSecondaryTypeface(act));
        upSpeed = new TextView(act);
        upSpeed.setTypeface(ProxyUtils.loadSecondaryTypeface(act));
        sRow.addView(
                speedCell(act, this, "دانلود", dnSpeed, "down"),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        );
        sRow.addView(
                speedCell(act, this, "آپلود", upSpeed, "up"),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        );
        sec1.addView(sRow);
        // addCard wraps the section in a one-child wrapper, and applyPalette uses that single
        // child to find cards to repaint.
        addCard(sec1);

        // Graph section
        LinearLayout sec2 = LockScreen.createVerticalLayout(act);
        sec2.setPadding(
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 14),
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 16)
        );
        sec2.addView(makeHeader(act, "نمودار سرعت (۶۰ ثانیه اخیر)"));
        graph = new GraphView(act);
        // Fixed 120dp height; the graph fills the card width.
        LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LockScreen.dpToPx(act, 120)
        );
        glp.setMargins(0, LockScreen.dpToPx(act, 10), 0, 0);
        graph.setLayoutParams(glp);
        sec2.addView(graph);
        LinearLayout legend = LockScreen.createHorizontalLayout(act);
        legend.setGravity(Gravity.CENTER);
        legend.setPadding(0, LockScreen.dpToPx(act, 8), 0, 0);
        // The legend dot colors are taken from the palette at build time and are set only here.
        LinearLayout lDown = legendItem(act, this, palette.accent, "دانلود");
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp1.setMarginEnd(LockScreen.dpToPx(act, 16));
        legend.addView(lDown, lp1);
        legend.addView(legendItem(act, this, palette.success, "آپلود"));
        sec2.addView(legend);
        addCard(sec2);

        // Peak and average section
        LinearLayout sec3 = LockScreen.createVerticalLayout(act);
        sec3.setPadding(
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 14),
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 16)
        );
        sec3.addView(makeHeader(act, "اوج و میانگین این جلسه"));
        // addTotalRow returns the value view, so these fields can be updated later without
        // searching the layout.
        peakText = addTotalRow(sec3, "اوج سرعت (دانلود / آپلود)");
        avgText = addTotalRow(sec3, "میانگین سرعت (دانلود / آپلود)");
        addCard(sec3);

        // region Session totals section
        LinearLayout sec4 = LockScreen.createVerticalLayout(act);
        sec4.setPadding(
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 14),
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 16)
        );
        sec4.addView(makeHeader(act, "مجموع این جلسه"));
        LinearLayout tRow = LockScreen.createHorizontalLayout(act);
        tRow.setPadding(0, LockScreen.dpToPx(act, 10), 0, 0);
        dnTotal = new TextView(act);
        dnTotal.setTypeface(ProxyUtils.loadSecondaryTypeface(act));
        upTotal = new TextView(act);
        upTotal.setTypeface(ProxyUtils.loadSecondaryTypeface(act));
        tRow.addView(
                totalCell(act, this, "دانلود", dnTotal),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        );
        tRow.addView(
                totalCell(act, this, "آپلود", upTotal),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        );
        sec4.addView(tRow);
        allTotal = addTotalRow(sec4, "مجموع کل");
        // A centered note below the totals, in secondary text color.
        TextView note = LockScreen.createLabel(
                act, "مجموع‌ها با هر اتصال جدید از صفر شمرده می‌شوند.", 11f, palette.textSecondary, false
        );
        note.setGravity(Gravity.CENTER);
        note.setPadding(0, LockScreen.dpToPx(act, 10), 0, 0);
        sec4.addView(note);
        addCard(sec4);
        // endregion

        // region Lifetime Data Usage section
        LinearLayout sec5 = LockScreen.createVerticalLayout(act);
        sec5.setPadding(
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 14),
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 16)
        );
        sec5.addView(makeHeader(act, "مصرف کل برنامه"));
        TextView lNote = LockScreen.createLabel(
                act, "مجموع مصرف همه‌ی اتصال‌ها از روز نصب — تفکیک سرور رایگان و شخصی", 11.5f, palette.textSecondary, false
        );
        lNote.setPadding(0, LockScreen.dpToPx(act, 3), 0, 0);
        sec5.addView(lNote);
        // These three rows are filled by refreshLifetime, which applyPalette calls at the end of
        // buildPage.
        lifeTotal = addTotalRow(sec5, "مجموع کل (همه‌ی سرورها)");
        lifeFree = addTotalRow(sec5, "مصرف سرورهای رایگان");
        lifePriv = addTotalRow(sec5, "مصرف سرورهای شخصی (خودت)");
        addCard(sec5);
        // endregion

        // Status section
        LinearLayout sec6 = LockScreen.createVerticalLayout(act);
        sec6.setPadding(
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 14),
                LockScreen.dpToPx(act, 16),
                LockScreen.dpToPx(act, 16)
        );
        sec6.addView(makeHeader(act, "وضعیت جلسه"));
        // Status value views that refreshStatus rewrites each time it runs.
        stateText = addStatusRow(sec6, "وضعیت");
        serverText = addStatusRow(sec6, "سرور فعال");
        sessionText = addStatusRow(sec6, "مدت اتصال");
        addCard(sec6);

        // Internet test and error details buttons
        LinearLayout bRow = LockScreen.createHorizontalLayout(act);
        bRow.setPadding(0, LockScreen.dpToPx(act, 12), 0, 0);
        testBtn = LockScreen.createOutlinedButton(act, "تست اینترنت", palette);
        // The integer passed to ErrorActionListener is the only thing that tells the two buttons
        // apart: 0 for the test button and 1 for the error-details button.
        testBtn.setOnClickListener(new ErrorActionListener(this, 0));
        errBtn = LockScreen.createOutlinedButton(act, "جزئیات خطا", palette);
        errBtn.setOnClickListener(new ErrorActionListener(this, 1));
        // Both buttons get weight 1 and zero width, so they split the row equally, with 6dp
        // margins that make a 12dp gap between them.
        LinearLayout.LayoutParams btnLp1 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        );
        btnLp1.setMarginEnd(LockScreen.dpToPx(act, 6));
        testBtn.setLayoutParams(btnLp1);
        LinearLayout.LayoutParams btnLp2 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        );
        btnLp2.setMarginStart(LockScreen.dpToPx(act, 6));
        errBtn.setLayoutParams(btnLp2);
        bRow.addView(testBtn);
        bRow.addView(errBtn);
        // The button row goes straight into root without addCard, so it has two children and
        // applyPalette's card loop skips it.
        root().addView(bRow);

        scrollV.addView(root(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // fillViewport stretches root to the viewport height when the content is shorter than the
        // screen.
        scrollV.setFillViewport(true);

        // This must come last, since it touches testBtn, errBtn, graph and every lifetime and
        // status view, and all of them are created above.
        applyPalette(palette);
        return scrollV;
    }

    /**
     * Repaints the theme-dependent parts: card backgrounds, button background and text color, and
     * the graph palette. It then reruns both refresh methods, which reapply palette colors to the
     * lifetime and state values.
     */
    public final void applyPalette(ThemePalette np) {
        this.palette = np;
        int count = root().getChildCount();
        for (int i = 0; i < count; i++) {
            View v = root().getChildAt(i);
            if (v instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) v;
                // Only addCard wrappers have exactly one child, so this test picks out the cards
                // and skips the two-child button row.
                if (ll.getChildCount() == 1) {
                    View child = ll.getChildAt(0);
                    // The same background call that addCard makes, so a repainted card matches a
                    // newly built one.
                    child.setBackground(LockScreen.createRoundedBackgroundDefaults(
                            activity, palette, 0, null, null, 60
                    ));
                }
            }
        }
        testBtn.setBackground(LockScreen.createRoundedBackgroundDefaults(
                activity, palette, 0, palette.border, palette.surfaceVariant, 36
        ));
        testBtn.setTextColor(palette.textPrimary);
        errBtn.setBackground(LockScreen.createRoundedBackgroundDefaults(
                activity, palette, 0, palette.border, palette.surfaceVariant, 36
        ));
        errBtn.setTextColor(palette.textPrimary);
        graph.setPalette(palette);
        refreshLifetime();
        refreshStatus();
    }

    /**
     * Takes one sample, with current speeds in bytes per second and session byte totals, and
     * updates every live view. It must run after buildPage, because it writes to views that
     * buildPage creates.
     */
    public final void updateStats(long dSpeed, long uSpeed, long dTotal, long uTotal) {
        dnSpeed.setText(LockScreen.formatBytes(dSpeed) + "/s");
        upSpeed.setText(LockScreen.formatBytes(uSpeed) + "/s");
        dnTotal.setText(LockScreen.formatBytes(dTotal));
        upTotal.setText(LockScreen.formatBytes(uTotal));
        // The combined total is recomputed from the two inputs on each call rather than
        // accumulated.
        allTotal.setText(LockScreen.formatBytes(dTotal + uTotal));
        if (dSpeed > peakDown) peakDown = dSpeed;
        if (uSpeed > peakUp) peakUp = uSpeed;
        sumDown += dSpeed;
        sumUp += uSpeed;
        // The count rises before the average is computed, so the "—" branch below is never taken
        // here and the first sample's average equals that sample.
        sampleCount++;
        peakText.setText(LockScreen.formatBytes(peakDown) + "/s · " + LockScreen.formatBytes(peakUp) + "/s");
        // Integer division of the long sums. For example, sumDown 3000 over 2 samples shows 1500
        // bytes per second.
        avgText.setText(sampleCount > 0
                ? LockScreen.formatBytes(sumDown / sampleCount) + "/s · " + LockScreen.formatBytes(sumUp / sampleCount) + "/s"
                : "—"
        );
        // Push the sample into the graph's ring buffer
        int i = graph.cursor;
        // The new sample is written at the cursor in both arrays, so download and upload samples
        // stay paired by index.
        graph.primarySamples[i] = dSpeed;
        graph.secondarySamples[i] = uSpeed;
        // The cursor wraps modulo capacity, so once the buffer is full the oldest sample is
        // overwritten.
        graph.cursor = (i + 1) % graph.capacity;
        // count stops at capacity, so the scan below covers the whole buffer once it has filled.
        if (graph.count < graph.capacity) graph.count++;

        // Rescale the graph to the largest sample, at least 1024
        float gPeak = 1024f;
        int n = graph.count;
        for (int j = 0; j < n; j++) {
            if (graph.primarySamples[j] > gPeak) gPeak = graph.primarySamples[j];
            if (graph.secondarySamples[j] > gPeak) gPeak = graph.secondarySamples[j];
        }
        // 15% headroom keeps the top sample below the graph's edge. For example, a peak of 2000
        // gives a scale of 2300, and all-zero samples give 1024 × 1.15 = 1177.6.
        graph.scale = gPeak * 1.15f;
        // Calling invalidate schedules a redraw, so the graph picks up the new arrays and scale.
        graph.invalidate();

        // Lifetime counters and session duration can change between samples, so they are refreshed
        // on every sample.
        refreshLifetime();
        refreshStatus();
    }

    /**
     * Shows stored lifetime byte counters under the keys "free" and "priv". If LockScreen.prefs is
     * null, each counter reads as 0. The total is their sum: for example, free 300 and priv 700
     * show 1000 bytes.
     */
    public final void refreshLifetime() {
        SharedPreferences prefs = LockScreen.prefs;
        long free = prefs != null ? prefs.getLong("free", 0L) : 0L;
        // prefs is read again from LockScreen.prefs before each use, and each read gets its own
        // null check.
        prefs = LockScreen.prefs;
        lifeTotal.setText(LockScreen.formatBytes(
                (prefs != null ? prefs.getLong("priv", 0L) : 0L) + free
        ));
        // The lifetime total takes the success color; the two split rows take primary text color.
        // Each call resets these colors to the current palette.
        lifeTotal.setTextColor(palette.success);
        prefs = LockScreen.prefs;
        lifeFree.setText(LockScreen.formatBytes(prefs != null ? prefs.getLong("free", 0L) : 0L));
        lifeFree.setTextColor(palette.textPrimary);
        prefs = LockScreen.prefs;
        lifePriv.setText(LockScreen.formatBytes(prefs != null ? prefs.getLong("priv", 0L) : 0L));
        lifePriv.setTextColor(palette.textPrimary);
    }

    /**
     * Turns the activity's connection-state string into a status label and color, shows the
     * selected server, and shows how long the connection has lasted. Any state other than
     * "connected" or "connecting" shows the disconnected text.
     */
    public final void refreshStatus() {
        MainActivity act = activity;
        String cs = act.getConnectionState();
        String netState = "قطع است";
        if ("connected".equals(cs)) {
            // When connected, a network state of 2 picks a different label; any other value shows
            // the plain connected text.
            netState = act.getNetState() == 2 ? "متصل — بدون اینترنت" : "متصل است";
        } else if ("connecting".equals(cs)) {
            netState = "در حال اتصال…";
        }
        stateText.setText(netState);
        // Color follows the same three-way split as the label: success when connected, warning
        // when connecting, secondary otherwise.
        stateText.setTextColor(
                "connected".equals(cs) ? palette.success :
                        "connecting".equals(cs) ? palette.warning :
                                palette.textSecondary
        );
        Server active = act.getStore().getSelectedServer();
        // With no selected server, the dash placeholder from the row builder is shown again.
        serverText.setText(active != null
                ? active.getName() + " · " + LockScreen.protocolShortName(active.getProtocol())
                : "—"
        );
        String duration = "—";
        // Duration appears only when connected and the service has recorded a positive start time;
        // otherwise the row shows a dash.
        long startMs = VexVpnService.connectedAtMs;
        if ("connected".equals(cs) && startMs > 0) {
            // Elapsed seconds are floored at 0, so a start time later than the current clock shows
            // 00:00 instead of a negative value.
            long sec = RangesKt.coerceAtLeast((System.currentTimeMillis() - startMs) / 1000L, 0L);
            // Hours appear only from one hour up. For example, 3725 s shows 1:02:05 and 125 s
            // shows 02:05.
            duration = sec / 3600 > 0
                    ? String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60)
                    : String.format(Locale.US, "%02d:%02d", sec % 3600 / 60, sec % 60);
        }
        sessionText.setText(duration);
    }

    public final TextView makeHeader(Context ctx, String text) {
        return LockScreen.createLabel(ctx, text, 16f, palette.accent, true);
    }

    /**
     * Adds a label-value row to parent and returns the value view for later updates.
     */
    public final TextView addTotalRow(LinearLayout parent, String label) {
        MainActivity act = activity;
        LinearLayout row = LockScreen.createHorizontalLayout(act);
        row.setPadding(0, LockScreen.dpToPx(act, 9), 0, 0);
        TextView lbl = LockScreen.createLabel(
                act, label, 13f, palette.textSecondary, false
        );
        lbl.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        TextView val = LockScreen.createLabel(
                act, "—", 13.5f, palette.textPrimary, true
        );
        // The value takes the remaining width through its weight of 1 and is right-aligned.
        val.setGravity(Gravity.RIGHT);
        // Left-to-right text direction keeps byte strings such as sizes and "/s" suffixes in order
        // inside right-to-left text.
        val.setTextDirection(View.TEXT_DIRECTION_LTR);
        val.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        ));
        row.addView(lbl);
        row.addView(val);
        parent.addView(row);
        return val;
    }

    /**
     * Builds a centered column with an icon, a large value and a caption. It styles the TextView
     * the caller passes in, so buildPage keeps its own reference to the value view.
     */
    public static final LinearLayout speedCell(
            MainActivity ctx, SpeedStatsPage page, String label, TextView valTv, String iconKey
    ) {
        LinearLayout col = LockScreen.createVerticalLayout(ctx);
        col.setGravity(Gravity.CENTER);
        IconView iv = new IconView(ctx, iconKey);
        // The icon color is read from the palette only when the cell is built.
        iv.setIconColor(page.palette.accent);
        iv.setBold(true);
        col.addView(iv, new LinearLayout.LayoutParams(
                LockScreen.dpToPx(ctx, 22), LockScreen.dpToPx(ctx, 22)
        ));
        valTv.setGravity(Gravity.CENTER);
        valTv.setTextDirection(View.TEXT_DIRECTION_LTR);
        valTv.setTextSize(19f);
        valTv.setTypeface(ProxyUtils.loadSecondaryTypeface(page.activity));
        valTv.setPadding(0, LockScreen.dpToPx(ctx, 6), 0, 0);
        col.addView(valTv);
        TextView lbl = LockScreen.createLabel(ctx, label, 12f, page.palette.textSecondary, false);
        lbl.setGravity(Gravity.CENTER);
        lbl.setPadding(0, LockScreen.dpToPx(ctx, 3), 0, 0);
        col.addView(lbl);
        return col;
    }

    /**
     * Same as speedCell but without an icon, and with a smaller 17sp value.
     */
    public static final LinearLayout totalCell(MainActivity ctx, SpeedStatsPage page, String label, TextView valTv) {
        LinearLayout col = LockScreen.createVerticalLayout(ctx);
        col.setGravity(Gravity.CENTER);
        valTv.setGravity(Gravity.CENTER);
        valTv.setTextDirection(View.TEXT_DIRECTION_LTR);
        valTv.setTextSize(17f);
        valTv.setTypeface(ProxyUtils.loadSecondaryTypeface(page.activity));
        col.addView(valTv);
        TextView lbl = LockScreen.createLabel(ctx, label, 12f, page.palette.textSecondary, false);
        lbl.setGravity(Gravity.CENTER);
        lbl.setPadding(0, LockScreen.dpToPx(ctx, 3), 0, 0);
        col.addView(lbl);
        return col;
    }

    /**
     * Like addTotalRow, but the value is allowed up to two lines, for longer server names and
     * state labels, and no text direction is forced on it.
     */
    public final TextView addStatusRow(LinearLayout parent, String label) {
        MainActivity act = activity;
        LinearLayout row = LockScreen.createHorizontalLayout(act);
        row.setPadding(0, LockScreen.dpToPx(act, 9), 0, 0);
        TextView lbl = LockScreen.createLabel(
                act, label, 13f, palette.textSecondary, false
        );
        lbl.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        TextView val = LockScreen.createLabel(
                act, "—", 13f, palette.textPrimary, true
        );
        val.setGravity(Gravity.RIGHT);
        val.setMaxLines(2);
        val.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        ));
        row.addView(lbl);
        row.addView(val);
        parent.addView(row);
        return val;
    }

    /**
     * Builds one legend entry: a 9dp colored oval followed by a caption that starts 5dp after it.
     */
    public static final LinearLayout legendItem(MainActivity ctx, SpeedStatsPage page, int color, String label) {
        LinearLayout item = LockScreen.createHorizontalLayout(ctx);
        View dot = new View(ctx);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        dot.setBackground(oval);
        item.addView(dot, new LinearLayout.LayoutParams(
                LockScreen.dpToPx(ctx, 9), LockScreen.dpToPx(ctx, 9)
        ));
        TextView tv = LockScreen.createLabel(ctx, label, 11.5f, page.palette.textSecondary, false);
        tv.setPadding(LockScreen.dpToPx(ctx, 5), 0, 0, 0);
        item.addView(tv);
        return item;
    }

    /**
     * Puts a section into a single-child wrapper whose top padding spaces the cards 10dp apart;
     * applyPalette relies on that single child to find and repaint each card.
     */
    public final void addCard(LinearLayout sec) {
        MainActivity act = activity;
        LinearLayout wrapper = new LinearLayout(act);
        wrapper.setPadding(0, LockScreen.dpToPx(act, 10), 0, 0);
        sec.setBackground(LockScreen.createRoundedBackgroundDefaults(
                act, palette, 0, null, null, 60
        ));
        wrapper.addView(sec, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        root().addView(wrapper);
    }
}
