/*
 * Lets libbox walk a Java string list. hasNext and next step one iterator made at construction,
 * while len reports the whole list size, not the count left.
 */
package app.ui;

import io.nekohasekai.libbox.StringIterator;

import java.util.Iterator;
import java.util.List;

public final class StringListIterator implements StringIterator {
    private final List<String> items;

    private final Iterator<String> iterator;

    public StringListIterator(List<String> items) {
        this.items = items;
        this.iterator = items.iterator();
    }

    @Override public boolean hasNext() {  return iterator.hasNext(); }
    @Override public int len() {  return items.size(); }
    @Override public String next() { return iterator.next(); }
}
