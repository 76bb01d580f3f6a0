/*
 * Pairs a fixed name with a value that setValue can replace later; both are stored exactly as
 * passed, null included.
 */
package app.layout2;

final class NameValuePair {

    private java.lang.String name;

    private java.lang.String value;

    NameValuePair(java.lang.String name, java.lang.String value) {
        this.name = name;
        this.value = value;
    }

    final java.lang.String getName() {
        return this.name;
    }

    final java.lang.String getValue() {
        return this.value;
    }

    final void setValue(java.lang.String value) {
        this.value = value;
    }
}
