package app.layout;

import java.text.CollationKey;

/**
 * A text value of a formula: a string constant, the text of a cell, the result of a text
 * function. The shared instances hold the texts of the booleans and the error codes and the empty
 * text. Comparisons go through the session's collator; a text compared often can keep the
 * collation key built for it (buildSortKey).
 */
class EmptyValue extends BaseNode2 {

    /** The empty text. */
    static final EmptyValue EMPTY = new EmptyValue("");

    static final EmptyValue EMPTY_STRING = EMPTY;

    /** The empty text standing for a blank criterion. */
    static final EmptyValue BLANK = EMPTY;

    /**
     * An argument that was left out of a function call; recognised by identity (isMissing).
     */
    static final EmptyValue MISSING = new EmptyValue("");

    static final EmptyValue TRUE_TEXT = new EmptyValue("TRUE");

    static final EmptyValue FALSE_TEXT = new EmptyValue("FALSE");

    static final EmptyValue TRUE_VALUE = TRUE_TEXT;

    static final EmptyValue FALSE_VALUE = FALSE_TEXT;

    static final EmptyValue NULL_ERROR = new EmptyValue("#NULL!");

    static final EmptyValue DIV_ZERO_ERROR = new EmptyValue("#DIV/0!");

    static final EmptyValue VALUE_ERROR = new EmptyValue("#VALUE!");

    static final EmptyValue REF_ERROR = new EmptyValue("#REF!");

    static final EmptyValue NAME_ERROR = new EmptyValue("#NAME?");

    static final EmptyValue NUM_ERROR = new EmptyValue("#NUM!");

    static final EmptyValue NA_ERROR = new EmptyValue("#N/A");
    /** A "show values as" result with no base to compare with (missing base item): #N/A. */
    static final EmptyValue NA = NA_ERROR;
    /** A "show values as" result for a base field that is on no row or column axis: #N/A. */
    static final EmptyValue INVALID = NA_ERROR;
    /** A "show values as" calculation that does not apply to the field's axis: #N/A. */
    static final EmptyValue NOT_APPLICABLE = NA_ERROR;
    /** A "show values as" result whose own value is empty, so no ratio exists: #VALUE!. */
    static final EmptyValue ERROR = VALUE_ERROR;

    private final String text;

    /** The collation key of the text, once built; null before. */
    private CollationKey sortKey;

    EmptyValue(String text) {
        this.text = text;
    }

    String getText() {
        return this.text;
    }

    @Override
    public boolean isEmpty() {
        return this.text.length() == 0;
    }

    CollationKey getSortKey() {
        return this.sortKey;
    }

    /**
     * Builds the collation key of the text with the session's collator, so later comparisons of
     * this text need no collator call.
     */
    void buildSortKey(Recorder collator, boolean caseSensitive) {
        this.sortKey = collator.getCollationKey(this.text, caseSensitive);
    }

    /**
     * The type tag of a text value (1 number, 2 text, 3 boolean, 5 blank).
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getValue() {
        return this.text;
    }

    @Override
    public EmptyValue getCell(EvalContext context) {
        return this;
    }

    @Override
    public boolean isEqualTo(Operand other) {
        return other == this || other.size() == 2 && this.text.equals(((EmptyValue) other).text);
    }

    /**
     * Texts compare by their characters; a number sorts before text and a boolean after it (the
     * difference of the type tags).
     */
    @Override
    public int compareTo(Object other) {
        Operand operand = (Operand) other;
        if (operand.size() != 2) {
            return 2 - operand.size();
        }
        return this.text.compareTo(((EmptyValue) operand).text);
    }

    /**
     * Writes the text as a formula constant: in double quotes, inner quotes doubled.
     */
    @Override
    public void appendTo(StringBuilder buffer, FormulaPrinter format) {
        buffer.append('"');
        for (int i = 0; i < this.text.length(); i++) {
            char c = this.text.charAt(i);
            if (c == '"') {
                buffer.append('"');
            }
            buffer.append(c);
        }
        buffer.append('"');
    }

    @Override
    public String toString() {
        return this.text;
    }
}
