package app.layout;

/**
 * Operator byte 11 condition. It matches only tag 3 and blank expressions, and every comparison
 * and rank is 0.
 */
class ZeroValueKind extends CriteriaCondition {
    ZeroValueKind() {
        super((byte) 11, 0);
    }

    @Override
    public int getKind() {
        return 4;
    }

    @Override
    public int compareValues(Expression2 left, Expression2 right) {
        return 0;
    }

    @Override
    CriteriaCondition withOperator(byte newOp) {
        return new ZeroValueKind();
    }

    @Override
    public boolean matchesValue(int tag, Object target) {
        return tag == 3;
    }

    @Override
    public boolean matchesBlank(Expression2 tag) {
        return tag.isBlank();
    }

    @Override
    public Expression2 getOperandValue() {
        return ErrorEval.NA;
    }

    @Override
    public boolean matchesOperand(Expression2 target) {
        return true;
    }

    @Override
    public int rankOf(Expression2 tag) {
        return 0;
    }

    @Override
    public Expression2 getValueOrBlank() {
        // Without a value this gives BLANK instead of NA.
        return hasValue() ? getOperandValue() : EmptyValue3.BLANK;
    }
}
