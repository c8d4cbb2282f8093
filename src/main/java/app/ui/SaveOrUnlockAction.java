/*
 * Builds the action behind two screens, chosen by the mode field: with mode 0 it reads a WireGuard
 * dialog's text fields into a JSON config, checks it with ConfigParser, stores it, then refreshes
 * the main screen and closes the dialog. Any other mode checks a PIN on the lock screen against
 * the stored SHA-256 hash. The PIN, accepted flag and pending countdown Runnable live in shared
 * Ref holders, and BackoffTimer keeps the failure count and lockout deadline, so repeated calls
 * see one common state. Only one LockoutCountdown is meant to be posted on the Handler at a time.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Each field's meaning depends on mode. Mode 0 expects EditTexts and a DialogHelper in
 * helperOrCallback. Other modes expect Ref holders, a BackoffTimer, a ThemePalette, a Handler, a
 * MainActivity in presharedOrActivity and a Function0 in helperOrCallback.
 */
public final class SaveOrUnlockAction extends Lambda implements Function0 {
    public final View portOrDots;
    public final Object privateKeyOrPin;
    public final Object publicKeyOrAccepted;
    public final Object helperOrCallback;
    public final KeyEvent.Callback presharedOrActivity;
    public final TextView mtuOrMessageView;
    public final Object reservedOrCountdownSlot;
    public final Object serverOrTimer;
    public final Object addressesOrPalette;
    public final Object wgNameOrHandler;
    /**
     * Only 0 is tested. Every other value runs the PIN branch, which casts the fields to the
     * unlock types.
     */
    public final int mode;

    /**
     * Argument order differs from field order: serverOrTimer comes third, portOrDots fourth and
     * helperOrCallback last before mode.
     */
    public SaveOrUnlockAction(Object privateKeyOrPin, Object publicKeyOrAccepted, Object serverOrTimer, View portOrDots, Object addressesOrPalette, KeyEvent.Callback presharedOrActivity, TextView mtuOrMessageView, Object reservedOrCountdownSlot, Object wgNameOrHandler, Object helperOrCallback, int mode) {
        // Arity 0 matches Function0, so invoke takes no arguments and returns Unit.
        super(0);
        this.mode = mode;
        this.privateKeyOrPin = privateKeyOrPin;
        this.publicKeyOrAccepted = publicKeyOrAccepted;
        this.serverOrTimer = serverOrTimer;
        this.portOrDots = portOrDots;
        this.addressesOrPalette = addressesOrPalette;
        this.presharedOrActivity = presharedOrActivity;
        this.mtuOrMessageView = mtuOrMessageView;
        this.reservedOrCountdownSlot = reservedOrCountdownSlot;
        this.wgNameOrHandler = wgNameOrHandler;
        this.helperOrCallback = helperOrCallback;
    }

