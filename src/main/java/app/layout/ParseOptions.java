package app.layout;

/**
 * How a delimited text file (comma separated, tab separated) is read into a sheet
 * (DocumentOpener.loadDelimitedText, CellParser): the field delimiter (one character, or a string
 * of several), the quote character that encloses a field, the text encoding, which cell texts are
 * converted (numbers, dates and times, formulas starting with '='), custom parsers per column,
 * and what happens past the last row or column of the sheet.
 */
class ParseOptions extends LoadOptions {

    /** The field delimiter when it is a single character; a comma unless set. */
    private char delimiter = ',';

    /** The field delimiter when it has more than one character; null when it is a single character. */
    private String delimiterString;

    /** Whether a field may be enclosed in quote characters (which are then not part of the value). */
    boolean hasQuotes = true;

    /** The character fields are enclosed in; a doubled one inside a '"'-quoted field stands for itself. */
    char quoteChar = '"';

    /** The text encoding of the file; null until set (UTF-8, or what a byte order mark says). */
    private TextDecoder charset;

    /**
     * Set when the encoding is left to the file itself: the reader then gets no encoding (a byte
     * order mark, else UTF-8) and the workbook's settings keep theirs.
     */
    boolean charsetSet;

    /** Whether the file may hold lines of another, 16-bit encoding (lines read as a lone NUL are skipped). */
    boolean utf16;

    /** Whether number texts become numbers (through the culture's number parser). */
    boolean resolveRanges = true;

    /** Whether date and time texts become dates. */
    boolean resolveNames = true;

    /** The culture texts are converted in; null: the workbook's. */
    CodecRegistry codec;

    /** Whether the conversion of a text is kept and reused for the same text later in the file. */
    boolean cacheResults;

    /** Whether the sheet is named after the file (its name up to the first '.', at most 31 characters). */
    boolean fixSheetName;

    /**
     * The number format a converted value keeps: 0 none (General), 1 the built-in format the text
     * was recognized as, any other value the format text the value was written in.
     */
    int formatMode = 1;

    /** Whether a leading apostrophe is kept as part of the text instead of marking the cell as text. */
    boolean literalMode;

    /** Whether an empty field between two delimiters is skipped instead of leaving an empty cell. */
    boolean skipEmptyFields;

    /** Whether rows and columns past the sheet's last ones continue on further sheets (else they are dropped). */
    boolean allowOverflow;

    /** Whether a text starting with '=' is read as a formula. */
    private boolean formulaParsing = true;

    /** The parsers of the columns (by column; the last one serves the columns past the end); null: none. */
    private ValueParser[] customParsers;

    ParseOptions() {
    }

    char getDelimiterChar() {
        return this.delimiter;
    }

    /** The delimiter as a string (the single character when it is one). */
    String getDelimiterString() {
        return this.delimiterString != null ? this.delimiterString : String.valueOf(this.delimiter);
    }

    /** Whether the delimiter is a single character. */
    boolean isCharDelimiter() {
        return this.delimiterString == null;
    }

    void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
        this.delimiterString = null;
    }

    /** Sets a delimiter of any length; one character is kept as a single-character delimiter. */
    void setDelimiter(String delimiter) {
        if (delimiter != null && delimiter.length() == 1) {
            this.setDelimiter(delimiter.charAt(0));
        } else {
            this.delimiterString = delimiter;
        }
    }

    TextDecoder getCharset() {
        return this.charset;
    }

    void setCharset(TextDecoder charset) {
        this.charset = charset;
    }

    /** Whether lines may be read as 16-bit text: the encoding is UTF-16 or not fixed. */
    boolean isUtf16Enabled() {
        if (this.charset == null || this.charset.getCharset() == null) {
            return true;
        }
        return this.charset.getCharset().name().toUpperCase().startsWith("UTF-16");
    }

    boolean isRangesEnabled() {
        return this.resolveRanges;
    }

    boolean isNamesEnabled() {
        return this.resolveNames;
    }

    boolean isFormulaParsing() {
        return this.formulaParsing;
    }

    void setFormulaParsing(boolean formulaParsing) {
        this.formulaParsing = formulaParsing;
    }

    ValueParser[] getCustomParsers() {
        return this.customParsers;
    }

    void setCustomParsers(ValueParser[] customParsers) {
        this.customParsers = customParsers;
    }
}
