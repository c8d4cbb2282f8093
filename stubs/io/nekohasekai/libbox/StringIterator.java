// Stand-in for libbox's StringIterator: a list of strings handed between the platform and the core.
package io.nekohasekai.libbox;

public interface StringIterator {
    boolean hasNext();

    int len();

    String next();
}
