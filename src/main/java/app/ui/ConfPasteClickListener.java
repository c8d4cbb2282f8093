/*
 * Click handler for the WireGuard dialog that reads the first clipboard item, converts it with
 * ConfigParser.wireGuardConfigToJson and copies the resulting JSON fields into the dialog's
 * inputs. Each failure stops with a toast: an empty clipboard, text the parser rejects with null,
 * or any error while parsing the JSON or setting text. The owner supplies the activity, used both
 * as the clipboard context and for toasts.
 */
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

public final class ConfPasteClickListener implements View.OnClickListener {
    public final DialogHelper owner;
    /**
     * Each input is written in place; most are overwritten, and a few only when the JSON has a
     * value, as the checks below show.
     */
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
        DialogHelper owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        MainActivity mainActivity = owner.activity;
        EditText privateKeyInput = this.privateKeyInput;
        Intrinsics.checkNotNullParameter(privateKeyInput, "$priv");
        EditText publicKeyInput = this.publicKeyInput;
        Intrinsics.checkNotNullParameter(publicKeyInput, "$pub");
        EditText presharedKeyInput = this.presharedKeyInput;
        Intrinsics.checkNotNullParameter(presharedKeyInput, "$psk");
        EditText serverInput = this.serverInput;
        Intrinsics.checkNotNullParameter(serverInput, "$server");
        EditText portInput = this.portInput;
        Intrinsics.checkNotNullParameter(portInput, "$port");
        EditText addressesInput = this.addressesInput;
        Intrinsics.checkNotNullParameter(addressesInput, "$addresses");
        EditText mtuInput = this.mtuInput;
        Intrinsics.checkNotNullParameter(mtuInput, "$mtu");
        EditText reservedInput = this.reservedInput;
        Intrinsics.checkNotNullParameter(reservedInput, "$reserved");
        EditText nameInput = this.nameInput;
        Intrinsics.checkNotNullParameter(nameInput, "$name");
        String clipText = null;
        // Any error from the clipboard service is swallowed and leaves clipText null, so it ends
        // in the same empty-clipboard toast.
        try {
            ClipboardManager clipboardManager = ContextCompat.getSystemService(mainActivity, ClipboardManager.class);
            if (clipboardManager != null) {
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    // Only the first item is used; coerceToText turns non-text items into text
                    // where the platform can.
                    CharSequence clipContent = primaryClip.getItemAt(0).coerceToText(mainActivity);
                    if (clipContent != null) {
                        clipText = clipContent.toString();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (clipText == null || StringsKt.isBlank(clipText)) {
            mainActivity.toast("کلیپ‌بورد خالی است");
            return;
        }
        // A null result means the text is not a config the parser accepts.
        String configJson = ConfigParser.wireGuardConfigToJson(clipText);
        if (configJson == null) {
            mainActivity.toast("این متن conf وایرگارد معتبری نیست");
            return;
        }
        try {
            JSONObject json = new JSONObject(configJson);
            // optString returns an empty string for a missing key, so these fields are always
            // overwritten and a missing key clears them.
            privateKeyInput.setText(json.optString("privateKey"));
            publicKeyInput.setText(json.optString("publicKey"));
            String presharedKey = json.optString("presharedKey");
            Intrinsics.checkNotNullExpressionValue(presharedKey, "optString(...)");
            // The preshared key, like reserved below, is written only when non-empty, so a value
            // already in the field survives a conf without one.
            if (presharedKey.length() > 0) {
                presharedKeyInput.setText(json.optString("presharedKey"));
            }
            serverInput.setText(json.optString("server"));
            portInput.setText(json.optString("port"));
            addressesInput.setText(json.optString("addresses_csv"));
            // mtu uses has() instead, so a present but empty value still overwrites the field.
            if (json.has("mtu")) {
                mtuInput.setText(json.optString("mtu"));
            }
            String reservedValue = json.optString("reserved");
            Intrinsics.checkNotNullExpressionValue(reservedValue, "optString(...)");
            if (reservedValue.length() > 0) {
                reservedInput.setText(json.optString("reserved"));
            }
            Editable currentName = nameInput.getText();
            Intrinsics.checkNotNullExpressionValue(currentName, "getText(...)");
            // The name is filled only when the field is blank and wgName is non-empty, so a name
            // typed before pasting is kept.
            if (StringsKt.isBlank(currentName)) {
                String wgName = json.optString("wgName");
                Intrinsics.checkNotNullExpressionValue(wgName, "optString(...)");
                if (wgName.length() > 0) {
                    nameInput.setText(json.optString("wgName"));
                }
            }
            mainActivity.toast("فیلدها از conf خوانده شد");
        } catch (Throwable ignored) {
            mainActivity.toast("خواندن conf ناموفق بود");
        }
    }
}
