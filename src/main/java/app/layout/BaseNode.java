/*
 * Default behaviour for terminal nodes of type 13 that are sorted and hold no value of their own.
 * Evaluation goes through whatever multiply(ctx) returns, and resolveBranch picks how an operand
 * becomes a Grid.
 */
package app.layout;

abstract class BaseNode extends BaseNode2 {

    public abstract String tagName();
    public abstract void appendSymbol(StringBuilder builder, FormulaPrinter sink);
    public abstract boolean isEmptyElement();

    @Override
    public void reset() {}

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public boolean isSorted() {
        return true;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public Operand resolve(EvalContext ctx) {
        return this.multiply(ctx).resolve(ctx);
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public Object resolveValue(EvalContext ctx) {
        Operand resolved = this.multiply(ctx);
        // When multiply returns this same node there is nothing further to evaluate, so null is
        // returned. Without this check, resolveValue would call itself forever.
        if(resolved == this)    return null;
        return resolved.resolveValue(ctx);
    }

    @Override
    public boolean isEmptyRange() {
        return false;
    }

    /**
     * A nested context in mode 96 takes the factor in mode 96, with suppressed cleared during the
     * call and then restored. Otherwise, strict contexts and operands whose opcode is 96 use mode
     * 64, and anything else is wrapped in a ConstantCursor.
     */
    Grid resolveBranch(Operand node, EvalContext context, int mode) {
        if (context.nested && mode == 96) {
            if (context.suppressed) {
                context.suppressed = false;
                Grid m = node.getFactor(context, 96);
                context.suppressed = true;
                return m;
            } else {
                return node.getFactor(context, 96);
            }
        }
        if (context.strict || node.opcode() == 96) {
            return node.getFactor(context, 64);
        }
        return new ConstantCursor(node);
    }
}
