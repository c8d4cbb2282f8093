package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one bottom navigation item. The icon view is kept in the field named app.
 */
public final class AppRowHolder {

    public final LinearLayout root;

    public final IconView app;

    public final TextView label;

    public AppRowHolder(LinearLayout root, IconView icon, TextView label) {
        this.root = root;
        this.app = icon;
        this.label = label;
    }
}
