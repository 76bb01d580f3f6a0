package app.layout;

/**
 * Label formatting contract: format maps one string to another.
 */
interface LabelFormatter {
    String format(String value);
    boolean isEnabled();
    String getPattern();

    /**
     * The text of a chart label value (an axis category, a data point value) in its number format
     * pattern, with the number conventions of settings' source (see the PaletteSource overload).
     */
    static String format(LocaleSettings settings, Object value, String pattern, boolean numeric, CodecRegistry culture) {
        return format(settings != null ? settings.getSource() : null, value, pattern, numeric, culture);
    }

    /**
     * The text of a chart label value in pattern: a number is written through the pattern (General
     * when it is empty); a text value is written through it only when numeric is set and the text
     * reads as a number, else it is shown as it is; null shows as "". The number conventions are
     * the culture's when one is given (with the source's date system), else the source's (the
     * default source when null).
     */
    static String format(PaletteSource source, Object value, String pattern, boolean numeric, CodecRegistry culture) {
        if (value == null) {
            return "";
        }
        Object number = value;
        if (value instanceof String) {
            if (!numeric) {
                return (String) value;
            }
            try {
                number = Double.valueOf(Double.parseDouble(((String) value).trim()));
            } catch (NumberFormatException e) {
                return (String) value;
            }
        }
        PaletteSource formats = source != null ? source : PaletteSource.getDefault();
        if (culture != null && culture != formats.getLocale()) {
            PaletteSource local = new PaletteSource(culture);
            local.setDateSystem(formats.getDateSystem());
            formats = local;
        }
        return DisplayFormatter.formatWithPattern(formats, number, pattern);
    }
}
