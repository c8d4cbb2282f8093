/*
 * Orders kotlin Pair items by their first element, a String, lowercased with Locale.ROOT so the
 * order doesn't change with the device language.
 */
package app.ui;

import java.util.Comparator;
import java.util.Locale;

public final class CaseInsensitiveComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Locale locale = Locale.ROOT;
        String firstLabel = ((String) ((kotlin.Pair) first).getFirst()).toLowerCase(locale);
        String secondLabel = ((String) ((kotlin.Pair) second).getFirst()).toLowerCase(locale);
        // == only catches the same object; equal but distinct strings still reach compareTo and
        // give 0.
        return firstLabel == secondLabel ? 0 : firstLabel.compareTo(secondLabel);
    }
}
