/*
 * A zero-argument action that does one of three things by kind: backspace the set-PIN entry, clear
 * it, or save an edited server from two text fields. invoke casts the four untyped fields
 * differently for each kind. For kinds 0 and 1 the constructor must receive a PIN ref, a dots
 * layout, a palette and a counter view. For any other kind it must receive a name field, a config
 * field, a dialog helper and a server.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final  class PinEditAction extends Lambda implements Function0 {

    public final View layout;

    public final Object state;

    public final Object extra;

    public final Object target;

    public final int kind;

    public PinEditAction(Object target, View layout, Object state, Object extra, int kind) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.layout = layout;
        this.state = state;
        this.extra = extra;
    }

    // kind 0 deletes the last digit, kind 1 clears the PIN, any other kind saves an edited server
    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                // A mismatch between the arguments and the kind surfaces here as a
                // ClassCastException, not at construction.
                return deleteLastDigit((Ref.ObjectRef) target, (LinearLayout) layout, (ThemePalette) state, (TextView) extra);
            case 1:
                return clearDigits((Ref.ObjectRef) target, (LinearLayout) layout, (ThemePalette) state, (TextView) extra);
            default:
                return saveServerEdit((EditText) target, (EditText) layout, (DialogHelper) state, (Server) extra);
        }
    }

    /**
     * Empty entries are left alone and not redrawn.
     */
    private static Unit deleteLastDigit(Ref.ObjectRef pin, LinearLayout layout, ThemePalette palette, TextView counter) {
        if (((String) pin.element).length() > 0) {
            pin.element = StringsKt.dropLast((String) pin.element, 1);
            // showCount is used instead of refreshCounter so that the counter text follows the new
            // length, for example 3 becomes 2.
            PinDialogBuilder.showCount(layout, pin, palette, counter);
        }
        return Unit.INSTANCE;
    }

    private static Unit clearDigits(Ref.ObjectRef pin, LinearLayout layout, ThemePalette palette, TextView counter) {
        if (((String) pin.element).length() > 0) {
            // Reset to the empty string, not null, because later code calls length() on the entry.
            pin.element = "";
            PinDialogBuilder.showCount(layout, pin, palette, counter);
        }
        return Unit.INSTANCE;
    }

    private static Unit saveServerEdit(EditText nameEt, EditText configEt, DialogHelper helper, Server s) {
        // Both fields are trimmed, so a config of only spaces counts as empty. An empty name is
        // not rejected and is passed on as it is.
        String newName = StringsKt.trim(nameEt.getText().toString()).toString();
        String config = StringsKt.trim(configEt.getText().toString()).toString();
        // An empty config stops the save before the store is touched, and only a toast is shown.
        if (config.length() == 0) {
            helper.activity.toast("\u0645\u062a\u0646 \u06a9\u0627\u0646\u0641\u06cc\u06af \u062e\u0627\u0644\u06cc \u0627\u0633\u062a");
            return Unit.INSTANCE;
        }
        // The store identifies the server by the id of the original Server object, so the name and
        // config can both change.
        if (helper.activity.getStore().updateServer(newName, config, s.getId())) {
            MainActivity activity = helper.activity;
            activity.renderAll();
            activity.toast("\u0633\u0631\u0648\u0631 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0634\u062f");
            // After the list is redrawn, only the edited server is pinged, through a one-element
            // id list.
            activity.pingServers(CollectionsKt.listOf(s.getId()), true);
        } else {
            // When the store returns false, only an error toast appears. Nothing is redrawn or
            // pinged.
            helper.activity.toast("\u06a9\u0627\u0646\u0641\u06cc\u06af \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a \u06cc\u0627 \u062a\u06a9\u0631\u0627\u0631\u06cc \u0627\u0633\u062a");
        }
        return Unit.INSTANCE;
    }
}
