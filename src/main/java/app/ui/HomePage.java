/*
 * Keeps the views of a connection screen in step with the current palette and with the activity's
 * connection state. createSpeedCard builds the download and upload cards and stores their views in
 * this page's fields. The remaining view fields are public, and this class reads them but never
 * assigns them. applyPalette stores a palette, recolors every view, and calls updateStatus,
 * updateExitInfo and updateServerInfo, because the colors those methods pick depend on state as
 * well as on the palette. refresh, refreshTraffic and applyExit are lighter entry points that
 * redraw from the activity's state, from the static traffic snapshot on VexVpnService, or from a
 * stored exit-IP result.
 */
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
 * assigned. Any method here that reaches an unassigned view throws an
 * UninitializedPropertyAccessException from Intrinsics; the "throw null" after that call is never
 * reached.
 */
public final class HomePage {
    /**
     * Serves as the context for every view and dp conversion built here, and as the source of the
     * connection state and of the server store that the update methods read on each call.
     */
    public final MainActivity activity;
    public LinearLayout updateCard;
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
    /**
     * The latest exit-IP lookup result, set only through applyExit. It is displayed only while the
     * state is "connected". Null while connected shows the waiting text. A stored value survives a
     * disconnect but is ignored until the state is "connected" again.
     */
    public ExitInfo exitInfo;
    public int updateVersion;
    public TextView serverBadgeText;
    public IconView serverPingIc;
    public LinearLayout serverWrap;
    /**
     * Read at call time by createSpeedCard, makeIconBoxBackground and every update method. Views
     * built before a palette change keep the old colors until applyPalette walks them again.
     */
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
    /**
     * Created once, in the constructor, with a reference to this page.
     */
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

    /**
     * Builds no views. It only sets a starting palette, so createSpeedCard and
     * makeIconBoxBackground have colors to read before the first applyPalette call.
     */
    public HomePage(MainActivity act) {
        Intrinsics.checkNotNullParameter(act, "act");
        this.activity = act;
        // A fixed starting palette. applyPalette replaces it, and nothing else in this class
        // assigns the field.
        this.palette = new ThemePalette(-16777216, -16251132, -16054010, -15265276, -8033758, -793146, -3757718, -1525469, -15068412, -9449638, -1525469, -1537221, -1548963, 1508423971, false);
        // The ticker receives this page while every view field is still null, so any call it makes
        // into the page before the views are assigned throws.
        this.ticker = new Ticker(5, this);
    }

