package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final SettingsBuilder owner;

    public FocusChangeHandler(SettingsBuilder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override  // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        SettingsBuilder settingsBuilder = this.owner;
        // Mode 0 handles the MTU field, and every other mode handles the DNS field.
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(settingsBuilder, "this$0");
                // Values are committed only when the field loses focus, and they are saved even if
                // unchanged.
                if (!hasFocus) {
                    EditText editText = settingsBuilder.mtuEdit;
                    if (editText == null) {
                        // This throws when mtuEdit has not been assigned yet, so the throw null
                        // after it is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("mtuEdit");
                        throw null;
                    }
                    Integer parsed = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) editText.getText().toString()).toString());
                    // Text that toIntOrNull cannot turn into a number falls back to 1500 before going
                    // through coerceIn with 1280 and 9000.
                    int value = parsed != null ? parsed.intValue() : 1500;
                    MainActivity mainActivity2 = settingsBuilder.getAct();
                    mainActivity2.getStore().settings.setMtu(RangesKt.coerceIn(value, 1280, 9000));
                    mainActivity2.getStore().saveSettings();
                    EditText editText2 = settingsBuilder.mtuEdit;
                    if (editText2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mtuEdit");
                        throw null;
                    }
                    // The field is read again and compared with the stored MTU. For example, empty
                    // text gives null, so the field is rewritten with the stored value.
                    Integer parsed2 = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) editText2.getText().toString()).toString());
                    int mtu = mainActivity2.getStore().settings.getMtu();
                    // Show the stored value when the typed one was clamped or invalid.
                    if (parsed2 == null || parsed2.intValue() != mtu) {
                        TextView textView = settingsBuilder.mtuEdit;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mtuEdit");
                            throw null;
                        }
                        textView.setText(String.valueOf(mainActivity2.getStore().settings.getMtu()));
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(settingsBuilder, "this$0");
                if (!hasFocus) {
                    EditText editText3 = settingsBuilder.dnsEdit;
                    if (editText3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dnsEdit");
                        throw null;
                    }
                    String string = StringsKt.trim((CharSequence) editText3.getText().toString()).toString();
                    MainActivity mainActivity4 = settingsBuilder.getAct();
                    // A field that is empty after trim falls back to 1.1.1.1. Any other text is
                    // stored as it is, with no format check, and the field is not rewritten.
                    mainActivity4.getStore().settings.setDns(string.length() != 0 ? string : "1.1.1.1");
                    mainActivity4.getStore().saveSettings();
                    break;
                }
                break;
        }
    }
}
