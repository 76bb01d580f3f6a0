/*
 * Applies one operator to operands in an evaluation context. It either evaluates at once through a
 * single owned operator node or, when shared is set, returns a fresh unevaluated node for each
 * operand.
 */
package app.layout;

class CachedRefView extends RefViewBase implements ImageFilter {
    private final OperatorNode operator;

    public CachedRefView(EvalContext context, OperatorNode operator, int row, int column) {
        super(context, row, column);
        // Takes its own node from newOperator, so views built by withParent do not share the
        // mutable operand slot with this one.
        this.operator = operator.newOperator();
    }

    @Override
    public ChartElement withParent(EvalContext context) {
        return new CachedRefView(context != null ? context : this.context, this.operator, this.row, this.column);
    }

    @Override
    public Operand transform(Operand expr, boolean allowNull) {
        OperatorNode node;
        if (allowNull) {
            if (expr.checkFlag(context, true)) {
                return null;
            }
        } else if (shared && expr.checkFlag(context, true)) {
            node = this.operator.newOperator();
            node.setOperand(expr);
            return node;
        }

        operator.setOperand(expr);
        Operand result = this.operator.multiply(context);
        // Any finite zero result is swapped for the shared NumberValue2.ZERO constant.
        return result.isFinite() && ((NumberValue2) result).isZero() ? NumberValue2.ZERO : result;
    }

    @Override
    public Operand transformSimple(Operand expr) {
        OperatorNode node;
        if (shared) {
            node = this.operator.newOperator();
            node.setOperand(expr);
            return node;
        } else {
            operator.setOperand(expr);
            // The returned node is the owned one, so the next call overwrites its operand.
            return this.operator;
        }
    }
}
