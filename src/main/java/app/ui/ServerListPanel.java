/*
 * Builds and rebuilds a two-tab server list for the host activity: the user's own servers and a
 * free pool, both read from the activity's store. refreshList is the single rebuild path. It
 * clears listContainer, syncs the bottom bar and FAB, and creates one card per server for the
 * current tab. It then restyles the tab pills and the hint text. Selection lives in selectedIds
 * and changes through toggleSelection, which rebuilds everything; applyTheme swaps the palette and
 * also rebuilds. The view fields must be assigned before applyTheme, refreshList or
 * updateBottomBar run, because those methods use them without null checks.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * ServerListPanel — server list panel with two tabs:
 *   – «سرورهای من»  — the user's own saved server list (Store)
 *   – «سرورهای رایگان» — the free server pool, without edit/delete actions here
 * Rebuilds the list imperatively via [refreshList]; [host] supplies the Store.
 */
public final class ServerListPanel {
    public final MainActivity activity;
    public ThemePalette theme;
    public FrameLayout root, header, timerBtn, cancelSelBtn, fab;
    public IconView timerIcon, cancelSelIcon;
    public TextView title, emptyHint, freeProgress, tabMine, tabFree, selCount,
            pingSelBtn, deleteBtn;
    public LinearLayout content, listContainer, bottomBar;
    /**
     * Selects which list refreshList builds and which tab pill is highlighted; any value other
     * than 0 takes the free-pool branch.
     */
    public int tabIndex; // 0 = سرورهای من, 1 = سرورهای رایگان

    /**
     * Ids of own-list servers picked in selection mode. The set form means toggling the same id
     * twice returns to the previous state, and insertion order is kept. A non-empty set shows the
     * bottom bar and hides the FAB, but only while tabIndex is 0.
     */
    public final LinkedHashSet<Integer> selectedIds = new LinkedHashSet<>();

    /**
     * Held so refreshList can re-apply the latest progress text whenever it re-adds freeProgress
     * after clearing the list.
     */
    public String progressText = "در حال دریافت…";

    /**
     * Only read when the free pool is empty and no free ping is running: it picks which of the two
     * empty-list messages is shown.
     */
    public boolean managerUnreachable;

    /**
     * Stores the text first so a later rebuild uses it, and updates the label at once only if the
     * view has been built; before that, the stored value is the only effect.
     */
    public void setProgressText(String v) { progressText = v;
        if (freeProgress != null) freeProgress.setText(v);
    }

    /**
     * Starts with a built-in default palette so theme is never null before the first applyTheme
     * call replaces it.
     */
    public ServerListPanel(MainActivity host) {
        this.activity = host;
        this.theme = new ThemePalette(-16381420, -15985626, -15656143, -15260865, -14734003, -1117185, -5917998,
                -10516225, -1, -12856185, -612319, -34215, -43920, 1028619519, false);
    }

    /**
     * Returns a card's hold-progress bar to its hidden starting state. It cancels any running
     * ValueAnimator and any view property animation, and clears the reference so a later run
     * starts fresh. Scale 0 and alpha 0 match the state each bar is created in by refreshList.
     */
    public static void resetAnimator(Ref.ObjectRef animatorRef, View bar) {
        ValueAnimator animator = (ValueAnimator) animatorRef.element;
        if (animator != null) animator.cancel();
        animatorRef.element = null;
        bar.animate().cancel();
        bar.setScaleX(0f);
        bar.setAlpha(0f);
    }

