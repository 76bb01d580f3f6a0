/*
 * Holds a key, a value and an ignore-case flag that are fixed at construction; nothing in the
 * class compares keys, so the flag is only carried for callers.
 */
package app.layout2;

final class NamedOption {

    private String key;
    private String value;
    private boolean ignoreCase;

    NamedOption(String key, String value, boolean ignoreCase) {
        this.key = key;
        this.value = value;
        this.ignoreCase = ignoreCase;
    }

    final String getKey() {
        return key;
    }

    final String getValue() {
        return value;
    }

    final boolean isIgnoreCase() {
        return ignoreCase;
    }
}
