package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the selected set and the count label in step with one app's checkbox. Kind 0 is attached
 * to the checkbox itself, and kind 1 to a row that toggles it.
 */
public final class AppSelectClickListener implements View.OnClickListener {
    public final int kind;
    public final Pair app;
    public final CheckBox checkBox;
    public final Set selected;
    public final TextView countView;

    /**
     * Kind is fixed by which constructor runs: (entry, checkBox, ...) gives kind 0, (checkBox,
     * entry, ...) gives kind 1.
     */
    public AppSelectClickListener(Pair entry, CheckBox checkBox, LinkedHashSet linkedHashSet, TextView textView) {
        this.kind = 0;
        this.app = entry;
        this.checkBox = checkBox;
        this.selected = linkedHashSet;
        this.countView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            // The checkbox has already toggled itself when its own click listener runs, so its
            // state is only read here.
            case 0:
                Pair entry = this.app;
                Intrinsics.checkNotNullParameter(entry, "$app");
                CheckBox box = this.checkBox;
                Intrinsics.checkNotNullParameter(box, "$this_apply");
                Set<String> set = this.selected;
                Intrinsics.checkNotNullParameter(set, "$selected");
                TextView textView = this.countView;
                Intrinsics.checkNotNullParameter(textView, "$countTv");
                String value = (String) entry.getSecond();
                boolean checked = box.isChecked();
                // The set must be a LinkedHashSet or this cast throws. Add and remove do nothing
                // on duplicates, so the count never drifts.
                LinkedHashSet linkedHashSet = (LinkedHashSet) set;
                if (checked) {
                    linkedHashSet.add(value);
                } else {
                    linkedHashSet.remove(value);
                }
                StringBuilder sb = new StringBuilder("انتخاب‌شده: ");
                sb.append(linkedHashSet.size());
                textView.setText(sb);
                return;
            // A row click does not toggle the checkbox, so it is flipped here before the state is
            // read.
            default:
                CheckBox box2 = this.checkBox;
                Intrinsics.checkNotNullParameter(box2, "$cb");
                Pair entry2 = this.app;
                Intrinsics.checkNotNullParameter(entry2, "$app");
                Set<String> set2 = this.selected;
                Intrinsics.checkNotNullParameter(set2, "$selected");
                TextView textView2 = this.countView;
                Intrinsics.checkNotNullParameter(textView2, "$countTv");
                box2.setChecked(!box2.isChecked());
                String value2 = (String) entry2.getSecond();
                boolean checked2 = box2.isChecked();
                LinkedHashSet linkedHashSet2 = (LinkedHashSet) set2;
                if (checked2) {
                    linkedHashSet2.add(value2);
                } else {
                    linkedHashSet2.remove(value2);
                }
                StringBuilder sb2 = new StringBuilder("انتخاب‌شده: ");
                sb2.append(linkedHashSet2.size());
                textView2.setText(sb2);
                return;
        }
    }

    public AppSelectClickListener(CheckBox checkBox, Pair entry, LinkedHashSet linkedHashSet, TextView textView) {
        this.kind = 1;
        this.checkBox = checkBox;
        this.app = entry;
        this.selected = linkedHashSet;
        this.countView = textView;
    }
}
