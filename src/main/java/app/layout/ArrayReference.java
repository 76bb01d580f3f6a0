/*
 * Represents one function call in a formula tree and evaluates it either to a single operand or to
 * a Grid of cells. The call keeps a function definition, a mode and an argument array.
 * evaluateCursor turns each argument into a Grid under the signature's per-argument modes. When
 * every argument is a single value, it folds them back into one call that multiply and
 * evalFunction compute by dispatching on the function id; otherwise it wraps the call in
 * OffsetView, EvaluatedArgs or concatenated views that apply it element by element. A lazily
 * created ArgCache holds the last value and a dependency result, kept current by onCellChanged,
 * resetCache, releaseCache and clearCache. Shape queries and the slice methods mostly predict or
 * cut the result shape from the arguments, and several paths change flags on the shared
 * EvalContext or swap an argument in place, then set them back before returning.
 */
package app.layout;

import app.text.codec.ExceptionFormatter;
import java.util.ArrayList;

class ArrayReference extends BaseNode2 {
    /**
     * Lazily created store for the last computed value (value) and the dependency result (result).
     * While it is non-null, multiply and the slice and size methods reuse value when one is
     * present, and isSingleCell, isSingleRow and isSingleColumn answer true without looking at the
     * arguments. evaluateCursor creates it whenever dependencies are tracked, and its later reads
     * of cache.result rely on that.
     */
    private ArgCache cache;
    /**
     * Source of the id that every dispatch switch uses, of the name used for printing, comparison
     * and error messages, and of getArgTypes, whose per-argument and result modes decide how each
     * argument is evaluated.
     */
    private FuncDef func;
    /**
     * Copied into every clone this class builds. sameAs compares it, and evalFunction passes it to
     * the index, offset and indirect helpers. markArrayFormula and setArgs raise it to 96, which
     * makes the slice methods build the whole grid and pick from it.
     */
    private int mode;
    /**
     * Null means no arguments. setArgs stores an empty array as null, but the constructors keep
     * any array as given, so the shape and slice methods test for both null and length 0. The
     * array is used as is by clones built from it, and shift and the id 148 paths write into it.
     */
    private Operand[] args;

    /**
     * Used only by deepCopy, which fills every field itself.
     */
    private ArrayReference() {
    }

    /**
     * Leaves args null until setArgs supplies them; no argument count check happens here.
     */
    public ArrayReference(int mode, FuncDef func) {
        this.func = func;
        this.mode = mode;
    }

    /**
     * Keeps the given array itself and makes no signature check; internal callers use it to build
     * a call whose arguments are already evaluated or sliced.
     */
    public ArrayReference(int mode, FuncDef func, Operand[] args) {
        this.func = func;
        this.mode = mode;
        this.args = args;
    }

