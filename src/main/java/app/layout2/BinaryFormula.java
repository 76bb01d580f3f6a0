/*
 * Evaluates a two-operand formula. The constructor takes the operand strings from a split formula.
 * measure resolves each operand against a DoubleLookup through ValueResolver and combines the two
 * numbers with the stored operator.
 */
package app.layout2;

class BinaryFormula extends NamedCloneable {
    private String rightOperand;
    private String leftOperand;
    private BinaryDoubleOperator operator;

    BinaryFormula(String[] formulaParts, BinaryDoubleOperator operator) {
        // Element 0 is skipped, so {"op", "a", "b"} gives left "a" and right "b"; fewer than three
        // parts throws.
        if (formulaParts.length < 3) {
            throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: formulaParts");
        }

        this.leftOperand = formulaParts[1];
        this.rightOperand = formulaParts[2];
        this.operator = operator;
    }

    BinaryFormula(String[] formulaParts, BinaryDoubleOperator operator, String visualName) {
        this(formulaParts, operator);

        setName(visualName);
    }

    @Override
    public final double measure(DoubleLookup group) {
        // Left is resolved before right, and both are resolved from the same group.
        double leftOperand = ValueResolver.resolve(this.leftOperand, group);
        double rightOperand = ValueResolver.resolve(this.rightOperand, group);

        return this.operator.apply(leftOperand, rightOperand);
    }

    final void setLeftOperand(String leftOperand) {
        this.leftOperand = leftOperand;
    }

    final void setRightOperand(String rightOperand) {
        this.rightOperand = rightOperand;
    }

    final String getLeftOperand() {
        return this.leftOperand;
    }

    final String getRightOperand() {
        return this.rightOperand;
    }
}
