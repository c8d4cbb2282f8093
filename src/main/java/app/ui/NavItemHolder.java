/*
 * Bundles the root layout, icon view and text label of one navigation item, so callers reach all
 * three through one object.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one bottom navigation item.
 */
public final class NavItemHolder {

    public final LinearLayout root;

    public final IconView icon;

    public final TextView label;

    public NavItemHolder(LinearLayout root, IconView icon, TextView label) {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }
}
