/*
 * Holds a string key and value fixed at construction, with no setters.
 */
package app.layout2;

final class KeyValuePair2 implements Cloneable {
    private String key;
    private String value;

    KeyValuePair2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    final String getValue() {
        return this.value;
    }

    final String getKey() {
        return this.key;
    }
}
