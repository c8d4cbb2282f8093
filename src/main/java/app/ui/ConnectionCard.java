package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;
import com.jalveno.client.VexVpnService;

import tasks.Ticker;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Holds the views of the connection screen and recolors or refills them from the current palette
 * and connection state. The constructor builds no views, so every view field stays null until
 * assigned. Any method here that reaches an unassigned view ends in "throw null", which throws a
 * NullPointerException if the preceding call returns.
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
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 1 is GradientDrawable.OVAL.
        gradientDrawable.setShape(1);
        // Keeps the accent's RGB bytes and replaces only the alpha byte with the scaled fraction
        // times 255, truncated toward zero. The fill is a translucent accent whatever alpha the
        // palette color had.
        gradientDrawable.setColor((card.palette.accent & 16777215) | (((int) (RangesKt.coerceIn(0.16f, 0f, 1f) * 255)) << 24));
        Intrinsics.checkNotNullParameter(activity, "context");
        // Stroke width is 1dp truncated to whole pixels, so a density below 1.0 gives a width of
        // 0. The stroke color uses the same alpha trick with a larger fraction, so the ring is
        // more opaque than the fill.
        gradientDrawable.setStroke((int) (1 * activity.getResources().getDisplayMetrics().density), (card.palette.accent & 16777215) | (((int) (RangesKt.coerceIn(0.55f, 0f, 1f) * 255)) << 24));
        return gradientDrawable;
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
        LinearLayout linearLayout = this.card;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("card");
            throw null;
        }
        // A new drawable is built per view here and below, never reused between views.
        GradientDrawable gradientDrawable = new GradientDrawable();
        MainActivity mainActivity = this.activity;
        gradientDrawable.setCornerRadius(LockScreen.dpToPx(mainActivity, 18));
        gradientDrawable.setColor(LockScreen.withAlpha(this.palette.accent, 0.12f));
        gradientDrawable.setStroke(LockScreen.dpToPx(mainActivity, 1), LockScreen.withAlpha(this.palette.accent, 0.5f));
        linearLayout.setBackground(gradientDrawable);
        TextView textView = this.updateText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateText");
            throw null;
        }
        textView.setTextColor(this.palette.textPrimary);
        AnimatedView statusIndicatorView = this.power;
        if (statusIndicatorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("power");
            throw null;
        }
        statusIndicatorView.setPalette(this.palette);
        // Re-runs the status text so its success, warning or secondary color comes from the new
        // palette.
        updateStatus();
        LinearLayout linearLayout2 = this.dnOuter;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnOuter");
            throw null;
        }
        linearLayout2.setBackground(LockScreen.createRoundedBackground(this.activity, this.palette, 19, this.palette.border, this.palette.surface, 1.5f));
        LinearLayout linearLayout3 = this.upOuter;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upOuter");
            throw null;
        }
        linearLayout3.setBackground(LockScreen.createRoundedBackground(this.activity, this.palette, 19, this.palette.border, this.palette.surface, 1.5f));
        LinearLayout linearLayout4 = this.dnInner;
        if (linearLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnInner");
            throw null;
        }
        linearLayout4.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 14, LockScreen.withAlpha(this.palette.border, 0.5f), 0, 32));
        LinearLayout linearLayout5 = this.upInner;
        if (linearLayout5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upInner");
            throw null;
        }
        linearLayout5.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 14, LockScreen.withAlpha(this.palette.border, 0.5f), 0, 32));
        TextView textView2 = this.dnLabel;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnLabel");
            throw null;
        }
        textView2.setTextColor(this.palette.textPrimary);
        TextView textView3 = this.upLabel;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upLabel");
            throw null;
        }
        textView3.setTextColor(this.palette.textPrimary);
        IconView iconView = this.dnIc;
        if (iconView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnIc");
            throw null;
        }
        iconView.setIconColor(this.palette.accent);
        IconView iconView2 = this.upIc;
        if (iconView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upIc");
            throw null;
        }
        iconView2.setIconColor(this.palette.accent);
        FrameLayout frameLayout = this.dnIcBox;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnIcBox");
            throw null;
        }
        frameLayout.setBackground(makeIconBoxBackground(this, this.activity));
        FrameLayout frameLayout2 = this.upIcBox;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upIcBox");
            throw null;
        }
        frameLayout2.setBackground(makeIconBoxBackground(this, this.activity));
        TextView textView4 = this.dnSpeed;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnSpeed");
            throw null;
        }
        textView4.setTextColor(this.palette.textPrimary);
        TextView textView5 = this.upSpeed;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upSpeed");
            throw null;
        }
        textView5.setTextColor(this.palette.textPrimary);
        TextView textView6 = this.dnTotal;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnTotal");
            throw null;
        }
        textView6.setTextColor(this.palette.textSecondary);
        TextView textView7 = this.upTotal;
        if (textView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upTotal");
            throw null;
        }
        textView7.setTextColor(this.palette.textSecondary);
        LinearLayout linearLayout6 = this.dnOuter;
        if (linearLayout6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnOuter");
            throw null;
        }
        MainActivity mainActivity2 = this.activity;
        // Both speed cards get 2dp elevation in float pixels, so fractional densities are not
        // truncated.
        linearLayout6.setElevation(LockScreen.dpToPxFloat(mainActivity2, 2.0f));
        LinearLayout linearLayout7 = this.upOuter;
        if (linearLayout7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upOuter");
            throw null;
        }
        linearLayout7.setElevation(LockScreen.dpToPxFloat(mainActivity2, 2.0f));
        // Shape 0 is RECTANGLE and gradient type 1 is RADIAL_GRADIENT. The center sits
        // horizontally in the middle and at 42% of the height, fading from surfaceVariant to surface
        // over a 240dp radius.
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(0);
        gradientDrawable2.setCornerRadius(LockScreen.dpToPx(mainActivity2, 20));
        gradientDrawable2.setColors(new int[]{this.palette.surfaceVariant, this.palette.surface});
        gradientDrawable2.setGradientType(1);
        gradientDrawable2.setGradientCenter(0.5f, 0.42f);
        gradientDrawable2.setGradientRadius(LockScreen.dpToPx(mainActivity2, 240));
        gradientDrawable2.setStroke(LockScreen.dpToPx(mainActivity2, 1), this.palette.border);
        LinearLayout linearLayout8 = this.exitCard;
        if (linearLayout8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitCard");
            throw null;
        }
        linearLayout8.setBackground(gradientDrawable2);
        LinearLayout linearLayout9 = this.exitWrap;
        if (linearLayout9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitWrap");
            throw null;
        }
        linearLayout9.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 26, LockScreen.withAlpha(this.palette.border, 0.7f), 0, 32));
        LinearLayout linearLayout10 = this.exitWrap;
        if (linearLayout10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitWrap");
            throw null;
        }
        linearLayout10.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        TextView textView8 = this.exitLabel;
        if (textView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitLabel");
            throw null;
        }
        textView8.setTextColor(this.palette.textSecondary);
        IconView iconView3 = this.exitIc;
        if (iconView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIc");
            throw null;
        }
        iconView3.setIconColor(this.palette.accent);
        FrameLayout frameLayout3 = this.exitIcBox;
        if (frameLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIcBox");
            throw null;
        }
        frameLayout3.setBackground(makeIconBoxBackground(this, this.activity));
        TextView textView9 = this.exitFlag;
        if (textView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
            throw null;
        }
        textView9.setTextColor(this.palette.textPrimary);
        // Refills the exit texts so the colors that depend on state come from the new palette.
        updateExitInfo();
        // A separate drawable with the same settings as the exit card, since one instance cannot
        // back two views.
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setShape(0);
        gradientDrawable3.setCornerRadius(LockScreen.dpToPx(mainActivity2, 20));
        gradientDrawable3.setColors(new int[]{this.palette.surfaceVariant, this.palette.surface});
        gradientDrawable3.setGradientType(1);
        gradientDrawable3.setGradientCenter(0.5f, 0.42f);
        gradientDrawable3.setGradientRadius(LockScreen.dpToPx(mainActivity2, 240));
        gradientDrawable3.setStroke(LockScreen.dpToPx(mainActivity2, 1), this.palette.border);
        LinearLayout linearLayout11 = this.serverCard;
        if (linearLayout11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverCard");
            throw null;
        }
        linearLayout11.setBackground(gradientDrawable3);
        LinearLayout linearLayout12 = this.serverWrap;
        if (linearLayout12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverWrap");
            throw null;
        }
        linearLayout12.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 26, LockScreen.withAlpha(this.palette.border, 0.7f), 0, 32));
        LinearLayout linearLayout13 = this.serverWrap;
        if (linearLayout13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverWrap");
            throw null;
        }
        linearLayout13.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        TextView textView10 = this.serverLabel;
        if (textView10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverLabel");
            throw null;
        }
        textView10.setTextColor(this.palette.textSecondary);
        TextView textView11 = this.serverIp;
        if (textView11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverIp");
            throw null;
        }
        textView11.setTextColor(this.palette.textSecondary);
        // Refills the server texts for the same reason; the protocol badge keeps its fixed color.
        updateServerInfo();
    }

    /**
     * Rates get a "/s" suffix and totals get the same prefix as the placeholder set in
     * createSpeedCard, so the text format does not change once the first update arrives.
     */
    public final void showTraffic(long dnBps, long upBps, long dnTotal, long upTotal) {
        TextView textView = this.dnSpeed;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnSpeed");
            throw null;
        }
        textView.setText(LockScreen.formatBytes(dnBps) + "/s");
        TextView textView2 = this.upSpeed;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upSpeed");
            throw null;
        }
        textView2.setText(LockScreen.formatBytes(upBps) + "/s");
        TextView textView3 = this.dnTotal;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnTotal");
            throw null;
        }
        textView3.setText("کل: " + LockScreen.formatBytes(dnTotal));
        TextView textView4 = this.upTotal;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upTotal");
            throw null;
        }
        textView4.setText("کل: " + LockScreen.formatBytes(upTotal));
    }

    /**
     * Maps the connection state to the indicator mode and status text: "connected" to on/success,
     * "connecting" to busy/warning, and any other value to off/secondary.
     */
    public final void updateStatus() {
        AnimatedView statusIndicatorView = this.power;
        if (statusIndicatorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("power");
            throw null;
        }
        String state = this.activity.getConnectionState();
        statusIndicatorView.setMode(Intrinsics.areEqual(state, "connected") ? "on" : Intrinsics.areEqual(state, "connecting") ? "busy" : "off");
        // The state is read a second time here rather than reused from the read above.
        String state2 = this.activity.getConnectionState();
        if (Intrinsics.areEqual(state2, "connected")) {
            TextView textView = this.statusText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            textView.setText("اتصال با موفقیت انجام شد");
            TextView textView2 = this.statusText;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            textView2.setTextColor(this.palette.success);
        } else if (Intrinsics.areEqual(state2, "connecting")) {
            TextView textView3 = this.statusText;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            textView3.setText("در حال اتصال…");
            TextView textView4 = this.statusText;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            textView4.setTextColor(this.palette.warning);
        } else {
            TextView textView5 = this.statusText;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            textView5.setText("اتصال قطع است");
            TextView textView6 = this.statusText;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            textView6.setTextColor(this.palette.textSecondary);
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
        String str2 = "🌐";
        ExitInfo exitInfo = this.exitInfo;
        if (Intrinsics.areEqual(this.activity.getConnectionState(), "connected") && exitInfo != null) {
            TextView textView = this.exitFlag;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
                throw null;
            }
            // A lookup without a country code (null) shows the globe, as an unknown code does.
            String code = exitInfo.code != null ? exitInfo.code : "";
            String trimmed = StringsKt.trim((CharSequence) code).toString();
            Locale locale = Locale.ROOT;
            // Locale.ROOT keeps uppercasing independent of the device language, so letters such as
            // 'i' do not map to locale-specific forms.
            String upperCase = trimmed.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            // The globe stays as the fallback unless the code passes both checks below.
            String str = str2;
            // A two-letter A-Z country code becomes a flag emoji made of regional indicator symbols
            if (upperCase.length() == 2) {
                int i3 = 0;
                while (true) {
                    if (i3 < upperCase.length()) {
                        char cCharAt = upperCase.charAt(i3);
                        // '[' is the character right after 'Z', so this accepts exactly A–Z. A
                        // single other character leaves the globe in place.
                        if (!('A' <= cCharAt && cCharAt < '[')) {
                            break;
                        }
                        i3++;
                    } else {
                        StringBuilder builder = new StringBuilder();
                        int length = upperCase.length();
                        int j3 = 0;
                        while (j3 < length) {
                            // Shifts each letter into the regional indicator block. For example,
                            // 'U' (85) + 127397 = 127482 = U+1F1FA. Character.toChars returns a
                            // surrogate pair because the result is above U+FFFF.
                            builder.append(Character.toChars(upperCase.charAt(j3) + 127397));
                            j3++;
                        }
                        str = builder.toString();
                        Intrinsics.checkNotNullExpressionValue(str, "toString(...)");
                        break;
                    }
                }
            }
            textView.setText(str);
            TextView textView2 = this.exitCountry;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            String locationLabel = exitInfo.country;
            // A missing or empty country shows a placeholder instead of a blank line.
            textView2.setText(locationLabel == null || locationLabel.length() == 0 ? "نامشخص" : locationLabel);
            TextView textView3 = this.exitCountry;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            textView3.setTextColor(this.palette.textPrimary);
            TextView textView4 = this.exitIp;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            textView4.setText(exitInfo.ip);
            TextView textView5 = this.exitIp;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            textView5.setTextColor(this.palette.success);
            // Returns early so the branches below never overwrite the filled values.
            return;
        }
        if (Intrinsics.areEqual(this.activity.getConnectionState(), "connected")) {
            TextView textView6 = this.exitFlag;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
                throw null;
            }
            textView6.setText("⏳");
            TextView textView7 = this.exitCountry;
            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            textView7.setText("در حال دریافت آی‌پی خروجی…");
            TextView textView8 = this.exitCountry;
            if (textView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            textView8.setTextColor(this.palette.textSecondary);
            TextView textView9 = this.exitIp;
            if (textView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            textView9.setText("—");
            TextView textView10 = this.exitIp;
            if (textView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            textView10.setTextColor(this.palette.textSecondary);
            return;
        }
        if (Intrinsics.areEqual(this.activity.getConnectionState(), "connecting")) {
            TextView textView11 = this.exitFlag;
            if (textView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
                throw null;
            }
            textView11.setText(str2);
            TextView textView12 = this.exitCountry;
            if (textView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            textView12.setText("در حال اتصال…");
            TextView textView13 = this.exitCountry;
            if (textView13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            textView13.setTextColor(this.palette.warning);
            TextView textView14 = this.exitIp;
            if (textView14 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            textView14.setText("—");
            TextView textView15 = this.exitIp;
            if (textView15 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            textView15.setTextColor(this.palette.textSecondary);
            return;
        }
        TextView textView16 = this.exitFlag;
        if (textView16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
            throw null;
        }
        textView16.setText(str2);
        TextView textView17 = this.exitCountry;
        if (textView17 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
            throw null;
        }
        textView17.setText("برای نمایش آی‌پی خروجی وصل شو");
        TextView textView18 = this.exitCountry;
        if (textView18 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
            throw null;
        }
        textView18.setTextColor(this.palette.textSecondary);
        TextView textView19 = this.exitIp;
        if (textView19 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIp");
            throw null;
        }
        textView19.setText("—");
        TextView textView20 = this.exitIp;
        if (textView20 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIp");
            throw null;
        }
        textView20.setTextColor(this.palette.textSecondary);
    }

    /**
     * Fills the server card from the selected server. With no selection, every field gets a
     * placeholder and the ping icon is drawn in the secondary color.
     */
    public final void updateServerInfo() {
        ServerInfo serverInfoParseProxyLink;
        String hostText = "—";
        Server server = this.activity.getStore().getSelectedServer();
        if (server == null) {
            TextView textView = this.serverName;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverName");
                throw null;
            }
            textView.setText("سروری انتخاب نشده");
            TextView textView2 = this.serverName;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverName");
                throw null;
            }
            textView2.setTextColor(this.palette.textSecondary);
            TextView textView3 = this.serverIp;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverIp");
                throw null;
            }
            textView3.setText("برای انتخاب، کارت را لمس کن");
            TextView textView4 = this.serverBadgeText;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
                throw null;
            }
            textView4.setText("—");
            LinearLayout linearLayout = this.serverBadge;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverBadge");
                throw null;
            }
            // With no selection, the badge uses the themed surfaceVariant color.
            linearLayout.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 10, null, Integer.valueOf(this.palette.surfaceVariant), 40));
            TextView textView5 = this.serverBadgeText;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
                throw null;
            }
            textView5.setTextColor(this.palette.textSecondary);
            TextView textView6 = this.serverPing;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverPing");
                throw null;
            }
            textView6.setText("—");
            TextView textView7 = this.serverPing;
            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverPing");
                throw null;
            }
            textView7.setTextColor(this.palette.textSecondary);
            IconView iconView = this.serverPingIc;
            if (iconView != null) {
                iconView.setIconColor(this.palette.textSecondary);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("serverPingIc");
                throw null;
            }
        }
        TextView textView8 = this.serverName;
        if (textView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverName");
            throw null;
        }
        textView8.setText(server.getName());
        TextView textView9 = this.serverName;
        if (textView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverName");
            throw null;
        }
        textView9.setTextColor(this.palette.textPrimary);
        // For a free server, the host is never parsed or shown.
        if (this.activity.getStore().containsFreeServer(server)) {
            TextView textView10 = this.serverIp;
            if (textView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverIp");
                throw null;
            }
            textView10.setText("سرور رایگان — مشخصات مخفی است");
        } else {
            // Any Throwable from parsing, not only exceptions, is caught, and the host then shows
            // "—".
            try {
                serverInfoParseProxyLink = ConfigParser.parseProxyLink(server.getRaw());
            } catch (Throwable unused) {
                serverInfoParseProxyLink = null;
            }
            TextView textView11 = this.serverIp;
            if (textView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverIp");
                throw null;
            }
            if (serverInfoParseProxyLink != null) {
                String host = serverInfoParseProxyLink.host;
                // A parse result without a host also falls back to "—".
                if (host != null) {
                    hostText = host;
                }
            }
            textView11.setText(hostText);
        }
        TextView textView12 = this.serverBadgeText;
        if (textView12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
            throw null;
        }
        textView12.setText(LockScreen.protocolShortName(server.getProtocol()));
        LinearLayout linearLayout2 = this.serverBadge;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverBadge");
            throw null;
        }
        // With a server selected, the badge uses a fixed color and white text, neither taken from
        // the palette, so applyPalette does not change it.
        linearLayout2.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 10, null, -3917262, 40));
        TextView textView13 = this.serverBadgeText;
        if (textView13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
            throw null;
        }
        textView13.setTextColor(-1);
        TextView textView14 = this.serverPing;
        if (textView14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverPing");
            throw null;
        }
        textView14.setText(LockScreen.formatLatency(server.getPing()));
        TextView textView15 = this.serverPing;
        if (textView15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverPing");
            throw null;
        }
        // The ping text and its icon share one latency color.
        textView15.setTextColor(LockScreen.latencyColor(this.palette, server.getPing()));
        IconView iconView2 = this.serverPingIc;
        if (iconView2 != null) {
            iconView2.setIconColor(LockScreen.latencyColor(this.palette, server.getPing()));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("serverPingIc");
            throw null;
        }
    }

    /**
     * Shows elapsed connection time as HH:MM:SS only when the state is "connected" and
     * connectedAtMs is positive. Otherwise it shows "—" in the secondary color.
     */
    public final void updateTimer() {
        if (Intrinsics.areEqual(this.activity.getConnectionState(), "connected")) {
            if (VexVpnService.connectedAtMs > 0) {
                long jCurrentTimeMillis = System.currentTimeMillis();
                // Elapsed whole seconds since connectedAtMs.
                long jClampMin = RangesKt.coerceAtLeast((jCurrentTimeMillis - VexVpnService.connectedAtMs) / 1000, 0L);
                long j2 = 3600;
                // For example, 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
                // Hours do not wrap at 24, so 90000 s shows "25:00:00", and past 99 hours the
                // field grows beyond two digits.
                long j3 = jClampMin / j2;
                long j4 = jClampMin % j2;
                long j5 = 60;
                long j6 = j4 / j5;
                // Taking the total modulo 60 gives the same seconds as taking the remainder after
                // hours modulo 60.
                long j7 = jClampMin % j5;
                TextView textView = this.timerText;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timerText");
                    throw null;
                }
                // Locale.US keeps the digits ASCII whatever the device locale.
                textView.setText(String.format(Locale.US, "%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(j3), Long.valueOf(j6), Long.valueOf(j7)}, 3)));
                TextView textView2 = this.timerText;
                if (textView2 != null) {
                    textView2.setTextColor(this.palette.success);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("timerText");
                    throw null;
                }
            }
        }
        TextView textView3 = this.timerText;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timerText");
            throw null;
        }
        textView3.setText("—");
        TextView textView4 = this.timerText;
        if (textView4 != null) {
            textView4.setTextColor(this.palette.textSecondary);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("timerText");
            throw null;
        }
    }

    /**
     * Builds one speed card and stores its views in the dn* fields when direction is exactly
     * "down". Any other string fills the up* fields. A second call with the same direction
     * replaces the stored views.
     */
    public static final LinearLayout createSpeedCard(MainActivity activity, ConnectionCard card, String label, String direction) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7));
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(1);
        linearLayout2.setPadding(LockScreen.dpToPx(activity, 11), LockScreen.dpToPx(activity, 10), LockScreen.dpToPx(activity, 11), LockScreen.dpToPx(activity, 11));
        ViewGroup linearLayoutCreateHorizontalLayout = LockScreen.createHorizontalLayout(activity);
        MainActivity mainActivity = activity;
        TextView textViewCreateLabel2 = LockScreen.createLabel(mainActivity, label, 14.5f, card.palette.textPrimary, true);
        // Zero width with weight 1 lets the label take all the row space left beside the 30dp icon
        // box.
        textViewCreateLabel2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        IconView iconView = new IconView(mainActivity, direction);
        iconView.setIconColor(card.palette.accent);
        iconView.setBold(true);
        // Gravity 17 is CENTER, placing the 15dp icon in the middle of its 30dp box.
        frameLayout.addView(iconView, new FrameLayout.LayoutParams(LockScreen.dpToPx(mainActivity, 15), LockScreen.dpToPx(mainActivity, 15), 17));
        linearLayoutCreateHorizontalLayout.addView(textViewCreateLabel2);
        linearLayoutCreateHorizontalLayout.addView(frameLayout, new LinearLayout.LayoutParams(LockScreen.dpToPx(mainActivity, 30), LockScreen.dpToPx(mainActivity, 30)));
        linearLayout2.addView(linearLayoutCreateHorizontalLayout);
        TextView textView = new TextView(mainActivity);
        textView.setTextSize(21.0f);
        textView.setTypeface(ProxyUtils.loadSecondaryTypeface(mainActivity));
        // Text direction 3 is LTR, so a rate such as "12.3 KB/s" is not reordered in a
        // right-to-left layout. Gravity 19 is CENTER_VERTICAL | LEFT.
        textView.setTextDirection(3);
        textView.setGravity(19);
        textView.setText("0 B/s");
        textView.setPadding(0, LockScreen.dpToPx(mainActivity, 7), 0, 0);
        linearLayout2.addView(textView);
        TextView textView2 = new TextView(mainActivity);
        textView2.setTextSize(12.0f);
        textView2.setTypeface(ProxyUtils.loadPrimaryTypeface(mainActivity));
        // Text direction 7 is FIRST_STRONG_RTL, since this line starts with right-to-left text
        // followed by a byte count.
        textView2.setTextDirection(7);
        textView2.setGravity(19);
        textView2.setText("کل: 0 B");
        textView2.setPadding(0, LockScreen.dpToPx(mainActivity, 2), 0, 0);
        linearLayout2.addView(textView2);
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
        if (direction.equals("down")) {
            card.dnLabel = textViewCreateLabel2;
            card.dnIc = iconView;
            card.dnIcBox = frameLayout;
            card.dnSpeed = textView;
            card.dnTotal = textView2;
            card.dnOuter = linearLayout;
            card.dnInner = linearLayout2;
        } else {
            card.upLabel = textViewCreateLabel2;
            card.upIc = iconView;
            card.upIcBox = frameLayout;
            card.upSpeed = textView;
            card.upTotal = textView2;
            card.upOuter = linearLayout;
            card.upInner = linearLayout2;
        }
        return linearLayout;
    }

    /**
     * Wraps child in a vertical layout with 6dp padding when inner is true and 8dp otherwise on
     * all sides. marginDp becomes the top margin of the wrapper, which matches the parent's width.
     */
    public final LinearLayout wrapWithMargin(LinearLayout child, int marginDp, boolean inner) {
        MainActivity mainActivity = this.activity;
        int i3 = inner ? 6 : 8;
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(LockScreen.dpToPx(mainActivity, i3), LockScreen.dpToPx(mainActivity, i3), LockScreen.dpToPx(mainActivity, i3), LockScreen.dpToPx(mainActivity, i3));
        linearLayout.addView(child, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(0, LockScreen.dpToPx(mainActivity, marginDp), 0, 0);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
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
