package app.layout;

/**
 * A criterion comparing with a blank (the comparison "=" or "<>" against an empty cell): a value
 * ranks against the blank as ComparisonNode.compareNull orders it (a number by its sign, an empty
 * text equal, a boolean FALSE equal and TRUE above). Option bit 0x10 (flags) records that the
 * comparison may coerce values: any text then equals the blank. Subclasses decide how a stored
 * cell value and an operand are matched.
 */
abstract class NullCriterion extends CriteriaCondition {
    /** The option bits the criterion was made with (0x10: type coercion allowed). */
    protected final int flags;

    protected NullCriterion(byte operator, int flags) {
        super(operator, flags);
        this.flags = flags;
    }

    protected NullCriterion(byte operator, NullCriterion source) {
        super(operator, source);
        this.flags = source.flags;
    }

    /** Whether the sign of a comparison result satisfies the operator. */
    boolean matchesResult(int result) {
        return this.matchesInt(result);
    }

    @Override
    public int getKind() {
        return 5;
    }

    @Override
    public int compareValues(Operand left, Operand right) {
        return Integer.signum(this.rankOf(left) - this.rankOf(right));
    }

    @Override
    public boolean matchesBlank(Operand value) {
        return this.matchesOperand(value);
    }

    /** The value the criterion compares with: the blank. */
    @Override
    public Operand getOperandValue() {
        return EmptyValue3.BLANK;
    }

    @Override
    public int rankOf(Operand value) {
        return ComparisonNode.compareNull(value, (this.flags & 0x10) != 0);
    }
}
