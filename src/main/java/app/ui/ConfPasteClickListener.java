package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.jalveno.client.MainActivity;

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

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.owner.activity;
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
        String configJson = ConfigParser.wireGuardConfigToJson(clipText);
        if (configJson == null) {
            mainActivity.toast("این متن conf وایرگارد معتبری نیست");
            return;
        }
        // From here on, a throw shows the failure toast, but any fields already set keep their new
        // values.
        try {
            JSONObject json = new JSONObject(configJson);
            // optString returns "" for a missing key, so these unconditional fields are cleared
            // when the config lacks them.
            this.privateKeyInput.setText(json.optString("privateKey"));
            this.publicKeyInput.setText(json.optString("publicKey"));
            String presharedKey = json.optString("presharedKey");
            // The preshared key and reserved are written only when non-empty, so a value typed
            // earlier survives a config without them.
            if (presharedKey.length() > 0) {
                this.presharedKeyInput.setText(json.optString("presharedKey"));
            }
            this.serverInput.setText(json.optString("server"));
            this.portInput.setText(json.optString("port"));
            this.addressesInput.setText(json.optString("addresses_csv"));
            // MTU is written whenever the key exists, even if its value is empty.
            if (json.has("mtu")) {
                this.mtuInput.setText(json.optString("mtu"));
            }
            String reservedValue = json.optString("reserved");
            if (reservedValue.length() > 0) {
                this.reservedInput.setText(json.optString("reserved"));
            }
            // A name the user already typed is never overwritten. The config name only fills a
            // blank field.
            if (StringsKt.isBlank(this.nameInput.getText())) {
                String wgName = json.optString("wgName");
                if (wgName.length() > 0) {
                    this.nameInput.setText(json.optString("wgName"));
                }
            }
            mainActivity.toast("فیلدها از conf خوانده شد");
        } catch (Throwable ignored) {
            mainActivity.toast("خواندن conf ناموفق بود");
        }
    }
}
