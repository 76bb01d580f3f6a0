package app.layout;

/**
 * A form control that shows a value in a format of its own (TimeField: an ODF time field): its input
 * type ("time" ...), the value as the document stores it, the bounds the shown value is kept within
 * -- repeatCount the lower one, pendingCount the upper one, in the value's own notation -- and the
 * display format (null for the control's default).
 */
abstract class InputField extends FormControl {

    /** The input type the control shows its value as ("time" ...). */
    String type;

    /** The value as stored (for a time, an ISO 8601 duration such as "PT12H30M5S"); null or empty for none. */
    String value;

    /** The lowest value shown, in the value's notation; null or empty for none. */
    String repeatCount;

    /** The highest value shown, in the value's notation; null or empty for none. */
    String pendingCount;

    /** The format the value is shown in; null for the control's default. */
    DisplayFormat displayFormat;

    /** The value as the control shows it. */
    abstract String formatValue();

    /** A display format: its primary part (the pattern positive values and times are shown with). */
    static final class DisplayFormat {
        Part primary;
    }

    /** One part of a display format: its pattern ("HH:mm:ss", "hh:mm AM/PM" ...). */
    static final class Part {
        String pattern;
    }
}
