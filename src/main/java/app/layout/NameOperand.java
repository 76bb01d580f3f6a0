package app.layout;

/**
 * A function result that is a defined name (Operand.isName()): the operand the name stands for,
 * read in an operand class (mode). ArrayReference gives such a result its own call's mode.
 */
final class NameOperand implements Operand {

    private final Operand target;

    private final int mode;

    NameOperand(Operand target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    /** The same name read in another operand class. */
    NameOperand withMode(int mode) {
        return mode == this.mode ? this : new NameOperand(this.target, mode);
    }

    @Override
    public boolean isName() {
        return true;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public Operand resolve(EvalContext context) {
        return this.target.resolve(context);
    }

    @Override
    public Object getValue() {
        return this.target.getValue();
    }

    @Override
    public int compareTo(Object other) {
        return this.target.compareTo(other);
    }
}
