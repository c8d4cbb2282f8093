package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;
import com.jalveno.client.VexVpnService;

import tasks.Ticker;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Holds the views of the connection screen and recolors or refills them from the current palette
 * and connection state. The constructor builds no views, so every view field stays null until
 * assigned. Any method here that reaches an unassigned view throws a NullPointerException.
 */
public final class ConnectionCard {
    public final MainActivity activity;
    public LinearLayout card;
    public LinearLayout cardBody;
    public TextView dnLabel;
    public IconView dnIc;
    public FrameLayout dnIcBox;
    public LinearLayout dnInner;
    public LinearLayout dnOuter;
    public TextView dnSpeed;
    public TextView dnTotal;
    public LinearLayout exitCard;
    public TextView exitCountry;
    public TextView exitFlag;
    public FrameLayout exitIcBox;
    public IconView exitIc;
    public TextView exitIp;
    public TextView exitLabel;
    public LinearLayout exitWrap;
    public ExitInfo exitInfo;
    public int lastState;
    public TextView serverBadgeText;
    public IconView serverPingIc;
    public LinearLayout serverWrap;
    public ThemePalette palette;
    public AnimatedView power;
    public FrameLayout root;
    public LinearLayout serverBadge;
    public LinearLayout serverCard;
    public TextView serverIp;
    public TextView serverLabel;
    public TextView serverName;
    public TextView serverPing;
    public TextView statusText;
    public final Ticker ticker;
    public TextView timerText;
    public TextView upLabel;
    public IconView upIc;
    public FrameLayout upIcBox;
    public LinearLayout upInner;
    public LinearLayout upOuter;
    public TextView upSpeed;
    public TextView upTotal;
    public TextView updateText;
    public LinearLayout updateWrap;

    public ConnectionCard(MainActivity act) {
        Intrinsics.checkNotNullParameter(act, "act");
        this.activity = act;
        // Starting palette of ARGB colors, used until applyPalette replaces it. Everything that
        // colors a view reads this.palette at call time.
        this.palette = new ThemePalette(-16777216, -16251132, -16054010, -15265276, -8033758, -793146, -3757718, -1525469, -15068412, -9449638, -1525469, -1537221, -1548963, 1508423971, false);
        this.ticker = new Ticker(5, this);
    }

