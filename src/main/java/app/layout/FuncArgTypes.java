package app.layout;

/**
 * The signature of a function: its argument count range and the operand class of each parameter
 * (32 reference, 64 value, 96 array) and of its result. The class table's last entry applies to
 * every argument after it. In an array formula (operand class 96) a parameter keeps class 96
 * unless its class is 32 (arrayParamClass).
 */
final class FuncArgTypes implements FuncSignature {
    private final int minArgs;
    private final int maxArgs;
    private final byte[] classes;
    private final int resultClass;

    /**
     * A signature taking minArgs to maxArgs arguments (equal for a fixed count; 255 for no limit)
     * of the given parameter classes, returning resultClass.
     */
    FuncArgTypes(int minArgs, int maxArgs, int resultClass, byte... classes) {
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.resultClass = resultClass;
        this.classes = classes.length == 0 ? new byte[] {64} : classes;
    }

    @Override
    public int getCount() {
        return this.classes.length;
    }

    @Override
    public int getStart(int i) {
        return i;
    }

    @Override
    public int getEnd(int i) {
        return i == this.classes.length - 1 ? Math.max(i, this.maxArgs - 1) : i;
    }

    @Override
    public int getFirstIndex() {
        return this.minArgs;
    }

    @Override
    public int getLastIndex() {
        return this.maxArgs;
    }

    @Override
    public boolean isSingle() {
        return this.minArgs == this.maxArgs;
    }

    /** The number of arguments of a fixed-count function (the fewest for the others). */
    int getArgCount() {
        return this.minArgs;
    }

    /** The operand class parameter i is evaluated in: 32 reference, 64 value, 96 array. */
    int argMode(int i) {
        return this.classes[Math.min(i, this.classes.length - 1)];
    }

    /** The class argument i is written with outside array formulas (its parameter class). */
    int paramClass(int i) {
        return argMode(i);
    }

    /** 32 when parameter i takes a reference as it stands (not its value). */
    int argReferenceMode(int i) {
        return argMode(i) == 32 ? 32 : 64;
    }

    /** The class a parameter is written with inside an array formula: 32 for reference parameters, else 96. */
    int arrayParamClass(int i) {
        return argMode(i) == 32 ? 32 : 96;
    }

    /** The operand class of the function's result. */
    int resultMode() {
        return this.resultClass;
    }

    int getReturnType() {
        return this.resultClass;
    }

    int returnClass() {
        return this.resultClass;
    }

    /** Whether the function gives a reference (written with the reference class). */
    boolean isReferenceResult() {
        return this.resultClass == 32;
    }
}
