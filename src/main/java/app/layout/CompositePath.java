package app.layout;

/**
 * A binary operator node of a formula (comparison, arithmetic, concatenation, range, union and
 * intersection): the left and right operands and what each operator supplies, its type code,
 * its text and how it evaluates its operands.
 */
abstract class CompositePath extends BaseNode2 {
    Operand leftOperand;
    Operand rightOperand;
    /** Set once the node has been compiled for the operands it holds. */
    private boolean compiled;

    Operand getLeft() {
        return this.leftOperand;
    }

    void setLeft(Operand left) {
        this.leftOperand = left;
        this.compiled = false;
    }

    Operand getRight() {
        return this.rightOperand;
    }

    void setRight(Operand right) {
        this.rightOperand = right;
        this.compiled = false;
    }

    boolean isCompiled() {
        return this.compiled;
    }

    void setCompiled(boolean compiled) {
        this.compiled = compiled;
    }

    /** A new node of the same operator without operands. */
    @Override
    public abstract CompositePath copy();

    /** The operator's token type code. */
    public abstract byte getTypeCode();

    /** Appends the operator's text ("=", "&lt;&gt;", "+", "&amp;" ...). */
    public abstract void appendOperator(StringBuilder sb, FormulaPrinter printer);

    /** Applies the operator to the evaluated operands. */
    protected abstract Operand evaluate(EvalContext context);
}