    /**
     * Turns the fourth or fifth argument of an id 78 call into an int for checkArgRange by
     * truncation. Type 1 is read directly, so 2.9 gives 2. Types 2 and 3 go through toNumber and
     * fall back to 1 when it yields null, and type 4 counts as 1. Any other type gives -1, for
     * which checkArgRange answers false.
     */
    private int readIntArg(Operand expr, EvalContext context) {
        switch (expr.getType()) {
            case 1:
                return (int) ((NumberValue2) expr).doubleValue();
            case 2:
            case 3:
                NumberValue2 number = expr.toNumber(context, 7);
                return number != null ? (int) number.doubleValue() : 1;
            case 4:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Evaluates argument argIndex to a Grid. Unless the caller forces 96, the signature's mode for
     * that index replaces the caller's. Outside array evaluation, only mode 64 arguments are
     * evaluated as grids; any other argument is wrapped whole in a ConstantCursor, so it reaches
     * the function as one unevaluated value. In array evaluation, the argument is evaluated
     * directly when context.transposed already matches whether the signature's reference mode for
     * it is 32, and with the flag flipped otherwise.
     */
    private Grid evalArg(int argIndex, EvalContext context, int mode) {
        Operand arg = this.args[argIndex];
        if (mode != 96) {
            mode = this.func.getArgTypes().argMode(argIndex);
        }
        if (!context.arrayEvaluation) {
            if (mode == 64) {
                return arg.evaluateCursor(context, mode);
            }
            return new ConstantCursor(arg);
        } else if (context.transposed == (this.func.getArgTypes().argReferenceMode(argIndex) == 32)) {
            return arg.evaluateCursor(context, mode);
        } else {
            // The flag is flipped only for this one argument and flipped back before returning, so
            // sibling arguments and the caller still see the original orientation.
            context.transposed = !context.transposed;
            Grid cursor = arg.evaluateCursor(context, mode);
            context.transposed = !context.transposed;
            return cursor;
        }
    }

    /**
     * Runs when EvaluatedArgs.result() could not produce a grid. An argument counts as unchanged
     * when EvaluatedArgs holds the same object, or holds the object stored as that argument's
     * cache value. At the first changed argument, a clone carrying all the evaluated expressions
     * is evaluated in place of this call. When nothing changed, this call is evaluated through
     * evalSelf.
     */
    private Grid evalWithFallback(EvaluatedArgs evaluatedArgs, EvalContext context, int mode) {
        Operand[] exprs = evaluatedArgs.expressions();
        for (int i = 0; i < this.args.length; i++) {
            if (this.args[i] != exprs[i] && (this.args[i].getCache() == null || this.args[i].getCache().value != exprs[i])) {
                ArrayReference clone = new ArrayReference(this.mode, this.func, exprs);
                // Same choice as in evalSelf. Unless 96 is forced or the result mode is 64, the
                // clone is computed now and its value is stored in this node's cache, not the
                // clone's, so a later multiply on this node returns it. Otherwise the clone gets
                // its own cache, without touching its arguments, and is handed back whole as type
                // 15.
                if (mode != 96 && this.func.getArgTypes().resultMode() != 64) {
                    Operand expr = clone.multiply(context);
                    if (this.cache != null) {
                        this.cache.value = expr;
                    }
                    return expr.evaluateCursor(context, mode);
                }
                clone.enableCache(false);
                return new ConstantCursor(clone, 15);
            }
        }
        return evalSelf(context, mode);
    }

    /**
     * Slices one argument for sliceCell. range holds the requested row and column on entry and the
     * argument's row and column counts on return. A mode 96 argument stays whole and reports 1 by
     * 1, except a nested id 78 call, which is sliced. An argument whose own mode and whose
     * signature reference mode are both 32 also stays whole. Every other argument is sliced, with
     * flip set when the signature mode is 32.
     */
    private Operand reduceArg(int argIndex, int[] range, EvalContext context) {
        Operand arg = this.args[argIndex];
        int mode = this.func.getArgTypes().argMode(argIndex);
        if (mode == 96) {
            if (arg.getType() == 15) {
                ArrayReference ar = (ArrayReference) arg;
                if (ar.func.getId() == 78) {
                    return arg.sliceCell(range, context, false);
                }
            }
            range[0] = 1;
            range[1] = 1;
            return arg;
        } else if (arg.getMode() == 32 && this.func.getArgTypes().argReferenceMode(argIndex) == 32) {
            range[0] = 1;
            range[1] = 1;
            return arg;
        } else {
            return arg.sliceCell(range, context, mode == 32);
        }
    }

    /**
     * Single-cell test for one argument inside isSingleCell, using the same exceptions as
     * reduceArg. Arguments that reduceArg keeps whole count as single cells, while a nested id 78
     * call and every other argument are asked directly.
     */
    private boolean argIsTrue(int index, EvalContext context) {
        Operand arg = this.args[index];
        int mode = this.func.getArgTypes().argMode(index);
        if (mode == 96) {
            if (arg.getType() == 15 && ((ArrayReference) arg).func.getId() == 78) {
                return arg.isSingleCell(context);
            }
            return true;
        }
        if (arg.getMode() == 32 && this.func.getArgTypes().argReferenceMode(index) == 32) {
            return true;
        }
        return arg.isSingleCell(context);
    }

    // Checks the OFFSET-style height (fourth) and width (fifth) arguments against the requested shape.
    private boolean checkArgRange(EvalContext context, byte argCheckMode) {
        // Only the listed argument types are measured through the height and width arguments. Type
        // 13 goes on only when its BaseNode mode is 32. A nested call (type 15) answers by whether
        // its result mode differs from 32, and every other type answers true.
        Operand arg0 = this.args[0];
        switch (arg0.getType()) {
            case 11:
            case 14:
            case 21:
            case 22:
                break;
            case 13:
                if (((BaseNode) arg0).getMode() != 32) {
                    return true;
                }
                break;
            case 15:
                return ((ArrayReference) arg0).func.getArgTypes().resultMode() != 32;
            default:
                return true;
        }
        // Without a height argument the shape is that of the first argument. argCheckMode 0 asks
        // for one cell, 1 for one row and 2 for one column, which is what isSingleCell,
        // isSingleRow and isSingleColumn pass.
        if (this.args.length < 4) {
            if (argCheckMode == (byte) 0) {
                return arg0.isSingleCell(context);
            }
            if (argCheckMode == (byte) 1) {
                return arg0.isSingleRow(context);
            }
            return arg0.isSingleColumn(context);
        }
        // A height that readIntArg cannot read as a count (-1) makes every check fail.
        int height = readIntArg(this.args[3], context);
        if (height < 0) {
            return false;
        }
        if (argCheckMode == (byte) 1) {
            // Row check: a height of 1 passes outright, a height of 0 defers to whether the first
            // argument is one row, and any other height, such as 3, fails.
            return height == 1 || (height == 0 && arg0.isSingleRow(context));
        } else {
            // Without a width argument, the column check defers to the first argument. The cell
            // check uses the first argument's column shape for height 1 and its cell shape for
            // height 0, and fails for other heights.
            if (this.args.length < 5) {
                if (argCheckMode == (byte) 2) {
                    return arg0.isSingleColumn(context);
                }
                if (height == 1) {
                    return arg0.isSingleColumn(context);
                }
                if (height == 0) {
                    return arg0.isSingleCell(context);
                }
                return false;
            }
            int width = readIntArg(this.args[4], context);
            // Column check, or cell check with height 1: a width of 1 passes and a width of 0
            // defers to the first argument being one column. Example: height 1, width 0 and a
            // single-column first argument give true.
            if (argCheckMode == (byte) 2 || height == 1) {
                return width == 1 || (width == 0 && arg0.isSingleColumn(context));
            } else {
                if (width < 0) {
                    return false;
                }
                // Cell check with both counts read. A height and width of 0 defer to the first
                // argument being one cell, and height 0 with width 1 defers to it being one row.
                // The remaining combinations are decided from the two counts and the first
                // argument's column shape.
                if (height == 0) {
                    if (width == 0) {
                        return arg0.isSingleCell(context);
                    }
                    return width == 1 && arg0.isSingleRow(context);
                } else if (width == 0) {
                    return height == 1 && arg0.isSingleColumn(context);
                } else {
                    return height == 1 && width == 1;
                }
            }
        }
    }

    /**
     * Size counterpart of evalArg, returning the packed size that BaseNode2.mergeSize combines. It
     * picks the mode and flips context.transposed by the same rules as evalArg. Outside array
     * evaluation, any argument whose mode is not 64 counts as one cell.
     */
    private long evalArgLong(int argIndex, EvalContext context, int mode) {
        Operand arg = this.args[argIndex];
        if (mode != 96) {
            mode = this.func.getArgTypes().argMode(argIndex);
        }
        if (!context.arrayEvaluation) {
            if (mode == 64) {
                return arg.sizeOf(context, mode);
            }
            return 4294967297L;
        } else if (context.transposed == (this.func.getArgTypes().argReferenceMode(argIndex) == 32)) {
            return arg.sizeOf(context, mode);
        } else {
            context.transposed = !context.transposed;
            long size = arg.sizeOf(context, mode);
            context.transposed = !context.transposed;
            return size;
        }
    }

    /**
     * Row-only counterpart of reduceArg for sliceRow. range[0] holds the requested row on entry
     * and the argument's row count on return, and the arguments reduceArg keeps whole stay whole
     * here with a count of 1.
     */
    private Operand simplifyArg(int i, int[] range, EvalContext context) {
        Operand arg = this.args[i];
        if (this.func.getArgTypes().argMode(i) == 96) {
            if (arg.getType() == 15) {
                ArrayReference ar = (ArrayReference) arg;
                if (ar.func.getId() == 78) {
                    return arg.sliceRow(range, context);
                }
            }
            range[0] = 1;
            return arg;
        } else if (arg.getMode() == 32 && this.func.getArgTypes().argReferenceMode(i) == 32) {
            range[0] = 1;
            return arg;
        } else {
            return arg.sliceRow(range, context);
        }
    }

    /**
     * Row-only counterpart of argIsTrue for isSingleRow: the arguments that simplifyArg keeps
     * whole count as one row.
     */
    private boolean argIsBool(int index, EvalContext context) {
        Operand arg = this.args[index];
        int mode = this.func.getArgTypes().argMode(index);
        if (mode == 96) {
            if (arg.getType() == 15) {
                ArrayReference ar = (ArrayReference) arg;
                if (ar.func.getId() == 78) {
                    return arg.isSingleRow(context);
                }
            }
            return true;
        } else if (arg.getMode() == 32 && this.func.getArgTypes().argReferenceMode(index) == 32) {
            return true;
        } else {
            return arg.isSingleRow(context);
        }
    }

    /**
     * Column-only counterpart of reduceArg for sliceColumn, using dims[0] for the column index on
     * entry and the column count on return.
     */
    private Operand partialArg(int i, int[] dims, EvalContext context) {
        Operand arg = this.args[i];
        if (this.func.getArgTypes().argMode(i) == 96) {
            if (arg.getType() == 15) {
                ArrayReference ar = (ArrayReference) arg;
                if (ar.func.getId() == 78) {
                    return arg.sliceColumn(dims, context);
                }
            }
            dims[0] = 1;
            return arg;
        } else if (arg.getMode() == 32 && this.func.getArgTypes().argReferenceMode(i) == 32) {
            dims[0] = 1;
            return arg;
        } else {
            return arg.sliceColumn(dims, context);
        }
    }

    /**
     * Column-only counterpart of argIsTrue for isSingleColumn, matching the arguments that
     * partialArg keeps whole.
     */
    private boolean argAsBool(int i, EvalContext context) {
        Operand arg = this.args[i];
        int mode = this.func.getArgTypes().argMode(i);
        if (mode == 96) {
            if (arg.getType() == 15) {
                ArrayReference ar = (ArrayReference) arg;
                if (ar.func.getId() == 78) {
                    return arg.isSingleColumn(context);
                }
            }
            return true;
        } else if (arg.getMode() == 32 && this.func.getArgTypes().argReferenceMode(i) == 32) {
            return true;
        } else {
            return arg.isSingleColumn(context);
        }
    }

    /**
     * Evaluates this call as one value. Unless the caller forces 96 or the signature's result mode
     * is 64, multiply computes it now, the value goes into the cache when one exists, and the
     * value's own grid is returned. In the other case evaluation is deferred: a cache is created
     * if missing so that a later multiply can keep its result, and the call itself is wrapped in a
     * ConstantCursor.
     */
    private Grid evalSelf(EvalContext context, int mode) {
        if (mode != 96 && this.func.getArgTypes().resultMode() != 64) {
            Operand expr = multiply(context);
            if (this.cache != null) {
                this.cache.value = expr;
            }
            return expr.evaluateCursor(context, mode);
        }
        if (this.cache == null) {
            this.cache = new ArgCache();
        }
        return new ConstantCursor(this);
    }

    /**
     * Predicts from the arguments alone whether the result is one column, without evaluating this
     * call.
     */
    @Override
    public boolean isSingleColumn(EvalContext context) {
        // An existing cache, a null argument array or an empty one gives true; only an uncached
        // call that has arguments is examined.
        if (this.cache == null && this.args != null) {
            int length = this.args.length;
            int i = 3;
            if (length != 0) {
                if (length != 1) {
                    if (length != 2) {
                        // Three or more arguments. Id 78 measures through checkArgRange. Ids 101
                        // and 102 require the first argument and every argument from the fourth on
                        // to be one column, and id 102 also the third; the second argument is not
                        // looked at. Id 573 follows its first argument, and any other id needs
                        // each argument to pass argAsBool.
                        switch (this.func.getId()) {
                            case 78:
                                return checkArgRange(context, (byte) 2);
                            case 101:
                                if (!this.args[0].isSingleColumn(context)) {
                                    return false;
                                }
                                if (this.args.length > 3) {
                                    while (i < this.args.length) {
                                        if (!this.args[i].isSingleColumn(context)) {
                                            return false;
                                        }
                                        i++;
                                    }
                                }
                                return true;
                            case 102:
                                if (!this.args[0].isSingleColumn(context)) {
                                    return false;
                                }
                                if (!this.args[2].isSingleColumn(context)) {
                                    return false;
                                }
                                if (this.args.length > 3) {
                                    while (i < this.args.length) {
                                        if (!this.args[i].isSingleColumn(context)) {
                                            return false;
                                        }
                                        i++;
                                    }
                                }
                                return true;
                            case 573:
                                return this.args[0].isSingleColumn(context);
                            default:
                                for (int i2 = 0; i2 < this.args.length; i2++) {
                                    if (!argAsBool(i2, context)) {
                                        return false;
                                    }
                                }
                                return true;
                        }
                    } else if (argAsBool(0, context) && argAsBool(1, context)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // One argument: ids 8 and 584 answer true, and id 9 follows its argument's
                    // column shape. Id 83 asks the row question of its argument, matching the row
                    // and column swap in sliceCell and sizeOf. Any other id uses argAsBool.
                    switch (this.func.getId()) {
                        case 8:
                            break;
                        case 9:
                            return this.args[0].isSingleColumn(context);
                        case 83:
                            return this.args[0].isSingleRow(context);
                        case 584:
                            break;
                        default:
                            return argAsBool(0, context);
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Combines bit flags from the arguments with AND, starting from 3, so one argument reporting 0
     * ends the loop at once. Each argument is asked with coerced set unless its signature mode is
     * 64. Ids 63 and 464 and calls without arguments report 0. When the result mode is 32, the
     * caller did not coerce and the id is not 1, the cached value's mask is ANDed in too, and a
     * call with no cached value reports 0. Example: argument masks 3 and 1 give 1.
     */
    @Override
    public int dependencyMask(EvalContext context, boolean coerced) {
        if (this.func.getId() == 63 || this.func.getId() == 464) {
            return 0;
        }
        if (this.args == null) {
            return 0;
        }
        FuncArgTypes types = this.func.getArgTypes();
        int flags = 3;
        for (int i = 0; i < this.args.length; i++) {
            flags &= this.args[i].dependencyMask(context, types.argMode(i) != 64);
            if (flags == 0) {
                return flags;
            }
        }
        if (types.resultMode() != 32 || coerced || this.func.getId() == 1) {
            return flags;
        }
        return (this.cache == null || this.cache.value == null) ? 0 : this.cache.value.dependencyMask(context, coerced) & flags;
    }

    /**
     * Clears the cache's contents but keeps the ArgCache object, so paths that test for a cache
     * object, such as the shape queries, still find one. clearCache drops the object instead.
     */
    @Override
    public void releaseCache() {
        ArgCache cache = this.cache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * True when the signature's result mode is 96, or when any argument evaluated in mode 64
     * itself needs array mode. setArgs uses it to raise this call's mode to 96.
     */
    @Override
    public boolean requiresArrayMode(EvalContext context) {
        FuncArgTypes types = this.func.getArgTypes();
        if (types.resultMode() == 96) {
            return true;
        }
        if (this.args != null) {
            for (int i = 0; i < this.args.length; i++) {
                if (types.argMode(i) == 64 && this.args[i].requiresArrayMode(context)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the arguments of an array formula, then sets this call's mode to 96. For id 1 the
     * first argument is marked, and the second and third only when present, non-null and not of
     * type 11. Ids 78 and 148 return before marking anything, so neither their arguments nor their
     * own mode change.
     */
    @Override
    public void markArrayFormula() {
        switch (this.func.getId()) {
            case 1:
                this.args[0].markArrayFormula();
                if (this.args.length > 1 && this.args[1] != null && this.args[1].getType() != 11) {
                    this.args[1].markArrayFormula();
                }
                if (this.args.length > 2 && this.args[2] != null && this.args[2].getType() != 11) {
                    this.args[2].markArrayFormula();
                }
                break;
            case 78:
            case 148:
                return;
            default:
                if (this.args != null) {
                    for (Operand arg : this.args) {
                        arg.markArrayFormula();
                    }
                }
                break;
        }
        this.mode = 96;
    }

    @Override
    public boolean isCompound() {
        return true;
    }

    /**
     * evalWithFallback reads other nodes' caches through this to tell whether an evaluated
     * expression is the one an argument already cached.
     */
    @Override
    public ArgCache getCache() {
        return this.cache;
    }

    /**
     * The copy shares the function definition and takes its own copy of the cache when one exists.
     * It gets a new argument array filled with each argument's deepCopy, so shift, which writes
     * into the array, leaves the other tree's array alone.
     */
    @Override
    public Operand deepCopy() {
        ArrayReference copy = new ArrayReference();
        copy.func = this.func;
        copy.mode = this.mode;
        if (this.args != null) {
            copy.args = new Operand[this.args.length];
            for (int i = 0; i < this.args.length; i++) {
                copy.args[i] = this.args[i].deepCopy();
            }
        }
        if (this.cache != null) {
            copy.cache = this.cache.copy();
        }
        return copy;
    }

    /**
     * Computes this call's value as one operand, returning a cached value at once. Otherwise
     * evaluatingRoot and arrayEvaluation are cleared on the shared context, so the function body
     * and its arguments are evaluated as a plain nested scalar. Both flags are put back before
     * returning.
     */
    @Override
    public Operand multiply(EvalContext context) {
        if (this.cache != null && this.cache.value != null) {
            return this.cache.value;
        }
        boolean savedRoot = context.evaluatingRoot;
        boolean savedArrayEvaluation = context.arrayEvaluation;
        context.evaluatingRoot = false;
        context.arrayEvaluation = false;
        Callback callback = context.workbook.services.callback;
        Operand result;
        // A host callback that is registered and not cancelled gets the first chance. An object it
        // supplies is converted, a result it sets is used as is, and only when it leaves both
        // empty does the built-in evaluation run. Id 583 is left out here because evalFunction
        // offers that id to the callback itself with rewritten arguments.
        if (callback != null && !callback.isCancelled() && this.func.getId() != 583) {
            DataCollection collection = new DataCollection(context, this);
            context.workbook.services.callback.handle(collection);
            if (collection.hasObject) {
                result = ArgumentHelper.fromObject(collection.object, context);
            } else {
                result = collection.result;
                if (result == null) {
                    result = evalFunction(context);
                }
            }
        } else {
            result = evalFunction(context);
        }
        // A range result is marked resolved, and a name result is rebound with this call's mode
        // before it is cached, so later reads of the cache get the adjusted operand.
        if (result.isRange()) {
            ((RangeValue) result).setResolved(true);
        } else if (result.isName()) {
            result = ((NameOperand) result).withMode(this.mode);
        }
        if (this.cache != null) {
            this.cache.value = result;
        }
        context.evaluatingRoot = savedRoot;
        context.arrayEvaluation = savedArrayEvaluation;
        return result;
    }

    /**
     * Returns bit flags describing the result shape, ORing in the flags of the arguments; any
     * value of 4 or more is returned at once. Some ids start from 1 or 2 instead of 0. Ids 8 and 9
     * without arguments, and id 125 with one argument, give 2, and id 78 is handled on its own.
     */
    @Override
    public int analyzeShape(EvalContext context, int curMode) {
        int defMode = 0;
        switch (this.func.getId()) {
            case 1:
            case 100:
            case 148:
            case 221:
            case 585:
                defMode = 1;
                break;
            case 8:
            case 9:
                if (this.args == null) {
                    return 2;
                }
                break;
            case 50:
            case 52:
            case 63:
            case 74:
            case 464:
                defMode = 2;
                break;
            case 78: {
                // Id 78: the first argument is analyzed in mode 96 with bit 1 added, and the
                // others in mode 64 unless the caller asked for 96. If no argument set bit 2 and
                // checkArgRange cannot confirm a single cell, bit 2 is added. Example: flags of 1
                // from every argument, a first argument of a type checkArgRange measures, and a
                // height argument of 3 give 3.
                int flags = this.args[0].analyzeShape(context, 96) | 1;
                if (flags >= 4) {
                    return flags;
                }
                if (curMode != 96) {
                    curMode = 64;
                }
                for (int i = 1; i < this.args.length; i++) {
                    flags |= this.args[i].analyzeShape(context, curMode);
                    if (flags >= 4) {
                        return flags;
                    }
                }
                if (flags < 2 && curMode != 96 && !checkArgRange(context, (byte) 0)) {
                    flags |= 2;
                }
                return flags;
            }
            case 125:
                if (this.args.length == 1) {
                    return 2;
                }
                break;
            default:
                break;
        }
        if (this.args != null) {
            FuncArgTypes types = this.func.getArgTypes();
            for (int i2 = 0; i2 < this.args.length; i2++) {
                // For each argument: when the caller mode is 96, the argument is also analyzed in
                // 96, and a signature mode of 96 adds the same analysis; then the argument is
                // analyzed in its signature mode. If the flags are still below 2 and the argument
                // is not one cell, bit 2 is set. Example: a start of 1 and a multi-cell range
                // argument give 3.
                if (curMode == 96) {
                    defMode |= this.args[i2].analyzeShape(context, 96);
                    if (defMode >= 4) {
                        return defMode;
                    }
                }
                int mode = types.argMode(i2);
                if (mode == 96) {
                    defMode |= this.args[i2].analyzeShape(context, 96);
                    if (defMode >= 4) {
                        return defMode;
                    }
                }
                defMode |= this.args[i2].analyzeShape(context, mode);
                if (defMode >= 4) {
                    return defMode;
                }
                if (defMode < 2 && !this.args[i2].isSingleCell(context)) {
                    defMode |= 2;
                }
            }
        }
        return defMode;
    }

    /**
     * Reacts to a change of the cell at inRow and inCol and returns whether this call's result may
     * be affected. Ids 63, 74 and 221 drop the cache and report true without visiting their
     * arguments. Id 464 drops it and counts as changed but still notifies its arguments. Ids 8 and
     * 9 without arguments drop it and report true, and any other id without arguments reports
     * false.
     */
    @Override
    public boolean onCellChanged(EvalContext context, int inRow, int inCol, boolean singleArg) {
        boolean changed = false;
        switch (this.func.getId()) {
            case 8:
            case 9:
                if (this.args == null) {
                    this.cache = null;
                    return true;
                }
                break;
            case 63:
            case 74:
            case 221:
                this.cache = null;
                return true;
            case 464:
                this.cache = null;
                changed = true;
                break;
            default:
                if (this.args == null) {
                    return false;
                }
                break;
        }
        FuncArgTypes types = this.func.getArgTypes();
        // Every argument is notified, even after one has reported a change, with singleArg set
        // unless its signature mode is 64. When any changed, an existing cache updates itself
        // through onChange.
        for (int i = 0; i < this.args.length; i++) {
            if (this.args[i].onCellChanged(context, inRow, inCol, types.argMode(i) != 64)) {
                changed = true;
            }
        }
        if (changed) {
            if (this.cache != null) {
                this.cache.onChange(context, inRow, inCol, singleArg);
            }
        } else if (types.resultMode() == 32) {
            if (this.cache == null || this.cache.value == null) {
                if (!singleArg) {
                    return true;
                }
            } else if (this.cache.value.onCellChanged(context, inRow, inCol, singleArg) || (this.cache.value.isRange() ? !singleArg && !this.cache.value.isSingleCell(context) : this.cache.value.getMode() == 32)) {
                this.cache.refresh(context);
                return true;
            }
        }
        return changed;
    }

    /**
     * An empty array is stored as null, and the cache is always dropped. The count is checked
     * against the signature, though id 1 may be given a single argument even below the minimum.
     * Example: maxArgs 3 with 4 arguments throws FormatException with code 5.
     */
    public void setArgs(Operand[] args, EvalContext ctx) {
        if (args != null && args.length < 1) {
            args = null;
        }
        this.cache = null;
        this.args = args;
        if (args != null) {
            FuncSignature sig = this.func.getArgTypes();
            if (args.length > sig.maxArgs()) {
                throw new FormatException(5, "You have entered too many parameters for function " + this.func.getName());
            } else if (args.length < sig.minArgs() && (this.func.getId() != 1 || args.length != 1)) {
                throw new FormatException(5, "You have entered too few parameters for function " + this.func.getName());
            } else if (!(ctx == null || ctx.tableMode || this.mode == 96 || !requiresArrayMode(ctx))) {
                this.mode = 96;
            }
        }
    }

    /**
     * Token 33 for a signature whose result is a reference, 34 otherwise.
     */
    @Override
    public byte getTokenId() {
        return this.func.getArgTypes().isReferenceResult() ? (byte) 33 : (byte) 34;
    }

    /**
     * Row counterpart of isSingleColumn, with the same early true for a cached call or one without
     * arguments.
     */
    @Override
    public boolean isSingleRow(EvalContext context) {
        if (this.cache == null && this.args != null) {
            int length = this.args.length;
            int i = 3;
            if (length != 0) {
                if (length != 1) {
                    if (length != 2) {
                        // Three or more arguments: id 78 uses checkArgRange with mode 1. Id 101
                        // checks its first, third and fourth-onward arguments for one row, and id
                        // 102 only its first and fourth-onward. Id 573 follows its first argument,
                        // and other ids need every argument to pass argIsBool.
                        switch (this.func.getId()) {
                            case 78:
                                return checkArgRange(context, (byte) 1);
                            case 101:
                                if (!this.args[0].isSingleRow(context)) {
                                    return false;
                                }
                                if (!this.args[2].isSingleRow(context)) {
                                    return false;
                                }
                                if (this.args.length > 3) {
                                    while (i < this.args.length) {
                                        if (!this.args[i].isSingleRow(context)) {
                                            return false;
                                        }
                                        i++;
                                    }
                                }
                                return true;
                            case 102:
                                if (!this.args[0].isSingleRow(context)) {
                                    return false;
                                }
                                if (this.args.length > 3) {
                                    while (i < this.args.length) {
                                        if (!this.args[i].isSingleRow(context)) {
                                            return false;
                                        }
                                        i++;
                                    }
                                }
                                return true;
                            case 573:
                                return this.args[0].isSingleRow(context);
                            default:
                                for (int i2 = 0; i2 < this.args.length; i2++) {
                                    if (!argIsBool(i2, context)) {
                                        return false;
                                    }
                                }
                                return true;
                        }
                    } else if (argIsBool(0, context) && argIsBool(1, context)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // One argument: id 8 follows its argument's row shape, ids 9 and 584 answer
                    // true, and id 83 asks the column question of its argument. Other ids use
                    // argIsBool.
                    switch (this.func.getId()) {
                        case 8:
                            return this.args[0].isSingleRow(context);
                        case 9:
                        case 584:
                            return true;
                        case 83:
                            return this.args[0].isSingleColumn(context);
                        default:
                            return argIsBool(0, context);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int getType() {
        return 15;
    }

    /**
     * Replaces the cache without copying it; passing null has the same effect as clearCache.
     */
    @Override
    public void setCache(ArgCache cache) {
        this.cache = cache;
    }

    @Override
    public Object getPayload() {
        return this.func;
    }

    /**
     * Computes the function body by dispatching on the id to the helper classes. The unevaluated
     * argument nodes are passed, so each helper evaluates them as it needs. Ids that share a
     * helper pass their own id plus the fixed numbers that helper takes. Ids 63, 74, 78, 125, 148
     * and 221 mark the workbook volatile before computing, and ids without a case go to the host
     * callback and then to the external function handler.
     */
    Operand evalFunction(EvalContext context) {
        int funcId = this.func.getId();
        switch (funcId) {
            case 0:
                // Each aggregate gets a fresh accumulator per call, so no running state carries
                // over from one evaluation to the next.
                return AggregateFunctions.aggregate(new CountAccumulator(false), this.args, context, 0);
            case 1:
                return CoreFunctions.evaluateIf(this.args, context);
            case 2:
            case 3:
            case 105:
            case 126:
            case 127:
            case 128:
            case 129:
            case 190:
            case 198:
                // These ids share typeCheck, which receives only the first argument and the id
                // itself.
                return ScalarFunctions.typeCheck(funcId, this.args[0], context);
            case 4:
                return AggregateFunctions.aggregate(new SumAggregator(false), this.args, context, 0);
            case 5:
                return AggregateFunctions.aggregate(new RunningMean(false, false), this.args, context, 0);
            case 6:
                return AggregateFunctions.aggregate(new MinValueTracker(false, false), this.args, context, 0);
            case 7:
                return AggregateFunctions.aggregate(new MaxTracker(false, false), this.args, context, 0);
            case 8:
                return CoreFunctions.rowOrColumn(this.args, context, true);
            case 9:
                return CoreFunctions.rowOrColumn(this.args, context, false);
            case 10:
                return ErrorValue.NOT_AVAILABLE;
            case 11:
                return AggregateFunctions.npv(this.args, context);
            case 12:
            case 193:
            case 227:
            case 269:
            case 318:
            case 322:
            case 323:
            case 364:
            case 366:
            case 564:
            case 565:
                return AggregateFunctions.aggregate(new StatisticAccumulator(funcId), this.args, context, 0);
            case 13:
            case 14:
            case 109:
            case 197:
            case 204:
            case 387:
            case 388:
            case 389:
            case 411:
            case 418:
            case 419:
            case 423:
            case 554:
                return CoreFunctions.numericFunction(this, this.args, context, 2, 7);
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 98:
            case 99:
            case 100:
            case 111:
            case 184:
            case 229:
            case 230:
            case 231:
            case 232:
            case 233:
            case 234:
            case 271:
            case 279:
            case 283:
            case 284:
            case 294:
            case 296:
            case 298:
            case 342:
            case 343:
            case 415:
            case 416:
            case 424:
            case 502:
            case 562:
                // mathFunction groups differ only in the numbers passed after the context: this
                // group passes 7 and 1, and the groups further down pass 7 with 2, 3 or 4, and 5
                // with 1 for ids 420 and 421.
                return ScalarFunctions.mathFunction(funcId, this.args, context, 7, 1);
            case 19:
                // A constant equal to Math.PI; no argument is read.
                return new NumberValue2(3.141592653589793d);
            case 27:
            case 39:
            case 97:
            case 212:
            case 213:
            case 274:
            case 275:
            case 276:
            case 285:
            case 288:
            case 299:
            case 332:
            case 337:
            case 417:
            case 422:
            case 425:
            case 426:
            case 427:
            case 428:
            case 443:
            case 444:
            case 445:
            case 446:
            case 464:
            case 508:
            case 510:
            case 535:
            case 536:
            case 538:
                return ScalarFunctions.mathFunction(funcId, this.args, context, 7, 2);
            case 28:
                return LookupFunctions.offsetFunction(this.args, context);
            case 29:
                return CoreFunctions.index(this.mode, this.args, context);
            case 30:
                return ScalarFunctions.stringFunction(funcId, this.args, context, 1, 1, 7);
            case 31:
            case 119:
            case 207:
            case 210:
                // without double-byte support the byte variants fall back to their character versions
                if (!context.workbook.doubleByteMode) {
                    if (funcId == 210) {
                        funcId = 31;
                    } else if (funcId == 207) {
                        funcId = 119;
                    }
                }
                return ScalarFunctions.stringFunction(funcId, this.args, context, 1, 2, 7);
            case 32:
            case 112:
            case 113:
            case 114:
            case 118:
            case 121:
            case 162:
            case 211:
            case 214:
            case 215:
            case 385:
            case 392:
            case 393:
            case 563:
                return ScalarFunctions.textTransform(funcId, this.args, context, 1);
            case 33:
                return ScalarFunctions.value(this.args[0], context);
            case 34:
                return BooleanValue.TRUE_INSTANCE;
            case 35:
                return BooleanValue.FALSE_INSTANCE;
            case 36:
                return AggregateFunctions.aggregate(new LogicalAccumulator(true), this.args, context, 0);
            case 37:
                return AggregateFunctions.aggregate(new LogicalAccumulator(false), this.args, context, 0);
            case 38:
                return ScalarFunctions.negate(funcId, this.args, context, 1);
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 189:
            case 195:
            case 196:
            case 199:
            case 235:
                return CriteriaSearch.evaluateSearch(funcId, this.args, context);
            case 46:
            case 541:
                return AggregateFunctions.aggregate(new VarianceAccumulator(false, false, false), this.args, context, 0);
            case 48:
                return ScalarFunctions.text(this.args[0], this.args[1], context);
            case 49:
            case 51:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 511:
            case 514:
            case 515:
                return ArrayFunctions.binaryOperation(funcId, this.args, context, 0, 2);
            case 50:
                return ArrayFunctions.conditionalSelect(this.args, context, false, false);
            case 52:
                return ArrayFunctions.conditionalSelect(this.args, context, true, false);
            case 56:
            case 57:
            case 58:
            case 59:
            case 144:
            case 247:
            case 270:
            case 272:
            case 504:
                return CoreFunctions.numericFunction(this, this.args, context, 5, 7);
            case 60:
            case 167:
            case 168:
            case 222:
                return CoreFunctions.numericFunction(this, this.args, context, 6, 7);
            case 61:
            case 62:
                return ArrayFunctions.aggregate(this, this.args, context, 0);
            case 63:
                context.workbook.markVolatile();
                return new NumberValue2(Math.random());
            case 64:
                return LookupFunctions.matchFunction(this.args, context);
            case 65:
            case 66:
            case 142:
            case 277:
            case 278:
            case 281:
            case 282:
            case 287:
            case 290:
            case 291:
            case 292:
            case 295:
            case 297:
            case 301:
            case 501:
            case 512:
            case 517:
            case 519:
            case 522:
            case 525:
                return ScalarFunctions.mathFunction(funcId, this.args, context, 7, 3);
            case 67:
            case 68:
            case 69:
            case 71:
            case 72:
            case 73:
                return DateFunctions.datePart(funcId, this.args, context);
            case 70:
                return DateFunctions.dateFunction(funcId, this.args, context, 1, 7);
            case 74:
                context.workbook.markVolatile();
                return context.dateValue(CalendarDate.now());
            case 75:
                return ScalarFunctions.areas(this.args[0], context);
            case 76:
                return ScalarFunctions.rowsOrColumns(true, this.args[0], context);
            case 77:
                return ScalarFunctions.rowsOrColumns(false, this.args[0], context);
            case 78:
                context.workbook.markVolatile();
                return CoreFunctions.offset(this.mode, this.args, context);
            case 82:
            case 124:
            case 205:
            case 206:
                return CoreFunctions.textFunction(funcId, this.args, context, 2, 1, 7);
            case 83:
                return ArrayFunctions.flattenArray(this.args, context);
            case 86:
                return ScalarFunctions.type(this.args[0], context);
            case 101:
                return LookupFunctions.indexFunction(this.args, context, false);
            case 102:
                return LookupFunctions.indexFunction(this.args, context, true);
            case 115:
            case 116:
            case 208:
            case 209:
            case 384:
            case 386:
            case 390:
            case 391:
            case 394:
            case 395:
                return CoreFunctions.textFunction(funcId, this.args, context, 1, 1, 7);
            case 117:
                return ScalarFunctions.textTransform(funcId, this.args, context, 2);
            case 120:
                return CoreFunctions.textFunction(funcId, this.args, context, 3, 1, 7);
            case 125:
                context.workbook.markVolatile();
                return CoreFunctions.cell(this.args, context);
            case 130:
                return ScalarFunctions.textOf(this.args[0], context);
            case 131:
                return ScalarFunctions.numberOf(this.args[0], context);
            case 140:
            case 141:
                return ScalarFunctions.parseDateTime(funcId, this.args[0], context);
            case 143:
            case 289:
            case 350:
                return ScalarFunctions.mathFunction(funcId, this.args, context, 7, 4);
            case 148:
                context.workbook.markVolatile();
                return CoreFunctions.indirect(this.args, context, this.mode);
            case 163:
                return ArrayFunctions.matrixInverse(true, this.args, context);
            case 164:
                return ArrayFunctions.matrixInverse(false, this.args, context);
            case 165:
                return ArrayFunctions.matrixMultiply(this.args, context);
            case 169:
                return AggregateFunctions.aggregate(new CountAccumulator(true), this.args, context, 0);
            case 183:
                return AggregateFunctions.aggregate(new ProductAccumulator(false), this.args, context, 0);
            case 194:
            case 540:
                return AggregateFunctions.aggregate(new VarianceAccumulator(true, false, false), this.args, context, 0);
            case 216:
            case 532:
            case 533: {
                // A fresh StyleFlags object, with level 0 and the filled and italic settings on,
                // is built for every call and passed with the id.
                StyleFlags styleFlags = new StyleFlags();
                styleFlags.setLevel(0);
                styleFlags.setFilled(true, null);
                styleFlags.setItalic(true);
                return ArrayFunctions.statisticOrDispatch(funcId, this.args, context, 1, styleFlags);
            }
            case 219:
            case 555:
            case 566:
                return CoreFunctions.numericFunction(this, this.args, context, 3, 7);
            case 220:
                return DateFunctions.days360(this.args, context);
            case 221:
                context.workbook.markVolatile();
                return context.dateValue(CalendarDate.today());
            case 228:
                return AggregateFunctions.sumProduct(this.args, context);
            case 252:
                return ArrayFunctions.frequencyCount(this.args, context);
            case 261:
                return ScalarFunctions.errorType(this.args[0], context);
            case 273:
            case 286:
            case 293:
            case 302:
            case 499:
            case 505:
            case 516:
            case 521:
            case 524:
            case 528:
            case 542:
                return ScalarFunctions.statFunction(funcId, this.args, context, 7, 3);
            case 280:
            case 300:
            case 507:
            case 531:
                return ScalarFunctions.statFunction(funcId, this.args, context, 7, 2);
            case 309:
            case 556:
                return ArrayFunctions.binaryOperation(funcId, this.args, context, 1, 2);
            case 316:
            case 539:
                return ArrayFunctions.covariance(this.args, context);
            case 317:
                return ArrayFunctions.linearRegression(this.args, context);
            case 319:
                return AggregateFunctions.aggregate(new GeometricMeanAccumulator(), this.args, context, 0);
            case 320:
                return AggregateFunctions.aggregate(new HarmonicMeanAccumulator(), this.args, context, 0);
            case 321:
                return AggregateFunctions.aggregate(new SumOfSquaresAccumulator(), this.args, context, 0);
            case 324:
            case 325:
            case 326:
            case 327:
            case 328:
            case 331:
            case 495:
            case 496:
            case 497:
            case 498:
            case 543:
                return ArrayFunctions.aggregate(this, this.args, context, 7);
            case 329:
            case 529:
            case 530:
                return ArrayFunctions.aggregate(this, this.args, context, 3);
            case 330:
            case 526:
                return AggregateFunctions.aggregate(new ModeCollector(false, 1), this.args, context, 0);
            case 336:
                return AggregateFunctions.concatenate(this.args, context);
            case 344:
                return AggregateFunctions.subtotal(this.args, context);
            case 345:
            case 483:
                return ArrayFunctions.aggregateIf(funcId, this.args, context);
            case 346:
                return ArrayFunctions.matchCriterion(this, this.args[0], this.args[1], context);
            case 347:
                return ArrayFunctions.countBlank(this.args[0], context);
            case 351:
                return DateFunctions.evaluate351(this.args, context);
            case 354: {
                // Takes the number from the first argument and a form from the second. With one
                // argument the form is 0, a true boolean second argument also gives 0 and a false
                // one leaves 4, and a number must lie in 0 to 4. An error in the second argument
                // is returned as it is. Example: 499 with FALSE uses form 4 and gives ID.
                double[] n = new double[1];
                ErrorValue error = ArgumentHelper.collectNumbers(this.args, context, 0, n, 7);
                if (error != null) {
                    return error;
                }
                int form = 4;
                if (this.args.length > 1) {
                    Operand formArg = this.args[1].evaluateValue(context);
                    if (formArg.getType() != 3) {
                        if (formArg.isError()) {
                            return formArg;
                        }
                        NumberValue2 formNumber = formArg.toNumber(context, 7);
                        if (formNumber == null) {
                            return ErrorValue.INVALID_VALUE;
                        }
                        form = (int) formNumber.doubleValue();
                        if (form < 0 || form > 4) {
                            return ErrorValue.INVALID_VALUE;
                        }
                    } else if (((BooleanValue) formArg).booleanValue()) {
                        form = 0;
                    }
                } else {
                    form = 0;
                }
                // The number is truncated: 0 gives the empty value, 1 to 3999 go to toRoman, and
                // anything else, such as 4000 or -1, gives INVALID_VALUE.
                int number = (int) n[0];
                if (number >= 0 && number <= 3999) {
                    if (number == 0) {
                        return EmptyValue.EMPTY;
                    }
                    return new EmptyValue(toRoman(number, form));
                }
                return ErrorValue.INVALID_VALUE;
            }
            case 358:
                return AggregateFunctions.getPivotData(this.args, context);
            case 359:
                return CoreFunctions.hyperlink(this.args, context);
            case 361:
                return AggregateFunctions.aggregate(new RunningMean(true, false), this.args, context, 0);
            case 362:
                return AggregateFunctions.aggregate(new MaxTracker(true, false), this.args, context, 0);
            case 363:
                return AggregateFunctions.aggregate(new MinValueTracker(true, false), this.args, context, 0);
            case 365:
                return AggregateFunctions.aggregate(new VarianceAccumulator(true, true, false), this.args, context, 0);
            case 367:
                return AggregateFunctions.aggregate(new VarianceAccumulator(false, true, false), this.args, context, 0);
            case 380:
            case 381:
            case 382:
            case 383:
            case 477:
            case 478:
            case 479:
                // These ids stop evaluation with a FormatException of code 5 instead of returning
                // an error operand.
                throw new FormatException(5, "Unsupported function: " + this.func.getName());
            case 396:
            case 397:
                return ScalarFunctions.engineeringFunction(funcId, this.args, context, 2);
            case 398:
                return ScalarFunctions.evaluate398(this.args, context);
            case 399:
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
                return ScalarFunctions.engineeringFunction(funcId, this.args, context, 1);
            case 412:
            case 413:
                return AggregateFunctions.aggregate(new ComplexAccumulator(funcId), this.args, context, 0);
            case 414:
                return ArrayFunctions.powerSeriesSum(this.args, context);
            case 420:
            case 421:
                return ScalarFunctions.mathFunction(funcId, this.args, context, 5, 1);
            case 429:
                return ArrayFunctions.curveFit(this.args, context);
            case 430:
                return ArrayFunctions.xnpv(this.args, context);
            case 431:
            case 432:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 3, 3, 7);
            case 433:
            case 434:
            case 435:
            case 436:
            case 437:
            case 470:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 2, 3, 7);
            case 438:
            case 439:
            case 440:
                return ScalarFunctions.evaluateGroup438(funcId, this.args, context);
            case 441:
            case 442:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 2, 5, 7);
            case 447:
            case 448:
                return ScalarFunctions.evaluateGroup447(funcId, this.args, context);
            case 449:
            case 450:
            case 465:
            case 545:
                return DateFunctions.dateFunction(funcId, this.args, context, 1, 5);
            case 451:
                return DateFunctions.evaluate451(this.args, context);
            case 452:
            case 453:
            case 454:
            case 455:
            case 456:
            case 457:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 2, 2, 7);
            case 458:
            case 459:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 2, 4, 7);
            case 460:
            case 461:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 3, 5, 7);
            case 462:
            case 463:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 4, 5, 7);
            case 466:
            case 467:
                return CoreFunctions.pairedFunction(funcId, this.args, context, 1, 2, 4, 7);
            case 468: {
                // Reads one number from the first argument and two strings from the next two,
                // returns the first collection error, and hands the three values to
                // ExtraFunctions.
                double[] n = new double[1];
                ErrorValue error = ArgumentHelper.collectNumbers(this.args, context, 0, n, 7);
                if (error != null) {
                    return error;
                }
                String[] texts = new String[2];
                ErrorValue textError = ArgumentHelper.collectStrings(this.args, context, 1, texts);
                if (textError != null) {
                    return textError;
                }
                return ExtraFunctions.evaluate468(n[0], texts[0], texts[1]);
            }
            case 469:
                return CoreFunctions.extendedFunction(funcId, this.args, context, 3, 4, 7);
            case 471:
                return DateFunctions.evaluate471(this.args, context);
            case 472:
                return DateFunctions.evaluate472(this.args, context);
            case 473:
                return AggregateFunctions.aggregate(new CounterFormula(), this.args, context, 0);
            case 474:
                return AggregateFunctions.aggregate(new Multinomial(), this.args, context, 0);
            case 475:
                return AggregateFunctions.aggregate(new LcmAccumulator(), this.args, context, 0);
            case 476:
                return ArrayFunctions.compoundProduct(this.args, context);
            case 480: {
                // Outside evaluation modes 2 and 3, the first argument is evaluated, and the
                // second argument node is returned when typeCheck with id 3 is true for that
                // value. In those modes the first argument is resolved fully, and the second node
                // replaces it only when it is an error. The node is returned unevaluated;
                // evaluateValue evaluates it afterwards.
                int evalMode = context.evaluationMode;
                if (evalMode != 2 && evalMode != 3) {
                    Operand first = this.args[0].evaluateValue(context);
                    return ScalarFunctions.typeCheck(3, first, context).booleanValue() ? this.args[1] : first;
                }
                Operand first = ArgumentHelper.resolveFully(this.args[0], context);
                return first.isError() ? this.args[1] : first;
            }
            case 481:
                return ArrayFunctions.matchCriteriaList(this, this.args, context);
            case 482:
                // Id 482 uses the same accumulator as id 4, and ids 484, 547 and 548 those of ids
                // 5, 7 and 6.
                return AggregateFunctions.aggregate(new SumAggregator(false), this.args, context, 0);
            case 484:
                return AggregateFunctions.aggregate(new RunningMean(false, false), this.args, context, 0);
            case 485:
                return DateFunctions.evaluate485(this.args, context);
            case 486:
                return DateFunctions.evaluate486(this.args, context);
            case 487:
                return DateFunctions.evaluate487(this.args, context);
            case 488:
                return AggregateFunctions.evaluate488(this.args, context);
            case 489: {
                // The second argument node replaces the first value only when that value is the
                // NOT_AVAILABLE instance itself; any other error passes through unchanged.
                Operand value = this.args[0].evaluateValue(context);
                return value == ErrorValue.NOT_AVAILABLE ? this.args[1] : value;
            }
            case 490:
                return ScalarFunctions.evaluateGroup490(490, this.args, context);
            case 491:
                return ScalarFunctions.evaluateGroup490(491, this.args, context);
            case 492:
                return ScalarFunctions.evaluateGroup490(492, this.args, context);
            case 493:
                return ScalarFunctions.evaluateGroup493(this.args, context, true);
            case 494:
                return ScalarFunctions.evaluateGroup493(this.args, context, false);
            case 500:
                return ScalarFunctions.statFunction(funcId, this.args, context, 7, 1);
            case 503:
                return CoreFunctions.evaluate503(funcId, this.args, context, 3, 1, 7);
            case 523:
                return ScalarFunctions.statFunction(funcId, this.args, context, 7, 4);
            case 527:
                // The second ModeCollector number comes from the cell's mode option in table mode
                // and is 1 otherwise.
                return AggregateFunctions.aggregate(new ModeCollector(false, context.tableMode ? context.cell.getModeOption() : 1), this.args, context, 0);
            case 546:
                return ScalarFunctions.evaluate546(this.args[0], context);
            case 547:
                return AggregateFunctions.aggregate(new MaxTracker(false, false), this.args, context, 0);
            case 548:
                return AggregateFunctions.aggregate(new MinValueTracker(false, false), this.args, context, 0);
            case 549:
                return AggregateFunctions.evaluate549(this.args, context);
            case 550:
                return AggregateFunctions.evaluate550(this.args, context);
            case 551:
                return AggregateFunctions.evaluate551(this.args, context);
            case 552:
                return AggregateFunctions.evaluate552(this.args, context);
            case 553:
                return ScalarFunctions.evaluate553(this.args[0], context);
            case 561:
                return CoreFunctions.evaluate561(this.args, context);
            case 567: {
                // An argument that resolves to a range is answered from the range's external sheet
                // data. No data means the current sheet, and a sheet the workbook lacks gives
                // NOT_AVAILABLE; otherwise the result is the low 16 bits of its row field plus 1.
                // A non-range error passes through, and any other value is looked up as a sheet
                // name. Results are 1-based, so sheet index 0 gives 1.
                if (this.args != null && this.args.length >= 1) {
                    Operand resolved = ArgumentHelper.resolveRefChain(this.args[0], context);
                    if (resolved.isRange()) {
                        TreeNode2 sheets = ((RangeValue) resolved).getBounds().resolveValidExternal(context);
                        if (sheets == null) {
                            return ArgumentHelper.numberOfInt(context.sheetIndex + 1);
                        }
                        if (!context.workbook.hasSheet(sheets.index & 0xffff)) {
                            return ErrorValue.NOT_AVAILABLE;
                        }
                        return ArgumentHelper.numberOfInt((sheets.row & 0xffff) + 1);
                    }
                    if (resolved.isError()) {
                        return resolved;
                    }
                    Sheet sheet = context.workbook.findSheet(this.args[0].toText(context).getText());
                    if (sheet == null) {
                        return ErrorValue.NOT_AVAILABLE;
                    }
                    return ArgumentHelper.numberOfInt(sheet.getIndex() + 1);
                }
                return ArgumentHelper.numberOfInt(context.sheetIndex + 1);
            }
            case 568: {
                // With a range argument: no external sheet data gives 1, and a missing sheet gives
                // NOT_AVAILABLE. Otherwise the count is the low 16 bits of column minus those of
                // row, plus 1, so 2 and 4 give 3. A missing argument value gives NOT_AVAILABLE,
                // any other non-error value INVALID_VALUE, and without arguments the workbook's
                // count is returned.
                if (this.args != null && this.args.length >= 1) {
                    Operand resolved = ArgumentHelper.resolveRefChain(this.args[0], context);
                    if (resolved.isRange()) {
                        TreeNode2 sheets = ((RangeValue) resolved).getBounds().resolveValidExternal(context);
                        if (sheets == null) {
                            return NumberValue2.ONE;
                        }
                        if (!context.workbook.hasSheet(sheets.index & 0xffff)) {
                            return ErrorValue.NOT_AVAILABLE;
                        }
                        return ArgumentHelper.numberOfInt((sheets.column & 0xffff) - (sheets.row & 0xffff) + 1);
                    }
                    if (resolved.isError()) {
                        return resolved;
                    }
                    if (resolved.isMissing()) {
                        return ErrorValue.NOT_AVAILABLE;
                    }
                    return ErrorValue.INVALID_VALUE;
                }
                return ArgumentHelper.numberOfInt(context.workbook.getCount());
            }
            case 569:
                return CoreFunctions.evaluate569(this.args, context);
            case 570:
                return ArrayFunctions.filterPairs(this.args, context);
            case 571:
                return CoreFunctions.evaluate571(this.args, context);
            case 572:
                return ArrayFunctions.buildMatrix(this.args, context);
            case 573:
                return LookupFunctions.rangeLookup(this.args, context);
            case 575:
                return ArrayFunctions.stackArrays(this.args, context, true);
            case 576:
                return ArrayFunctions.stackArrays(this.args, context, false);
            case 577:
                return ArrayFunctions.indexSelect(this.args, context, true);
            case 578:
                return ArrayFunctions.indexSelect(this.args, context, false);
            case 583: {
                // With an active callback the arguments are rewritten before it sees them. Slot 0
                // holds the first argument as text, slots 1 and 2 the serials of one or two
                // collected dates, and slots 3 and 4 two options, defaulting to 0 and 1. Calls
                // with up to five arguments get a seven-slot array whose slots 5 and 6 default to
                // 0 and 1; longer calls get one slot per argument.
                Callback callback = context.workbook.services.callback;
                if (callback != null && !callback.isCancelled()) {
                    Operand[] realArgs;
                    if (this.args.length > 5) {
                        realArgs = new Operand[this.args.length];
                    } else {
                        realArgs = new Operand[7];
                        realArgs[5] = NumberValue2.ZERO;
                        realArgs[6] = NumberValue2.ONE;
                    }
                    realArgs[3] = NumberValue2.ZERO;
                    realArgs[4] = NumberValue2.ONE;
                    Operand firstValue = this.args[0].evaluateValue(context);
                    if (firstValue.isError()) {
                        return firstValue;
                    }
                    EmptyValue data = firstValue.toText(context);
                    if (data == null) {
                        return ErrorValue.INVALID_VALUE;
                    }
                    realArgs[0] = data;
                    int addressCount;
                    // Three or more arguments supply two dates; with fewer, the single date fills
                    // both slot 1 and slot 2.
                    if (this.args.length > 2) {
                        addressCount = 2;
                    } else {
                        addressCount = 1;
                    }
                    CalendarDate[] addresses = new CalendarDate[addressCount];
                    ErrorValue error = ArgumentHelper.collectRefs(this.args, context, 1, addresses, 7);
                    if (error != null) {
                        return error;
                    }
                    realArgs[1] = ArgumentHelper.numberOf(context.toSerial(addresses[0]));
                    if (addressCount > 1) {
                        realArgs[2] = ArgumentHelper.numberOf(context.toSerial(addresses[1]));
                        if (this.args.length > 3) {
                            int optCount = this.args.length - 3;
                            double[] options = new double[optCount];
                            ErrorValue optionError = ArgumentHelper.collectNumbers(this.args, context, 3, options, 7);
                            if (optionError != null) {
                                return optionError;
                            }
                            // Options are truncated and must lie in 0 to 2, so 1.9 gives 1 while
                            // -1 or 3 give INVALID_VALUE. Numbers past the second option are
                            // copied unchecked: with six arguments the sixth fills slot 5.
                            int option = (int) options[0];
                            if (option < 0 || option > 2) {
                                return ErrorValue.INVALID_VALUE;
                            }
                            realArgs[3] = ArgumentHelper.numberOfInt(option);
                            if (optCount > 1) {
                                int option2 = (int) options[1];
                                if (option2 < 0 || option2 > 2) {
                                    return ErrorValue.INVALID_VALUE;
                                }
                                realArgs[4] = ArgumentHelper.numberOfInt(option2);
                                if (optCount > 2) {
                                    for (int i = 2; i < optCount; i++) {
                                        realArgs[i + 3] = ArgumentHelper.numberOf(options[i]);
                                    }
                                }
                            }
                        }
                    } else {
                        realArgs[2] = realArgs[1];
                    }
                    // The rewritten call, not this one, goes to the callback. If the callback
                    // neither supplies an object nor sets a result, UNSUPPORTED is returned.
                    ArrayReference exprCall = new ArrayReference(this.mode, this.func, realArgs);
                    DataCollection collection = new DataCollection(context, exprCall);
                    context.workbook.services.callback.handle(collection);
                    if (collection.hasObject) {
                        return ArgumentHelper.fromObject(collection.object, context);
                    }
                    Operand handled = collection.result;
                    if (handled != null) {
                        return handled;
                    }
                    return ErrorValue.UNSUPPORTED;
                }
                // Without an active callback the call is unsupported, and it is logged with the
                // cell location when the host options ask for it.
                if (context.workbook.services.options.logUnsupported) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Unsupported function[");
                    stringBuilder.append(this.func.getName());
                    stringBuilder.append("]");
                    context.appendLocation(stringBuilder);
                    ExceptionFormatter.logMessage(BuilderResults.asString(stringBuilder));
                }
                return ErrorValue.UNSUPPORTED;
            }
            case 584: {
                // Outside table mode the argument is evaluated as usual. In table mode, a range
                // argument is evaluated with table mode switched off and switched back on
                // afterwards, while a non-range argument is evaluated without the switch.
                if (!context.tableMode) {
                    return this.args[0].evaluateValue(context);
                }
                Operand arg = ArgumentHelper.resolveRefChain(this.args[0], context);
                if (!arg.isRange()) {
                    return arg.evaluateValue(context);
                }
                context.tableMode = false;
                Operand value = arg.evaluateValue(context);
                context.tableMode = true;
                return value;
            }
            case 585:
                return ScalarFunctions.evaluate585(this.args[0], context);
            case 586:
                return ArrayFunctions.filterByCondition(this.args, context);
            case 587:
                return ArrayFunctions.filterArray(this.args, context);
            // Ids without a case: the callback may supply the value, a null result falls through
            // to the external function handler, and without a handler the call is unsupported.
            default: {
                Callback callback = context.workbook.services.callback;
                if (callback != null && !callback.isCancelled()) {
                    DataCollection collection = new DataCollection(context, this);
                    context.workbook.services.callback.handle(collection);
                    if (collection.hasObject) {
                        return ArgumentHelper.fromObject(collection.object, context);
                    }
                    Operand handled = collection.result;
                    if (handled != null) {
                        return handled;
                    }
                }
                HostServices services = context.workbook.services;
                if (services.externalFunctions == null) {
                    if (services.options.logUnsupported) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Unsupported function[");
                        stringBuilder.append(this.func.getName());
                        stringBuilder.append("]");
                        context.appendLocation(stringBuilder);
                        ExceptionFormatter.logMessage(BuilderResults.asString(stringBuilder));
                    }
                    return ErrorValue.UNSUPPORTED;
                }
                // hands the call to the external function handler with the evaluated arguments and their formula texts
                ArrayList<Object> argValues = new ArrayList<>();
                // objAr carries the call site: file name, sheet name, cell name and, last, the
                // list of argument formula texts. argValues carries the argument values in the same
                // order.
                ArrayList<Object> objAr = new ArrayList<>();
                ListUtil.add(objAr, context.workbook.fileName);
                ListUtil.add(objAr, context.sheet.getName());
                ListUtil.add(objAr, context.sheet.cellName(context.row, context.column));
                ArrayList<Object> extArgs = new ArrayList<>();
                // Arguments are rendered and converted through a copy of context.
                EvalContext argContext = new EvalContext(context);
                // Each argument contributes two things: its formula text, printed with the copy's
                // format settings into one builder reused across arguments, and its value as an
                // object, converted through the copy.
                if (this.args != null) {
                    FormulaPrinter printer = argContext.formatSettings();
                    StringBuilder strb = new StringBuilder();
                    for (int i2 = 0; i2 < this.args.length; i2++) {
                        Operand arg = this.args[i2];
                        strb.setLength(0);
                        arg.appendFormula(strb, printer);
                        ListUtil.add(extArgs, BuilderResults.asString(strb));
                        ListUtil.add(argValues, arg.toObject(argContext));
                    }
                }
                ListUtil.add(objAr, extArgs);
                // The handler receives the function name, the argument values and the call-site
                // list, and its object answer is turned back into an operand with the copied
                // context.
                return ArgumentHelper.fromObject(argContext.workbook.services.externalFunctions.call(this.func.getName(), argValues, objAr), argContext);
            }
        }
    }

    /**
     * Drops the cache object itself, so the next multiply computes afresh and the shape queries
     * inspect the arguments again.
     */
    public void clearCache() {
        this.cache = null;
    }

    /**
     * Creates a cache unless one exists. Ids 63, 74 and 221 get none here and return before the
     * clone recursion, and id 464 gets none but still recurses. Other ids, 8 and 9 included, get
     * one only when they have arguments. With clone set, every argument enables its cache too.
     */
    @Override
    public void enableCache(boolean clone) {
        if (this.cache == null) {
            switch (this.func.getId()) {
                case 8:
                case 9:
                    if (this.args == null) {
                        return;
                    }
                    this.cache = new ArgCache();
                    break;
                case 63:
                case 74:
                case 221:
                    return;
                case 464:
                    break;
                default:
                    if (this.args == null) {
                        return;
                    }
                    this.cache = new ArgCache();
                    break;
            }
        }
        if (clone && this.args != null) {
            for (Operand arg : this.args) {
                arg.enableCache(true);
            }
        }
    }

    /**
     * Returns the operand for one row of this call's result. dim[0] carries the requested row on
     * entry and the number of rows the result has on return. When that count is 1, the result does
     * not vary by row and the call returns itself; otherwise it returns a new call over the sliced
     * arguments.
     */
    @Override
    public Operand sliceRow(int[] dim, EvalContext context) {
        // A cached value is sliced in place of this call.
        if (this.cache != null && this.cache.value != null) {
            return this.cache.value.sliceRow(dim, context);
        }
        int argMode = indexFor(context);
        // When the result mode is 96, or 32 for any id but 1, the call is computed first, and the
        // result is sliced whenever multiply gave back a different operand.
        if (argMode == 96 || (argMode == 32 && this.func.getId() != 1)) {
            Operand expr = multiply(context);
            if (expr != this) {
                return expr.sliceRow(dim, context);
            }
        }
        // In mode 96 the whole result grid is built and one row taken from it, with a negative row
        // counted from the end. Example: a 5-row grid with dim[0] = -1 takes row 4 and reports 5.
        if (this.mode == 96) {
            Grid cursor = evaluateCursor(context, 64);
            int oldrow = dim[0];
            dim[0] = cursor.depth();
            if (oldrow < 0) {
                oldrow += dim[0];
            }
            Grid modified = cursor.childAt(oldrow);
            Operand result = new TiledRegionView(modified);
            if (cursor != modified) {
                cursor.setFlag(true);
            }
            return result;
        } else if (this.args == null || this.args.length == 0) {
            dim[0] = 1;
            return this;
        } else if (this.args.length == 1) {
            // One argument: id 8 slices its argument by row, id 9 keeps one row, id 83 slices its
            // argument by column instead, and other ids use simplifyArg.
            switch (this.func.getId()) {
                case 8: {
                    Operand arg0 = this.args[0].sliceRow(dim, context);
                    if (dim[0] == 1) {
                        return this;
                    }
                    return new ArrayReference(this.mode, this.func, new Operand[]{arg0});
                }
                case 9:
                    dim[0] = 1;
                    return this;
                case 83:
                    return this.args[0].sliceColumn(dim, context);
                default: {
                    Operand arg0 = simplifyArg(0, dim, context);
                    if (dim[0] == 1) {
                        return this;
                    }
                    return new ArrayReference(this.mode, this.func, new Operand[]{arg0});
                }
            }
        } else if (this.args.length != 2) {
            Operand[] sliced = new Operand[this.args.length];
            int rows = dim[0];
            int maxRows;
            // Three or more arguments: each argument is sliced with dim[0] reset to the requested
            // row, and the largest row count is kept.
            switch (this.func.getId()) {
                // Id 573 slices only its first argument and keeps the rest whole.
                case 573:
                    sliced[0] = this.args[0].sliceRow(dim, context);
                    maxRows = dim[0];
                    if (maxRows == 1) {
                        return this;
                    }
                    for (int i = 1; i < this.args.length; i++) {
                        sliced[i] = this.args[i];
                    }
                    break;
                // Id 101 keeps its second argument whole and counts the rows of its first, third
                // and later arguments.
                case 101:
                    sliced[0] = this.args[0].sliceRow(dim, context);
                    maxRows = dim[0];
                    dim[0] = rows;
                    sliced[1] = this.args[1];
                    sliced[2] = this.args[2].sliceRow(dim, context);
                    if (dim[0] > maxRows) {
                        maxRows = dim[0];
                    }
                    if (this.args.length > 3) {
                        for (int i2 = 3; i2 < this.args.length; i2++) {
                            dim[0] = rows;
                            sliced[i2] = this.args[i2].sliceRow(dim, context);
                            if (dim[0] > maxRows) {
                                maxRows = dim[0];
                            }
                        }
                    }
                    dim[0] = maxRows;
                    break;
                // Id 102 also keeps its second argument whole. A third argument spanning more than
                // one row is replaced by INVALID_ARGUMENT and left out of the count.
                case 102:
                    sliced[0] = this.args[0].sliceRow(dim, context);
                    maxRows = dim[0];
                    dim[0] = rows;
                    sliced[1] = this.args[1];
                    sliced[2] = this.args[2].sliceRow(dim, context);
                    if (dim[0] > 1) {
                        sliced[2] = ErrorValue.INVALID_ARGUMENT;
                    }
                    if (this.args.length > 3) {
                        for (int i4 = 3; i4 < this.args.length; i4++) {
                            dim[0] = rows;
                            sliced[i4] = this.args[i4].sliceRow(dim, context);
                            if (dim[0] > maxRows) {
                                maxRows = dim[0];
                            }
                        }
                    }
                    dim[0] = maxRows;
                    break;
                default:
                    maxRows = 1;
                    for (int j = 0; j < this.args.length; j++) {
                        dim[0] = rows;
                        sliced[j] = simplifyArg(j, dim, context);
                        if (dim[0] > maxRows) {
                            maxRows = dim[0];
                        }
                    }
                    dim[0] = maxRows;
                    break;
            }
            if (maxRows == 1) {
                return this;
            }
            return new ArrayReference(this.mode, this.func, sliced);
        } else {
            // Two arguments: dim[0] ends as the larger count of the two, while returning the call
            // itself depends on the first argument's count being 1.
            int rows = dim[0];
            Operand arg0 = simplifyArg(0, dim, context);
            int firstRows = dim[0];
            dim[0] = rows;
            Operand arg1 = simplifyArg(1, dim, context);
            if (dim[0] < firstRows) {
                dim[0] = firstRows;
            }
            if (firstRows == 1) {
                return this;
            }
            return new ArrayReference(this.mode, this.func, new Operand[]{arg0, arg1});
        }
    }

    /**
     * Returns the shared function definition; clones hold the same object.
     */
    public FuncDef getFunc() {
        return this.func;
    }

    /**
     * Writes name(arg1,arg2,...) with the printer's list separator, or a comma when there is no
     * printer. A null argument leaves an empty slot, and the separator after the last argument is
     * overwritten with the closing parenthesis. Example: name F with A1 and B1 gives F(A1,B1).
     */
    @Override
    public void appendFormula(StringBuilder strb, FormulaPrinter printer) {
        strb.append(this.func.getName());
        if (this.args == null || this.args.length < 1) {
            strb.append("()");
            return;
        }
        strb.append('(');
        char separator = printer == null ? ',' : printer.listSeparator;
        for (Operand arg : this.args) {
            if (arg != null) {
                arg.appendFormula(strb, printer);
            }
            strb.append(separator);
        }
        strb.setCharAt(strb.length() - 1, ')');
    }

    public int argCount() {
        if (this.args == null) {
            return 0;
        }
        return this.args.length;
    }

    /**
     * Invalidates the cache in place rather than dropping or clearing it, and with clone set
     * passes the reset down to every argument.
     */
    @Override
    public void resetCache(boolean clone) {
        if (this.cache != null) {
            this.cache.invalidate();
        }
        if (clone && this.args != null) {
            for (Operand arg : this.args) {
                arg.resetCache(true);
            }
        }
    }

    /**
     * Cell counterpart of isSingleColumn and isSingleRow, with the same early true for a cached
     * call or one without arguments.
     */
    @Override
    public boolean isSingleCell(EvalContext context) {
        if (this.cache == null && this.args != null) {
            int length = this.args.length;
            int i = 3;
            if (length != 0) {
                if (length != 1) {
                    if (length != 2) {
                        // Three or more arguments: id 101 needs its first and fourth-onward
                        // arguments to be one cell and its third to be one row, and id 102 the
                        // same but with its third argument one column. Id 573 follows its first
                        // argument, and other ids use argIsTrue.
                        switch (this.func.getId()) {
                            case 78:
                                return checkArgRange(context, (byte) 0);
                            case 101:
                                if (!this.args[0].isSingleCell(context)) {
                                    return false;
                                }
                                if (!this.args[2].isSingleRow(context)) {
                                    return false;
                                }
                                if (this.args.length > 3) {
                                    while (i < this.args.length) {
                                        if (!this.args[i].isSingleCell(context)) {
                                            return false;
                                        }
                                        i++;
                                    }
                                }
                                return true;
                            case 102:
                                if (!this.args[0].isSingleCell(context)) {
                                    return false;
                                }
                                if (!this.args[2].isSingleColumn(context)) {
                                    return false;
                                }
                                if (this.args.length > 3) {
                                    while (i < this.args.length) {
                                        if (!this.args[i].isSingleCell(context)) {
                                            return false;
                                        }
                                        i++;
                                    }
                                }
                                return true;
                            case 573:
                                return this.args[0].isSingleCell(context);
                            default:
                                for (int i2 = 0; i2 < this.args.length; i2++) {
                                    if (!argIsTrue(i2, context)) {
                                        return false;
                                    }
                                }
                                return true;
                        }
                    } else if (argIsTrue(0, context) && argIsTrue(1, context)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // One argument: id 8 needs its argument to be one row and id 9 one column, id
                    // 584 answers true, and other ids use argIsTrue.
                    switch (this.func.getId()) {
                        case 8:
                            return this.args[0].isSingleRow(context);
                        case 9:
                            return this.args[0].isSingleColumn(context);
                        case 584:
                            return true;
                        default:
                            return argIsTrue(0, context);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the live array, not a copy, so writes through it change this call.
     */
    public Operand[] getArgs() {
        return this.args;
    }

    /**
     * multiply may return another node, such as an argument node that ids 480 and 489 hand back.
     * That node is evaluated in turn, with evaluatingRoot cleared and put back; a call that
     * returns itself stops there.
     */
    @Override
    public Operand evaluateValue(EvalContext context) {
        Operand result = multiply(context);
        if (result != null && result != this) {
            boolean savedRoot = context.evaluatingRoot;
            context.evaluatingRoot = false;
            result = result.evaluateValue(context);
            context.evaluatingRoot = savedRoot;
        }
        return result;
    }

    /**
     * Calls are equal when the mode and the argument arrays match and StringUtil.sameText finds
     * the function names equal; the cache plays no part.
     */
    @Override
    public boolean sameAs(Operand other) {
        if (other.getType() != 15) {
            return false;
        }
        ArrayReference otherCall = (ArrayReference) other;
        if (this.mode != otherCall.mode) {
            return false;
        }
        if (!StringUtil.sameText(this.func.getName(), otherCall.func.getName())) {
            return false;
        }
        if (!ArgumentHelper.equalArrays(this.args, otherCall.args)) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites the arguments in place and returns this same node, so every holder of this call
     * sees the shifted arguments; a tree that must stay unshifted needs deepCopy first.
     */
    @Override
    public Operand shift(EvalContext context, int sheet, Context2 target) {
        if (this.args != null && this.args.length > 0) {
            for (int j = 0; j < this.args.length; j++) {
                this.args[j] = this.args[j].shift(context, sheet, target);
            }
        }
        return this;
    }

    /**
     * Column counterpart of sliceRow: dim[0] is the column index on entry, counted from the end
     * when negative in mode 96, and the column count on return.
     */
    @Override
    public Operand sliceColumn(int[] dim, EvalContext context) {
        if (this.cache != null && this.cache.value != null) {
            return this.cache.value.sliceColumn(dim, context);
        }
        int argMode = indexFor(context);
        if (argMode == 96 || (argMode == 32 && this.func.getId() != 1)) {
            Operand expr = multiply(context);
            if (expr != this) {
                return expr.sliceColumn(dim, context);
            }
        }
        if (this.mode == 96) {
            Grid cursor = evaluateCursor(context, 64);
            int oldcol = dim[0];
            dim[0] = cursor.length2();
            if (oldcol < 0) {
                oldcol += dim[0];
            }
            Grid modified = cursor.subset(oldcol);
            Operand result = new TiledRegionView(modified);
            if (cursor != modified) {
                cursor.setFlag(true);
            }
            return result;
        } else if (this.args == null || this.args.length == 0) {
            dim[0] = 1;
            return this;
        } else if (this.args.length == 1) {
            // One argument: id 9 slices its argument by column, id 8 keeps one column, id 83
            // slices its argument by row, and other ids use partialArg.
            switch (this.func.getId()) {
                case 9: {
                    Operand arg0 = this.args[0].sliceColumn(dim, context);
                    if (dim[0] == 1) {
                        return this;
                    }
                    return new ArrayReference(this.mode, this.func, new Operand[]{arg0});
                }
                case 8:
                    dim[0] = 1;
                    return this;
                case 83:
                    return this.args[0].sliceRow(dim, context);
                default: {
                    Operand arg0 = partialArg(0, dim, context);
                    if (dim[0] == 1) {
                        return this;
                    }
                    return new ArrayReference(this.mode, this.func, new Operand[]{arg0});
                }
            }
        } else if (this.args.length != 2) {
            Operand[] sliced = new Operand[this.args.length];
            int cols = dim[0];
            int maxCols;
            switch (this.func.getId()) {
                // Ids 101 and 102 swap roles compared with sliceRow. Id 101 replaces a third
                // argument spanning more than one column with INVALID_ARGUMENT, and id 102 counts
                // the columns of its third argument.
                case 101:
                    sliced[0] = this.args[0].sliceColumn(dim, context);
                    maxCols = dim[0];
                    dim[0] = cols;
                    sliced[1] = this.args[1];
                    sliced[2] = this.args[2].sliceColumn(dim, context);
                    if (dim[0] > 1) {
                        sliced[2] = ErrorValue.INVALID_ARGUMENT;
                    }
                    if (this.args.length > 3) {
                        for (int i4 = 3; i4 < this.args.length; i4++) {
                            dim[0] = cols;
                            sliced[i4] = this.args[i4].sliceColumn(dim, context);
                            if (dim[0] > maxCols) {
                                maxCols = dim[0];
                            }
                        }
                    }
                    dim[0] = maxCols;
                    break;
                case 102:
                    sliced[0] = this.args[0].sliceColumn(dim, context);
                    maxCols = dim[0];
                    dim[0] = cols;
                    sliced[1] = this.args[1];
                    sliced[2] = this.args[2].sliceColumn(dim, context);
                    if (dim[0] > maxCols) {
                        maxCols = dim[0];
                    }
                    if (this.args.length > 3) {
                        for (int i2 = 3; i2 < this.args.length; i2++) {
                            dim[0] = cols;
                            sliced[i2] = this.args[i2].sliceColumn(dim, context);
                            if (dim[0] > maxCols) {
                                maxCols = dim[0];
                            }
                        }
                    }
                    dim[0] = maxCols;
                    break;
                case 573:
                    sliced[0] = this.args[0].sliceColumn(dim, context);
                    maxCols = dim[0];
                    if (maxCols == 1) {
                        return this;
                    }
                    for (int i = 1; i < this.args.length; i++) {
                        sliced[i] = this.args[i];
                    }
                    break;
                default:
                    maxCols = 1;
                    for (int j = 0; j < this.args.length; j++) {
                        dim[0] = cols;
                        sliced[j] = partialArg(j, dim, context);
                        if (dim[0] > maxCols) {
                            maxCols = dim[0];
                        }
                    }
                    dim[0] = maxCols;
                    break;
            }
            if (maxCols == 1) {
                return this;
            }
            return new ArrayReference(this.mode, this.func, sliced);
        } else {
            int cols = dim[0];
            Operand arg0 = partialArg(0, dim, context);
            int firstCols = dim[0];
            dim[0] = cols;
            Operand arg1 = partialArg(1, dim, context);
            if (dim[0] < firstCols) {
                dim[0] = firstCols;
            }
            if (firstCols == 1) {
                return this;
            }
            return new ArrayReference(this.mode, this.func, new Operand[]{arg0, arg1});
        }
    }

    /**
     * True when any argument needs recalculation, each asked with coerced set unless its signature
     * mode is 64. For a result mode of 32 the cached value decides, and a call with no cached
     * value answers true.
     */
    @Override
    public boolean needsRecalc(EvalContext context, boolean coerced) {
        if (this.args == null) {
            return false;
        }
        FuncArgTypes types = this.func.getArgTypes();
        for (int i = 0; i < this.args.length; i++) {
            if (this.args[i].needsRecalc(context, types.argMode(i) != 64)) {
                return true;
            }
        }
        if (types.resultMode() == 32) {
            return (this.cache == null || this.cache.value == null) ? true : this.cache.value.needsRecalc(context, coerced);
        }
        return false;
    }

    /**
     * Starts from the signature's result mode and returns 96 instead as soon as any argument
     * evaluated in mode 64 reports 96. A result mode of 96, or having no arguments, skips the
     * scan.
     */
    @Override
    public int indexFor(EvalContext context) {
        int argMode = this.func.getArgTypes().resultMode();
        if (!(this.args == null || this.args.length < 1 || argMode == 96)) {
            FuncArgTypes types = this.func.getArgTypes();
            for (int i = 0; i < this.args.length; i++) {
                if (types.argMode(i) == 64) {
                    if (this.args[i].indexFor(context) == 96) {
                        return 96;
                    }
                }
            }
        }
        return argMode;
    }

    /**
     * Depth-first search: this call is tested first, then each non-null argument in order. The
     * first match is returned, and null when nothing matches.
     */
    @Override
    public Operand find(Operand target) {
        if (sameAs(target)) {
            return this;
        }
        if (this.args == null || this.args.length <= 0) {
            return null;
        }
        for (int j = 0; j < this.args.length; j++) {
            if (this.args[j] != null) {
                Operand result = this.args[j].find(target);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Evaluates this call as a Grid, picking the path by argument count: none, one, two, or more.
     */
    @Override
    public Grid evaluateCursor(EvalContext context, int suggestedMode) {
        // Id 255 gets a cache when it has none and is computed as one value through multiply,
        // whatever its arguments.
        if (this.func.getId() == 255) {
            if (this.cache == null) {
                this.cache = new ArgCache();
            }
            Operand expr = multiply(context);
            return expr.evaluateCursor(context, suggestedMode);
        }
        // While dependencies are tracked, a cache always exists from here on, and the later reads
        // of this.cache.result in this method rely on that. StaticResult.INSTANCE records that the
        // result does not depend on the tracked cells. In that case the dependency flags are
        // cleared and the cached value is reused. Any other recorded result is restored, detached
        // if needed and attached to context.
        if (context.trackDependencies) {
            if (this.cache == null) {
                this.cache = new ArgCache();
            } else {
                ResultCache cached = this.cache.result;
                if (cached == StaticResult.INSTANCE) {
                    context.dependencyFlags = 0;
                    if (this.cache.value != null) {
                        return this.cache.value.evaluateCursor(context, suggestedMode);
                    }
                } else if (cached != null) {
                    Grid result = cached.restore(context);
                    if (result != null) {
                        if (!result.isDetached()) {
                            result = result.detach(context);
                        }
                        result.attach(context);
                        return result;
                    }
                }
            }
        } else if (this.cache != null && this.cache.value != null) {
            return this.cache.value.evaluateCursor(context, suggestedMode);
        }
        int count;
        if (this.args == null) {
            count = 0;
        } else {
            count = this.args.length;
        }
        // No arguments: the call is handed back whole, and every id except 63 gets a cache here
        // when it has none.
        if (count == 0) {
            if (this.cache == null && this.func.getId() != 63) {
                this.cache = new ArgCache();
            }
            return new ConstantCursor(this);
        }
        if (count == 1) {
            switch (this.func.getId()) {
                case 8: {
                    // Id 8 with tracking: the dependency flags are saved and cleared, so only this
                    // argument's dependencies are collected. A frozen result marks the cache
                    // static, restores the flags and evaluates one call. Otherwise an OffsetView
                    // applies this call to each element of the argument's first column, and
                    // cache.track records the view.
                    if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                        int savedFlags = context.dependencyFlags;
                        context.clearDependencyFlags();
                        Grid argResult = evalArg(0, context, suggestedMode);
                        if (argResult.isFrozen()) {
                            this.cache.result = StaticResult.INSTANCE;
                            context.restoreDependencyFlags(savedFlags);
                            // When the grid is also closed and its single value is the argument
                            // node itself, the call is reused whole; otherwise a new call over
                            // that value is evaluated.
                            if (argResult.isClosed() && argResult.valueAt(0, 0) == this.args[0]) {
                                return new ConstantCursor(this);
                            }
                            Operand[] newArgs = {argResult.valueAt(0, 0)};
                            return new ArrayReference(this.mode, this.func, newArgs).evalSelf(context, suggestedMode);
                        }
                        OffsetView view = new OffsetView(argResult.subset(0), new IndexedArrayValue(context, this, new Operand[1], context.row, context.column, 0), context);
                        Grid tracked = this.cache.track(view, context);
                        context.restoreDependencyFlags(savedFlags);
                        return tracked;
                    }
                    // Without tracking, a frozen argument is turned into a reference. An error, a
                    // forced 96 or a single-cell reference gives one call, reusing this one when
                    // the reference is the argument itself; a larger area is cut to its first
                    // column.
                    Grid argResult = evalArg(0, context, suggestedMode);
                    Grid lineResult;
                    if (argResult.isFrozen()) {
                        Operand ref = ArgumentHelper.toReference(argResult.valueAt(0, 0), context);
                        RangeValue range;
                        if (ref.isError() || suggestedMode == 96 || (range = (RangeValue) ref).getBounds().isSingleCell()) {
                            if (ref == this.args[0]) {
                                return new ConstantCursor(this);
                            }
                            Operand[] newArgs = {ref};
                            return new ConstantCursor(new ArrayReference(this.mode, this.func, newArgs), 15);
                        }
                        // only the first column of the referenced area matters for the row numbers
                        Reference area = range.getBounds();
                        lineResult = new TileIterator(firstLine(area, true));
                    } else {
                        lineResult = argResult.subset(0);
                    }
                    return new OffsetView(lineResult, new IndexedArrayValue(context, this, new Operand[1], context.row, context.column, 0), context);
                }
                case 9: {
                    // Id 9 mirrors id 8, with isClosed and isFrozen in swapped roles and the first
                    // row (childAt(0)) in place of the first column.
                    if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                        int savedFlags = context.dependencyFlags;
                        context.clearDependencyFlags();
                        Grid argResult = evalArg(0, context, suggestedMode);
                        if (argResult.isClosed()) {
                            this.cache.result = StaticResult.INSTANCE;
                            context.restoreDependencyFlags(savedFlags);
                            if (argResult.isFrozen() && argResult.valueAt(0, 0) == this.args[0]) {
                                return new ConstantCursor(this);
                            }
                            Operand[] newArgs = {argResult.valueAt(0, 0)};
                            return new ArrayReference(this.mode, this.func, newArgs).evalSelf(context, suggestedMode);
                        }
                        OffsetView view = new OffsetView(argResult.childAt(0), new IndexedArrayValue(context, this, new Operand[1], context.row, context.column, 0), context);
                        Grid tracked = this.cache.track(view, context);
                        context.restoreDependencyFlags(savedFlags);
                        return tracked;
                    }
                    Grid argResult = evalArg(0, context, suggestedMode);
                    Grid lineResult;
                    if (argResult.isClosed()) {
                        Operand ref = ArgumentHelper.toReference(argResult.valueAt(0, 0), context);
                        RangeValue range;
                        if (ref.isError() || suggestedMode == 96 || (range = (RangeValue) ref).getBounds().isSingleCell()) {
                            if (ref == this.args[0]) {
                                return new ConstantCursor(this);
                            }
                            Operand[] newArgs = {ref};
                            return new ConstantCursor(new ArrayReference(this.mode, this.func, newArgs), 15);
                        }
                        // only the first row of the referenced area matters for the column numbers
                        Reference area = range.getBounds();
                        lineResult = new TileIterator(firstLine(area, false));
                    } else {
                        lineResult = argResult.childAt(0);
                    }
                    return new OffsetView(lineResult, new IndexedArrayValue(context, this, new Operand[1], context.row, context.column, 0), context);
                }
                // Id 148 with one argument. In array evaluation the argument is evaluated in mode
                // 64. Outside an array formula, a single value stands in for the argument during
                // one multiply before the original node is put back. A grid is applied per element
                // when transposed and otherwise becomes INVALID_VALUE cells of the argument's
                // size.
                case 148: {
                    Operand arg1 = this.args[0];
                    if (context.arrayEvaluation) {
                        Grid arg1Result = arg1.evaluateCursor(context, 64);
                        if (!context.cell.isArrayFormula() && (!arg1Result.isLinear() || suggestedMode != 96)) {
                            if (arg1Result.isLinear()) {
                                this.args[0] = arg1Result.valueAt(0, 0);
                                Operand value = multiply(context);
                                this.args[0] = arg1;
                                return value.evaluateCursor(context, suggestedMode);
                            }
                            if (context.transposed) {
                                return new OffsetView(arg1Result, new IndexedArrayValue(context, this, new Operand[1], context.row, context.column, 0), context);
                            }
                            return new ConstNode(ErrorValue.INVALID_VALUE, 15, arg1Result.depth(), arg1Result.length2());
                        }
                        // In an array formula, or with a single value and a forced 96, the grid's
                        // first value stands in for the argument during one multiply, and the
                        // value is returned whole as type 15.
                        this.args[0] = arg1Result.valueAt(0, 0);
                        Operand value = multiply(context);
                        this.args[0] = arg1;
                        return new ConstantCursor(value, 15);
                    }
                    // Outside array evaluation with tracking, the dependency flags are set to the
                    // argument's own mask before the value is computed and recorded.
                    if (context.trackDependencies) {
                        int savedFlags = context.dependencyFlags;
                        context.dependencyFlags = arg1.dependencyMask(context, false);
                        Grid evaluated = multiply(context).evaluateCursor(context, suggestedMode);
                        Grid tracked = this.cache.track(evaluated, context);
                        context.restoreDependencyFlags(savedFlags);
                        return tracked;
                    }
                    return multiply(context).evaluateCursor(context, suggestedMode);
                }
                // Ids 584 and 585 get a cache and are computed as one value through multiply, so
                // the value is kept.
                case 584:
                case 585:
                    enableCache(false);
                    return multiply(context).evaluateCursor(context, suggestedMode);
                default: {
                    // Other single-argument ids: a result mode of 96 is computed whole through
                    // multiply. Otherwise a single-value argument gives one call, this one when
                    // the value is the argument node itself, else a cached clone. A grid argument
                    // is applied per element through an OffsetView, recorded through cache.track
                    // when dependencies are tracked.
                    if (this.func.getArgTypes().resultMode() == 96) {
                        enableCache(false);
                        return multiply(context).evaluateCursor(context, suggestedMode);
                    }
                    if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                        int savedFlags = context.dependencyFlags;
                        context.clearDependencyFlags();
                        Grid argResult = evalArg(0, context, suggestedMode);
                        if (argResult.isLinear()) {
                            this.cache.result = StaticResult.INSTANCE;
                            context.restoreDependencyFlags(savedFlags);
                            if (argResult.valueAt(0, 0) == this.args[0]) {
                                return evalSelf(context, suggestedMode);
                            }
                            Operand[] newArgs = {argResult.valueAt(0, 0)};
                            ArrayReference clone = new ArrayReference(this.mode, this.func, newArgs);
                            clone.enableCache(false);
                            return new ConstantCursor(clone, 15);
                        }
                        OffsetView view = new OffsetView(argResult, new IndexedArrayValue(context, this, new Operand[1], context.row, context.column, 0), context);
                        Grid tracked = this.cache.track(view, context);
                        context.restoreDependencyFlags(savedFlags);
                        return tracked;
                    }
                    Grid arg0Result = evalArg(0, context, suggestedMode);
                    if (arg0Result.isLinear()) {
                        if (arg0Result.valueAt(0, 0) == this.args[0]) {
                            return evalSelf(context, suggestedMode);
                        }
                        Operand[] newArgs = {arg0Result.valueAt(0, 0)};
                        ArrayReference clone = new ArrayReference(this.mode, this.func, newArgs);
                        clone.enableCache(false);
                        return clone.evalSelf(context, suggestedMode);
                    }
                    return new OffsetView(arg0Result, new IndexedArrayValue(context, this, new Operand[1], context.row, context.column, 0), context);
                }
            }
        }
        if (count == 2) {
            // Two arguments. The dependency flags are saved here and cleared while tracking, so
            // the flags gathered below belong to these two arguments only.
            int savedFlags = context.dependencyFlags;
            if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                context.clearDependencyFlags();
            }
            Grid arg0Result;
            Grid arg1Result;
            // Ids other than 148 whose result mode is 96 are computed whole. Ids 50 and 52 go
            // through conditionalSelect, whose last flag is set outside array evaluation or
            // outside an array formula.
            if (this.func.getId() != 148) {
                if (this.func.getArgTypes().resultMode() == 96) {
                    switch (this.func.getId()) {
                        case 50:
                            return ArrayFunctions.conditionalSelect(this.args, context, false, !context.arrayEvaluation || !context.cell.isArrayFormula()).evaluateCursor(context, suggestedMode);
                        case 52:
                            return ArrayFunctions.conditionalSelect(this.args, context, true, !context.arrayEvaluation || !context.cell.isArrayFormula()).evaluateCursor(context, suggestedMode);
                        default:
                            enableCache(false);
                            return multiply(context).evaluateCursor(context, suggestedMode);
                    }
                }
                arg0Result = evalArg(0, context, suggestedMode);
                arg1Result = evalArg(1, context, suggestedMode);
            } else {
                // Id 148 outside array evaluation is computed through multiply; with tracking, the
                // flags become the AND of both arguments' masks.
                if (!context.arrayEvaluation) {
                    if (context.trackDependencies) {
                        context.dependencyFlags = this.args[0].dependencyMask(context, false) & this.args[1].dependencyMask(context, false);
                        Grid result = multiply(context).evaluateCursor(context, suggestedMode);
                        Grid tracked = this.cache.track(result, context);
                        context.restoreDependencyFlags(savedFlags);
                        return tracked;
                    }
                    return multiply(context).evaluateCursor(context, suggestedMode);
                }
                arg0Result = evalArg(0, context, 64);
                arg1Result = evalArg(1, context, 64);
                // Both single values: a forced 96 returns a new call over them, whole. Otherwise
                // they stand in for the arguments during one multiply, and the originals are put
                // back.
                if (arg0Result.isLinear() && arg1Result.isLinear()) {
                    if (suggestedMode == 96) {
                        return new ConstantCursor(new ArrayReference(this.mode, this.func, new Operand[]{arg0Result.valueAt(0, 0), arg1Result.valueAt(0, 0)}));
                    }
                    // evaluate once with the scalar values in place of the original arguments
                    Operand first = this.args[0];
                    Operand second = this.args[1];
                    this.args[0] = arg0Result.valueAt(0, 0);
                    this.args[1] = arg1Result.valueAt(0, 0);
                    Operand value = multiply(context);
                    this.args[0] = first;
                    this.args[1] = second;
                    return value.evaluateCursor(context, suggestedMode);
                }
                // Grid arguments outside a transposed evaluation and outside an array formula give
                // INVALID_VALUE cells as large as the larger of each dimension, so a 3 by 1 and a
                // 1 by 4 argument give 3 by 4.
                if (!context.transposed && !context.cell.isArrayFormula()) {
                    return new ConstNode(ErrorValue.INVALID_VALUE, 15, Math.max(arg0Result.depth(), arg1Result.depth()), Math.max(arg0Result.length2(), arg1Result.length2()));
                }
            }
            Grid combined;
            // Both single values: the result is marked static while tracking, and one call is
            // evaluated, this one when both values are the argument nodes themselves. With one
            // single value, the fixed value fills its slot and the other slot stays null while the
            // other grid is walked. With two grids, SpanFactory.concatenate combines them with a
            // PairedArrayValue.
            if (arg0Result.isLinear()) {
                if (arg1Result.isLinear()) {
                    if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                        this.cache.result = StaticResult.INSTANCE;
                        context.restoreDependencyFlags(savedFlags);
                    }
                    if (arg0Result.valueAt(0, 0) == this.args[0] && arg1Result.valueAt(0, 0) == this.args[1]) {
                        return evalSelf(context, suggestedMode);
                    }
                    Operand[] newArgs = {arg0Result.valueAt(0, 0), arg1Result.valueAt(0, 0)};
                    ArrayReference clone = new ArrayReference(this.mode, this.func, newArgs);
                    clone.enableCache(false);
                    return clone.evalSelf(context, suggestedMode);
                }
                Operand[] partial = {arg0Result.valueAt(0, 0), null};
                combined = new OffsetView(arg1Result, new IndexedArrayValue(context, this, partial, context.row, context.column, 1), context);
            } else if (arg1Result.isLinear()) {
                Operand[] partial = {null, arg1Result.valueAt(0, 0)};
                combined = new OffsetView(arg0Result, new IndexedArrayValue(context, this, partial, context.row, context.column, 0), context);
            } else {
                combined = SpanFactory.concatenate(arg0Result, arg1Result, context, new PairedArrayValue(context, this, new Operand[2], context.row, context.column, 0, 1));
            }
            // Grids built here are recorded through cache.track while tracking, and the saved
            // flags are restored.
            if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                combined = this.cache.track(combined, context);
                context.restoreDependencyFlags(savedFlags);
            }
            return combined;
        }
        // Three or more arguments with a result mode of 96 follow the same whole-value rules as
        // the two-argument case.
        if (this.func.getArgTypes().resultMode() == 96) {
            switch (this.func.getId()) {
                case 50:
                    return ArrayFunctions.conditionalSelect(this.args, context, false, !context.arrayEvaluation || !context.cell.isArrayFormula()).evaluateCursor(context, suggestedMode);
                case 52:
                    return ArrayFunctions.conditionalSelect(this.args, context, true, !context.arrayEvaluation || !context.cell.isArrayFormula()).evaluateCursor(context, suggestedMode);
                default:
                    enableCache(false);
                    return multiply(context).evaluateCursor(context, suggestedMode);
            }
        }
        int savedFlags = context.dependencyFlags;
        if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
            context.clearDependencyFlags();
        }
        switch (this.func.getId()) {
            // Id 1 with three or more arguments. In array evaluation, unless mode 64 is asked for,
            // the call is handed back whole.
            case 1: {
                if (context.arrayEvaluation && suggestedMode != 64) {
                    return new ConstantCursor(this);
                }
                Grid condition = evalArg(0, context, suggestedMode);
                if (condition.isLinear()) {
                    // a scalar condition picks one branch, which is remembered in the cache
                    Operand value = condition.valueAt(0, 0).evaluateValue(context);
                    // A condition value of type 4 is passed on unchanged, and any other goes
                    // through toBool, where a failed conversion gives INVALID_VALUE instead of a
                    // branch. Because multiply returns the cached value first, later evaluations
                    // skip the condition.
                    if (value.getType() != 4) {
                        BooleanValue test = value.toBool(context);
                        if (test == null) {
                            value = ErrorValue.INVALID_VALUE;
                        } else if (test.booleanValue()) {
                            value = this.args[1];
                        } else {
                            value = this.args[2];
                        }
                    }
                    if (this.cache == null) {
                        this.cache = new ArgCache();
                    }
                    this.cache.value = value;
                    if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                        this.cache.result = StaticResult.INSTANCE;
                        context.restoreDependencyFlags(savedFlags);
                    }
                    return value.evaluateCursor(context, suggestedMode);
                }
                // A grid condition: all three arguments are evaluated and EvaluatedArgs combines
                // them, with evalWithFallback when it cannot.
                EvaluatedArgs evaluatedArgs = new EvaluatedArgs(this, context);
                evaluatedArgs.set(0, condition);
                evaluatedArgs.set(1, evalArg(1, context, suggestedMode));
                evaluatedArgs.set(2, evalArg(2, context, suggestedMode));
                Grid result = evaluatedArgs.result();
                if (result == null) {
                    result = evalWithFallback(evaluatedArgs, context, suggestedMode);
                }
                if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                    result = this.cache.track(result, context);
                    context.restoreDependencyFlags(savedFlags);
                }
                return result;
            }
            case 78: {
                // Id 78 in array evaluation keeps its first argument as an unevaluated expression
                // and evaluates the rest in mode 64. A grid result outside a transposed evaluation
                // and outside an array formula becomes INVALID_VALUE cells of the same size.
                if (context.arrayEvaluation) {
                    EvaluatedArgs evaluatedArgs = new EvaluatedArgs(this, context);
                    evaluatedArgs.setExpression(0, this.args[0]);
                    for (int i = 1; i < this.args.length; i++) {
                        evaluatedArgs.set(i, evalArg(i, context, 64));
                    }
                    Grid result = evaluatedArgs.result();
                    if (result != null) {
                        if (!result.isLinear() && !context.transposed && !context.cell.isArrayFormula()) {
                            return new ConstNode(ErrorValue.INVALID_VALUE, 15, result.depth(), result.length2());
                        }
                        return result;
                    }
                }
                // Otherwise the value is computed through multiply. With tracking, a static mark
                // clears the flags. With no recorded result, the flags are narrowed in place by
                // this call's own mask, and if that leaves 0 the result is marked static; else the
                // saved flags are restored.
                Grid result = multiply(context).evaluateCursor(context, suggestedMode);
                if (context.trackDependencies) {
                    ResultCache cached = this.cache.result;
                    if (cached == StaticResult.INSTANCE) {
                        context.dependencyFlags = 0;
                    } else if (cached == null && (context.dependencyFlags &= dependencyMask(context, true)) == 0) {
                        this.cache.result = StaticResult.INSTANCE;
                    } else {
                        context.restoreDependencyFlags(savedFlags);
                    }
                }
                return result;
            }
            case 573:
                return LookupFunctions.rangeLookup(this.args, context).evaluateCursor(context, suggestedMode);
            // Id 101: a third argument that is not a single value is reduced to its first value
            // when frozen, kept when closed, and replaced by INVALID_ARGUMENT otherwise.
            case 101: {
                EvaluatedArgs evaluatedArgs = new EvaluatedArgs(this, context);
                evaluatedArgs.set(0, evalArg(0, context, suggestedMode));
                evaluatedArgs.set(1, evalArg(1, context, suggestedMode));
                Grid arg2Result = evalArg(2, context, suggestedMode);
                if (!arg2Result.isLinear()) {
                    if (arg2Result.isFrozen()) {
                        arg2Result = new ConstantCursor(arg2Result.valueAt(0, 0));
                    } else if (!arg2Result.isClosed()) {
                        arg2Result = new ConstantCursor(ErrorValue.INVALID_ARGUMENT);
                    }
                }
                evaluatedArgs.set(2, arg2Result);
                if (this.args.length > 3) {
                    for (int i = 3; i < this.args.length; i++) {
                        evaluatedArgs.set(i, evalArg(i, context, suggestedMode));
                    }
                }
                Grid result = evaluatedArgs.result();
                if (result == null) {
                    result = evalWithFallback(evaluatedArgs, context, suggestedMode);
                }
                if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                    result = this.cache.track(result, context);
                    context.restoreDependencyFlags(savedFlags);
                }
                return result;
            }
            // Id 102 keeps its second argument unevaluated and treats the third the other way
            // round from id 101: closed grids give their first value, frozen ones are kept, and
            // others become INVALID_ARGUMENT.
            case 102: {
                EvaluatedArgs evaluatedArgs = new EvaluatedArgs(this, context);
                evaluatedArgs.set(0, evalArg(0, context, suggestedMode));
                evaluatedArgs.setExpression(1, this.args[1]);
                Grid arg2Result = evalArg(2, context, suggestedMode);
                if (!arg2Result.isLinear()) {
                    if (arg2Result.isClosed()) {
                        arg2Result = new ConstantCursor(arg2Result.valueAt(0, 0));
                    } else if (!arg2Result.isFrozen()) {
                        arg2Result = new ConstantCursor(ErrorValue.INVALID_ARGUMENT);
                    }
                }
                evaluatedArgs.set(2, arg2Result);
                if (this.args.length > 3) {
                    for (int i = 3; i < this.args.length; i++) {
                        evaluatedArgs.set(i, evalArg(i, context, suggestedMode));
                    }
                }
                Grid result = evaluatedArgs.result();
                if (result == null) {
                    result = evalWithFallback(evaluatedArgs, context, suggestedMode);
                }
                if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                    result = this.cache.track(result, context);
                    context.restoreDependencyFlags(savedFlags);
                }
                return result;
            }
            // Any other id evaluates every argument and lets EvaluatedArgs combine them, with
            // evalWithFallback when it cannot.
            default: {
                EvaluatedArgs evaluatedArgs = new EvaluatedArgs(this, context);
                for (int i = 0; i < this.args.length; i++) {
                    evaluatedArgs.set(i, evalArg(i, context, suggestedMode));
                }
                Grid result = evaluatedArgs.result();
                if (result == null) {
                    result = evalWithFallback(evaluatedArgs, context, suggestedMode);
                }
                if (context.trackDependencies && this.cache.result != StaticResult.INSTANCE) {
                    result = this.cache.track(result, context);
                    context.restoreDependencyFlags(savedFlags);
                }
                return result;
            }
        }
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    /**
     * Computes the value through multiply and converts it, so the cache is used and filled as in
     * multiply.
     */
    @Override
    public Object toObject(EvalContext context) {
        Operand value = multiply(context);
        return value.toObject(context);
    }

    @Override
    public boolean isLiteral() {
        return false;
    }

    @Override
    public boolean isFormula() {
        return true;
    }

    // 4294967297L is the packed size of a single cell
    @Override
    public long sizeOf(EvalContext context, int mode) {
        // Returns the packed row and column size of the result, predicted from the arguments where
        // possible; a cached value answers first.
        if (this.cache != null && this.cache.value != null) {
            return this.cache.value.sizeOf(context, mode);
        }
        // Ids 1, 8, 9, 50, 52, 78 and 148 skip prediction and are measured by evaluating the grid
        // at the end.
        switch (this.func.getId()) {
            case 1:
            case 8:
            case 9:
            case 50:
            case 52:
            case 78:
            case 148:
                break;
            // Id 83 reports a single cell in array evaluation with mode 96. Otherwise it reports
            // the first argument's size, with the two counts read by columnCount and rowCount
            // swapped.
            case 83: {
                if (context.arrayEvaluation && mode == 96) {
                    return 4294967297L;
                }
                long result = this.args[0].sizeOf(context, mode);
                return BaseNode2.packSize(BaseNode2.columnCount(result), BaseNode2.rowCount(result));
            }
            case 573:
                return this.args[0].sizeOf(context, mode);
            case 101: {
                // Id 101 merges the first and third argument sizes, keeping the first's low bits
                // and the larger of the two high parts when they differ. It then merges in the
                // second argument measured in mode 96 and every later argument.
                long first = this.args[0].sizeOf(context, mode);
                long third = this.args[2].sizeOf(context, mode);
                long size = BaseNode2.mergeSize(first != third
                        ? first & 0xfffffffL | Math.max(first & 0xfffffff00000000L, third & 0xfffffff00000000L) : first,
                        this.args[1].sizeOf(context, 96));
                if (this.args.length > 3) {
                    for (int i2 = 3; i2 < this.args.length; i2++) {
                        size = BaseNode2.mergeSize(size, this.args[i2].sizeOf(context, mode));
                    }
                }
                return size;
            }
            case 102: {
                // Id 102 does the reverse: the larger of the two low parts, with the first's high
                // part.
                long first = this.args[0].sizeOf(context, mode);
                long third = this.args[2].sizeOf(context, mode);
                long size = BaseNode2.mergeSize(first != third
                        ? Math.max(first & 0xfffffffL, third & 0xfffffffL) | 0xfffffff00000000L & first : first,
                        this.args[1].sizeOf(context, 96));
                if (this.args.length > 3) {
                    for (int i2 = 3; i2 < this.args.length; i2++) {
                        size = BaseNode2.mergeSize(size, this.args[i2].sizeOf(context, mode));
                    }
                }
                return size;
            }
            case 584:
                return 4294967297L;
            case 585:
                return multiply(context).sizeOf(context, mode);
            default: {
                if (this.args == null) {
                    break;
                }
                // Other ids merge the sizes of all arguments. A merged size other than one cell,
                // or any size in mode 96, is returned; one cell in another mode is confirmed by
                // evaluating the grid.
                long size = evalArgLong(0, context, mode);
                for (int i2 = 1; i2 < this.args.length; i2++) {
                    size = BaseNode2.mergeSize(size, evalArgLong(i2, context, mode));
                }
                if (mode == 96 || size != 4294967297L) {
                    return size;
                }
                break;
            }
        }
        // Evaluated measurement: a single-value grid is one cell, and any other grid packs its
        // depth and length2.
        Grid cursor = evaluateCursor(context, mode);
        if (cursor.isLinear()) {
            return 4294967297L;
        }
        return BaseNode2.packSize(cursor.depth(), cursor.length2());
    }

    /**
     * Returns the operand for one cell of the result. dim holds the requested row and column on
     * entry and the result's row and column counts on return, and a call whose counts are 1 by 1
     * returns itself. flip selects mode 32 instead of 64 when the grid is built.
     */
    @Override
    public Operand sliceCell(int[] dim, EvalContext context, boolean flip) {
        if (this.cache != null && this.cache.value != null) {
            return this.cache.value.sliceCell(dim, context, flip);
        }
        int argMode = this.func.getArgTypes().resultMode();
        if (argMode == 96 || (argMode == 32 && this.func.getId() != 1)) {
            Operand expr = multiply(context);
            if (expr != this) {
                return expr.sliceCell(dim, context, flip);
            }
        }
        // In mode 96 the whole grid is built and one value taken, with negative indices counted
        // from the end. Example: a 3 by 2 grid with dim {-1, 0} yields the value at row 2, column
        // 0 and sets dim to {3, 2}.
        if (this.mode == 96) {
            Grid cursor = evaluateCursor(context, flip ? 32 : 64);
            int oldrow = dim[0];
            int oldcol = dim[1];
            dim[0] = cursor.depth();
            dim[1] = cursor.length2();
            if (oldrow < 0) {
                oldrow += dim[0];
            }
            if (oldcol < 0) {
                oldcol += dim[1];
            }
            Operand modified = cursor.valueAt(oldrow, oldcol);
            cursor.setFlag(true);
            return modified;
        } else if (this.args == null || this.args.length == 0) {
            dim[0] = 1;
            dim[1] = 1;
            return this;
        } else if (this.args.length == 1) {
            switch (this.func.getId()) {
                // Id 8 needs only the row: the column index is set to 0 and the argument sliced
                // with flip set. A new call is built only when the argument changed and spans more
                // than one row. Id 9 does the same for columns.
                case 8: {
                    dim[1] = 0;
                    Operand arg0 = this.args[0].sliceCell(dim, context, true);
                    if (arg0 != this.args[0] && dim[0] != 1) {
                        return new ArrayReference(this.mode, this.func, new Operand[]{arg0});
                    }
                    return this;
                }
                case 9: {
                    dim[0] = 0;
                    Operand arg0 = this.args[0].sliceCell(dim, context, true);
                    if (arg0 != this.args[0] && dim[1] != 1) {
                        return new ArrayReference(this.mode, this.func, new Operand[]{arg0});
                    }
                    return this;
                }
                // Id 83 swaps the row and column indices before slicing its argument and returns a
                // new call in every case.
                case 83: {
                    int swap = dim[0];
                    dim[0] = dim[1];
                    dim[1] = swap;
                    return new ArrayReference(this.mode, this.func, new Operand[]{this.args[0].sliceCell(dim, context, false)});
                }
                // Other single-argument ids use reduceArg and keep this call when the argument is
                // unchanged or its counts are 1 by 1.
                default: {
                    Operand arg0 = reduceArg(0, dim, context);
                    if (arg0 != this.args[0] && (dim[0] != 1 || dim[1] != 1)) {
                        return new ArrayReference(this.mode, this.func, new Operand[]{arg0});
                    }
                    return this;
                }
            }
        } else if (this.args.length != 2) {
            // Three or more arguments: each argument is sliced from the same requested cell, and
            // the largest row and column counts are kept; id 573 slices only its first argument.
            Operand[] sliced = new Operand[this.args.length];
            int rows = dim[0];
            int cols = dim[1];
            int maxRows;
            int maxCols;
            switch (this.func.getId()) {
                case 573:
                    sliced[0] = this.args[0].sliceCell(dim, context, false);
                    maxRows = dim[0];
                    maxCols = dim[1];
                    if (maxRows == 1 && maxCols == 1) {
                        return this;
                    }
                    for (int i = 1; i < this.args.length; i++) {
                        sliced[i] = this.args[i];
                    }
                    break;
                // Id 101 replaces a third argument spanning more than one column with
                // INVALID_ARGUMENT and counts only its rows; id 102 does the same with rows and
                // columns exchanged.
                case 101:
                    sliced[0] = this.args[0].sliceCell(dim, context, false);
                    maxRows = dim[0];
                    maxCols = dim[1];
                    dim[0] = rows;
                    dim[1] = cols;
                    sliced[1] = this.args[1];
                    sliced[2] = this.args[2].sliceCell(dim, context, false);
                    if (dim[1] > 1) {
                        sliced[2] = ErrorValue.INVALID_ARGUMENT;
                    }
                    if (dim[0] > maxRows) {
                        maxRows = dim[0];
                    }
                    if (this.args.length > 3) {
                        for (int i2 = 3; i2 < this.args.length; i2++) {
                            dim[0] = rows;
                            dim[1] = cols;
                            sliced[i2] = this.args[i2].sliceCell(dim, context, false);
                            if (dim[0] > maxRows) {
                                maxRows = dim[0];
                            }
                            if (dim[1] > maxCols) {
                                maxCols = dim[1];
                            }
                        }
                    }
                    dim[0] = maxRows;
                    dim[1] = maxCols;
                    break;
                case 102:
                    sliced[0] = this.args[0].sliceCell(dim, context, false);
                    maxRows = dim[0];
                    maxCols = dim[1];
                    dim[0] = rows;
                    dim[1] = cols;
                    sliced[1] = this.args[1];
                    sliced[2] = this.args[2].sliceCell(dim, context, false);
                    if (dim[0] > 1) {
                        sliced[2] = ErrorValue.INVALID_ARGUMENT;
                    }
                    if (dim[1] > maxCols) {
                        maxCols = dim[1];
                    }
                    if (this.args.length > 3) {
                        for (int i3 = 3; i3 < this.args.length; i3++) {
                            dim[0] = rows;
                            dim[1] = cols;
                            sliced[i3] = this.args[i3].sliceCell(dim, context, false);
                            if (dim[0] > maxRows) {
                                maxRows = dim[0];
                            }
                            if (dim[1] > maxCols) {
                                maxCols = dim[1];
                            }
                        }
                    }
                    dim[0] = maxRows;
                    dim[1] = maxCols;
                    break;
                default:
                    maxRows = 1;
                    maxCols = 1;
                    for (int j = 0; j < this.args.length; j++) {
                        dim[0] = rows;
                        dim[1] = cols;
                        sliced[j] = reduceArg(j, dim, context);
                        if (dim[0] > maxRows) {
                            maxRows = dim[0];
                        }
                        if (dim[1] > maxCols) {
                            maxCols = dim[1];
                        }
                    }
                    dim[0] = maxRows;
                    dim[1] = maxCols;
                    break;
            }
            if (maxRows == 1 && maxCols == 1) {
                return this;
            }
            return new ArrayReference(this.mode, this.func, sliced);
        } else {
            // Two arguments: the larger counts of both are reported, and the call returns itself
            // only when both counts are 1.
            int rows = dim[0];
            int cols = dim[1];
            Operand arg0 = reduceArg(0, dim, context);
            int firstRows = dim[0];
            int firstCols = dim[1];
            dim[0] = rows;
            dim[1] = cols;
            Operand arg1 = reduceArg(1, dim, context);
            if (firstRows > dim[0]) {
                dim[0] = firstRows;
            }
            if (firstCols > dim[1]) {
                dim[1] = firstCols;
            }
            if (dim[0] == 1 && dim[1] == 1) {
                return this;
            }
            return new ArrayReference(this.mode, this.func, new Operand[]{arg0, arg1});
        }
    }

    /**
     * MULTINOMIAL (474): (n1 + n2 + ...)! / (n1! n2! ...) over the numbers, each truncated to an
     * integer; a negative number or a result too large for a double gives NUM. Built as the
     * product of the binomials C(n1 + ... + ni, ni), so no factorial is formed on its own.
     */
    private static final class Multinomial extends ValueTracker {
        /**
         * Running total n1 + ... + ni of the truncated numbers seen so far.
         */
        private double sum;
        /**
         * Running product of the binomial factors. It starts at 1, so a call over no numbers gives
         * 1.
         */
        private double result = 1;

        Multinomial() {
            super(false, true, false);
        }

        @Override
        public Operand getValue() {
            // Math.rint removes the fraction that the repeated divisions can leave, and an
            // overflowed product gives NUM.
            return Double.isInfinite(this.result) ? ErrorValue.NUM : new NumberValue2(Math.rint(this.result));
        }

        @Override
        protected Operand accumulate(double value, int count) {
            // A value counted count times is observed that many times, stopping at the first error
            // it signals.
            for (int i = 0; i < count; i++) {
                Operand signal = observe(value, false);
                if (signal != null) {
                    return signal;
                }
            }
            return null;
        }

        @Override
        protected Operand observe(double value, boolean fromText) {
            // Each step raises the total by one and multiplies by total / k, which builds C(total,
            // n) one factor at a time. Example: 2 and then 1 gives 1 * (1/1) * (2/2) = 1, then 1 *
            // (3/1) = 3, which is 3! / (2! 1!). 2.7 counts as 2, and -1 gives NUM.
            double n = Math.floor(value);
            if (n < 0) {
                return ErrorValue.NUM;
            }
            // Once the product has overflowed it stays infinite (NUM), so the loop can stop.
            for (int k = 1; k <= n && !Double.isInfinite(this.result); k++) {
                this.sum += 1;
                this.result *= this.sum / k;
            }
            return null;
        }

        @Override
        protected Operand observeCount(int count) {
            // Counts add nothing to the product.
            return null;
        }

        /** 0! is 1, so a zero changes nothing. */
        @Override
        protected Operand observeZero() {
            return null;
        }
    }

    /**
     * Values and texts are parallel arrays in descending order of value, so toRoman can take the
     * largest allowed entry first; ROMAN_FORMS below is indexed the same way.
     */
    private static final int[] ROMAN_VALUES = {
            1000, 999, 995, 990, 950, 900, 500, 499, 495, 490, 450, 400,
            100, 99, 95, 90, 50, 49, 45, 40, 10, 9, 5, 4, 1 };
    private static final String[] ROMAN_TEXTS = {
            "M", "IM", "VM", "XM", "LM", "CM", "D", "ID", "VD", "XD", "LD", "CD",
            "C", "IC", "VC", "XC", "L", "IL", "VL", "XL", "X", "IX", "V", "IV", "I" };
    /** The least ROMAN form that allows each pair above (0 the classic pairs, 4 the most concise). */
    private static final int[] ROMAN_FORMS = {
            0, 4, 3, 2, 1, 0, 0, 4, 3, 2, 1, 0,
            0, 2, 1, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0 };

    /**
     * ROMAN's text of number (1 to 3999) in form 0 (classic) to 4 (most concise): the largest
     * numeral or subtractive pair the form allows is taken first (form 1 adds LM, LD, VC, VL; form
     * 2 XM, XD, IC, IL; form 3 VM, VD; form 4 IM, ID). 499 gives CDXCIX, LDVLIV, XDIX, VDIV, ID.
     */
    private static String toRoman(int number, int form) {
        StringBuilder text = new StringBuilder();
        int rest = number;
        for (int i = 0; i < ROMAN_VALUES.length && rest > 0; i++) {
            // Entries that need a more concise form than the one asked for are skipped, so a
            // smaller form falls back to the classic pairs.
            if (ROMAN_FORMS[i] > form) {
                continue;
            }
            // Greedy step: the entry is taken as often as it fits. Example: 1990 in form 0 gives
            // M, CM and XC, so MCMXC, while form 2 allows the XM pair for 990 and gives MXM.
            while (rest >= ROMAN_VALUES[i]) {
                text.append(ROMAN_TEXTS[i]);
                rest -= ROMAN_VALUES[i];
            }
        }
        return text.toString();
    }

    /**
     * The first column (column true) or the first row of area, on the same sheet: ROW and COLUMN
     * over an area take one reference per row or column of it (TileIterator walks them).
     */
    private static Reference firstLine(Reference area, boolean column) {
        // Column true keeps the first column down to the last row, and false keeps the first row
        // across to the last column. Example: an area of rows 2 to 5 and columns 3 to 4 gives rows
        // 2 to 5 of column 3. An external sheet is carried over into the new area.
        int lastRow = column ? area.getLastRow() : area.getRow();
        int lastColumn = column ? area.getColumn() : area.getLastColumn();
        TreeNode2 sheet = area.getExternalSheet();
        return sheet == null ? Reference.newArea(area.getRow(), area.getColumn(), lastRow, lastColumn)
                : Reference.newExternalArea(sheet, area.getRow(), area.getColumn(), lastRow, lastColumn);
    }
}
