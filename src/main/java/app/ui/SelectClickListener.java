package app.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Kind 0 adds every app to the selection and kind 1 clears it. Both then rebuild the list with the
 * current search text. The two constructors are told apart only by parameter order.
 */
public final class SelectClickListener implements View.OnClickListener {
    public final int kind;
    public final Set selected;
    public final EditText search;
    public final LinearLayout listHost;
    public final List apps;
    public final DialogHelper dialogs;
    public final TextView countTv;

    /**
     * This constructor (set first) makes the clear-all listener.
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
        List list = this.apps;
        DialogHelper serverDialogs = this.dialogs;
        TextView textView = this.countTv;
        LinearLayout linearLayout = this.listHost;
        Set selectedSet = this.selected;
        EditText editText = this.search;
        String query;
        switch (this.kind) {
            case 0:
                for (Object app : list) {
                    // Covers apps hidden by the search filter too. The set ignores duplicates and
                    // keeps insertion order.
                    selectedSet.add(((kotlin.Pair) app).getSecond());
                }
                Editable text = editText.getText();
                // A missing text or string falls back to "", so the rebuild still runs.
                if (text == null || (query = text.toString()) == null) {
                    query = "";
                }
                DialogHelper.renderAppList(linearLayout, list, serverDialogs, (LinkedHashSet) selectedSet, textView, query);
                return;
            default:
                // Clears hidden selections as well as visible ones.
                selectedSet.clear();
                Editable text2 = editText.getText();
                if (text2 == null || (query = text2.toString()) == null) {
                    query = "";
                }
                DialogHelper.renderAppList(linearLayout, list, serverDialogs, (LinkedHashSet) selectedSet, textView, query);
                return;
        }
    }

    /**
     * This constructor (list first) makes the select-all listener.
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
