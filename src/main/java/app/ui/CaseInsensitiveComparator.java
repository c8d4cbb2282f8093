package app.ui;

import java.util.Comparator;
import java.util.Locale;

public final class CaseInsensitiveComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Locale.ROOT keeps the ordering the same whatever the device language.
        Locale locale = Locale.ROOT;
        String lowerCase = ((String) ((kotlin.Pair) first).getFirst()).toLowerCase(locale);
        String lowerCase2 = ((String) ((kotlin.Pair) second).getFirst()).toLowerCase(locale);
        return lowerCase == lowerCase2 ? 0 : lowerCase.compareTo(lowerCase2);
    }
}
