package app.layout;

import app.core.Color2;

/**
 * The result of formatting one value with a number format: the characters, what they are (the
 * status), the color the format asks for and the placeholders. A placeholder is a position in the
 * characters where a renderer puts space the width of a character ('_x' in the format) or repeats
 * a character to fill the cell ('*x'); the character itself is not in the text. Each placeholder
 * is one int: bit 31 set for a fill, bits 16 to 30 the position, bits 0 to 15 the character.
 * <p>
 * A parser keeps one instance and clears it for every value, so a result is valid only until the
 * next value is formatted.
 */
class FormattedValue {

    static final char[] EMPTY = new char[0];

    /** Status after clear: nothing written yet; the format's own code fills the value in. */
    static final int PENDING = 7;

    /** Status of plain text. */
    static final int TEXT = 1;

    /** Status of formatted number digits. */
    static final int NUMBER = 2;

    /**
     * Status of a formatted date or time (the date sections -- CompositeToken, NumberFormat2,
     * ThaiDateField, LocaleInfo -- write their text with it).
     */
    static final int DATE = 3;

    /** Status of an error result (the value does not fit the format). */
    static final int ERROR = 4;

    private int status = PENDING;

    private char[] chars = EMPTY;

    private int[] placeholders;

    private Color2 color;

    /**
     * One placeholder: fill (true for '*x', false for '_x'), its position in the characters and
     * the character.
     */
    static int encodePlaceholder(boolean fill, int offset, char c) {
        return (fill ? 0x80000000 : 0) | ((offset & 0x7FFF) << 16) | (c & 0xFFFF);
    }

    /** The placeholder encodePlaceholder makes (the spelling the digit formatters use). */
    static int of(boolean fill, int offset, char c) {
        return encodePlaceholder(fill, offset, c);
    }

    private static int offsetOf(int placeholder) {
        return (placeholder >>> 16) & 0x7FFF;
    }

    private static boolean isFill(int placeholder) {
        return placeholder < 0;
    }

    private static char charOf(int placeholder) {
        return (char) (placeholder & 0xFFFF);
    }

    /** Starts over for the next value. */
    void clear() {
        this.status = PENDING;
        this.chars = EMPTY;
        this.placeholders = null;
        this.color = null;
    }

    int getStatus() {
        return this.status;
    }

    boolean isError() {
        return this.status == ERROR;
    }

    boolean isNumeric() {
        return this.status == NUMBER;
    }

    boolean isEmpty() {
        return this.chars.length == 0;
    }

    char[] getChars() {
        return this.chars;
    }

    /** The characters without the placeholders. */
    String getText() {
        return new String(this.chars);
    }

    /** The text as shown: the placeholders put in as one character each. */
    String toText() {
        return toText(0, true);
    }

    /**
     * The text from position from on; with placeholders, a space stands for each '_x' and the
     * fill character once for each '*x'.
     */
    String toText(int from, boolean withPlaceholders) {
        StringBuilder sb = new StringBuilder(this.chars.length + 4);
        int next = 0;
        int count = withPlaceholders && this.placeholders != null ? this.placeholders.length : 0;
        for (int i = from; i <= this.chars.length; i++) {
            for (; next < count; next++) {
                int p = this.placeholders[next];
                if (offsetOf(p) != i) {
                    if (offsetOf(p) > i) {
                        break;
                    }
                    continue;
                }
                sb.append(isFill(p) ? charOf(p) : ' ');
            }
            if (i < this.chars.length) {
                sb.append(this.chars[i]);
            }
        }
        return sb.toString();
    }

    /** Sets the characters and what they are (TEXT, NUMBER ...). */
    void setChars(int status, char[] chars) {
        this.status = status;
        this.chars = chars == null ? EMPTY : chars;
    }

    void setText(int status, String text) {
        setChars(status, text == null ? EMPTY : text.toCharArray());
    }

    /** Inserts c at position pos; placeholders at or after pos move with the text. */
    void insert(int pos, char c) {
        char[] result = new char[this.chars.length + 1];
        System.arraycopy(this.chars, 0, result, 0, pos);
        result[pos] = c;
        System.arraycopy(this.chars, pos, result, pos + 1, this.chars.length - pos);
        this.chars = result;
        if (this.placeholders != null) {
            for (int i = 0; i < this.placeholders.length; i++) {
                int p = this.placeholders[i];
                if (offsetOf(p) >= pos) {
                    setPlaceholder(i, offsetOf(p) + 1);
                }
            }
        }
    }

    /** The error text shown instead of the value. */
    void setError(String text) {
        setText(ERROR, text);
        this.placeholders = null;
    }

    /** An error shown as the fill character repeated across the cell (as "#####"). */
    void setErrorFill(char fill) {
        this.status = ERROR;
        this.chars = EMPTY;
        this.placeholders = new int[] {encodePlaceholder(true, 0, fill)};
    }

    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    /** Sets the placeholders (encoded as encodePlaceholder does); null for none. */
    void setPlaceholders(int[] placeholders) {
        this.placeholders = placeholders;
    }

    int[] placeholders() {
        return this.placeholders;
    }

    int placeholderCount() {
        return this.placeholders == null ? 0 : this.placeholders.length;
    }

    /** The position of placeholder index in the characters. */
    int getPlaceholder(int index) {
        return offsetOf(this.placeholders[index]);
    }

    /** Moves placeholder index to position offset; its kind and character stay. */
    void setPlaceholder(int index, int offset) {
        int p = this.placeholders[index];
        this.placeholders[index] = (p & 0x8000FFFF) | ((offset & 0x7FFF) << 16);
    }
}
