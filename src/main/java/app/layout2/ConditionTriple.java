package app.layout2;

/**
 * The operands and operator of an IF field comparison, in reading order (left operand, operator,
 * right operand).
 */
final class ConditionTriple implements FactoryContext {
    private final String leftOperand;
    private final String operator;
    private final String rightOperand;

    ConditionTriple(String leftOperand, String operator, String rightOperand) {
        this.leftOperand = leftOperand;
        this.operator = operator;
        this.rightOperand = rightOperand;
    }

    @Override
    public final String getLeftOperand() {
        return this.leftOperand;
    }

    @Override
    public final String getOperator() {
        return this.operator;
    }

    @Override
    public final String getRightOperand() {
        return this.rightOperand;
    }
}
