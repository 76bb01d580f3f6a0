package app.layout;

/**
 * One function call handed to the host's callback (HostServices.callback) before the library
 * evaluates it: the call, its arguments and where it is evaluated. The callback may give the
 * result as an object (setResult: hasObject and object) or as an operand (result); when it gives
 * neither, the library evaluates the call itself.
 */
final class DataCollection {
    private final EvalContext context;
    private final ArrayReference call;
    /** Whether the callback gave its result as an object (object). */
    boolean hasObject;
    /** The result as an object (text, number, boolean, date ...). */
    Object object;
    /** The result as an operand; null for none. */
    Operand result;

    DataCollection(EvalContext context, ArrayReference call) {
        this.context = context;
        this.call = call;
    }

    /** The function called. */
    FuncDef getFunction() {
        return this.call.getFunc();
    }

    /** The sheet of the cell whose formula makes the call. */
    Sheet getSheet() {
        return this.context.sheet;
    }

    /** The cell whose formula makes the call. */
    Cell getCell() {
        return this.context.cell;
    }

    int getArgumentCount() {
        Operand[] args = this.call.getArgs();
        return args == null ? 0 : args.length;
    }

    /** The value of argument index as an object (a reference stays a reference); null past the last. */
    Object getArgument(int index) {
        Operand[] args = this.call.getArgs();
        if (args == null || index < 0 || index >= args.length) {
            return null;
        }
        return args[index].toObject(this.context);
    }

    /** Gives the call's result as an object. */
    void setResult(Object value) {
        this.object = value;
        this.hasObject = true;
    }
}
