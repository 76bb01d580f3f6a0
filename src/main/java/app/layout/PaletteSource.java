package app.layout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * The settings number format codes are read and shown with: the culture (its locale, language id
 * and number symbols), the date system, whether negative dates are shown, the indexed colours of
 * [ColorN] tags, the significant digits of the General format, and a cache of the format codes
 * already parsed (PatternParser puts and gets them by their text).
 */
class PaletteSource {
    private final CodecRegistry locale;
    private final Symbols symbols;
    private final DateSymbols dateSymbols;

    /** Parsed format codes by their text. */
    private final HashMap formatCache = new HashMap();

    /** The General format of this culture, made on first use. */
    private NumberFormatField defaultFormat;

    /** The colours [Color1]..[Color56] stand for; null for the default palette. */
    private Colorable colorTable;

    /** 0 for the 1900 date system, 1 for the 1904 one. */
    private int dateSystem;

    /** Whether a negative date serial is shown as a date with a minus sign instead of an error. */
    private boolean negativeDates;

    /** The significant digits the General format shows. */
    private int precision = 15;

    /** The settings of the system's culture. */
    PaletteSource() {
        this(CodecRegistry.current());
    }

    PaletteSource(CodecRegistry locale) {
        this.locale = locale;
        this.symbols = new Symbols(locale);
        this.dateSymbols = new DateSymbols(locale);
    }

    /** The settings of the system's culture, made once and shared (the default of the formats). */
    private static PaletteSource defaultSettings;

    static synchronized PaletteSource getDefault() {
        if (defaultSettings == null) {
            defaultSettings = new PaletteSource();
        }
        return defaultSettings;
    }

    /**
     * The built-in number formats by id (ECMA-376 Part 1, 18.8.30 numFmt): ids missing here (5 to 8,
     * 23 to 36, 41 to 44, the locale-specific currency and Asian date ids) have no code.
     */
    private static final String[] BUILT_IN_FORMATS = {
        "General", "0", "0.00", "#,##0", "#,##0.00", null, null, null, null, "0%", "0.00%", "0.00E+00",
        "# ?/?", "# ??/??", "m/d/yyyy", "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm",
        "h:mm:ss", "m/d/yyyy h:mm", null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, "#,##0 ;(#,##0)", "#,##0 ;[Red](#,##0)", "#,##0.00;(#,##0.00)", "#,##0.00;[Red](#,##0.00)",
        null, null, null, null, "mm:ss", "[h]:mm:ss", "mmss.0", "##0.0E+0", "@",
    };

    /**
     * The format code of built-in number format id (14 is the culture's short date, m/d/yyyy for
     * English); "" for an id without a built-in code.
     */
    String lookup(int id) {
        if (id < 0 || id >= BUILT_IN_FORMATS.length || BUILT_IN_FORMATS[id] == null) {
            return "";
        }
        return BUILT_IN_FORMATS[id];
    }

    /**
     * value formatted with the format code pattern in this culture (null or "" is General); the
     * text of the result is FormattedValue.toText. editing asks for the form shown while a cell is
     * edited, which the parsed formats do not distinguish.
     */
    FormattedValue getFormat(String pattern, Object value, boolean editing) {
        return parseFormat(pattern, editing).evaluateValue(new FormatContext2(), value);
    }

    /** The parsed format of the code pattern (null or "" is General), parsed once and then cached by its text. */
    TokenPart parseFormat(String pattern, boolean editing) {
        if (pattern == null || pattern.isEmpty()) {
            return getDefaultFormat();
        }
        return new PatternParser(this).parsePattern(pattern, true);
    }

    /**
     * The kind of a parsed format (TokenPart.getType: 0 number, 1 text, 3 date or time); value is
     * the value it is about to format, which selects nothing further here.
     */
    int getFormatKind(TokenPart format, Object value) {
        return format.getType();
    }

    CodecRegistry getLocale() {
        return this.locale;
    }

    /** The language id (LCID) of the culture, used where a format code names none. */
    short getLanguageId() {
        return (short) this.locale.getCode();
    }

    Symbols getSymbols() {
        return this.symbols;
    }

    DateSymbols getDateSymbols() {
        return this.dateSymbols;
    }

    HashMap getFormatCache() {
        return this.formatCache;
    }

    /** The General format (a number field without prefix or suffix) of this culture. */
    BasePatternParser getDefaultFormat() {
        if (this.defaultFormat == null) {
            PatternConfig config = new PatternConfig();
            config.setSpace(this);
            this.defaultFormat = new NumberFormatField(config, null, null);
        }
        return this.defaultFormat;
    }

    Colorable getColorTable() {
        return this.colorTable;
    }

    void setColorTable(Colorable colorTable) {
        this.colorTable = colorTable;
    }

    int getDateSystem() {
        return this.dateSystem;
    }

    void setDateSystem(int dateSystem) {
        this.dateSystem = dateSystem;
    }

    boolean showsNegativeDates() {
        return this.negativeDates;
    }

    int getPrecision() {
        return this.precision;
    }

    /**
     * The separators numbers are written with in the culture. The system separators are not used
     * instead (useSystem... false): the culture's own ones apply.
     */
    static final class Symbols {
        private final char decimalSeparator;
        private final char groupingSeparator;

        Symbols(CodecRegistry locale) {
            CodecRegistry.Symbols symbols = locale.getSymbols();
            this.decimalSeparator = symbols.getDecimalSymbol().charAt(0);
            this.groupingSeparator = symbols.getGroupSymbol().charAt(0);
        }

        char getDecimalSeparator() {
            return this.decimalSeparator;
        }

        char getGroupingSeparator() {
            return this.groupingSeparator;
        }

        boolean useSystemDecimalSeparator() {
            return false;
        }

        boolean useSystemGroupingSeparator() {
            return false;
        }
    }

    /** The date symbols of the culture. */
    static final class DateSymbols {
        private final char dateSeparator;

        /** The separator is the first character between the fields of the culture's short date. */
        DateSymbols(CodecRegistry locale) {
            char separator = '/';
            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale.getLocale());
            if (format instanceof SimpleDateFormat) {
                String pattern = ((SimpleDateFormat) format).toPattern();
                for (int i = 0; i < pattern.length(); i++) {
                    char ch = pattern.charAt(i);
                    if (!Character.isLetter(ch) && ch != '\'') {
                        separator = ch;
                        break;
                    }
                }
            }
            this.dateSeparator = separator;
            java.text.DateFormatSymbols symbols = java.text.DateFormatSymbols.getInstance(locale.getLocale());
            this.monthNames = symbols.getMonths();
            this.shortMonthNames = symbols.getShortMonths();
        }

        char getDateSeparator() {
            return this.dateSeparator;
        }

        /** The culture's month names, full and abbreviated (January .. December). */
        private String[] monthNames;
        private String[] shortMonthNames;

        /** The name of month (1 to 12) in the culture, abbreviated ("Jan") or full ("January"). */
        String getMonthName(int month, boolean abbreviated) {
            String[] names = abbreviated ? this.shortMonthNames : this.monthNames;
            return month >= 1 && month <= 12 && names != null ? names[month - 1] : "";
        }
    }
}