    /**
     * Builds a new oval drawable on every call, so each icon box owns its own background. The
     * accent's alpha byte is cleared with the 16777215 mask and replaced. For the fill, 0.16 × 255
     * = 40.8 truncates to 40, which is shifted into the top byte. For the stroke, 0.55 × 255 =
     * 140.25 gives 140. coerceIn leaves both constants unchanged because they already lie in 0..1.
     */
    public static final GradientDrawable makeIconBoxBackground(HomePage home, MainActivity activity) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor((home.palette.accent & 16777215) | (((int) (RangesKt.coerceIn(0.16f, 0f, 1f) * 255)) << 24));
        // The stroke width is 1dp times the screen density, truncated to an int. At density 2.75
        // this gives 2 px, not 3.
        background.setStroke((int) (1 * activity.getResources().getDisplayMetrics().density), (home.palette.accent & 16777215) | (((int) (RangesKt.coerceIn(0.55f, 0f, 1f) * 255)) << 24));
        return background;
    }

    /**
     * Returns the root only after it has been assigned. Otherwise it throws with the field name
     * "root".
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
     * Recolors every view from palette. The palette is stored first because every later step, including
     * updateStatus, updateExitInfo and updateServerInfo, reads this.palette. All views must
     * already exist, or the first unassigned one throws partway through, leaving some views
     * recolored and others not.
     */
    public final void applyPalette(ThemePalette palette) {
        Intrinsics.checkNotNullParameter(palette, "palette");
        this.palette = palette;
        LinearLayout updateCard = this.updateCard;
        if (updateCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateCard");
            throw null;
        }
        // The update card gets an 18dp rounded rectangle filled with the accent at 12% alpha and
        // outlined at 50%, rebuilt from the palette stored just above.
        GradientDrawable cardBg = new GradientDrawable();
        MainActivity activity = this.activity;
        cardBg.setCornerRadius(LockScreen.dpToPx(activity, 18));
        cardBg.setColor(LockScreen.withAlpha(this.palette.accent, 0.12f));
        cardBg.setStroke(LockScreen.dpToPx(activity, 1), LockScreen.withAlpha(this.palette.accent, 0.5f));
        updateCard.setBackground(cardBg);
        TextView updateText = this.updateText;
        if (updateText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateText");
            throw null;
        }
        updateText.setTextColor(this.palette.textPrimary);
        AnimatedView power = this.power;
        if (power == null) {
            Intrinsics.throwUninitializedPropertyAccessException("power");
            throw null;
        }
        power.setPalette(this.palette);
        // Called here, not as a direct recolor of statusText, because the status text color
        // depends on the connection state. updateStatus also recolors the timer.
        updateStatus();
        LinearLayout dnOuter = this.dnOuter;
        if (dnOuter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnOuter");
            throw null;
        }
        // Both outer speed cards get identical backgrounds built from the new border and surface
        // colors. Each card gets its own drawable rather than a shared one.
        dnOuter.setBackground(LockScreen.createRoundedBackground(this.activity, this.palette, 19, this.palette.border, this.palette.surface, 1.5f));
        LinearLayout upOuter = this.upOuter;
        if (upOuter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upOuter");
            throw null;
        }
        upOuter.setBackground(LockScreen.createRoundedBackground(this.activity, this.palette, 19, this.palette.border, this.palette.surface, 1.5f));
        LinearLayout dnInner = this.dnInner;
        if (dnInner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnInner");
            throw null;
        }
        // The inner panels get a 14-unit rounded background outlined with the border color at half
        // alpha. The same arguments are used for both directions.
        dnInner.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 14, LockScreen.withAlpha(this.palette.border, 0.5f), 0, 32));
        LinearLayout upInner = this.upInner;
        if (upInner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upInner");
            throw null;
        }
        upInner.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 14, LockScreen.withAlpha(this.palette.border, 0.5f), 0, 32));
        TextView dnLabel = this.dnLabel;
        if (dnLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnLabel");
            throw null;
        }
        dnLabel.setTextColor(this.palette.textPrimary);
        TextView upLabel = this.upLabel;
        if (upLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upLabel");
            throw null;
        }
        upLabel.setTextColor(this.palette.textPrimary);
        IconView dnIc = this.dnIc;
        if (dnIc == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnIc");
            throw null;
        }
        dnIc.setIconColor(this.palette.accent);
        IconView upIc = this.upIc;
        if (upIc == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upIc");
            throw null;
        }
        upIc.setIconColor(this.palette.accent);
        FrameLayout dnIcBox = this.dnIcBox;
        if (dnIcBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnIcBox");
            throw null;
        }
        // makeIconBoxBackground reads this.palette, which was replaced at the top of this method,
        // so the icon boxes pick up the new accent.
        dnIcBox.setBackground(makeIconBoxBackground(this, this.activity));
        FrameLayout upIcBox = this.upIcBox;
        if (upIcBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upIcBox");
            throw null;
        }
        upIcBox.setBackground(makeIconBoxBackground(this, this.activity));
        TextView dnSpeed = this.dnSpeed;
        if (dnSpeed == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnSpeed");
            throw null;
        }
        dnSpeed.setTextColor(this.palette.textPrimary);
        TextView upSpeed = this.upSpeed;
        if (upSpeed == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upSpeed");
            throw null;
        }
        upSpeed.setTextColor(this.palette.textPrimary);
        TextView dnTotal = this.dnTotal;
        if (dnTotal == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnTotal");
            throw null;
        }
        dnTotal.setTextColor(this.palette.textSecondary);
        TextView upTotal = this.upTotal;
        if (upTotal == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upTotal");
            throw null;
        }
        upTotal.setTextColor(this.palette.textSecondary);
        // The outer speed cards are read again here to set a 2dp elevation. This is separate from
        // the background step above, so an unassigned field throws at whichever read comes first.
        LinearLayout dnOuter2 = this.dnOuter;
        if (dnOuter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnOuter");
            throw null;
        }
        MainActivity activity2 = this.activity;
        dnOuter2.setElevation(LockScreen.dpToPxFloat(activity2, 2.0f));
        LinearLayout upOuter2 = this.upOuter;
        if (upOuter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upOuter");
            throw null;
        }
        upOuter2.setElevation(LockScreen.dpToPxFloat(activity2, 2.0f));
        // A rounded rectangle with a radial gradient. The center sits horizontally in the middle
        // and at 42% of the height, fading from surfaceVariant to surface over a 240dp radius.
        GradientDrawable exitBg = new GradientDrawable();
        exitBg.setShape(GradientDrawable.RECTANGLE);
        exitBg.setCornerRadius(LockScreen.dpToPx(activity2, 20));
        // In a radial gradient, the first color is at the center and the last is at the radius, so
        // surfaceVariant sits in the middle of the card.
        exitBg.setColors(new int[]{this.palette.surfaceVariant, this.palette.surface});
        exitBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        exitBg.setGradientCenter(0.5f, 0.42f);
        exitBg.setGradientRadius(LockScreen.dpToPx(activity2, 240));
        exitBg.setStroke(LockScreen.dpToPx(activity2, 1), this.palette.border);
        LinearLayout exitCard = this.exitCard;
        if (exitCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitCard");
            throw null;
        }
        exitCard.setBackground(exitBg);
        LinearLayout exitWrap = this.exitWrap;
        if (exitWrap == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitWrap");
            throw null;
        }
        // The exit wrapper gets a 26-unit rounded background outlined with the border color at 70%
        // alpha, plus a 2dp elevation in the next step.
        exitWrap.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 26, LockScreen.withAlpha(this.palette.border, 0.7f), 0, 32));
        LinearLayout exitWrap2 = this.exitWrap;
        if (exitWrap2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitWrap");
            throw null;
        }
        exitWrap2.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        TextView exitLabel = this.exitLabel;
        if (exitLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitLabel");
            throw null;
        }
        exitLabel.setTextColor(this.palette.textSecondary);
        IconView exitIc = this.exitIc;
        if (exitIc == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIc");
            throw null;
        }
        exitIc.setIconColor(this.palette.accent);
        FrameLayout exitIcBox = this.exitIcBox;
        if (exitIcBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIcBox");
            throw null;
        }
        exitIcBox.setBackground(makeIconBoxBackground(this, this.activity));
        TextView exitFlag = this.exitFlag;
        if (exitFlag == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
            throw null;
        }
        exitFlag.setTextColor(this.palette.textPrimary);
        // Runs after the exit views are recolored because it sets the text and colors of exitFlag,
        // exitCountry and exitIp according to state. Calling it earlier would let the fixed colors
        // above win over the state colors for exitFlag.
        updateExitInfo();
        // Built exactly like the exit card's gradient. Change both together to keep the two cards
        // matching.
        GradientDrawable serverBg = new GradientDrawable();
        serverBg.setShape(GradientDrawable.RECTANGLE);
        serverBg.setCornerRadius(LockScreen.dpToPx(activity2, 20));
        serverBg.setColors(new int[]{this.palette.surfaceVariant, this.palette.surface});
        serverBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        serverBg.setGradientCenter(0.5f, 0.42f);
        serverBg.setGradientRadius(LockScreen.dpToPx(activity2, 240));
        serverBg.setStroke(LockScreen.dpToPx(activity2, 1), this.palette.border);
        LinearLayout serverCard = this.serverCard;
        if (serverCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverCard");
            throw null;
        }
        serverCard.setBackground(serverBg);
        LinearLayout serverWrap = this.serverWrap;
        if (serverWrap == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverWrap");
            throw null;
        }
        serverWrap.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 26, LockScreen.withAlpha(this.palette.border, 0.7f), 0, 32));
        LinearLayout serverWrap2 = this.serverWrap;
        if (serverWrap2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverWrap");
            throw null;
        }
        serverWrap2.setElevation(LockScreen.dpToPxFloat(this.activity, 2.0f));
        TextView serverLabel = this.serverLabel;
        if (serverLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverLabel");
            throw null;
        }
        serverLabel.setTextColor(this.palette.textSecondary);
        TextView serverIp = this.serverIp;
        if (serverIp == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverIp");
            throw null;
        }
        serverIp.setTextColor(this.palette.textSecondary);
        // Runs last. It sets the serverName, serverIp, badge and ping colors from the new palette
        // and the selected server.
        updateServerInfo();
    }

    /**
     * All four arguments are byte counts: two rates followed by two totals, download before
     * upload, which is the order refreshTraffic passes them. Each value goes through
     * LockScreen.formatBytes. Rates get "/s" appended, and totals get the same right-to-left
     * prefix that createSpeedCard writes as the initial text.
     */
    public final void showTraffic(long dnBps, long upBps, long dnTotal, long upTotal) {
        TextView dnSpeed = this.dnSpeed;
        if (dnSpeed == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnSpeed");
            throw null;
        }
        dnSpeed.setText(LockScreen.formatBytes(dnBps) + "/s");
        TextView upSpeed = this.upSpeed;
        if (upSpeed == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upSpeed");
            throw null;
        }
        upSpeed.setText(LockScreen.formatBytes(upBps) + "/s");
        TextView dnTotalText = this.dnTotal;
        if (dnTotalText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dnTotal");
            throw null;
        }
        dnTotalText.setText("کل: " + LockScreen.formatBytes(dnTotal));
        TextView upTotalText = this.upTotal;
        if (upTotalText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upTotal");
            throw null;
        }
        upTotalText.setText("کل: " + LockScreen.formatBytes(upTotal));
    }

    /**
     * Maps the connection state to the power button mode and to the status line's text and color,
     * then refreshes the timer.
     */
    public final void updateStatus() {
        AnimatedView power = this.power;
        if (power == null) {
            Intrinsics.throwUninitializedPropertyAccessException("power");
            throw null;
        }
        String state = this.activity.getConnectionState();
        // "connected" maps to "on" and "connecting" to "busy". Any other value, including null,
        // maps to "off". Calling equals on the literal means a null state does not throw.
        power.setMode("connected".equals(state) ? "on" : "connecting".equals(state) ? "busy" : "off");
        String state2 = this.activity.getConnectionState();
        // The same three-way split colors the status text: success when connected, warning while
        // connecting, and textSecondary otherwise.
        if ("connected".equals(state2)) {
            TextView statusText = this.statusText;
            if (statusText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            statusText.setText("اتصال با موفقیت انجام شد");
            TextView statusText2 = this.statusText;
            if (statusText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            statusText2.setTextColor(this.palette.success);
        } else if ("connecting".equals(state2)) {
            TextView statusText = this.statusText;
            if (statusText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            statusText.setText("در حال اتصال…");
            TextView statusText2 = this.statusText;
            if (statusText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            statusText2.setTextColor(this.palette.warning);
        } else {
            TextView statusText = this.statusText;
            if (statusText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            statusText.setText("اتصال قطع است");
            TextView statusText2 = this.statusText;
            if (statusText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }
            statusText2.setTextColor(this.palette.textSecondary);
        }
        // Refreshing the timer together with the status makes it switch to dashes as soon as the
        // state leaves "connected".
        updateTimer();
    }

    /**
     * Checks four cases in order. When connected with a lookup result, it shows the flag, country
     * and IP. When connected without a result, it shows a waiting message. While connecting, it
     * shows a connecting message. In every other state, it shows a prompt to connect.
     */
    public final void updateExitInfo() {
        // The fallback flag, used for the connecting and idle states and whenever the country code
        // cannot become a flag.
        String globe = "🌐";
        ExitInfo exitInfo = this.exitInfo;
        // The field is read once into a local, so the connected-with-result branch uses one
        // consistent value throughout.
        if ("connected".equals(this.activity.getConnectionState()) && exitInfo != null) {
            TextView exitFlag = this.exitFlag;
            if (exitFlag == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
                throw null;
            }
            // A lookup without a country code (null) shows the globe, as an unknown code does.
            String code = exitInfo.code != null ? exitInfo.code : "";
            // Trimming and upper-casing with Locale.ROOT turns " de " into "DE", and case mapping
            // does not depend on the device's language.
            String trimmed = StringsKt.trim(code).toString();
            Locale locale = Locale.ROOT;
            String upperCase = trimmed.toUpperCase(locale);
            String flag = globe;
            // A two-letter A-Z country code becomes a flag emoji made of regional indicator symbols
            if (upperCase.length() == 2) {
                int i = 0;
                while (true) {
                    if (i < upperCase.length()) {
                        char c = upperCase.charAt(i);
                        // '[' is the character right after 'Z', so this test accepts only A
                        // through Z. A code such as "D1" breaks out here with flag still set to
                        // the globe.
                        if (!('A' <= c && c < '[')) {
                            break;
                        }
                        i++;
                    } else {
                        // Reached only when both characters passed the range test.
                        StringBuilder builder = new StringBuilder();
                        int length = upperCase.length();
                        int j = 0;
                        while (j < length) {
                            // Each letter is shifted by 127397 into the regional indicator range.
                            // For example, 'D' (68) becomes 127465 (U+1F1E9) and 'E' becomes
                            // U+1F1EA. Character.toChars returns a surrogate pair for each, so the
                            // flag string is four chars long.
                            builder.append(Character.toChars(upperCase.charAt(j) + 127397));
                            j++;
                        }
                        flag = builder.toString();
                        break;
                    }
                }
            }
            exitFlag.setText(flag);
            TextView exitCountry = this.exitCountry;
            if (exitCountry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            String locationLabel = exitInfo.country;
            // A missing or empty country shows a placeholder instead of a blank line.
            exitCountry.setText(locationLabel == null || locationLabel.length() == 0 ? "نامشخص" : locationLabel);
            TextView exitCountry2 = this.exitCountry;
            if (exitCountry2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            exitCountry2.setTextColor(this.palette.textPrimary);
            TextView exitIp = this.exitIp;
            if (exitIp == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            // The IP string is shown exactly as stored, in the success color, to mark a live
            // result.
            exitIp.setText(exitInfo.ip);
            TextView exitIp2 = this.exitIp;
            if (exitIp2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            exitIp2.setTextColor(this.palette.success);
            return;
        }
        // Connected, but applyExit has not yet delivered a result, or delivered null. An hourglass
        // and a waiting line are shown instead of the flag.
        if ("connected".equals(this.activity.getConnectionState())) {
            TextView exitFlag = this.exitFlag;
            if (exitFlag == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
                throw null;
            }
            exitFlag.setText("⏳");
            TextView exitCountry = this.exitCountry;
            if (exitCountry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            exitCountry.setText("در حال دریافت آی‌پی خروجی…");
            TextView exitCountry2 = this.exitCountry;
            if (exitCountry2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            exitCountry2.setTextColor(this.palette.textSecondary);
            TextView exitIp = this.exitIp;
            if (exitIp == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            exitIp.setText("—");
            TextView exitIp2 = this.exitIp;
            if (exitIp2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            exitIp2.setTextColor(this.palette.textSecondary);
            return;
        }
        // While connecting, any stored result is ignored. The country line uses the warning color
        // to match the status text.
        if ("connecting".equals(this.activity.getConnectionState())) {
            TextView exitFlag = this.exitFlag;
            if (exitFlag == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
                throw null;
            }
            exitFlag.setText(globe);
            TextView exitCountry = this.exitCountry;
            if (exitCountry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            exitCountry.setText("در حال اتصال…");
            TextView exitCountry2 = this.exitCountry;
            if (exitCountry2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
                throw null;
            }
            exitCountry2.setTextColor(this.palette.warning);
            TextView exitIp = this.exitIp;
            if (exitIp == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            exitIp.setText("—");
            TextView exitIp2 = this.exitIp;
            if (exitIp2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exitIp");
                throw null;
            }
            exitIp2.setTextColor(this.palette.textSecondary);
            return;
        }
        // Reached for "disconnected" or any other state string, with the IP shown as a dash.
        TextView exitFlag = this.exitFlag;
        if (exitFlag == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitFlag");
            throw null;
        }
        exitFlag.setText(globe);
        TextView exitCountry = this.exitCountry;
        if (exitCountry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
            throw null;
        }
        exitCountry.setText("برای نمایش آی‌پی خروجی وصل شو");
        TextView exitCountry2 = this.exitCountry;
        if (exitCountry2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitCountry");
            throw null;
        }
        exitCountry2.setTextColor(this.palette.textSecondary);
        TextView exitIp = this.exitIp;
        if (exitIp == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIp");
            throw null;
        }
        exitIp.setText("—");
        TextView exitIp2 = this.exitIp;
        if (exitIp2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exitIp");
            throw null;
        }
        exitIp2.setTextColor(this.palette.textSecondary);
    }

    /**
     * Fills the server card from the store's selected server. With no selection, it shows a
     * prompt, dashes and themed colors. Otherwise it shows the name, the host or a hidden note,
     * the protocol badge and the latency.
     */
    public final void updateServerInfo() {
        ServerInfo parsed;
        String hostText = "—";
        // The selection is read from the store on every call rather than cached, so refresh
        // reflects a changed selection.
        Server server = this.activity.getStore().getSelectedServer();
        if (server == null) {
            TextView serverName = this.serverName;
            if (serverName == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverName");
                throw null;
            }
            serverName.setText("سروری انتخاب نشده");
            TextView serverName2 = this.serverName;
            if (serverName2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverName");
                throw null;
            }
            serverName2.setTextColor(this.palette.textSecondary);
            TextView serverIp = this.serverIp;
            if (serverIp == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverIp");
                throw null;
            }
            serverIp.setText("برای انتخاب، کارت را لمس کن");
            TextView serverBadgeText = this.serverBadgeText;
            if (serverBadgeText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
                throw null;
            }
            serverBadgeText.setText("—");
            LinearLayout serverBadge = this.serverBadge;
            if (serverBadge == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverBadge");
                throw null;
            }
            // With no selection, the badge uses the themed surfaceVariant color.
            serverBadge.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 10, null, this.palette.surfaceVariant, 40));
            TextView serverBadgeText2 = this.serverBadgeText;
            if (serverBadgeText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
                throw null;
            }
            serverBadgeText2.setTextColor(this.palette.textSecondary);
            TextView serverPing = this.serverPing;
            if (serverPing == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverPing");
                throw null;
            }
            serverPing.setText("—");
            TextView serverPing2 = this.serverPing;
            if (serverPing2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverPing");
                throw null;
            }
            serverPing2.setTextColor(this.palette.textSecondary);
            IconView serverPingIc = this.serverPingIc;
            if (serverPingIc != null) {
                serverPingIc.setIconColor(this.palette.textSecondary);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("serverPingIc");
                throw null;
            }
        }
        TextView serverName = this.serverName;
        if (serverName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverName");
            throw null;
        }
        serverName.setText(server.getName());
        TextView serverName2 = this.serverName;
        if (serverName2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverName");
            throw null;
        }
        serverName2.setTextColor(this.palette.textPrimary);
        // Free servers are never parsed, and their host is never shown. A fixed note replaces the
        // address.
        if (this.activity.getStore().containsFreeServer(server)) {
            TextView serverIp = this.serverIp;
            if (serverIp == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverIp");
                throw null;
            }
            serverIp.setText("سرور رایگان — مشخصات مخفی است");
        } else {
            try {
                // Any failure while parsing the raw link is caught, including errors, and treated
                // like a missing host.
                parsed = ConfigParser.parseProxyLink(server.getRaw());
            } catch (Throwable unused) {
                parsed = null;
            }
            TextView serverIp = this.serverIp;
            if (serverIp == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverIp");
                throw null;
            }
            // A failed parse and a parsed link with a null host both leave the dash in place.
            if (parsed != null) {
                String host = parsed.host;
                if (host != null) {
                    hostText = host;
                }
            }
            serverIp.setText(hostText);
        }
        TextView serverBadgeText = this.serverBadgeText;
        if (serverBadgeText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
            throw null;
        }
        // The badge text comes from the server's protocol through LockScreen.protocolShortName.
        serverBadgeText.setText(LockScreen.protocolShortName(server.getProtocol()));
        LinearLayout serverBadge = this.serverBadge;
        if (serverBadge == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverBadge");
            throw null;
        }
        // With a server selected, the badge uses a fixed fill color and white text instead of
        // palette colors, so it looks the same under every theme.
        serverBadge.setBackground(LockScreen.createRoundedBackgroundDefaults(this.activity, this.palette, 10, null, -3917262, 40));
        TextView serverBadgeText2 = this.serverBadgeText;
        if (serverBadgeText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverBadgeText");
            throw null;
        }
        serverBadgeText2.setTextColor(Color.WHITE);
        TextView serverPing = this.serverPing;
        if (serverPing == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverPing");
            throw null;
        }
        // The latency text and the ping icon both take their color from latencyColor for the same
        // ping value, so they always match.
        serverPing.setText(LockScreen.formatLatency(server.getPing()));
        TextView serverPing2 = this.serverPing;
        if (serverPing2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverPing");
            throw null;
        }
        serverPing2.setTextColor(LockScreen.latencyColor(this.palette, server.getPing()));
        IconView serverPingIc = this.serverPingIc;
        if (serverPingIc != null) {
            serverPingIc.setIconColor(LockScreen.latencyColor(this.palette, server.getPing()));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("serverPingIc");
            throw null;
        }
    }

    /**
     * Shows the connected time as hours, minutes and seconds, or a dash in textSecondary when
     * there is nothing to time.
     */
    public final void updateTimer() {
        if ("connected".equals(this.activity.getConnectionState())) {
            // A start time of zero or less counts as unknown, so a connected state with no
            // recorded start shows the dash.
            if (VexVpnService.connectedAtMs > 0) {
                // Clamped at zero so that a clock earlier than the recorded start shows 00:00:00
                // instead of negative numbers.
                long elapsed = RangesKt.coerceAtLeast((System.currentTimeMillis() - VexVpnService.connectedAtMs) / 1000, 0L);
                long hours = elapsed / 3600;
                long minutes = elapsed % 3600 / 60;
                // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, which prints as
                // "01:02:05". %02d only sets a minimum width, so 100 hours prints as "100:00:00".
                long seconds = elapsed % 60;
                TextView timerText = this.timerText;
                if (timerText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timerText");
                    throw null;
                }
                // Locale.US keeps the digits ASCII whatever the device language.
                timerText.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
                TextView timerText2 = this.timerText;
                if (timerText2 != null) {
                    timerText2.setTextColor(this.palette.success);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("timerText");
                    throw null;
                }
            }
        }
        TextView timerText = this.timerText;
        if (timerText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timerText");
            throw null;
        }
        timerText.setText("—");
        TextView timerText2 = this.timerText;
        if (timerText2 != null) {
            timerText2.setTextColor(this.palette.textSecondary);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("timerText");
            throw null;
        }
    }

    /**
     * Builds one traffic card: an outer panel holding an inner panel, with a header row of label
     * and icon box, a rate line and a total line. It stores these views in home's fields and
     * returns the outer panel. Colors are read from home.palette at build time, and backgrounds
     * are left unset until applyPalette runs.
     */
    public static final LinearLayout createSpeedCard(MainActivity activity, HomePage home, String label, String direction) {
        LinearLayout outer = new LinearLayout(activity);
        outer.setOrientation(LinearLayout.VERTICAL);
        outer.setPadding(LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7), LockScreen.dpToPx(activity, 7));
        LinearLayout inner = new LinearLayout(activity);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setPadding(LockScreen.dpToPx(activity, 11), LockScreen.dpToPx(activity, 10), LockScreen.dpToPx(activity, 11), LockScreen.dpToPx(activity, 11));
        LinearLayout headerRow = LockScreen.createHorizontalLayout(activity);
        TextView labelView = LockScreen.createLabel(activity, label, 14.5f, home.palette.textPrimary, true);
        // A width of zero with weight 1 makes the label take all the space left in the row, which
        // pushes the icon box to the row's end.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        FrameLayout iconBox = new FrameLayout(activity);
        IconView iconView = new IconView(activity, direction);
        iconView.setIconColor(home.palette.accent);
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
        // The starting text uses the same formats as showTraffic, so the card reads sensibly
        // before the first traffic update.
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
        // Because equals is called on direction, it must not be null. "down" fills the download
        // fields, and any other string fills the upload fields. Calling this twice for the same
        // side replaces the stored views, and the earlier card stops being updated.
        if (direction.equals("down")) {
            home.dnLabel = labelView;
            home.dnIc = iconView;
            home.dnIcBox = iconBox;
            home.dnSpeed = speedText;
            home.dnTotal = totalText;
            home.dnOuter = outer;
            home.dnInner = inner;
        } else {
            home.upLabel = labelView;
            home.upIc = iconView;
            home.upIcBox = iconBox;
            home.upSpeed = speedText;
            home.upTotal = totalText;
            home.upOuter = outer;
            home.upInner = inner;
        }
        return outer;
    }

    /**
     * Wraps child in a vertical panel padded by 6dp when inner is true and 8dp otherwise. The
     * child fills the wrapper's width.
     */
    public final LinearLayout wrapWithMargin(LinearLayout child, int marginDp, boolean inner) {
        MainActivity activity = this.activity;
        int padDp = inner ? 6 : 8;
        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setPadding(LockScreen.dpToPx(activity, padDp), LockScreen.dpToPx(activity, padDp), LockScreen.dpToPx(activity, padDp), LockScreen.dpToPx(activity, padDp));
        wrapper.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a top margin is set. marginDp is converted to pixels, so 12 gives 12dp of space
        // above the wrapper.
        layoutParams.setMargins(0, LockScreen.dpToPx(activity, marginDp), 0, 0);
        // The params are set on the wrapper itself so that a parent adding it without explicit
        // params uses them.
        wrapper.setLayoutParams(layoutParams);
        return wrapper;
    }

    /**
     * Passes VexVpnService's four static snapshot fields in showTraffic's order: download rate,
     * upload rate, download total, upload total.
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
