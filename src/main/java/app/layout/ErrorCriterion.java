package app.layout;

/**
 * A criterion comparing with an error value (the criteria "#N/A", "<>#DIV/0!" ...): an error
 * value is equal when it is the same error, otherwise it orders by the error codes; a value that
 * is no error matches only under "<>".
 */
class ErrorCriterion extends CriteriaCondition {
    private final ErrorValue expected;

    ErrorCriterion(byte operator, ErrorValue expected) {
        super(operator, 0);
        this.expected = expected;
    }

    protected ErrorCriterion(byte operator, ErrorCriterion source) {
        super(operator, source);
        this.expected = source.expected;
    }

    /** The error the criterion compares with. */
    ErrorValue getExpected() {
        return this.expected;
    }

    /** The order of two error codes (unsigned bytes). */
    static int compareCodes(byte left, byte right) {
        int a = left & 0xFF;
        int b = right & 0xFF;
        return a == b ? 0 : (a > b ? 1 : -1);
    }

    @Override
    public int getKind() {
        return 4;
    }

    @Override
    public int compareValues(Operand left, Operand right) {
        return compareCodes(((ErrorValue) left).getCode(), ((ErrorValue) right).getCode());
    }

    @Override
    CriteriaCondition withOperator(byte operator) {
        return new ErrorCriterion(operator, this);
    }

    /** Type 3 carries the error code as a Byte (ArgumentHelper.fromTypedObject); other types match only "<>". */
    @Override
    public boolean matchesValue(int type, Object value) {
        if (type != 3) {
            return this.isNotEqualOp();
        }
        return this.matchesInt(compareCodes(((Byte) value).byteValue(), this.expected.getCode()));
    }

    /** A value that is no error matches only "<>". */
    @Override
    public boolean matchesBlank(Operand value) {
        return value instanceof ErrorValue ? this.matchesOperand(value) : this.isNotEqualOp();
    }

    @Override
    public Operand getOperandValue() {
        return this.expected;
    }

    @Override
    public boolean matchesOperand(Operand value) {
        return this.matchesInt(this.rankOf(value));
    }

    @Override
    public int rankOf(Operand value) {
        return compareCodes(((ErrorValue) value).getCode(), this.expected.getCode());
    }
}
