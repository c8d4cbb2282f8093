/*
 * Builds a full-screen PIN lock UI entirely in code, plus small shared helpers for views, colours
 * and text formatting. The three prompt methods each call showLockScreen with a title, a subtitle
 * and a six-argument body callback. showLockScreen marks the lock as showing, picks a palette and
 * builds a centred column with a pulsing lock icon, brand text, title, subtitle, a row of progress
 * dots and a hint line. It then passes those views to the body before making the column the
 * activity's content. addKeypad, updateProgressDots, shakeView and bounceLayout build and animate
 * the pieces a body works with, and dismiss undoes the showing flag and the pulse that
 * showLockScreen stored.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;
import kotlin.ranges.RangesKt;

public final class LockScreen {

    /**
     * Set to true by showLockScreen and back to false by dismiss. It is volatile so a read on
     * another thread sees the latest value.
     */
    public static volatile boolean showing = false;
    /**
     * The infinite pulse started by showLockScreen. It is kept here so dismiss can cancel it,
     * because a repeat count of INFINITE never ends by itself.
     */
    public static ValueAnimator lockPulse;
    public static SharedPreferences prefs;
    public static volatile long lastRxTotal = 0L;
    public static volatile long lastTxTotal = 0L;
    /**
     * Singleton whose monitor guards the one-time setup in setupLibbox.
     */
    public static final LockScreen INSTANCE = new LockScreen();

    /**
     * Number of progress dots always drawn, which matches the largest PIN length of 8 that
     * showUnlockPrompt accepts.
     */
    private static final int DOTS = 8;

    public static void showUnlockPrompt(final MainActivity a, final Function0 onUnlock) {
        final int pinLen = a.getStore().settings.getPinLen();
        // Stored lengths outside 4..8 become 0 before they reach PinSubmitHandler. For example, a
        // stored 9 gives 0, while 6 is passed on unchanged.
        final int len = pinLen >= 4 && pinLen < 9 ? pinLen : 0;
        showLockScreen(a, "رمز ورود را وارد کن", "برای باز شدن Vex، رمز برنامه را بزن",
                new PinSubmitHandler(len, a, onUnlock));
    }

    public static void showSetPinPrompt(final MainActivity a,
                                        final Function2 onPick,
                                        final Function0 onCancel) {
        // A fresh buffer for each prompt, handed to PinDialogBuilder, so digits from an earlier
        // set-PIN screen never carry over.
        final StringBuilder digits = new StringBuilder();
        showLockScreen(a, "رمز جدید را وارد کن", "۴ تا ۸ رقم — با کیبورد خود برنامه",
                new PinDialogBuilder(digits, onPick, onCancel));
    }

    public static void showCurrentPinPrompt(final MainActivity a,
                                            final String title,
                                            final Function0 onCorrect,
                                            final Function0 onCancel) {
        // Uses the PinDialogBuilder constructor that takes the activity instead of a digit buffer.
        // Only the title comes from the caller, and the subtitle is fixed.
        showLockScreen(a, title, "رمز فعلی برنامه را وارد کن", new PinDialogBuilder(a, onCorrect, onCancel));
    }

    public static TextView createOutlinedButton(Context c, String text, ThemePalette p) {
        TextView t = new TextView(c);
        t.setText(text);
        t.setTextSize(14);
        t.setTypeface(ProxyUtils.loadSecondaryTypeface(c));
        t.setTextColor(p.textPrimary);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dpToPx(c, 18), dpToPx(c, 12), dpToPx(c, 18), dpToPx(c, 12));
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(dpToPx(c, 14));
        gd.setColor(p.surfaceVariant);
        gd.setStroke(dpToPx(c, 1), p.border);
        t.setBackground(gd);
        return t;
    }

    public static void dismiss() {
        showing = false;
        // cancel is wrapped so that a failure while stopping the animator cannot keep the
        // reference from being cleared on the next line.
        try { if (lockPulse != null) lockPulse.cancel(); } catch (Throwable ignored) {}
        lockPulse = null;
    }

    public static void addKeypad(Context c, ThemePalette pal, LinearLayout parent,
                                 Function1 onDigit,
                                 Function0 onBackspace,
                                 Function0 onClear,
                                 Function0 onSubmit) {
        LinearLayout pad = new LinearLayout(c);
        pad.setOrientation(LinearLayout.VERTICAL);
        // With RTL direction each horizontal row places its first child on the right, so the top
        // row reads 3 2 1 from left to right.
        pad.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        pad.setPadding(0, (int) (20 * c.getResources().getDisplayMetrics().density), 0, 0);
        String[][] rows = { {"1","2","3"}, {"4","5","6"}, {"7","8","9"} };
        for (String[] row : rows) {
            LinearLayout r = new LinearLayout(c);
            r.setOrientation(LinearLayout.HORIZONTAL); r.setGravity(Gravity.CENTER_VERTICAL);
            r.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
            r.setGravity(Gravity.CENTER);
            for (String k : row) {
                FrameLayout btn = createDigitKey(c, pal, onDigit, onBackspace, onSubmit, k);
                // Each key is 66dp square with 9dp on every side, so each cell takes 84dp and a
                // row of three is 252dp wide.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(c, 66), dpToPx(c, 66));
                lp.setMargins(dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9));
                r.addView(btn, lp);
            }
            pad.addView(r);
        }
        LinearLayout r4 = createHorizontalLayout(c); r4.setGravity(Gravity.CENTER);
        // The backspace key is the only key with a long-press action. A long press runs onClear,
        // while a normal tap goes to ButtonClickListener with mode 2.
        FrameLayout back = createActionKey(c, pal, onBackspace, onSubmit, "backspace", 2, pal.textSecondary, onClear);
        LinearLayout.LayoutParams lpB = new LinearLayout.LayoutParams(dpToPx(c, 66), dpToPx(c, 66));
        lpB.setMargins(dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9));
        r4.addView(back, lpB);
        FrameLayout zero = createDigitKey(c, pal, onDigit, onBackspace, onSubmit, "0");
        LinearLayout.LayoutParams lpZ = new LinearLayout.LayoutParams(dpToPx(c, 66), dpToPx(c, 66));
        lpZ.setMargins(dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9));
        r4.addView(zero, lpZ);
        // The submit key passes mode 0 and no onClear, so createActionKey attaches no long-click
        // listener to it.
        FrameLayout go = createActionKey(c, pal, onBackspace, onSubmit, "check", 0, pal.accent, null);
        LinearLayout.LayoutParams lpC = new LinearLayout.LayoutParams(dpToPx(c, 66), dpToPx(c, 66));
        lpC.setMargins(dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9), dpToPx(c, 9));
        r4.addView(go, lpC);
        pad.addView(r4);
        // The pad wraps its content and is centred horizontally in the parent, whatever the
        // parent's width.
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); rp.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(pad, rp);
    }

    public static FrameLayout createDigitKey(Context c, ThemePalette pal, Function1 onDigit, Function0 onBackspace, Function0 onSubmit, String digit) {
        FrameLayout f = new FrameLayout(c);
        // Keys are not focusable, so tapping them does not take focus away from other views.
        f.setBackground(createKeyBackground(pal, c)); f.setClickable(true); f.setFocusable(false);
        // Elevation is 3dp converted to pixels and truncated to an int before it is set.
        f.setOutlineProvider(ViewOutlineProvider.BACKGROUND); f.setClipToOutline(false); f.setElevation((int) (3 * c.getResources().getDisplayMetrics().density));
        TextView t = new TextView(c); t.setText(digit);
        t.setTextSize(24); t.setTypeface(ProxyUtils.loadSecondaryTypeface(c)); t.setTextColor(pal.textPrimary);
        // LTR text direction keeps the digit glyph unaffected by the surrounding RTL layout.
        t.setGravity(Gravity.CENTER); t.setTextDirection(TextView.TEXT_DIRECTION_LTR);
        t.setLetterSpacing(0.05f);
        f.addView(t, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        f.setOnTouchListener(new PressScaleListener());
        // The listener gets the key's own digit together with the backspace and submit callbacks,
        // so one listener type serves every digit key.
        f.setOnClickListener(new KeypadClickListener(f, onDigit, digit, onBackspace, onSubmit));
        return f;
    }

    /**
     * Shares the look and press behaviour of createDigitKey but shows an icon. The mode value
     * selects what ButtonClickListener does on a tap, and a long-press listener is attached only
     * when onClear is not null.
     */
    public static FrameLayout createActionKey(Context c, ThemePalette pal, Function0 onBackspace, Function0 onSubmit, String icon, int mode, int color, Function0 onClear) {
        FrameLayout f = new FrameLayout(c);
        f.setBackground(createKeyBackground(pal, c)); f.setClickable(true); f.setFocusable(false);
        f.setOutlineProvider(ViewOutlineProvider.BACKGROUND); f.setClipToOutline(false); f.setElevation((int) (3 * c.getResources().getDisplayMetrics().density));
        IconView iv = new IconView(c, icon); iv.setIconColor(color); iv.setBold(true);
        // The icon is a 24dp square centred in the key.
        int s = (int) (24 * c.getResources().getDisplayMetrics().density); f.addView(iv, new FrameLayout.LayoutParams(s, s, Gravity.CENTER));
        f.setOnTouchListener(new PressScaleListener());
        f.setOnClickListener(new ButtonClickListener(f, mode, onBackspace, onSubmit));
        if (onClear != null) {
            f.setOnLongClickListener(new LongClickAction(f, onClear));
        }
        return f;
    }

    public static GradientDrawable createKeyBackground(ThemePalette pal, Context c) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setOrientation(GradientDrawable.Orientation.TL_BR);
        // The oval runs from top-left to bottom-right, starting at surfaceVariant blended 12%
        // toward accent and ending at plain surfaceVariant.
        gd.setColors(new int[]{ blendColors(pal.surfaceVariant, pal.accent, 0.12f), pal.surfaceVariant });
        gd.setStroke((int)(1 * c.getResources().getDisplayMetrics().density),
                blendColors(pal.border, pal.accent, 0.16f));
        return gd;
    }

    /**
     * A null fill falls back to the palette's surface colour, and a null stroke leaves the shape
     * without a border. strokeWidth is bucketed to whole dp: up to 1.0 gives 1dp, up to 1.5 gives
     * 2dp, and anything larger gives 3dp.
     */
    public static GradientDrawable createRoundedBackground(Context c, ThemePalette p, int radius, Integer stroke, Integer fill, float strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(dpToPx(c, radius));
        gd.setColor(fill != null ? fill : p.surface);
        if (stroke != null) {
            gd.setStroke(dpToPx(c, strokeWidth <= 1.0f ? 1 : strokeWidth <= 1.5f ? 2 : 3), stroke);
        }
        return gd;
    }

    // Bits 4, 8 and 16 of mask select the defaults for radius, stroke and fill.
    public static GradientDrawable createRoundedBackgroundDefaults(Context c, ThemePalette p, int radius, Integer stroke, Integer fill, int mask) {
        // The stroke width passed here is always 1.0f, so any stroke is 1dp. For example, mask
        // 0x1C gives radius 18, no stroke and the surface fill.
        return createRoundedBackground(c, p, (mask & 4) != 0 ? 18 : radius, (mask & 8) != 0 ? null : stroke,
                (mask & 0x10) != 0 ? null : fill, 1.0f);
    }

    public static LinearLayout createVerticalLayout(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        // RTL direction so children are laid out from the right, the same as the other layouts
        // built here.
        l.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        return l;
    }

    public static LinearLayout createHorizontalLayout(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        l.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        return l;
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates rather than rounds. At a density of 2.75, 9dp is 24.75 and becomes 24
        // pixels.
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPxFloat(Context context, float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String formatBytes(long bytes) {
        // Negative counts are shown as zero bytes rather than formatted with a minus sign.
        if (bytes < 0L) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        // Each step divides by 1024, and the unit index stops at 4, so values of a terabyte or
        // more stay in TB. For example, 1536 becomes 1.50 KB, and 2^52 becomes 4096.00 TB.
        while (value >= 1024.0 && unit < 4) { value /= 1024.0; unit++; }
        // Values under 1024 print the exact integer without decimals. Locale.US keeps the decimal
        // separator a dot on every device locale.
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static TextView createLabel(Context c, String text, float size, int color, boolean display) {
        TextView t = new TextView(c);
        t.setText(text);
        t.setTextSize(size);
        t.setTextColor(color);
        Typeface tf;
        if (display) {
            tf = ProxyUtils.loadSecondaryTypeface(c);
        } else {
            // The body font is loaded once and cached in ProxyUtils.bodyTypeface. If loading
            // returns null or throws, the default typeface is used but not cached, so the next
            // call tries to load it again.
            tf = ProxyUtils.bodyTypeface;
            if (tf == null) {
                try {
                    // Looks up the body font by its compiled resource id.
                    tf = ResourcesCompat.getFont(c, 2131230721);
                    if (tf != null) {
                        ProxyUtils.bodyTypeface = tf;
                    } else {
                        tf = Typeface.DEFAULT;
                    }
                } catch (Throwable ignored) {
                    tf = Typeface.DEFAULT;
                }
            }
        }
        t.setTypeface(tf);
        return t;
    }

    public static TextView createBodyLabel(Context c, String text, float size, int color) {
        return createLabel(c, text, size, color, false);
    }

    public static TextView createBadge(Context c, String text, int background, int color) {
        TextView t = new TextView(c);
        t.setText(text);
        t.setTextSize(12);
        t.setTextColor(color);
        t.setTypeface(ProxyUtils.loadSecondaryTypeface(c));
        t.setGravity(Gravity.CENTER);
        t.setPadding(dpToPx(c, 10), dpToPx(c, 3), dpToPx(c, 10), dpToPx(c, 3));
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(dpToPx(c, 20));
        gd.setColor(background);
        t.setBackground(gd);
        return t;
    }

    // -1 and -2 mark a missing or failed latency measurement.
    public static int latencyColor(ThemePalette p, int ms) {
        // Measured values under 150 ms use success, 150 to 299 use warning, and 300 or more use
        // latencyBad. For example, 200 gives warning, and the -1 or -2 markers give textSecondary.
        return ms != -1 && ms != -2 ? ms < 150 ? p.success : ms < 300 ? p.warning : p.latencyBad : p.textSecondary;
    }

    public static String formatLatency(int ms) {
        // -2 gives the cross mark, -1 gives a dash, and any other value is printed as
        // milliseconds, for example 85 gives "85 ms".
        return ms != -2 ? ms != -1 ? ms + " ms" : "—" : "×";
    }

    public static String protocolShortName(String proto) {
        Locale locale = Locale.ROOT;
        // Matching is case-insensitive through Locale.ROOT, so "WireGuard" and "wg" both give
        // "WG". proto must not be null, because toLowerCase is called on it directly.
        switch (proto.toLowerCase(locale)) {
            case "shadowsocks":
                return "SS";
            case "wireguard":
                return "WG";
            case "hysteria2":
                return "HY2";
            case "ss":
                return "SS";
            case "wg":
                return "WG";
            case "hy2":
                return "HY2";
            case "vmess":
                return "VMESS";
            default:
                break;
        }
        // Unknown protocols are returned in upper case, for example "trojan" becomes "TROJAN".
        return proto.toUpperCase(locale);
    }

    public static void shakeView(View v) {
        // Haptic feedback is wrapped so that a device or view that rejects it still gets the shake
        // animation.
        try { v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS); } catch (Throwable ignored) {}
        // The offsets are in pixels, not dp. They swing by 20, 13 and 7 in turn and end at 0, so
        // the view returns to where it started after 430 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "translationX", 0, -20, 20, -13, 13, -7, 7, 0);
        oa.setDuration(430);
        oa.start();
    }

    public static void bounceLayout(int count, ThemePalette pal, LinearLayout dots) {
        // Repaints the dots with animate set to true first, so filled dots get the thicker 2dp
        // accent ring before the whole row grows to 1.24 times its size and back.
        updateProgressDots(dots, count, pal, false, true);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator sx = ObjectAnimator.ofFloat(dots, "scaleX", 1, 1.24f, 1);
        ObjectAnimator sy = ObjectAnimator.ofFloat(dots, "scaleY", 1, 1.24f, 1);
        set.playTogether(sx, sy); set.setDuration(320); set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * Each ARGB channel is interpolated linearly and truncated, so t of 0 returns c1 and t of 1
     * returns c2. For example, blending a channel of 0 toward 255 at 0.12 gives 30.6, which
     * truncates to 30.
     */
    public static int blendColors(int c1, int c2, float t) {
        int a = (int)(Color.alpha(c1)+(Color.alpha(c2)-Color.alpha(c1))*t);
        int r = (int)(Color.red(c1)+(Color.red(c2)-Color.red(c1))*t);
        int g = (int)(Color.green(c1)+(Color.green(c2)-Color.green(c1))*t);
        int b = (int)(Color.blue(c1)+(Color.blue(c2)-Color.blue(c1))*t);
        return Color.argb(a,r,g,b);
    }

    public static int withAlpha(int c, float a) {
        // a is clamped to 0..1 and replaces the colour's alpha byte while the RGB bits are kept.
        // For example, 0.55 gives 140.25, which becomes alpha 140 (0x8C).
        return (int)(RangesKt.coerceIn(a, 0f, 1f) * 255) << 24 | c & 0xFFFFFF;
    }

    public static void updateProgressDots(LinearLayout wrap, int count, ThemePalette pal, boolean hyper, boolean animate) {
        // The previous count is kept in the view's tag, so the next call can tell which dot was
        // just added. A missing or non-Integer tag counts as 0.
        Object tag = wrap.getTag();
        int oldCount = tag instanceof Integer ? (Integer)tag : 0;
        wrap.setTag(count);

        // The dots are rebuilt only when the child count is not exactly DOTS, so later calls reuse
        // the same views and only swap their backgrounds.
        if (wrap.getChildCount() != DOTS) {
            wrap.removeAllViews();
            for (int i = 0; i < DOTS; i++) {
                View dot = new View(wrap.getContext());
                int s = (int)(14 * wrap.getContext().getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(s, s);
                lp.setMarginEnd((int)(10 * wrap.getContext().getResources().getDisplayMetrics().density));
                wrap.addView(dot, lp);
            }
        }

        for (int i = 0; i < wrap.getChildCount(); i++) {
            View dot = wrap.getChildAt(i);
            // Counts above DOTS fill every dot, and zero or negative counts fill none.
            boolean filled = i < count;
            GradientDrawable gd = new GradientDrawable(); gd.setShape(GradientDrawable.OVAL);
            // Cases are tested in this order: filled with animate, filled with hyper, filled
            // normally, empty normally, and empty with hyper. So animate takes priority over hyper
            // for filled dots.
            if (filled && animate) {
                gd.setColor(pal.accent);
                int st = (int)(2 * wrap.getContext().getResources().getDisplayMetrics().density);
                gd.setStroke(st, withAlpha(pal.accent, 0.55f));
            } else if (filled && hyper) {
                gd.setColor(pal.danger);
            } else if (filled) {
                gd.setColor(pal.accent);
                int st = (int)(1 * wrap.getContext().getResources().getDisplayMetrics().density);
                gd.setStroke(st, withAlpha(pal.accent, 0.35f));
            } else if (!hyper) {
                gd.setColor(Color.TRANSPARENT);
                int st = (int)(2 * wrap.getContext().getResources().getDisplayMetrics().density);
                gd.setStroke(st, withAlpha(pal.textSecondary, 0.55f));
            } else {
                gd.setColor(withAlpha(pal.danger, 0.35f));
            }
            dot.setBackground(gd);
            // Only the newest filled dot pops in, and only when the count grew in plain mode. For
            // example, going from 2 to 3 animates the dot at index 2, while going from 3 to 2, or
            // any repaint with hyper or animate set, animates nothing.
            if (filled && i >= oldCount && i == count - 1 && !hyper && !animate) {
                dot.setScaleX(0.2f); dot.setScaleY(0.2f);
                dot.animate().scaleX(1f).scaleY(1f).setDuration(260)
                        .setInterpolator(new OvershootInterpolator(2.4f)).start();
            }
        }
    }

    public static void showLockScreen(MainActivity a, String title, String subtitle, Function6 body) {
        // Set before anything else, so the flag is already true while the view tree is being built
        // and while the body runs.
        showing = true;
        ThemePalette pal;
        // Any failure while reading settings or picking a theme falls back to a fixed palette, so
        // the lock screen can still be drawn.
        try { pal = ProxyUtils.pickTheme(a, a.getStore().settings.getTheme()); } catch (Throwable t) { pal = new ThemePalette(
                -16381420, -15985626, -15656143, -15260865,
                -14734003, -1117185, -5917998, -10516225,
                -1, -12856185, -612319, -34215,
                -43920, 1028619519, false); }

        LinearLayout root = createVerticalLayout(a);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(pal.background);
        root.setPadding(dpToPx(a, 24), dpToPx(a, 30), dpToPx(a, 24), dpToPx(a, 30));

        FrameLayout lockIconWrap = new FrameLayout(a);
        GradientDrawable lockBg = new GradientDrawable(); lockBg.setShape(GradientDrawable.OVAL);
        lockBg.setColor(withAlpha(pal.accent, 0.12f));
        lockBg.setStroke(dpToPx(a, 1), withAlpha(pal.accent, 0.35f));
        lockIconWrap.setBackground(lockBg);
        lockIconWrap.setOutlineProvider(ViewOutlineProvider.BACKGROUND); lockIconWrap.setClipToOutline(false);
        lockIconWrap.setElevation(dpToPx(a, 4));
        IconView lockIcon = new IconView(a, "lock"); lockIcon.setIconColor(pal.accent); lockIcon.setBold(true);
        lockIconWrap.addView(lockIcon, new FrameLayout.LayoutParams(dpToPx(a, 30), dpToPx(a, 30), Gravity.CENTER));
        LinearLayout.LayoutParams liP = new LinearLayout.LayoutParams(dpToPx(a,78), dpToPx(a,78));
        liP.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(lockIconWrap, liP);

        // Repeats forever in reverse, so the icon shrinks from full size to 0.84 and grows back,
        // each half taking 1150 ms.
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.84f);
        va.setDuration(1150); va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            lockIconWrap.setScaleX(scale); lockIconWrap.setScaleY(scale);
        });
        // The animator is stored only after it starts. dismiss relies on this reference to stop
        // it.
        va.start(); lockPulse = va;

        LinearLayout brand = createHorizontalLayout(a); brand.setGravity(Gravity.CENTER);
        brand.setPadding(0, dpToPx(a, 12), 0, 0);
        TextView logoVex = new TextView(a); logoVex.setText("Vex"); logoVex.setTextSize(21);
        logoVex.setTypeface(ProxyUtils.loadSecondaryTypeface(a));
        // Dark text on light backgrounds, judged by perceived luminance.
        int bg = pal.background;
        // The weights are 0.299 for red, 0.587 for green and 0.114 for blue, with a threshold of
        // 140. A white background scores 255 and gets near-black text, while a background of 40 in
        // every channel scores 40 and gets near-white text.
        logoVex.setTextColor((bg & 0xff) * 0.114 + ((bg >> 8 & 0xff) * 0.587 + (bg >> 16 & 0xff) * 0.299) > 140.0
                ? 0xFF111111 : 0xFFF5F7FF);
        brand.addView(logoVex);
        TextView logoC = new TextView(a); logoC.setText(" Client"); logoC.setTextSize(16);
        logoC.setTypeface(ProxyUtils.loadSecondaryTypeface(a)); logoC.setTextColor(pal.accent);
        LinearLayout.LayoutParams bP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); bP.gravity = Gravity.CENTER_VERTICAL;
        brand.addView(logoC, bP);
        root.addView(brand);

        TextView tvTitle = new TextView(a); tvTitle.setText(title);
        tvTitle.setTextSize(17); tvTitle.setTypeface(ProxyUtils.loadSecondaryTypeface(a));
        tvTitle.setTextColor(pal.textPrimary); tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, dpToPx(a, 22), 0, 0);
        root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvSub = new TextView(a); tvSub.setText(subtitle);
        tvSub.setTextSize(13); tvSub.setTypeface(ProxyUtils.loadSecondaryTypeface(a));
        tvSub.setTextColor(pal.textSecondary); tvSub.setGravity(Gravity.CENTER);
        tvSub.setPadding(0, dpToPx(a, 6), 0, 0);
        root.addView(tvSub, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout dotsWrap = createHorizontalLayout(a); dotsWrap.setGravity(Gravity.CENTER);
        dotsWrap.setPadding(0, dpToPx(a, 20), 0, 0);
        // The tag starts at 0 so the first updateProgressDots call reads a previous count of zero.
        // The row is a fixed 20dp tall.
        dotsWrap.setTag(0); root.addView(dotsWrap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(a, 20)));

        TextView tvHint = new TextView(a); tvHint.setText("—");
        tvHint.setTextSize(12.5f); tvHint.setTypeface(ProxyUtils.loadSecondaryTypeface(a));
        tvHint.setTextColor(pal.textSecondary); tvHint.setGravity(Gravity.CENTER);
        tvHint.setPadding(0, dpToPx(a, 8), 0, 0);
        root.addView(tvHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Draws all dots empty before the body runs, with a count of 0, so no pop-in animation
        // plays.
        updateProgressDots(dotsWrap, 0, pal, false, false);

        // The body receives the activity, palette, root column, dots row, subtitle and hint views.
        // It runs before setContentView, so anything it adds, such as a keypad, is in place when
        // the screen first appears.
        body.invoke(a, pal, root, dotsWrap, tvSub, tvHint);
        a.setContentView(root);
    }

    public static String hashSha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            byte[] digest = md.digest(bytes);
            // The digest bytes are joined with no separator, prefix or postfix, and a limit of -1
            // means every byte is included. Each byte is rendered by ServerLambda.HEX_BYTE.
            s = ArraysKt.joinToString(digest, "", "", "", -1, "...", ServerLambda.HEX_BYTE);
        } catch (Throwable ignored) {}
        return s;
    }

    /**
     * Creates the base, working and temp directories and runs Libbox.setup once for the whole
     * process, locking on this instance, so callers are expected to use INSTANCE.
     */
    public void setupLibbox(File wd, File bd, File td) throws Exception {
        // Checked once without the lock and again inside it, so Libbox.setup runs at most once
        // while VpnCore.libboxReady stays true. The flag is set only after setup returns, so if setup
        // throws, the next call tries again.
        if (VpnCore.libboxReady) return;
        synchronized (this) {
            if (VpnCore.libboxReady) return;
            // The directories are created before their paths go into the options. The results of
            // mkdirs are not checked.
            wd.mkdirs(); bd.mkdirs(); td.mkdirs();
            SetupOptions opt = new SetupOptions();
            // wd becomes the base path, bd the working path and td the temp path.
            opt.setBasePath(wd.getAbsolutePath());
            opt.setWorkingPath(bd.getAbsolutePath());
            opt.setTempPath(td.getAbsolutePath());
            opt.setFixAndroidStack(true);
            Libbox.setup(opt);
            VpnCore.libboxReady = true;
        }
    }
}
