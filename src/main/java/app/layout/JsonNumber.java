package app.layout;

/**
 * A JSON number (value kind 2): the value (a Double) and the number format it carries; an empty format takes the layout options' number format.
 */
class JsonNumber extends IndexedValue2 {

    final Object value;

    /** The number format code; null or empty for the options' one. */
    final String text;

    JsonNumber(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    int getIndex() {
        return 2;
    }

    @Override
    Object getValue() {
        return this.value;
    }
}
