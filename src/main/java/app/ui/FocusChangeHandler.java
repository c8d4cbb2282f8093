/*
 * Commits a settings text field when the field loses focus: mode 0 handles the MTU field and any
 * other mode handles the DNS field. Each branch reads the field from the owning SettingsBuilder,
 * writes the cleaned value into the activity's store settings and saves at once. Gaining focus
 * does nothing. The field must be set before focus can leave it, because reading an unset field
 * throws an uninitialized-property exception.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    /**
     * 0 selects MTU handling; any other value selects DNS handling.
     */
    public final int mode;
    public final SettingsBuilder owner;

    public FocusChangeHandler(SettingsBuilder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SettingsBuilder owner = this.owner;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (!hasFocus) {
                    EditText mtuEdit = owner.mtuEdit;
                    if (mtuEdit == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mtuEdit");
                        throw null;
                    }
                    // The text is trimmed before parsing, so " 1400 " is read as 1400.
                    Integer parsed = StringsKt.toIntOrNull(StringsKt.trim(mtuEdit.getText().toString()).toString());
                    // Text that toIntOrNull cannot turn into a number falls back to 1500 before going
                    // through coerceIn with 1280 and 9000.
                    int value = parsed != null ? parsed.intValue() : 1500;
                    MainActivity activity = owner.getAct();
                    // Example: 500 is stored as 1280, 12000 as 9000 and 1400 as 1400; non-numeric
                    // text stores 1500, which is already inside the range.
                    activity.getStore().settings.setMtu(RangesKt.coerceIn(value, 1280, 9000));
                    activity.getStore().saveSettings();
                    EditText mtuEditAgain = owner.mtuEdit;
                    if (mtuEditAgain == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mtuEdit");
                        throw null;
                    }
                    // The field is parsed again after saving so it can be compared with the value
                    // the store now holds.
                    Integer parsed2 = StringsKt.toIntOrNull(StringsKt.trim(mtuEditAgain.getText().toString()).toString());
                    int mtu = activity.getStore().settings.getMtu();
                    // Show the stored value when the typed one was clamped or invalid.
                    if (parsed2 == null || parsed2.intValue() != mtu) {
                        TextView mtuView = owner.mtuEdit;
                        if (mtuView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mtuEdit");
                            throw null;
                        }
                        // Example: typing 12000 stores 9000, the comparison fails and the field is
                        // rewritten to show 9000; typing 1400 matches, so the field is left as it
                        // is.
                        mtuView.setText(String.valueOf(activity.getStore().settings.getMtu()));
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (!hasFocus) {
                    EditText dnsEdit = owner.dnsEdit;
                    if (dnsEdit == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dnsEdit");
                        throw null;
                    }
                    String dns = StringsKt.trim(dnsEdit.getText().toString()).toString();
                    MainActivity activity = owner.getAct();
                    // A field that is empty after trim falls back to 1.1.1.1. Any other text is
                    // stored as it is, with no format check, and the field is not rewritten.
                    activity.getStore().settings.setDns(dns.length() != 0 ? dns : "1.1.1.1");
                    // Saves on every focus loss, even when the value has not changed.
                    activity.getStore().saveSettings();
                    break;
                }
                break;
        }
    }
}
