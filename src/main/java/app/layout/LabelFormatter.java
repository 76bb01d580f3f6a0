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

    /**
     * The space in pixels between a data label's text and its border on each side (a fixed-mode
     * label's border is moved in by twice this and its width).
     */
    int borderPadding = 2;

    /**
     * Whether pattern shows value as nothing: the section of the number format value falls in
     * is empty (";;;", or a "0;-0;" zero), so a label of it is drawn transparent. A null or
     * unreadable pattern hides nothing.
     */
    static boolean isPositiveMatch(double value, String pattern) {
        return isPositiveMatch((Object) Double.valueOf(value), pattern);
    }

    /** isPositiveMatch for a value of any kind (a category, a date, a text). */
    static boolean isPositiveMatch(Object value, String pattern) {
        FormattedValue shown = sectionOf(value, pattern);
        return shown != null && shown.isEmpty();
    }

    /**
     * Whether the section of the number format pattern that value falls in is coloured red
     * ([Red], as "0;[Red]-0" gives a negative value), so a label of it is drawn red.
     */
    static boolean isNegativeMatch(double value, String pattern) {
        FormattedValue shown = sectionOf(Double.valueOf(value), pattern);
        app.core.Color2 color = shown == null ? null : shown.getColor();
        return color != null && color.getRed() == 255 && color.getGreen() == 0 && color.getBlue() == 0;
    }

    /** value formatted in pattern by the default number conventions; null for no pattern or a pattern that cannot be read. */
    static FormattedValue sectionOf(Object value, String pattern) {
        if (pattern == null || pattern.isEmpty() || value == null) {
            return null;
        }
        try {
            return PaletteSource.getDefault().getFormat(pattern, value, false);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
