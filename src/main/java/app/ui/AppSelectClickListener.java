/*
 * Click handler that keeps a set of selected app values in step with a checkbox and writes the
 * set's size into a count label after each click. The constructor used picks the mode. The (entry,
 * checkBox, ...) form sets kind 0, which reads the checkbox as already toggled by the click. The
 * (checkBox, entry, ...) form sets kind 1, which flips the checkbox itself first. Listeners given
 * the same set share one selection and one count.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class AppSelectClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Its second element is the value added to or removed from the set; it must be a String or the
     * cast in onClick fails.
     */
    public final Pair app;
    public final CheckBox checkBox;
    public final Set selected;
    public final TextView countView;

    public AppSelectClickListener(Pair entry, CheckBox checkBox, LinkedHashSet selected, TextView countView) {
        this.kind = 0;
        this.app = entry;
        this.checkBox = checkBox;
        this.selected = selected;
        this.countView = countView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Pair app = this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                CheckBox checkBox = this.checkBox;
                Intrinsics.checkNotNullParameter(checkBox, "$this_apply");
                Set<String> selected = this.selected;
                Intrinsics.checkNotNullParameter(selected, "$selected");
                TextView countView = this.countView;
                Intrinsics.checkNotNullParameter(countView, "$countTv");
                String value = (String) app.getSecond();
                boolean checked = checkBox.isChecked();
                // Add and remove do nothing on duplicates, so the count never drifts.
                if (checked) {
                    selected.add(value);
                } else {
                    selected.remove(value);
                }
                // The label is rebuilt from the set size each time, so with three values added and
                // one removed it shows 2.
                StringBuilder sb = new StringBuilder("انتخاب‌شده: ");
                sb.append(selected.size());
                countView.setText(sb);
                return;
            }
            default: {
                CheckBox checkBox = this.checkBox;
                Intrinsics.checkNotNullParameter(checkBox, "$cb");
                Pair app = this.app;
                Intrinsics.checkNotNullParameter(app, "$app");
                Set<String> selected = this.selected;
                Intrinsics.checkNotNullParameter(selected, "$selected");
                TextView countView = this.countView;
                Intrinsics.checkNotNullParameter(countView, "$countTv");
                // Flipping before reading keeps the set equal to the box's new state; for example,
                // an unchecked box becomes checked and its value is added.
                checkBox.setChecked(!checkBox.isChecked());
                String value = (String) app.getSecond();
                boolean checked = checkBox.isChecked();
                if (checked) {
                    selected.add(value);
                } else {
                    selected.remove(value);
                }
                StringBuilder sb = new StringBuilder("انتخاب‌شده: ");
                sb.append(selected.size());
                countView.setText(sb);
                return;
            }
        }
    }

    public AppSelectClickListener(CheckBox checkBox, Pair entry, LinkedHashSet selected, TextView countView) {
        this.kind = 1;
        this.checkBox = checkBox;
        this.app = entry;
        this.selected = selected;
        this.countView = countView;
    }
}
