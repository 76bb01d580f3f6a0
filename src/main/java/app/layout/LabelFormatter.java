package app.layout;

/**
 * Label formatting contract: format maps one string to another.
 */
interface LabelFormatter {
    String format(String value);
    boolean isEnabled();
    String getPattern();
}
