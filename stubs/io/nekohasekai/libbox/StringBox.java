// Stand-in for libbox's StringBox: a string value the core hands to the platform.
package io.nekohasekai.libbox;

public final class StringBox {
    private final String value;

    public StringBox(String value) { this.value = value; }

    public String getValue() { return value; }
}
