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

import java.util.List;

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
 * contextHolder. Other modes expect Ref holders, a BackoffTimer, a ThemePalette, a Handler, a
 * MainActivity in activityOrPresharedField and a Function0 in contextHolder.
 */
public final class SaveOrUnlockAction extends Lambda implements Function0 {
    public final View container;
    public final Object privateKeyField;
    public final Object publicKeyField;
    public final Object contextHolder;
    public final KeyEvent.Callback activityOrPresharedField;
    public final TextView mtuOrMessageView;
    public final Object reservedOrRunnableField;
    public final Object serverField;
    public final Object addressesOrThemeField;
    public final Object wgNameField;
    public final int mode;

    /**
     * Argument order differs from field order: obj3 goes to serverField, view to container and
     * obj7 to contextHolder.
     */
    public SaveOrUnlockAction(Object obj, Object obj2, Object obj3, View view, Object obj4, KeyEvent.Callback callback, TextView textView, Object obj5, Object obj6, Object obj7, int i) {
        super(0);
        this.mode = i;
        this.privateKeyField = obj;
        this.publicKeyField = obj2;
        this.serverField = obj3;
        this.container = view;
        this.addressesOrThemeField = obj4;
        this.activityOrPresharedField = callback;
        this.mtuOrMessageView = textView;
        this.reservedOrRunnableField = obj5;
        this.wgNameField = obj6;
        this.contextHolder = obj7;
    }

