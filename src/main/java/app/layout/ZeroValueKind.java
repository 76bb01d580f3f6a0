/*
 * Criteria condition of kind 4, built with operator byte 11 and value 0. It accepts every operand,
 * matches a value only when its tag is 3, and matches a blank by the operand's own test. It ranks
 * and compares everything as equal, and offers ErrorValue.NA as its operand.
 */
package app.layout;

class ZeroValueKind extends CriteriaCondition {
    ZeroValueKind() {
        super((byte) 11, 0);
    }

    @Override
    public int getKind() {
        return 4;
    }

    @Override
    public int compareValues(Operand left, Operand right) {
        return 0;
    }

    /**
     * Ignores newOp and returns a fresh instance with the original operator byte 11.
     */
    @Override
    CriteriaCondition withOperator(byte newOp) {
        return new ZeroValueKind();
    }

    @Override
    public boolean matchesValue(int tag, Object target) {
        return tag == 3;
    }

    @Override
    public boolean matchesBlank(Operand tag) {
        return tag.isBlank();
    }

    @Override
    public Operand getOperandValue() {
        return ErrorValue.NA;
    }

    @Override
    public boolean matchesOperand(Operand target) {
        return true;
    }

    @Override
    public int rankOf(Operand tag) {
        return 0;
    }

    @Override
    public Operand getValueOrBlank() {
        // Returns the NA operand only when the inherited not-equal test holds. Otherwise it
        // returns the shared blank value.
        return isNotEqualOp() ? getOperandValue() : EmptyValue3.BLANK;
    }
}
