package callbacks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import app.ui.SubscriptionFetchTask;
import app.ui.DialogHelper;

import com.jalveno.client.MainActivity;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Confirm actions of three dialogs, picked by kind:
 * 1: (DialogHelper, Set of package names) saves the per-app selection of the app picker;
 * 2: (subscription URL EditText, DialogHelper) fetches the subscription on a worker thread
 *    (SubscriptionFetchTask) and adds what it holds;
 * 3: (DialogHelper, text) copies the text of a message or error dialog to the clipboard.
 */
public final class DialogConfirmAction extends Lambda implements Function0 {
    public final Object first;
    public final int kind;
    public final Object second;

    public DialogConfirmAction(Object first, int kind, Object second) {
        super(0);
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                MainActivity activity = ((DialogHelper) this.first).activity;
                activity.getStore().settings.setPerAppPackages(new LinkedHashSet<>((Set<String>) this.second));
                activity.getStore().saveSettings();
                activity.getSettingsUi().refreshPerAppState();
                break;
            }
            case 2: {
                DialogHelper dialogs = (DialogHelper) this.second;
                String url = ((EditText) this.first).getText().toString().trim();
                String lower = url.toLowerCase(Locale.ROOT);
                if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
                    dialogs.activity.toast("\u0644\u06cc\u0646\u06a9 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u0627\u06cc\u062f \u0628\u0627 http \u06cc\u0627 https \u0634\u0631\u0648\u0639 \u0634\u0648\u062f");
                    break;
                }
                dialogs.activity.toast("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0634\u062a\u0631\u0627\u06a9\u2026");
                new Thread(new SubscriptionFetchTask(url, dialogs)).start();
                break;
            }
            default: {
                MainActivity activity = ((DialogHelper) this.first).activity;
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("vex", (String) this.second));
                    activity.toast("\u06a9\u067e\u06cc \u0634\u062f");
                } catch (Throwable ignored) {
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
