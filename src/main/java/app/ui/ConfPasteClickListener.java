package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.jalveno.client.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Click handler for the paste button in the WireGuard form. It fills the form fields from a
 * WireGuard config on the clipboard, going through ConfigParser's JSON.
 */
public final class ConfPasteClickListener implements View.OnClickListener {
    public final DialogHelper owner;
    public final EditText privateKeyInput;
    public final EditText publicKeyInput;
    public final EditText presharedKeyInput;
    public final EditText serverInput;
    public final EditText portInput;
    public final EditText addressesInput;
    public final EditText mtuInput;
    public final EditText reservedInput;
    public final EditText nameInput;

    public ConfPasteClickListener(DialogHelper dialogHelper, EditText privateKey, EditText publicKey, EditText presharedKey, EditText server, EditText port, EditText addresses, EditText mtu, EditText reserved, EditText name) {
        this.owner = dialogHelper;
        this.privateKeyInput = privateKey;
        this.publicKeyInput = publicKey;
        this.presharedKeyInput = presharedKey;
        this.serverInput = server;
        this.portInput = port;
        this.addressesInput = addresses;
        this.mtuInput = mtu;
        this.reservedInput = reserved;
        this.nameInput = name;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DialogHelper dialogHelper = this.owner;
        // Each check throws NullPointerException if the owner or a captured field is null, before
        // the clipboard is touched.
        Intrinsics.checkNotNullParameter(dialogHelper, "this$0");
        MainActivity mainActivity = dialogHelper.activity;
        EditText priv = this.privateKeyInput;
        Intrinsics.checkNotNullParameter(priv, "$priv");
        EditText pub = this.publicKeyInput;
        Intrinsics.checkNotNullParameter(pub, "$pub");
        EditText psk = this.presharedKeyInput;
        Intrinsics.checkNotNullParameter(psk, "$psk");
        EditText server = this.serverInput;
        Intrinsics.checkNotNullParameter(server, "$server");
        EditText port = this.portInput;
        Intrinsics.checkNotNullParameter(port, "$port");
        EditText addresses = this.addressesInput;
        Intrinsics.checkNotNullParameter(addresses, "$addresses");
        EditText mtu = this.mtuInput;
        Intrinsics.checkNotNullParameter(mtu, "$mtu");
        EditText reserved = this.reservedInput;
        Intrinsics.checkNotNullParameter(reserved, "$reserved");
        EditText name = this.nameInput;
        Intrinsics.checkNotNullParameter(name, "$name");
        // Stays null unless every step below succeeds. Any failure then falls into the same
        // blank-clipboard branch.
        String clipText = null;
        try {
            // Only the first clip item is read. coerceToText lets non-plain-text items (for
            // example a URI) still yield text.
            ClipboardManager clipboardManager = ContextCompat.getSystemService(mainActivity, ClipboardManager.class);
            if (clipboardManager != null) {
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    CharSequence clipContent = primaryClip.getItemAt(0).coerceToText(mainActivity);
                    if (clipContent != null) {
                        clipText = clipContent.toString();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Null, empty and whitespace-only text all stop here with a toast, and no field is
        // changed.
        if (clipText == null || StringsKt.isBlank(clipText)) {
            mainActivity.toast("کلیپ‌بورد خالی است");
            return;
        }
        // A null result means the text was not accepted as a config. The fields stay as they were.
        String json = ConfigParser.wireGuardConfigToJson(clipText);
        if (json == null) {
            mainActivity.toast("این متن conf وایرگارد معتبری نیست");
            return;
        }
        // From here on, a throw shows the failure toast, but any fields already set keep their new
        // values.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns "" for a missing key, so these unconditional fields are cleared
            // when the config lacks them.
            priv.setText(jsonObject.optString("privateKey"));
            pub.setText(jsonObject.optString("publicKey"));
            String presharedKey = jsonObject.optString("presharedKey");
            Intrinsics.checkNotNullExpressionValue(presharedKey, "optString(...)");
            // The preshared key and reserved are written only when non-empty, so a value typed
            // earlier survives a config without them.
            if (presharedKey.length() > 0) {
                psk.setText(jsonObject.optString("presharedKey"));
            }
            server.setText(jsonObject.optString("server"));
            port.setText(jsonObject.optString("port"));
            addresses.setText(jsonObject.optString("addresses_csv"));
            // MTU is written whenever the key exists, even if its value is empty.
            if (jsonObject.has("mtu")) {
                mtu.setText(jsonObject.optString("mtu"));
            }
            String reservedValue = jsonObject.optString("reserved");
            Intrinsics.checkNotNullExpressionValue(reservedValue, "optString(...)");
            if (reservedValue.length() > 0) {
                reserved.setText(jsonObject.optString("reserved"));
            }
            Editable currentName = name.getText();
            Intrinsics.checkNotNullExpressionValue(currentName, "getText(...)");
            // A name the user already typed is never overwritten. The config name only fills a
            // blank field.
            if (StringsKt.isBlank(currentName)) {
                String wgName = jsonObject.optString("wgName");
                Intrinsics.checkNotNullExpressionValue(wgName, "optString(...)");
                if (wgName.length() > 0) {
                    name.setText(jsonObject.optString("wgName"));
                }
            }
            mainActivity.toast("فیلدها از conf خوانده شد");
        } catch (Throwable ignored) {
            mainActivity.toast("خواندن conf ناموفق بود");
        }
    }
}
