package app.layout;

/**
 * A text criterion (kind 2): the operator of the condition against a fixed text, which may hold
 * the wildcards '*' and '?' ('~' escapes them). "=" and "<>" test the text against the pattern;
 * the order operators rank the text against the pattern's text, through the workbook's collator
 * when one is given, case-insensitively by characters otherwise. A value that is not text fits no
 * comparison: it matches only "<>" (mismatchResult).
 */
abstract class MatchContext extends CriteriaCondition {
    /** The fixed text as a pattern. */
    protected final Pattern pattern;
    /** The fixed text value. */
    protected final EmptyValue value;
    /** The type tag of the value the text stands for (0 a text, 3 a boolean written as text). */
    protected final int valueKind;
    /** The collator of the workbook's language; null compares by characters. */
    protected final Recorder recorder;
    /** The option bits the criterion was made with (0x10: type coercion is on). */
    protected final int flags;

    protected MatchContext(byte operator, EmptyValue value, int valueKind, Recorder recorder) {
        this(operator, value, valueKind, recorder, 0);
    }

    protected MatchContext(byte operator, EmptyValue value, int valueKind, Recorder recorder, int flags) {
        super(operator, flags);
        this.value = value;
        this.pattern = new Pattern(value.getText());
        this.valueKind = valueKind;
        this.recorder = recorder;
        this.flags = flags;
    }

    /** The same text under another operator. */
    protected MatchContext(byte operator, MatchContext other) {
        super(operator, other);
        this.value = other.value;
        this.pattern = other.pattern;
        this.valueKind = other.valueKind;
        this.recorder = other.recorder;
        this.flags = other.flags;
    }

    Pattern getPattern() {
        return this.pattern;
    }

    @Override
    public int getKind() {
        return 2;
    }

    boolean isEqualityCheck() {
        return this.isEqualityOp();
    }

    /** The answer for a value the text cannot be compared with: only "<>" accepts it. */
    boolean mismatchResult() {
        return this.isNotEqualOp();
    }

    /** Whether the sign of a comparison result satisfies the operator. */
    boolean matchesResult(int result) {
        return this.matchesInt(result);
    }

    /** Tests a text operand (type 2); any other operand is a mismatch. */
    boolean compare(Operand operand) {
        if (operand.size() != 2) {
            return this.mismatchResult();
        }
        return this.compareText(((EmptyValue) operand).getText());
    }

    boolean matchStringNode(Operand node) {
        return this.compareText(((EmptyValue) node).getText());
    }

    /**
     * "=" and "<>" match the text against the pattern (wildcards, case ignored); the other
     * operators rank the text against the fixed text.
     */
    boolean compareText(String text) {
        if (this.isEqualityOp()) {
            return this.pattern.matches(text) == this.isEqualOp();
        }
        return this.matchesInt(this.rankText(text));
    }

    /** Negative, zero or positive as text sorts before, with or after the fixed text. */
    int rankText(String text) {
        if (this.pattern.hasWildcards() && this.pattern.matches(text)) {
            return 0;
        }
        int result = this.recorder != null
                ? this.recorder.compare(text, this.pattern.getText(), false)
                : text.compareToIgnoreCase(this.pattern.getText());
        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }

    @Override
    public int compareValues(Operand left, Operand right) {
        String leftText = ((EmptyValue) left).getText();
        String rightText = ((EmptyValue) right).getText();
        int result = this.recorder != null
                ? this.recorder.compare(leftText, rightText, false)
                : leftText.compareToIgnoreCase(rightText);
        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }

    /** Type 4 carries a String (ArgumentHelper.fromTypedObject); other types are mismatches. */
    @Override
    public boolean matchesValue(int type, Object value) {
        if (type != 4) {
            return this.mismatchResult();
        }
        return this.compareText((String) value);
    }

    @Override
    public boolean matchesBlank(Operand value) {
        return this.compare(value);
    }

    @Override
    public Operand getOperandValue() {
        return this.value;
    }

    @Override
    public boolean matchesOperand(Operand value) {
        return this.compare(value);
    }

    @Override
    public int rankOf(Operand value) {
        return this.rankText(((EmptyValue) value).getText());
    }

    /** The text for "=", null otherwise; getAltStrings gives it for "<>". */
    @Override
    public String[] getStringArgs() {
        return this.isEqualOp() ? new String[] { this.pattern.getText() } : null;
    }

    @Override
    public String[] getAltStrings() {
        return this.isNotEqualOp() ? new String[] { this.pattern.getText() } : null;
    }

    /**
     * The fixed text of a criterion as a pattern: '*' stands for any run of characters, '?' for
     * one character, '~' makes the next wildcard literal. Matching ignores case.
     */
    static final class Pattern {
        private final String text;
        private final boolean wildcards;
        private final WildcardMatcher matcher;

        Pattern(String text) {
            this.text = text;
            this.wildcards = text.indexOf('*') >= 0 || text.indexOf('?') >= 0;
            this.matcher = this.wildcards ? new WildcardMatcher(text.toCharArray(), false, true) : null;
        }

        String getText() {
            return this.text;
        }

        boolean isEmpty() {
            return this.text.isEmpty();
        }

        int length() {
            return this.text.length();
        }

        boolean hasWildcards() {
            return this.wildcards;
        }

        /** Whether the whole text fits the pattern, case ignored. */
        boolean matches(String candidate) {
            if (this.matcher != null) {
                return this.matcher.matches(candidate);
            }
            return this.text.equalsIgnoreCase(candidate);
        }
    }
}
