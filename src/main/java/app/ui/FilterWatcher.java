/*
 * TextWatcher whose only working callback, afterTextChanged, sends the current text as the query
 * to DialogHelper.renderAppList. It passes along the list container, full item list, helper,
 * shared selection and count view on every edit.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Refilters the app list on every edit. The shared selection set is passed along, so items
 * checked before filtering stay checked.
 */
public final class FilterWatcher implements TextWatcher {

    public final LinearLayout container;

    public final List items;

    public final DialogHelper dialogHelper;

    public final LinkedHashSet selection;

    public final TextView countView;

    /**
     * items and selection are stored by reference, so changes made elsewhere show up at the next
     * render.
     */
    public FilterWatcher(LinearLayout container, List items, DialogHelper dialogHelper, LinkedHashSet selection, TextView countView) {
        this.container = container;
        this.items = items;
        this.dialogHelper = dialogHelper;
        this.selection = selection;
        this.countView = countView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // A null Editable becomes an empty query and goes through the same render call.
        String query = s != null ? s.toString() : "";
        if (query == null) {
            query = "";
        }
        DialogHelper.renderAppList(this.container, this.items, this.dialogHelper, this.selection, this.countView, query);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