    // mode 0 saves a WireGuard server from the dialog fields; any other mode checks the entered PIN
    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                EditText reservedInput = (EditText) this.reservedOrCountdownSlot;
                EditText mtuInput = (EditText) this.mtuOrMessageView;
                EditText presharedInput = (EditText) this.presharedOrActivity;
                DialogHelper helper = (DialogHelper) this.helperOrCallback;
                try {
                    // Each required key is always written, even when its field is blank, as a
                    // trimmed possibly empty string. Rejecting bad values is left to the parse
                    // below.
                    JSONObject config = new JSONObject().put("protocol", "wireguard").put("privateKey", StringsKt.trim(((EditText) this.privateKeyOrPin).getText().toString()).toString()).put("publicKey", StringsKt.trim(((EditText) this.publicKeyOrAccepted).getText().toString()).toString()).put("server", StringsKt.trim(((EditText) this.serverOrTimer).getText().toString()).toString()).put("port", StringsKt.trim(((EditText) this.portOrDots).getText().toString()).toString()).put("addresses_csv", StringsKt.trim(((EditText) this.addressesOrPalette).getText().toString()).toString());
                    Editable presharedText = presharedInput.getText();
                    Intrinsics.checkNotNullExpressionValue(presharedText, "getText(...)");
                    // The check runs on the untrimmed text, and isBlank treats whitespace-only
                    // input as blank, so "   " leaves presharedKey out of the JSON.
                    if (!StringsKt.isBlank(presharedText)) {
                        config.put("presharedKey", StringsKt.trim(presharedInput.getText().toString()).toString());
                    }
                    Editable mtuText = mtuInput.getText();
                    Intrinsics.checkNotNullExpressionValue(mtuText, "getText(...)");
                    if (!StringsKt.isBlank(mtuText)) {
                        config.put("mtu", StringsKt.trim(mtuInput.getText().toString()).toString());
                    }
                    Editable reservedText = reservedInput.getText();
                    Intrinsics.checkNotNullExpressionValue(reservedText, "getText(...)");
                    if (!StringsKt.isBlank(reservedText)) {
                        config.put("reserved", StringsKt.trim(reservedInput.getText().toString()).toString());
                    }
                    String name = StringsKt.trim(((EditText) this.wgNameOrHandler).getText().toString()).toString();
                    if (name.length() > 0) {
                        config.put("wgName", name);
                    }
                    // Parses the JSON text just built. A throw here skips the store and ends in
                    // the catch block's toast. The result supplies the fallback name.
                    ServerInfo parsed = ConfigParser.parseProxyLink(config.toString());
                    MainActivity mainActivity = helper.activity;
                    ServerStore store = mainActivity.getStore();
                    String json = config.toString();
                    // An empty name falls back to the parsed name and then to "WireGuard". The
                    // JSON has already been serialised, so wgName is still absent from what is
                    // stored.
                    if (name.length() == 0) {
                        name = parsed.name;
                        if (name == null) {
                            name = "WireGuard";
                        }
                    }
                    Server added = store.addServer(json, name, "wireguard");
                    // A null result ends the action with no toast, and the dialog stays open.
                    if (added != null) {
                        // -1 stands for no selection, so the first server saved becomes the
                        // selected one.
                        if (mainActivity.getStore().selectedId == -1) {
                            mainActivity.getStore().setSelectedId(added.getId());
                        }
                        mainActivity.renderAll();
                        mainActivity.switchTab(1);
                        mainActivity.toast("سرور وایرگارد ذخیره شد");
                        // Only the new server's id is pinged, not the whole list.
                        mainActivity.pingServers(CollectionsKt.listOf(added.getId()), true);
                        helper.dismissDialog();
                    }
                } catch (Throwable e) {
                    String message = e.getMessage();
                    helper.activity.toast("خطا: ".concat(message == null ? "ورودی نامعتبر" : message));
                }
                return Unit.INSTANCE;
            default:
                Ref.ObjectRef pin = (Ref.ObjectRef) this.privateKeyOrPin;
                Ref.BooleanRef accepted = (Ref.BooleanRef) this.publicKeyOrAccepted;
                BackoffTimer timer = (BackoffTimer) this.serverOrTimer;
                LinearLayout dots = (LinearLayout) this.portOrDots;
                ThemePalette palette = (ThemePalette) this.addressesOrPalette;
                Ref.ObjectRef countdownSlot = (Ref.ObjectRef) this.reservedOrCountdownSlot;
                Handler handler = (Handler) this.wgNameOrHandler;
                // An empty PIN, or one already accepted, makes this a no-op, so a second call
                // after success cannot unlock twice.
                if (((CharSequence) pin.element).length() != 0 && !accepted.element) {
                    if (timer.remainingMillis() > 0L) {
                        // still locked out: clear the input and restart the countdown
                        pin.element = "";
                        // Zero filled dots shows the cleared PIN.
                        LockScreen.updateProgressDots(dots, 0, palette, false, false);
                        // Any countdown already posted is removed before a new one is stored and
                        // posted, so countdownSlot holds the only live countdown.
                        Runnable runnable = (Runnable) countdownSlot.element;
                        if (runnable != null) {
                            handler.removeCallbacks(runnable);
                        }
                        LockoutCountdown countdown = new LockoutCountdown(timer, this.mtuOrMessageView, palette, countdownSlot, handler, 1);
                        countdownSlot.element = countdown;
                        handler.post(countdown);
                    } else {
                        // Only hashes are compared. The stored hash comes from the activity's
                        // settings.
                        String pinHash = LockScreen.hashSha256((String) pin.element);
                        if (pinHash.equals(((MainActivity) this.presharedOrActivity).getStore().settings.getPinHash())) {
                            accepted.element = true;
                            // A correct PIN clears the failure count and lockout deadline, so the
                            // next wrong entries start counting from zero.
                            timer.failCount = 0;
                            timer.deadlineMillis = 0L;
                            Runnable runnable = (Runnable) countdownSlot.element;
                            if (runnable != null) {
                                handler.removeCallbacks(runnable);
                            }
                            // Setting the slot to null after removing the callback stops later
                            // code from cancelling a Runnable that has already been removed.
                            countdownSlot.element = null;
                            LockScreen.bounceLayout(((String) pin.element).length(), palette, dots);
                            this.mtuOrMessageView.setText("تأیید شد ✨");
                            this.mtuOrMessageView.setTextColor(palette.success);
                            // The 240 ms delay lets the bounce and the success text show before
                            // the unlock callback runs on the main looper.
                            new Handler(Looper.getMainLooper()).postDelayed(new UnlockCallbackRunnable((Function0) this.helperOrCallback, 1), 240L);
                        } else {
                            // The failure is recorded first, so the remainingMillis checks below
                            // already see any lockout this attempt started.
                            timer.recordFailure();
                            LockScreen.updateProgressDots(dots, ((String) pin.element).length(), palette, true, false);
                            // There are three cases: locked out, three or more failures with no
                            // lockout, or fewer failures. For example, failCount 3 with no
                            // deadline gives a "wrong PIN" text saying 5 − 3 = 2 tries remain
                            // before lockout.
                            String failText = timer.remainingMillis() > 0L ? "تلاش زیاد — صفحه موقتاً قفل شد" : timer.failCount >= 3 ? "رمز اشتباه است — " + (5 - timer.failCount) + " تلاش تا قفل شدن" : "رمز اشتباه است";
                            this.mtuOrMessageView.setText(failText);
                            this.mtuOrMessageView.setTextColor(palette.danger);
                            LockScreen.shakeView(dots);
                            pin.element = "";
                            // After 620 ms, so the error dots and the shake can finish, a
                            // DotsRefreshRunnable redraws the dots for the PIN, which has already
                            // been cleared.
                            new Handler(Looper.getMainLooper()).postDelayed(new DotsRefreshRunnable(1, palette, dots), 620L);
                            // The countdown starts only when this failure set a lockout. It
                            // replaces any earlier one in the same way as the branch above.
                            if (timer.remainingMillis() > 0L) {
                                Runnable runnable2 = (Runnable) countdownSlot.element;
                                if (runnable2 != null) {
                                    handler.removeCallbacks(runnable2);
                                }
                                LockoutCountdown countdown = new LockoutCountdown(timer, this.mtuOrMessageView, palette, countdownSlot, handler, 1);
                                countdownSlot.element = countdown;
                                handler.post(countdown);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
