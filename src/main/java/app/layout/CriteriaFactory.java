package app.layout;

/**
 * Builds the criteria condition of a criteria argument (the criteria of COUNTIF, SUMIF and the
 * database functions) for each kind of criteria value; ArrayFunctions.parseCriteria picks the
 * operator (9 "<" to 14 "<>", 11 "=") and the value, a subclass makes the condition for it.
 */
abstract class CriteriaFactory {

    /** The condition comparing with a boolean. */
    abstract CriteriaCondition createBoolean(byte operator, boolean value, EvalContext context);

    /** The condition comparing with a text (a pattern that may hold wildcards). */
    abstract CriteriaCondition createFlag(byte operator, EmptyValue value, EvalContext context);

    /** The condition comparing with a number. */
    abstract CriteriaCondition createNumber(byte operator, double value, EvalContext context);

    /** The condition comparing with an error value. */
    abstract CriteriaCondition createObject(byte operator, ErrorValue value, EvalContext context);

    /**
     * The condition of a criteria that is only an operator: "=" (11) matches the empty cells, "<>"
     * (14) the cells that are not empty.
     */
    CriteriaCondition createBlankMatch(byte operator, EvalContext context) {
        if (operator == 14) {
            return new NonBlankCondition();
        }
        return new ZeroValueKind();
    }

    /**
     * The condition comparing with value, by the kind of the value (its size: 1 number, 2 text, 3
     * boolean, 4 error, 5 empty).
     */
    CriteriaCondition createValue(byte operator, Operand value, EvalContext context) {
        switch (value.size()) {
            case 1:
                return this.createNumber(operator, ((NumberValue2) value).doubleValue(), context);
            case 2:
                return this.createFlag(operator, (EmptyValue) value, context);
            case 3:
                return this.createBoolean(operator, ((BooleanValue) value).booleanValue(), context);
            case 4:
                return this.createObject(operator, (ErrorValue) value, context);
            default:
                return this.createBlankMatch(operator, context);
        }
    }

    /**
     * The "<>" condition without a value: it matches every cell that is not empty; like the "="
     * condition it has no order of its own.
     */
    static final class NonBlankCondition extends CriteriaCondition {
        NonBlankCondition() {
            super((byte) 14, 0);
        }

        @Override
        public int getKind() {
            return 4;
        }

        @Override
        public int compareValues(Operand left, Operand right) {
            return 0;
        }

        @Override
        CriteriaCondition withOperator(byte operator) {
            return operator == 11 ? new ZeroValueKind() : new NonBlankCondition();
        }

        /** A cell value matches unless its type tag is 3 (empty). */
        @Override
        public boolean matchesValue(int tag, Object target) {
            return tag != 3;
        }

        @Override
        public boolean matchesBlank(Operand value) {
            return !value.isBlank();
        }

        /** The value the condition compares with: the empty text. */
        @Override
        public Operand getOperandValue() {
            return EmptyValue.EMPTY;
        }

        @Override
        public boolean matchesOperand(Operand target) {
            return !target.isBlank();
        }

        @Override
        public int rankOf(Operand value) {
            return 0;
        }
    }
}
