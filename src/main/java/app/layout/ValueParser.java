package app.layout;

/**
 * Parses values from text. parse reads the number of a shape adjust value ("val 25000" gives
 * 25000): an Integer when the text is a whole number that fits, a Double otherwise.
 */
class ValueParser {

    static Object parse(String text) {
        String value = text.trim();
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return Double.valueOf(value);
        }
    }
}