    // mode 0 saves a WireGuard server from the dialog fields; any other mode checks the entered PIN
    @Override
    public final Object invoke() {
        View view = this.container;
        Unit unit = Unit.INSTANCE;
        Object obj = this.contextHolder;
        KeyEvent.Callback callback = this.activityOrPresharedField;
        Object obj2 = this.wgNameField;
        Object obj3 = this.reservedOrRunnableField;
        Object obj4 = this.addressesOrThemeField;
        Object obj5 = this.serverField;
        Object obj6 = this.publicKeyField;
        Object obj7 = this.privateKeyField;
        switch (this.mode) {
            case 0:
                EditText reservedInput = (EditText) obj3;
                EditText mtuInput = (EditText) this.mtuOrMessageView;
                EditText presharedInput = (EditText) callback;
                DialogHelper this$0 = (DialogHelper) obj;
                try {
                    // Every value is stored as a trimmed string, port included. Required keys are
                    // written even when empty, so checking them is left to the parse below.
                    JSONObject $this$apply = new JSONObject().put("protocol", "wireguard").put("privateKey", StringsKt.trim((CharSequence) ((EditText) obj7).getText().toString()).toString()).put("publicKey", StringsKt.trim((CharSequence) ((EditText) obj6).getText().toString()).toString()).put("server", StringsKt.trim((CharSequence) ((EditText) obj5).getText().toString()).toString()).put("port", StringsKt.trim((CharSequence) ((EditText) view).getText().toString()).toString()).put("addresses_csv", StringsKt.trim((CharSequence) ((EditText) obj4).getText().toString()).toString());
                    Editable presharedText = presharedInput.getText();
                    Intrinsics.checkNotNullExpressionValue(presharedText, "getText(...)");
                    // Optional keys are added only when non-blank, so an empty box leaves the key
                    // absent rather than set to "".
                    if (!StringsKt.isBlank(presharedText)) {
                        $this$apply.put("presharedKey", StringsKt.trim((CharSequence) presharedInput.getText().toString()).toString());
                    }
                    Editable mtuText = mtuInput.getText();
                    Intrinsics.checkNotNullExpressionValue(mtuText, "getText(...)");
                    if (!StringsKt.isBlank(mtuText)) {
                        $this$apply.put("mtu", StringsKt.trim((CharSequence) mtuInput.getText().toString()).toString());
                    }
                    Editable reservedText = reservedInput.getText();
                    Intrinsics.checkNotNullExpressionValue(reservedText, "getText(...)");
                    if (!StringsKt.isBlank(reservedText)) {
                        $this$apply.put("reserved", StringsKt.trim((CharSequence) reservedInput.getText().toString()).toString());
                    }
                    String name = StringsKt.trim((CharSequence) ((EditText) obj2).getText().toString()).toString();
                    if (name.length() > 0) {
                        $this$apply.put("wgName", name);
                    }
                    List list = ConfigParser.SUPPORTED_PREFIXES;
                    String braw = $this$apply.toString();
                    Intrinsics.checkNotNullExpressionValue(braw, "toString(...)");
                    // The JSON is parsed before anything is stored, so input that fails to parse
                    // throws into the catch and nothing is saved.
                    ServerInfo bcfg = ConfigParser.parseProxyLink(braw);
                    MainActivity mainActivity = this$0.activity;
                    ServerStore store = mainActivity.getStore();
                    String json = $this$apply.toString();
                    Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                    // The name falls back from the typed field to the parsed name, then to
                    // "WireGuard".
                    if (name.length() == 0) {
                        name = bcfg.name;
                        if (name == null) {
                            name = "WireGuard";
                        }
                    }
                    // A null result leaves the dialog open with no message.
                    Server added = store.addServer(json, name, "wireguard");
                    if (added != null) {
                        // -1 means nothing is selected, so the first saved server becomes the
                        // selection.
                        if (mainActivity.getStore().selectedId == -1) {
                            mainActivity.getStore().setSelectedId(added.getId());
                        }
                        mainActivity.renderAll();
                        mainActivity.switchTab(1);
                        mainActivity.toast("سرور وایرگارد ذخیره شد");
                        mainActivity.pingServers(CollectionsKt.listOf(added.getId()), true);
                        this$0.dismissDialog();
                    }
                } catch (Throwable e) {
                    MainActivity mainActivity2 = this$0.activity;
                    String message2 = e.getMessage();
                    mainActivity2.toast("خطا: ".concat(message2 == null ? "ورودی نامعتبر" : message2));
                }
                return unit;
            default:
                // Nothing happens while the PIN is empty or once unlocking has succeeded, so a
                // repeated submit is ignored.
                if (((CharSequence) ((Ref.ObjectRef) obj7).element).length() != 0 && !((Ref.BooleanRef) obj6).element) {
                    if (((BackoffTimer) obj5).remainingMillis() > 0L) {
                        // still locked out: clear the input and restart the countdown
                        ((Ref.ObjectRef) obj7).element = "";
                        LockScreen.updateProgressDots((LinearLayout) view, 0, (ThemePalette) obj4, false, false);
                        Runnable runnable = (Runnable) ((Ref.ObjectRef) obj3).element;
                        if (runnable != null) {
                            ((Handler) obj2).removeCallbacks(runnable);
                        }
                        LockoutCountdown countdown = new LockoutCountdown((BackoffTimer) obj5, this.mtuOrMessageView, (ThemePalette) obj4, (Ref.ObjectRef) obj3, (Handler) obj2, 1);
                        ((Ref.ObjectRef) obj3).element = countdown;
                        ((Handler) obj2).post(countdown);
                    } else {
                        // Only the hash of the entry is compared with the stored pinHash.
                        String pinHash = LockScreen.hashSha256((String) ((Ref.ObjectRef) obj7).element);
                        if (pinHash.equals(((MainActivity) callback).getStore().settings.getPinHash())) {
                            ((Ref.BooleanRef) obj6).element = true;
                            ((BackoffTimer) obj5).failCount = 0;
                            ((BackoffTimer) obj5).deadlineMillis = 0L;
                            // The pending countdown is cancelled and its reference cleared, so no
                            // lockout text overwrites the success message.
                            Runnable runnable = (Runnable) ((Ref.ObjectRef) obj3).element;
                            if (runnable != null) {
                                ((Handler) obj2).removeCallbacks(runnable);
                            }
                            ((Ref.ObjectRef) obj3).element = null;
                            LockScreen.bounceLayout(((String) ((Ref.ObjectRef) obj7).element).length(), (ThemePalette) obj4, (LinearLayout) view);
                            this.mtuOrMessageView.setText("تأیید شد ✨");
                            this.mtuOrMessageView.setTextColor(((ThemePalette) obj4).success);
                            // The 240 ms delay lets the success text and bounce show before the
                            // unlock callback runs.
                            new Handler(Looper.getMainLooper()).postDelayed(new UnlockCallbackRunnable((Function0) obj, 1), 240L);
                        } else {
                            ((BackoffTimer) obj5).recordFailure();
                            // Dots are drawn with the attempt's length before the PIN is cleared
                            // below.
                            LockScreen.updateProgressDots((LinearLayout) view, ((String) ((Ref.ObjectRef) obj7).element).length(), (ThemePalette) obj4, true, false);
                            // recordFailure runs first, so this failure can already start the
                            // lockout. Without a lockout, failCount 3 gives 2 and 4 gives 1 in the
                            // warning; below 3 only the plain error shows.
                            String failText = ((BackoffTimer) obj5).remainingMillis() > 0L ? "تلاش زیاد — صفحه موقتاً قفل شد" : ((BackoffTimer) obj5).failCount >= 3 ? "رمز اشتباه است — " + (5 - ((BackoffTimer) obj5).failCount) + " تلاش تا قفل شدن" : "رمز اشتباه است";
                            this.mtuOrMessageView.setText(failText);
                            this.mtuOrMessageView.setTextColor(((ThemePalette) obj4).danger);
                            LockScreen.shakeView((LinearLayout) view);
                            ((Ref.ObjectRef) obj7).element = "";
                            new Handler(Looper.getMainLooper()).postDelayed(new DotsRefreshRunnable(1, (ThemePalette) obj4, (LinearLayout) view), 620L);
                            if (((BackoffTimer) obj5).remainingMillis() > 0L) {
                                // The previous countdown is removed before posting, so only one
                                // runs on the handler.
                                Runnable runnable2 = (Runnable) ((Ref.ObjectRef) obj3).element;
                                if (runnable2 != null) {
                                    ((Handler) obj2).removeCallbacks(runnable2);
                                }
                                LockoutCountdown countdown = new LockoutCountdown((BackoffTimer) obj5, this.mtuOrMessageView, (ThemePalette) obj4, (Ref.ObjectRef) obj3, (Handler) obj2, 1);
                                ((Ref.ObjectRef) obj3).element = countdown;
                                ((Handler) obj2).post(countdown);
                            }
                        }
                    }
                }
                return unit;
        }
    }
}
