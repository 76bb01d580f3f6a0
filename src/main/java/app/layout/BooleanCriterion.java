package app.layout;

/**
 * A criterion comparing with a boolean (the criteria TRUE, "=FALSE", "<>TRUE" ...): it matches
 * boolean values by the operator, FALSE ordering before TRUE; any other kind of value matches only
 * under "<>". Option bit 0x10 (flags) records that the comparison may coerce values.
 */
class BooleanCriterion extends CriteriaCondition {
    /** The option bits the criterion was made with (0x10: type coercion allowed). */
    protected final int flags;
    private final boolean expected;

    BooleanCriterion(byte operator, boolean expected) {
        this(operator, expected, 0);
    }

    protected BooleanCriterion(byte operator, boolean expected, int flags) {
        super(operator, flags);
        this.flags = flags;
        this.expected = expected;
    }

    protected BooleanCriterion(byte operator, BooleanCriterion source) {
        super(operator, source);
        this.flags = source.flags;
        this.expected = source.expected;
    }

    /** The boolean the criterion compares with. */
    boolean getExpected() {
        return this.expected;
    }

    /** Whether the sign of a comparison result satisfies the operator. */
    boolean matchesResult(int result) {
        return this.matchesInt(result);
    }

    /** The order of two booleans: FALSE before TRUE. */
    static int compareBooleans(boolean left, boolean right) {
        return left == right ? 0 : (left ? 1 : -1);
    }

    @Override
    public int getKind() {
        return 3;
    }

    @Override
    public int compareValues(Operand left, Operand right) {
        return compareBooleans(((BooleanValue) left).booleanValue(), ((BooleanValue) right).booleanValue());
    }

    @Override
    CriteriaCondition withOperator(byte operator) {
        return new BooleanCriterion(operator, this);
    }

    /** Type 2 carries a Boolean (ArgumentHelper.fromTypedObject); other types match only "<>". */
    @Override
    public boolean matchesValue(int type, Object value) {
        if (type != 2) {
            return this.isNotEqualOp();
        }
        return this.matchesInt(compareBooleans(((Boolean) value).booleanValue(), this.expected));
    }

    /** A value that is no boolean matches only "<>". */
    @Override
    public boolean matchesBlank(Operand value) {
        return value instanceof BooleanValue ? this.matchesOperand(value) : this.isNotEqualOp();
    }

    @Override
    public Operand getOperandValue() {
        return this.expected ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
    }

    @Override
    public boolean matchesOperand(Operand value) {
        return this.matchesInt(this.rankOf(value));
    }

    @Override
    public int rankOf(Operand value) {
        return compareBooleans(((BooleanValue) value).booleanValue(), this.expected);
    }
}
