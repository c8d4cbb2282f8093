/*
 * Click handler for an app picker's bulk buttons. Kind 0 adds every listed app to the selection
 * and kind 1 clears it. Both then redraw the list through DialogHelper.renderAppList, filtered by
 * the current search text. selected is the caller's set and is changed in place, so the caller
 * sees the new selection.
 */
package app.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;

public final class SelectClickListener implements View.OnClickListener {
    public final int kind;
    public final LinkedHashSet selected;
    public final EditText search;
    public final LinearLayout listHost;
    public final List apps;
    public final DialogHelper dialogs;
    public final TextView countTv;

    /**
     * This constructor fixes kind 1 (clear). The two constructors differ only in parameter order,
     * and that order alone decides the kind.
     */
    public SelectClickListener(LinkedHashSet selected, EditText search, LinearLayout listHost, List apps, DialogHelper dialogs, TextView countTv) {
        this.kind = 1;
        this.selected = selected;
        this.search = search;
        this.listHost = listHost;
        this.apps = apps;
        this.dialogs = dialogs;
        this.countTv = countTv;
    }

    @Override
    public final void onClick(View view) {
        List apps = this.apps;
        DialogHelper dialogs = this.dialogs;
        TextView countTv = this.countTv;
        LinearLayout listHost = this.listHost;
        LinkedHashSet selected = this.selected;
        EditText search = this.search;
        String query;
        switch (this.kind) {
            case 0:
                for (Object app : apps) {
                    // Each app is a kotlin.Pair whose second component is what the set stores. The
                    // LinkedHashSet skips values already present and keeps insertion order.
                    selected.add(((kotlin.Pair) app).getSecond());
                }
                Editable text = search.getText();
                // A null Editable or string falls back to an empty query.
                if (text == null || (query = text.toString()) == null) {
                    query = "";
                }
                DialogHelper.renderAppList(listHost, apps, dialogs, selected, countTv, query);
                return;
            default:
                selected.clear();
                Editable searchText = search.getText();
                if (searchText == null || (query = searchText.toString()) == null) {
                    query = "";
                }
                DialogHelper.renderAppList(listHost, apps, dialogs, selected, countTv, query);
                return;
        }
    }

    /**
     * This constructor fixes kind 0 (select all).
     */
    public SelectClickListener(List apps, EditText search, LinkedHashSet selected, LinearLayout listHost, DialogHelper dialogs, TextView countTv) {
        this.kind = 0;
        this.apps = apps;
        this.search = search;
        this.selected = selected;
        this.listHost = listHost;
        this.dialogs = dialogs;
        this.countTv = countTv;
    }
}