    /**
     * Density converts dp to pixels and the int cast truncates. At density 2.0 the button is 70×70
     * px with a 12 px start margin; at 2.625 it is 91 px (91.875 truncated) with a 15 px margin. A
     * new object is returned per call, so each added button gets its own params.
     */
    public static LinearLayout.LayoutParams iconLayoutParams(MainActivity act) {
        int size = (int) (35 * act.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMarginStart((int) (6 * act.getResources().getDisplayMetrics().density));
        return lp;
    }

    /**
     * Cards, badges and pills read colors from theme only while they are being built. That is why
     * the palette is stored first and the method ends with refreshList; otherwise existing cards
     * would keep the old colors. The header and bottom-bar views are restyled directly because
     * refreshList does not rebuild them.
     */
    public void applyTheme(ThemePalette palette) {
        this.theme = palette;
        MainActivity act = this.activity;
        this.title.setTextColor(this.theme.textPrimary);
        this.timerBtn.setBackground(LockScreen.createRoundedBackground(act, this.theme, 15, this.theme.border, this.theme.surface, 1.5f));
        this.timerIcon.setIconColor(this.theme.accent);
        this.bottomBar.setBackground(LockScreen.createRoundedBackground(act, this.theme, 20, this.theme.accent, this.theme.surfaceVariant, 1.5f));
        this.selCount.setTextColor(this.theme.accent);
        this.cancelSelBtn.setBackground(LockScreen.createRoundedBackground(act, this.theme, 15, this.theme.border, this.theme.surface, 1.5f));
        this.cancelSelIcon.setIconColor(this.theme.textSecondary);
        this.pingSelBtn.setBackground(LockScreen.createRoundedBackgroundDefaults(act, this.theme, 0, this.theme.border, this.theme.surface, 36));
        this.deleteBtn.setBackground(LockScreen.createRoundedBackgroundDefaults(act, this.theme, 0, this.theme.border, this.theme.surface, 36));
        this.deleteBtn.setTextColor(this.theme.danger);
        refreshList();
    }

    /**
     * Builds a padded, rounded, clickable frame around a 19dp icon. The "pencil" and "trash" names
     * load drawable resources into a tinted ImageView. Every other name is drawn by IconView in
     * bold. The onClick callback is wrapped in an ActionClickListener.
     */
    public FrameLayout createIconButton(String icon, int color, String contentDesc, Function0 onClick) {
        FrameLayout frame = new FrameLayout(this.activity);
        frame.setPadding(LockScreen.dpToPx(this.activity, 8), LockScreen.dpToPx(this.activity, 8), LockScreen.dpToPx(this.activity, 8), LockScreen.dpToPx(this.activity, 8));
        frame.setContentDescription(contentDesc);
        frame.setOnClickListener(new ActionClickListener(onClick, 3));

        if (icon.equals("pencil") || icon.equals("trash")) {
            ImageView iv = new ImageView(this.activity);
            iv.setImageResource(icon.equals("pencil") ? 2131165301 : 2131165304);
            // setColorFilter tints the drawable with the requested color so it matches the
            // IconView-drawn buttons.
            iv.setColorFilter(color);
            frame.addView(iv, new FrameLayout.LayoutParams(LockScreen.dpToPx(this.activity, 19), LockScreen.dpToPx(this.activity, 19), Gravity.CENTER));
        } else {
            IconView view = new IconView(this.activity, icon);
            view.setIconColor(color);
            view.setBold(true);
            frame.addView(view, new FrameLayout.LayoutParams(LockScreen.dpToPx(this.activity, 19), LockScreen.dpToPx(this.activity, 19), Gravity.CENTER));
        }
        frame.setBackground(LockScreen.createRoundedBackground(this.activity, this.theme, 17, this.theme.border, this.theme.surface, 1.5f));
        return frame;
    }

    public void refreshList() {
        // Every call starts from an empty container. emptyHint and freeProgress are detached here
        // too if they were children, which is why the getParent checks below re-add them.
        listContainer.removeAllViews();
        MainActivity act = this.activity;

        // Runs before the list is built so the bottom bar and FAB already reflect tabIndex and
        // selectedIds.
        updateBottomBar();

        if (this.tabIndex == 0) {
            // ── سرورهای من ──
            this.title.setText("سرورها (" + act.getStore().servers.size() + ")");
            ArrayList<Server> servers = act.getStore().servers;
            if (servers.isEmpty()) {
                emptyHint.setText("هنوز سروری نداری.\nبا دکمه‌ی طلایی + سرور خودت را اضافه کن\n(لینک کانفیگ، QR، گالری یا فایل).");
                // After removeAllViews a previously added hint has no parent, so it is re-added.
                // It is skipped only if it is still attached to some other parent.
                if (emptyHint.getParent() == null) listContainer.addView(emptyHint);
                emptyHint.setVisibility(View.VISIBLE);
                freeProgress.setVisibility(View.GONE);
            } else {
                emptyHint.setVisibility(View.GONE);
                freeProgress.setVisibility(View.GONE);
                for (Server srv : servers) {
                    boolean active = act.getStore().selectedId == srv.getId();
                    boolean selected = selectedIds.contains(srv.getId());

                    LinearLayout card = LockScreen.createHorizontalLayout(act);
                    card.setOrientation(LinearLayout.VERTICAL);
                    card.setPadding(LockScreen.dpToPx(act, 14), LockScreen.dpToPx(act, 12), LockScreen.dpToPx(act, 12), LockScreen.dpToPx(act, 12));
                    ThemePalette theme = this.theme;
                    // Selection wins over active state. A selected card gets an accent stroke 2
                    // wide on 14% accent fill. An active but unselected card gets an accent stroke
                    // 1.5 wide on 8% accent fill. Any other card gets the border color on the
                    // plain surface.
                    int cardStroke = selected ? theme.accent : (active ? theme.accent : theme.border);
                    float strokeWidth = selected ? 2f : 1.5f;
                    int cardFill = selected
                            ? LockScreen.withAlpha(theme.accent, 0.14f)
                            : (active ? LockScreen.withAlpha(theme.accent, 0.08f) : theme.surface);
                    card.setBackground(LockScreen.createRoundedBackground(act, theme, 16, cardStroke, cardFill, strokeWidth));

                    LinearLayout topRow = LockScreen.createHorizontalLayout(act);
                    LinearLayout nameCol = LockScreen.createVerticalLayout(act);
                    nameCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    TextView nameTv = LockScreen.createLabel(act, srv.getName(), 15f, this.theme.textPrimary, true);
                    nameTv.setMaxLines(1);
                    nameCol.addView(nameTv);

                    LinearLayout infoRow = LockScreen.createHorizontalLayout(act);
                    infoRow.setPadding(0, LockScreen.dpToPx(act, 3), 0, 0);
                    TextView protoTag = LockScreen.createBadge(act, LockScreen.protocolShortName(srv.getProtocol()), LockScreen.withAlpha(this.theme.accent, 0.16f), this.theme.accent);
                    infoRow.addView(protoTag);
                    // The endpoint stays "—" when parsing returns null or no host, or when it
                    // throws, since every Throwable is swallowed. One bad link therefore never
                    // stops the rest of the list from building. A host "h.example" with port 443
                    // gives "h.example:443"; a null port shows the host alone.
                    String endpoint = "—";
                    try {
                        ServerInfo parsed = ConfigParser.parseProxyLink(srv.getRaw());
                        if (parsed != null && parsed.host != null) {
                            endpoint = parsed.host;
                            Integer port = parsed.port;
                            if (port != null) {
                                endpoint = parsed.host + ":" + port.intValue();
                            }
                        }
                    } catch (Throwable ignored) {}
                    TextView epTv = LockScreen.createLabel(act, endpoint, 12f, this.theme.textSecondary, false);
                    // Forced left-to-right so "host:port" is not reordered inside the
                    // right-to-left layout.
                    epTv.setTextDirection(View.TEXT_DIRECTION_LTR);
                    epTv.setPadding(LockScreen.dpToPx(act, 8), 0, 0, 0);
                    epTv.setMaxLines(1);
                    infoRow.addView(epTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

                    nameCol.addView(infoRow);
                    topRow.addView(nameCol);
                    int pingColor = LockScreen.latencyColor(this.theme, srv.getPing());
                    TextView pingBadge = LockScreen.createBadge(act, LockScreen.formatLatency(srv.getPing()), LockScreen.withAlpha(pingColor, 0.18f), pingColor);
                    LinearLayout.LayoutParams pingLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pingLp.setMarginStart(LockScreen.dpToPx(act, 8));
                    topRow.addView(pingBadge, pingLp);
                    card.addView(topRow);

                    LinearLayout btnRow = LockScreen.createHorizontalLayout(act);
                    btnRow.setPadding(0, LockScreen.dpToPx(act, 10), 0, 0);
                    // The label is chosen with the same priority as the stroke: a selection mark,
                    // then the active mark, else an empty label that still takes the flexible
                    // width and pushes the icon buttons to the end.
                    String lbl = selected ? "✓ انتخاب شد" : (active ? "● فعال" : "");
                    TextView activeLbl = LockScreen.createLabel(act, lbl, 11f,
                            selected ? this.theme.success : this.theme.accent, true);
                    activeLbl.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    btnRow.addView(activeLbl);
                    // The four buttons share one ServerAction type, told apart by the integer 0 to
                    // 3; each gets fresh layout params from iconLayoutParams.
                    btnRow.addView(createIconButton("timer", this.theme.accent, "پینگ سرور", new ServerAction(this, srv, 0)), iconLayoutParams(act));
                    btnRow.addView(createIconButton("pencil", this.theme.textPrimary, "ویرایش سرور", new ServerAction(this, srv, 1)), iconLayoutParams(act));
                    btnRow.addView(createIconButton("dots", this.theme.textSecondary, "گزینه‌های سرور", new ServerAction(this, srv, 2)), iconLayoutParams(act));
                    btnRow.addView(createIconButton("trash", this.theme.danger, "حذف سرور", new ServerAction(this, srv, 3)), iconLayoutParams(act));
                    card.addView(btnRow);

                    // A thin accent bar under the buttons, created at scale 0 and alpha 0 so it is
                    // invisible until something animates it. resetAnimator restores these same
                    // values.
                    View progressBar = new View(act);
                    GradientDrawable barBg = new GradientDrawable();
                    barBg.setShape(GradientDrawable.RECTANGLE);
                    barBg.setCornerRadius(LockScreen.dpToPx(act, 2));
                    barBg.setColor(this.theme.accent);
                    progressBar.setBackground(barBg);
                    progressBar.setScaleX(0f);
                    progressBar.setAlpha(0f);
                    LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LockScreen.dpToPx(act, 3));
                    barLp.topMargin = LockScreen.dpToPx(act, 9);
                    card.addView(progressBar, barLp);

                    // Each card gets its own set of mutable holders. The touch listener and the
                    // fire task are handed the same firedRef, animatorRef, card, server and bar,
                    // so they share this per-card state; a new set is made on every rebuild.
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The platform touch slop in pixels is passed to the touch listener with the
                    // down position and time holders.
                    int tapSlop = ViewConfiguration.get(act).getScaledTouchSlop();
                    Ref.FloatRef downXRef = new Ref.FloatRef();
                    Ref.FloatRef downYRef = new Ref.FloatRef();
                    Ref.LongRef downAtRef = new Ref.LongRef();
                    Ref.BooleanRef firedRef = new Ref.BooleanRef();
                    Ref.ObjectRef animatorRef = new Ref.ObjectRef();
                    CardFireTask fireHold = new CardFireTask(firedRef, card, this, srv, animatorRef, progressBar);
                    // Own-list cards take a touch listener instead of a click listener, so taps,
                    // holds and selection toggles all go through HoldTouchListener and the
                    // CardFireTask it is given.
                    card.setOnTouchListener(new HoldTouchListener(downXRef, downYRef, downAtRef, firedRef, handler, fireHold, this, animatorRef, tapSlop, srv, progressBar));
                    LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cardLp.bottomMargin = LockScreen.dpToPx(act, 10);
                    card.setLayoutParams(cardLp);
                    listContainer.addView(card);
                }
            }
        } else {
            // ── سرورهای رایگان ──
            ArrayList<Server> free = act.getStore().freeServers;
            this.title.setText("سرورها (" + free.size() + " رایگان)");
            emptyHint.setVisibility(View.GONE);
            // While a free ping is running, only the progress label is shown. No free cards are
            // built, even if the pool is not empty, until a later rebuild sees the flag cleared.
            if (ProxyUtils.freePingRunning) {
                freeProgress.setText(progressText);
                if (freeProgress.getParent() == null) listContainer.addView(freeProgress);
                freeProgress.setVisibility(View.VISIBLE);
            } else {
                freeProgress.setVisibility(View.GONE);
                if (free.isEmpty()) {
                    // The empty message depends on managerUnreachable, which this class never sets
                    // itself; it only reads it here.
                    emptyHint.setText(managerUnreachable
                            ? "اتصال به سرور مدیریت برقرار نشد\nوقتی اینترنت وصل باشد، هر دقیقه خودکار دوباره بررسی می‌شود\n\n💡 اگر فیلترشکن روشن کنی یا سرور خودت را وصل کنی، لیست همین‌جا می‌آید"
                            : "سروری موجود نیست\nهنوز سرور رایگانی از پنل مدیریت ثبت نشده\nهر دقیقه خودکار دوباره بررسی می‌شود");
                    if (emptyHint.getParent() == null) listContainer.addView(emptyHint);
                    emptyHint.setVisibility(View.VISIBLE);
                } else {
                    for (Server srv : free) {
                        // Free cards reflect only the active server. They ignore selectedIds and
                        // have no hold listener, so selection mode exists only on the own-list
                        // tab.
                        boolean active = act.getStore().selectedId == srv.getId();
                        int rowPad = LockScreen.dpToPx(act, 14);
                        int rowVPad = LockScreen.dpToPx(act, 11);
                        int rowRPad = LockScreen.dpToPx(act, 12);
                        LinearLayout freeCard = LockScreen.createHorizontalLayout(act);
                        freeCard.setGravity(Gravity.CENTER_VERTICAL);
                        freeCard.setPadding(rowPad, rowVPad, rowRPad, rowVPad);
                        ThemePalette theme = this.theme;
                        int freeStroke = active ? theme.accent : theme.border;
                        int freeFill = active ? LockScreen.withAlpha(this.theme.accent, 0.08f) : this.theme.surface;
                        freeCard.setBackground(LockScreen.createRoundedBackgroundDefaults(act, theme, 16, freeStroke, freeFill, 32));

                        TextView protoTag = LockScreen.createBadge(act, LockScreen.protocolShortName(srv.getProtocol()), LockScreen.withAlpha(this.theme.accent, 0.16f), this.theme.accent);
                        LinearLayout.LayoutParams tagLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tagLp.setMarginEnd(LockScreen.dpToPx(act, 10));
                        freeCard.addView(protoTag, tagLp);

                        // The extra label badge is added only when the label is non-blank, so
                        // whitespace-only labels leave no empty chip.
                        if (!StringsKt.isBlank(srv.getLabel())) {
                            TextView labelTag = LockScreen.createBadge(act, srv.getLabel(), LockScreen.withAlpha(this.theme.accent, 0.14f), this.theme.accent);
                            labelTag.setMaxLines(1);
                            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            labelLp.setMarginEnd(LockScreen.dpToPx(act, 8));
                            freeCard.addView(labelTag, labelLp);
                        }

                        LinearLayout textCol = LockScreen.createVerticalLayout(act);
                        textCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                        TextView freeName = LockScreen.createLabel(act, srv.getName(), 14.5f, this.theme.textPrimary, true);
                        freeName.setMaxLines(1);
                        textCol.addView(freeName);

                        LinearLayout freeInfoRow = LockScreen.createHorizontalLayout(act);
                        freeInfoRow.setPadding(0, LockScreen.dpToPx(act, 3), 0, 0);
                        int pingColor = LockScreen.latencyColor(this.theme, srv.getPing());
                        TextView freePing = LockScreen.createLabel(act, LockScreen.formatLatency(srv.getPing()), 12f, pingColor, true);
                        // Left-to-right for the same reason as the endpoint: the latency text
                        // keeps its order inside the right-to-left row.
                        freePing.setTextDirection(View.TEXT_DIRECTION_LTR);
                        freeInfoRow.addView(freePing);
                        String activeTxt = active ? "  ·  ● فعال" : "";
                        TextView activeTxtView = LockScreen.createLabel(act, activeTxt, 11f, this.theme.accent, true);
                        freeInfoRow.addView(activeTxtView);
                        textCol.addView(freeInfoRow);
                        freeCard.addView(textCol);

                        FrameLayout freePingFrame = new FrameLayout(act);
                        freePingFrame.setPadding(LockScreen.dpToPx(act, 8), LockScreen.dpToPx(act, 8), LockScreen.dpToPx(act, 8), LockScreen.dpToPx(act, 8));
                        freePingFrame.setContentDescription("پینگ سرور رایگان");
                        freePingFrame.setBackground(LockScreen.createRoundedBackground(act, this.theme, 17, this.theme.border, this.theme.surface, 1.5f));
                        IconView timerIv = new IconView(act, "timer");
                        timerIv.setIconColor(this.theme.accent);
                        timerIv.setBold(true);
                        freePingFrame.addView(timerIv, new FrameLayout.LayoutParams(LockScreen.dpToPx(act, 17), LockScreen.dpToPx(act, 17), Gravity.CENTER));
                        // The timer frame and the card body each get their own
                        // ServerClickListener, using codes 0 and 1. The frame is a child of the
                        // card, so a tap on it goes to the frame's listener rather than the
                        // card's.
                        freePingFrame.setOnClickListener(new ServerClickListener(this, srv, 0));
                        LinearLayout.LayoutParams pingFrameLp = new LinearLayout.LayoutParams(LockScreen.dpToPx(act, 33), LockScreen.dpToPx(act, 33));
                        pingFrameLp.setMarginStart(LockScreen.dpToPx(act, 8));
                        freeCard.addView(freePingFrame, pingFrameLp);

                        freeCard.setOnClickListener(new ServerClickListener(this, srv, 1));
                        LinearLayout.LayoutParams freeCardLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        freeCardLp.bottomMargin = LockScreen.dpToPx(act, 10);
                        freeCard.setLayoutParams(freeCardLp);
                        listContainer.addView(freeCard);
                    }
                }
            }
        }

        // Two fresh drawables are built on each rebuild, and each tab gets exactly one of them, so
        // the tabs never share one background instance.
        GradientDrawable activePill = LockScreen.createRoundedBackgroundDefaults(act, this.theme, 20, this.theme.accent, LockScreen.withAlpha(this.theme.accent, 0.2f), 32);
        ThemePalette theme = this.theme;
        GradientDrawable inactivePill = LockScreen.createRoundedBackgroundDefaults(act, theme, 20, theme.border, theme.surface, 32);
        this.tabMine.setBackground(this.tabIndex == 0 ? activePill : inactivePill);
        this.tabFree.setBackground(this.tabIndex == 1 ? activePill : inactivePill);
        this.tabMine.setTextColor(this.tabIndex == 0 ? this.theme.accent : this.theme.textPrimary);
        this.tabFree.setTextColor(this.tabIndex == 1 ? this.theme.accent : this.theme.textPrimary);

        // Only direct children of content are scanned, and only TextViews tagged "hint" are
        // rewritten. The own tab shows one text with no selection and another in selection mode;
        // the free tab always shows its own text.
        int childCount = this.content.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.content.getChildAt(i);
            if (childView instanceof TextView) {
                TextView tv = (TextView) childView;
                if ("hint".equals(tv.getTag())) {
                    tv.setText(this.tabIndex == 0
                            ? (selectedIds.isEmpty()
                            ? "لمس = اتصال · نگه‌داشتن ۲ ثانیه = انتخاب برای حذف/پینگ"
                            : "حالت انتخاب: لمس = افزودن/حذف از انتخاب")
                            : "لمس = اتصال · لیست هر دقیقه خودکار به‌روزرسانی می‌شود");
                }
            }
        }
    }
    /**
     * Three outcomes. On the own tab with a selection, the bar shows and the FAB hides. On the own
     * tab with nothing selected, the FAB shows and the bar hides. On the free tab, both hide. The
     * count text is only updated when the bar is shown; with 3 ids it starts with "3".
     */
    public void updateBottomBar() {
        boolean show = this.tabIndex == 0 && !selectedIds.isEmpty();
        this.bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        this.fab.setVisibility(this.tabIndex == 0 && !show ? View.VISIBLE : View.GONE);
        if (show) this.selCount.setText(selectedIds.size() + " سرور انتخاب شد");
    }

    /**
     * Each tab label is styled the same way, and the label string itself is passed to the click
     * listener with mode 0.
     */
    public TextView createTabView(String label) {
        MainActivity act = this.activity;
        TextView tv = new TextView(act);
        tv.setText(label);
        tv.setTextSize(13.5f);
        tv.setTypeface(ProxyUtils.loadSecondaryTypeface(act));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(LockScreen.dpToPx(act, 12), LockScreen.dpToPx(act, 10), LockScreen.dpToPx(act, 12), LockScreen.dpToPx(act, 10));
        tv.setOnClickListener(new TabOrDnsPresetClickListener(this, label, 0));
        return tv;
    }

    /**
     * The id is looked up as an Integer in the set. An absent id is added and a present one
     * removed, so two calls for the same server cancel out. The full rebuild afterwards refreshes
     * the card borders, the bottom bar count and the hint text together.
     */
    public void toggleSelection(Server srv) {
        LinkedHashSet selectedIds = this.selectedIds;
        Integer id = srv.getId();
        if (selectedIds.contains(id)) selectedIds.remove(id); else selectedIds.add(id);
        refreshList();
    }

}
