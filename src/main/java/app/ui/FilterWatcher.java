package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Refilters the server list on every edit. The shared selection set is passed along, so items
 * checked before filtering stay checked.
 */
public final class FilterWatcher implements TextWatcher {

    public final LinearLayout container;

    public final List items;

    public final DialogHelper dialogHelper;

    public final Set selection;

    public final TextView textView;

    public FilterWatcher(LinearLayout linearLayout, List list, DialogHelper dialogHelper, LinkedHashSet linkedHashSet, TextView textView) {
        this.container = linearLayout;
        this.items = list;
        this.dialogHelper = dialogHelper;
        this.selection = linkedHashSet;
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // A null Editable counts as an empty query.
        String strValueOf = s != null ? s.toString() : "";
        if (strValueOf == null) {
            strValueOf = "";
        }
        DialogHelper.renderAppList(this.container, this.items, this.dialogHelper, (LinkedHashSet) this.selection, this.textView, strValueOf);
    }

    /**
     * Only the final text matters, so the other two callbacks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