    /**
     * Builds a new oval drawable on every call. Each icon box needs its own instance because one
     * Drawable set on several views shares bounds and callback between them.
     */
    public static final GradientDrawable makeIconBoxBackground(ConnectionCard card, MainActivity activity) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // Keeps the accent's RGB bytes and replaces only the alpha byte with the scaled fraction
        // times 255, truncated toward zero. The fill is a translucent accent whatever alpha the
        // palette color had.
        background.setColor((card.palette.accent & 16777215) | (((int) (RangesKt.coerceIn(0.16f, 0f, 1f) * 255)) << 24));
        // Stroke width is 1dp truncated to whole pixels, so a density below 1.0 gives a width of
        // 0. The stroke color uses the same alpha trick with a larger fraction, so the ring is
        // more opaque than the fill.
        background.setStroke((int) (1 * activity.getResources().getDisplayMetrics().density), (card.palette.accent & 16777215) | (((int) (RangesKt.coerceIn(0.55f, 0f, 1f) * 255)) << 24));
        return background;
    }

    /**
     * Throws if root has not been assigned yet.
     */
    public final FrameLayout getRoot() {
        FrameLayout frameLayout = this.root;
        if (frameLayout != null) {
            return frameLayout;
        }
        Intrinsics.throwUninitializedPropertyAccessException("root");
        throw null;
    }

    /**
     * Recolors every view from np. The palette is stored first because every later step, including
     * updateStatus, updateExitInfo and updateServerInfo, reads this.palette. All views must
     * already exist, or the first unassigned one throws partway through, leaving some views
     * recolored and others not.
     */
    public final void applyPalette(ThemePalette np) {
        Intrinsics.checkNotNullParameter(np, "np");
        this.palette = np;
        // A new drawable is built per view here and below, never reused between views.
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setCornerRadius(LockScreen.dpToPx(this.activity, 18));
        cardBg.setColor(LockScreen.withAlpha(this.palette.accent, 0.12f));
        cardBg.setStroke(LockScreen.dpToPx(this.activity, 1), LockScreen.withAlpha(this.palette.accent, 0.5f));
        this.card.setBackground(cardBg);
        this.updateText.setTextColor(this.palette.textPrimary);
        this.power.setPalette(this.palette);
        // Re-runs the status text so its success, warning or secondary color comes from the new
        // palette.
        updateStatus();
        this.dnOuter.setBackground(LockScreen.createRoundedBackground(this.activity, this.palette, 19, this.palette.border, this.palette.surface, 1.5f));
        this.upOuter.setBackground(LockScreen.createRoundedBackground(this.activity, this.palette, 19, this.palette.border, this.palette.surface, 1.5f));
        this.dnInner.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 14, LockScreen.withAlpha(this.palette.border, 0.5f), 0, 32));
        this.upInner.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 14, LockScreen.withAlpha(this.palette.border, 0.5f), 0, 32));
        this.dnLabel.setTextColor(this.palette.textPrimary);
        this.upLabel.setTextColor(this.palette.textPrimary);
        this.dnIc.setIconColor(this.palette.accent);
        this.upIc.setIconColor(this.palette.accent);
        this.dnIcBox.setBackground(makeIconBoxBackground(this, this.activity));
        this.upIcBox.setBackground(makeIconBoxBackground(this, this.activity));
        this.dnSpeed.setTextColor(this.palette.textPrimary);
        this.upSpeed.setTextColor(this.palette.textPrimary);
        this.dnTotal.setTextColor(this.palette.textSecondary);
        this.upTotal.setTextColor(this.palette.textSecondary);
        // Both speed cards get 2dp elevation in float pixels, so fractional densities are not
        // truncated.
        this.dnOuter.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        this.upOuter.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        // A rounded rectangle with a radial gradient. The center sits horizontally in the middle
        // and at 42% of the height, fading from surfaceVariant to surface over a 240dp radius.
        GradientDrawable exitBg = new GradientDrawable();
        exitBg.setShape(GradientDrawable.RECTANGLE);
        exitBg.setCornerRadius(LockScreen.dpToPx(this.activity, 20));
        exitBg.setColors(new int[]{this.palette.surfaceVariant, this.palette.surface});
        exitBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        exitBg.setGradientCenter(0.5f, 0.42f);
        exitBg.setGradientRadius(LockScreen.dpToPx(this.activity, 240));
        exitBg.setStroke(LockScreen.dpToPx(this.activity, 1), this.palette.border);
        this.exitCard.setBackground(exitBg);
        this.exitWrap.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 26, LockScreen.withAlpha(this.palette.border, 0.7f), 0, 32));
        this.exitWrap.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        this.exitLabel.setTextColor(this.palette.textSecondary);
        this.exitIc.setIconColor(this.palette.accent);
        this.exitIcBox.setBackground(makeIconBoxBackground(this, this.activity));
        this.exitFlag.setTextColor(this.palette.textPrimary);
        // Refills the exit texts so the colors that depend on state come from the new palette.
        updateExitInfo();
        // A separate drawable with the same settings as the exit card, since one instance cannot
        // back two views.
        GradientDrawable serverBg = new GradientDrawable();
        serverBg.setShape(GradientDrawable.RECTANGLE);
        serverBg.setCornerRadius(LockScreen.dpToPx(this.activity, 20));
        serverBg.setColors(new int[]{this.palette.surfaceVariant, this.palette.surface});
        serverBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        serverBg.setGradientCenter(0.5f, 0.42f);
        serverBg.setGradientRadius(LockScreen.dpToPx(this.activity, 240));
        serverBg.setStroke(LockScreen.dpToPx(this.activity, 1), this.palette.border);
        this.serverCard.setBackground(serverBg);
        this.serverWrap.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 26, LockScreen.withAlpha(this.palette.border, 0.7f), 0, 32));
        this.serverWrap.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        this.serverLabel.setTextColor(this.palette.textSecondary);
        this.serverIp.setTextColor(this.palette.textSecondary);
        // Refills the server texts for the same reason; the protocol badge keeps its fixed color.
        updateServerInfo();
    }

    /**
     * Rates get a "/s" suffix and totals get the same prefix as the placeholder set in
     * createSpeedCard, so the text format does not change once the first update arrives.
     */
    public final void showTraffic(long dnBps, long upBps, long dnTotal, long upTotal) {
        this.dnSpeed.setText(LockScreen.formatBytes(dnBps) + "/s");
        this.upSpeed.setText(LockScreen.formatBytes(upBps) + "/s");
        this.dnTotal.setText("کل: " + LockScreen.formatBytes(dnTotal));
        this.upTotal.setText("کل: " + LockScreen.formatBytes(upTotal));
    }

    /**
     * Maps the connection state to the indicator mode and status text: "connected" to on/success,
     * "connecting" to busy/warning, and any other value to off/secondary.
     */
    public final void updateStatus() {
        String state = this.activity.getConnectionState();
        this.power.setMode("connected".equals(state) ? "on" : "connecting".equals(state) ? "busy" : "off");
        // The state is read a second time here rather than reused from the read above.
        String state2 = this.activity.getConnectionState();
        if ("connected".equals(state2)) {
            this.statusText.setText("اتصال با موفقیت انجام شد");
            this.statusText.setTextColor(this.palette.success);
        } else if ("connecting".equals(state2)) {
            this.statusText.setText("در حال اتصال…");
            this.statusText.setTextColor(this.palette.warning);
        } else {
            this.statusText.setText("اتصال قطع است");
            this.statusText.setTextColor(this.palette.textSecondary);
        }
        // Refreshes the timer too, so it switches between running time and the dash together with
        // the status.
        updateTimer();
    }

    /**
     * Four outcomes. Connected with exit info shows flag, country and IP. Connected without exit
     * info shows the hourglass and a waiting message. Connecting shows the warning color. Any
     * other state shows the globe and a prompt. The stored exitInfo is shown only while the state
     * is "connected".
     */
    public final void updateExitInfo() {
        String globe = "🌐";
        ExitInfo exitInfo = this.exitInfo;
        if ("connected".equals(this.activity.getConnectionState()) && exitInfo != null) {
            // A lookup without a country code (null) shows the globe, as an unknown code does.
            String code = exitInfo.code != null ? exitInfo.code : "";
            String trimmed = StringsKt.trim(code).toString();
            // Locale.ROOT keeps uppercasing independent of the device language, so letters such as
            // 'i' do not map to locale-specific forms.
            String upperCase = trimmed.toUpperCase(Locale.ROOT);
            // The globe stays as the fallback unless the code passes both checks below.
            String flag = globe;
            // A two-letter A-Z country code becomes a flag emoji made of regional indicator symbols
            if (upperCase.length() == 2) {
                int i = 0;
                while (true) {
                    if (i < upperCase.length()) {
                        char c = upperCase.charAt(i);
                        // '[' is the character right after 'Z', so this accepts exactly A–Z. A
                        // single other character leaves the globe in place.
                        if (!('A' <= c && c < '[')) {
                            break;
                        }
                        i++;
                    } else {
                        StringBuilder builder = new StringBuilder();
                        int length = upperCase.length();
                        int j = 0;
                        while (j < length) {
                            // Shifts each letter into the regional indicator block. For example,
                            // 'U' (85) + 127397 = 127482 = U+1F1FA. Character.toChars returns a
                            // surrogate pair because the result is above U+FFFF.
                            builder.append(Character.toChars(upperCase.charAt(j) + 127397));
                            j++;
                        }
                        flag = builder.toString();
                        break;
                    }
                }
            }
            this.exitFlag.setText(flag);
            String locationLabel = exitInfo.country;
            // A missing or empty country shows a placeholder instead of a blank line.
            this.exitCountry.setText(locationLabel == null || locationLabel.length() == 0 ? "نامشخص" : locationLabel);
            this.exitCountry.setTextColor(this.palette.textPrimary);
            this.exitIp.setText(exitInfo.ip);
            this.exitIp.setTextColor(this.palette.success);
            // Returns early so the branches below never overwrite the filled values.
            return;
        }
        if ("connected".equals(this.activity.getConnectionState())) {
            this.exitFlag.setText("⏳");
            this.exitCountry.setText("در حال دریافت آی‌پی خروجی…");
            this.exitCountry.setTextColor(this.palette.textSecondary);
            this.exitIp.setText("—");
            this.exitIp.setTextColor(this.palette.textSecondary);
            return;
        }
        if ("connecting".equals(this.activity.getConnectionState())) {
            this.exitFlag.setText(globe);
            this.exitCountry.setText("در حال اتصال…");
            this.exitCountry.setTextColor(this.palette.warning);
            this.exitIp.setText("—");
            this.exitIp.setTextColor(this.palette.textSecondary);
            return;
        }
        this.exitFlag.setText(globe);
        this.exitCountry.setText("برای نمایش آی‌پی خروجی وصل شو");
        this.exitCountry.setTextColor(this.palette.textSecondary);
        this.exitIp.setText("—");
        this.exitIp.setTextColor(this.palette.textSecondary);
    }

    /**
     * Fills the server card from the selected server. With no selection, every field gets a
     * placeholder and the ping icon is drawn in the secondary color.
     */
    public final void updateServerInfo() {
        ServerInfo parsed;
        String hostText = "—";
        Server server = this.activity.getStore().getSelectedServer();
        if (server == null) {
            this.serverName.setText("سروری انتخاب نشده");
            this.serverName.setTextColor(this.palette.textSecondary);
            this.serverIp.setText("برای انتخاب، کارت را لمس کن");
            this.serverBadgeText.setText("—");
            // With no selection, the badge uses the themed surfaceVariant color.
            this.serverBadge.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 10, null, this.palette.surfaceVariant, 40));
            this.serverBadgeText.setTextColor(this.palette.textSecondary);
            this.serverPing.setText("—");
            this.serverPing.setTextColor(this.palette.textSecondary);
            this.serverPingIc.setIconColor(this.palette.textSecondary);
            return;
        }
        this.serverName.setText(server.getName());
        this.serverName.setTextColor(this.palette.textPrimary);
        // For a free server, the host is never parsed or shown.
        if (this.activity.getStore().containsFreeServer(server)) {
            this.serverIp.setText("سرور رایگان — مشخصات مخفی است");
        } else {
            // Any Throwable from parsing, not only exceptions, is caught, and the host then shows
            // "—".
            try {
                parsed = ConfigParser.parseProxyLink(server.getRaw());
            } catch (Throwable unused) {
                parsed = null;
            }
            if (parsed != null) {
                String host = parsed.host;
                // A parse result without a host also falls back to "—".
                if (host != null) {
                    hostText = host;
                }
            }
            this.serverIp.setText(hostText);
        }
        this.serverBadgeText.setText(LockScreen.protocolShortName(server.getProtocol()));
        // With a server selected, the badge uses a fixed color and white text, neither taken from
        // the palette, so applyPalette does not change it.
        this.serverBadge.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 10, null, -3917262, 40));
        this.serverBadgeText.setTextColor(Color.WHITE);
        this.serverPing.setText(LockScreen.formatLatency(server.getPing()));
        // The ping text and its icon share one latency color.
        this.serverPing.setTextColor(LockScreen.latencyColor(this.palette, server.getPing()));
        this.serverPingIc.setIconColor(LockScreen.latencyColor(this.palette, server.getPing()));
    }

    /**
     * Shows elapsed connection time as HH:MM:SS only when the state is "connected" and
     * connectedAtMs is positive. Otherwise it shows "—" in the secondary color.
     */
    public final void updateTimer() {
        if ("connected".equals(this.activity.getConnectionState())) {
            if (VexVpnService.connectedAtMs > 0) {
                // Elapsed whole seconds since connectedAtMs.
                long elapsed = RangesKt.coerceAtLeast((System.currentTimeMillis() - VexVpnService.connectedAtMs) / 1000, 0L);
                // For example, 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
                // Hours do not wrap at 24, so 90000 s shows "25:00:00", and past 99 hours the
                // field grows beyond two digits.
                long hours = elapsed / 3600;
                long minutes = elapsed % 3600 / 60;
                // Taking the total modulo 60 gives the same seconds as taking the remainder after
                // hours modulo 60.
                long seconds = elapsed % 60;
                // Locale.US keeps the digits ASCII whatever the device locale.
                this.timerText.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
                this.timerText.setTextColor(this.palette.success);
                return;
            }
        }
        this.timerText.setText("—");
        this.timerText.setTextColor(this.palette.textSecondary);
    }

    /**
     * Builds one speed card and stores its views in the dn* fields when direction is exactly
     * "down". Any other string fills the up* fields. A second call with the same direction
     * replaces the stored views.
     */
    public static final LinearLayout createSpeedCard(MainActivity activity, ConnectionCard card, String label, String direction) {
        LinearLayout outer = new LinearLayout(activity);
        outer.setOrientation(LinearLayout.VERTICAL);
        outer.setPadding(LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7));
        LinearLayout inner = new LinearLayout(activity);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setPadding(LockScreen.dpToPx(activity, 11), LockScreen.dpToPx(activity, 10), LockScreen.dpToPx(activity, 11), LockScreen.dpToPx(activity, 11));
        LinearLayout headerRow = LockScreen.createHorizontalLayout(activity);
        TextView labelView = LockScreen.createLabel(activity, label, 14.5f, card.palette.textPrimary, true);
        // Zero width with weight 1 lets the label take all the row space left beside the 30dp icon
        // box.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        FrameLayout iconBox = new FrameLayout(activity);
        IconView iconView = new IconView(activity, direction);
        iconView.setIconColor(card.palette.accent);
        iconView.setBold(true);
        // Places the 15dp icon in the middle of its 30dp box.
        iconBox.addView(iconView, new FrameLayout.LayoutParams(LockScreen.dpToPx(activity, 15), LockScreen.dpToPx(activity, 15), Gravity.CENTER));
        headerRow.addView(labelView);
        headerRow.addView(iconBox, new LinearLayout.LayoutParams(LockScreen.dpToPx(activity, 30), LockScreen.dpToPx(activity, 30)));
        inner.addView(headerRow);
        TextView speedText = new TextView(activity);
        speedText.setTextSize(21.0f);
        speedText.setTypeface(ProxyUtils.loadSecondaryTypeface(activity));
        // LTR text direction keeps a rate such as "12.3 KB/s" from being reordered in a
        // right-to-left layout.
        speedText.setTextDirection(View.TEXT_DIRECTION_LTR);
        speedText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        speedText.setText("0 B/s");
        speedText.setPadding(0, LockScreen.dpToPx(activity, 7), 0, 0);
        inner.addView(speedText);
        TextView totalText = new TextView(activity);
        totalText.setTextSize(12.0f);
        totalText.setTypeface(ProxyUtils.loadPrimaryTypeface(activity));
        // FIRST_STRONG_RTL, since this line starts with right-to-left text followed by a byte
        // count.
        totalText.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        totalText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        totalText.setText("کل: 0 B");
        totalText.setPadding(0, LockScreen.dpToPx(activity, 2), 0, 0);
        inner.addView(totalText);
        outer.addView(inner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (direction.equals("down")) {
            card.dnLabel = labelView;
            card.dnIc = iconView;
            card.dnIcBox = iconBox;
            card.dnSpeed = speedText;
            card.dnTotal = totalText;
            card.dnOuter = outer;
            card.dnInner = inner;
        } else {
            card.upLabel = labelView;
            card.upIc = iconView;
            card.upIcBox = iconBox;
            card.upSpeed = speedText;
            card.upTotal = totalText;
            card.upOuter = outer;
            card.upInner = inner;
        }
        return outer;
    }

    /**
     * Wraps child in a vertical layout with 6dp padding when inner is true and 8dp otherwise on
     * all sides. marginDp becomes the top margin of the wrapper, which matches the parent's width.
     */
    public final LinearLayout wrapWithMargin(LinearLayout child, int marginDp, boolean inner) {
        int padDp = inner ? 6 : 8;
        LinearLayout wrapper = new LinearLayout(this.activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setPadding(LockScreen.dpToPx(this.activity, padDp), LockScreen.dpToPx(this.activity, padDp), LockScreen.dpToPx(this.activity, padDp), LockScreen.dpToPx(this.activity, padDp));
        wrapper.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, LockScreen.dpToPx(this.activity, marginDp), 0, 0);
        wrapper.setLayoutParams(layoutParams);
        return wrapper;
    }

    /**
     * Copies the current rate and total values held on VexVpnService into the four traffic texts.
     */
    public final void refreshTraffic() {
        showTraffic(VexVpnService.snapDn, VexVpnService.snapUp, VexVpnService.snapTDn, VexVpnService.snapTUp);
    }

    /**
     * Redraws the status, the server card and the exit-IP card from the current state.
     */
    public final void refresh() {
        updateStatus();
        updateServerInfo();
        updateExitInfo();
    }

    /**
     * Stores the exit-IP lookup result (null when every attempt failed) and redraws its card.
     */
    public final void applyExit(ExitInfo info) {
        this.exitInfo = info;
        updateExitInfo();
    }
}
