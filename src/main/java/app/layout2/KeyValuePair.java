/*
 * Mutable holder of one string key and one string value, both null until their setters run.
 */
package app.layout2;

final class KeyValuePair {
    private String key;

    final String getKey() {
        return key;
    }

    private String value;

    final String getValue() {
        return value;
    }

    final void setValue(String value) {
        this.value = value;
    }

    final void setKey(String key) {
        this.key = key;
    }
}
