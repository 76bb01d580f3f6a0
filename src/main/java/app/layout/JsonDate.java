package app.layout;

/**
 * A JSON date (value kind 4): the value (a CalendarDate or a serial) and the number format it carries; an empty format takes the layout options' date format.
 */
class JsonDate extends IndexedValue2 {

    final Object value;

    /** The number format code; null or empty for the options' one. */
    final String text;

    JsonDate(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    int getIndex() {
        return 4;
    }

    @Override
    Object getValue() {
        return this.value;
    }
}
