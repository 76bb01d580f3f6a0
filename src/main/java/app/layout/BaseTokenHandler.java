package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.ExceptionFormatter;

import java.util.Stack;

/**
 * The base of the handlers that turn the tokens of a parsed formula back into a token tree while
 * a CodeCursor walks them (cursor.run(handler)): each callback takes its operands from the stack,
 * pushes the token it builds and steps the cursor over its bytes; true ends the walk. Load the
 * cursor, call reset, run the walk, then encode writes the result.
 * <p>
 * The operators, constants and control tokens are converted here; the references, names,
 * strings, arrays and function calls by the subclass (the onX callbacks, one per token kind:
 * onCellRef a cell, onAreaRef an extended (structured) reference, onTokenEnd a fixed-argument
 * call ...), as it decides how they move between the two formats.
 */
abstract class BaseTokenHandler implements FormulaVisitor {
    /** The cursor over the formula's tokens. */
    protected final CodeCursor cursor;
    /** The context the tokens are converted for (its grid limits, its names). */
    protected final ParseContext context;
    /** The operands built so far; the formula's root is left alone on it at the end. */
    protected final Stack<FormulaToken> stack = new Stack<>();
    /** The bytes the cursor walks (tokens and extra data). */
    protected byte[] source;

    BaseTokenHandler(CodeCursor cursor, ParseContext context) {
        this.cursor = cursor;
        this.context = context;
    }

    /** Starts a formula: empties the stack and takes the bytes the cursor was loaded with. */
    public void reset() {
        this.stack.clear();
        this.source = this.cursor.currentBytes();
    }

    /**
     * The converted formula: the one token left on the stack after the walk, or #REF! when the
     * tokens did not reduce to one.
     */
    FormulaToken currentToken() {
        if (this.stack.size() != 1) {
            return ErrorValue.REF;
        }
        return this.stack.peek();
    }

    /** The formula's bytes in the target format (null: keep the source formula as it is). */
    public abstract byte[] encode(boolean multipleRows);

    // ---- the token kinds the subclass converts ----

    /** Pointer to a shared formula (ends the walk). */
    public abstract boolean onRefBytesLong();

    /** Pointer to a data-table formula (ends the walk). */
    public abstract boolean onRefBytesShort();

    /** A cell reference. */
    public abstract boolean onCellRef();

    /** An area reference. */
    public abstract boolean onAbsoluteCell();

    /** A cell reference relative to the formula's cell (shared formulas). */
    public abstract boolean onRelativeCell();

    /** An area relative to the formula's cell. */
    public abstract boolean onRelativeArea();

    /** A 3-D cell reference. */
    public abstract boolean onRelativeRange();

    /** A 3-D area. */
    public abstract boolean onRangeRef();

    /** A deleted cell reference. */
    public abstract boolean onRefError();

    /** A deleted area. */
    public abstract boolean onErrRef();

    /** A deleted 3-D cell reference. */
    public abstract boolean onExternRef();

    /** A deleted 3-D area. */
    public abstract boolean onExternArea();

    /** An extended token (a structured reference when its second byte is 0x19). */
    public abstract boolean onAreaRef();

    /** A defined name. */
    public abstract boolean onNameToken();

    /** A name of an external book (or of the book through its extern-sheet entry). */
    public abstract boolean onNameExtern();

    /** A string constant. */
    public abstract boolean onStringToken();

    /** An array constant. */
    public abstract boolean onArrayToken();

    /** A call with its argument count in the token. */
    public abstract boolean onFunction();

    /** An id that is no known token (ends the walk). */
    public abstract boolean onUnknownToken();

    /**
     * A call of a function with a fixed argument count (id, 16-bit function index): pops its
     * arguments and pushes the call. True (the walk ends) for an unknown function or too few
     * operands.
     */
    public boolean onTokenEnd() {
        int pos = this.cursor.index();
        int id = ByteEncoder.readUInt16(this.source, pos + 1);
        FuncDef def = FuncDef.byId(id);
        if (def == null) {
            if (ExceptionFormatter.isDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("[FormulaConversion]Unknown function with id[");
                sb.append(id);
                sb.append("]");
                ExceptionFormatter.logMessage(BuilderResults.asString(sb));
            }
            return true;
        }
        int count = def.getSignature().minArgs();
        if (this.stack.size() < count) {
            return true;
        }
        FormulaToken[] args = new FormulaToken[count];
        for (int i = count - 1; i > -1; i--) {
            args[i] = this.stack.pop();
        }
        FormulaToken call = FuncToken.createFunction(def, args, this.context);
        if (call == null) {
            return true;
        }
        this.stack.push(new FlaggedToken(this.source[pos], call));
        this.cursor.skip(3);
        return false;
    }

    // ---- the walk's callbacks ----

    /** Pops the right, then the left operand into op and pushes it. */
    private boolean binary(Bounds3 op) {
        if (this.stack.size() < 2) {
            return true;
        }
        FormulaToken right = this.stack.pop();
        FormulaToken left = this.stack.pop();
        op.acceptLeftOperand(left, this.context);
        op.acceptRightOperand(right, this.context);
        this.stack.push(op);
        this.cursor.skip(1);
        return false;
    }

    /** Pops the operand into op and pushes it. */
    private boolean unary(Expression op) {
        if (this.stack.isEmpty()) {
            return true;
        }
        op.addChild(this.stack.pop(), this.context);
        this.stack.push(op);
        this.cursor.skip(1);
        return false;
    }

    @Override
    public boolean visitExp() {
        return onRefBytesLong();
    }

    @Override
    public boolean visitTable() {
        return onRefBytesShort();
    }

    @Override
    public boolean visitAdd() {
        return binary(Bounds3.newAdd());
    }

    @Override
    public boolean visitSubtract() {
        return binary(Bounds3.newSubtract());
    }

    @Override
    public boolean visitMultiply() {
        return binary(Bounds3.newMultiply());
    }

    @Override
    public boolean visitDivide() {
        return binary(Bounds3.newDivide());
    }

    @Override
    public boolean visitPower() {
        return binary(Bounds3.newPower());
    }

    @Override
    public boolean visitConcat() {
        return binary(Bounds3.newConcat());
    }

    @Override
    public boolean visitLess() {
        return binary(Bounds3.newLessThan());
    }

    @Override
    public boolean visitLessEqual() {
        return binary(Bounds3.newLessEqual());
    }

    @Override
    public boolean visitEqual() {
        return binary(Bounds3.newEqual());
    }

    @Override
    public boolean visitGreaterEqual() {
        return binary(Bounds3.newGreaterEqual());
    }

    @Override
    public boolean visitGreater() {
        return binary(Bounds3.newGreater());
    }

    @Override
    public boolean visitNotEqual() {
        return binary(Bounds3.newNotEqual());
    }

    @Override
    public boolean visitIntersection() {
        return binary(Bounds3.newIntersection());
    }

    @Override
    public boolean visitUnion() {
        return binary(Bounds3.newUnion());
    }

    @Override
    public boolean visitRange() {
        return binary(Bounds3.newRange());
    }

    @Override
    public boolean visitUnaryPlus() {
        return unary(Expression.positive());
    }

    @Override
    public boolean visitUnaryMinus() {
        return unary(Expression.negative());
    }

    @Override
    public boolean visitPercent() {
        return unary(Expression.percent());
    }

    @Override
    public boolean visitParen() {
        return unary(Expression.parenthesis());
    }

    @Override
    public boolean visitMissingArg() {
        this.stack.push(NullValue.INSTANCE);
        this.cursor.skip(1);
        return false;
    }

    @Override
    public boolean visitString() {
        return onStringToken();
    }

    @Override
    public boolean visitExtended() {
        return onAreaRef();
    }

    /**
     * A control token: a sum of one argument (0x10) becomes a SUM call; the others (volatile,
     * if, choose, goto, spaces) only steer the evaluation and are stepped over.
     */
    @Override
    public boolean visitAttribute() {
        int pos = this.cursor.index();
        if ((this.source[pos + 1] & 0x10) != 0) {
            if (this.stack.isEmpty()) {
                return true;
            }
            FormulaToken[] args = {this.stack.pop()};
            FormulaToken call = FuncToken.createFunction(FuncDef.byIndex(4), args, this.context);
            if (call == null) {
                return true;
            }
            this.stack.push(call);
        }
        this.cursor.skipToken();
        return false;
    }

    @Override
    public boolean visitError() {
        int pos = this.cursor.index();
        this.stack.push(ErrorValue.fromCode(this.source[pos + 1]));
        this.cursor.skip(2);
        return false;
    }

    @Override
    public boolean visitBool() {
        int pos = this.cursor.index();
        this.stack.push(this.source[pos + 1] != 0 ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE);
        this.cursor.skip(2);
        return false;
    }

    @Override
    public boolean visitInt() {
        int pos = this.cursor.index();
        this.stack.push(NumberValue.ofInt(ByteEncoder.readUInt16(this.source, pos + 1)));
        this.cursor.skip(3);
        return false;
    }

    @Override
    public boolean visitNumber() {
        int pos = this.cursor.index();
        this.stack.push(NumberValue.ofDouble(ByteEncoder.readDouble(this.source, pos + 1)));
        this.cursor.skip(9);
        return false;
    }

    @Override
    public boolean visitArray() {
        return onArrayToken();
    }

    @Override
    public boolean visitFunction() {
        return onTokenEnd();
    }

    @Override
    public boolean visitFunctionVar() {
        return onFunction();
    }

    @Override
    public boolean visitName() {
        return onNameToken();
    }

    @Override
    public boolean visitRef() {
        return onCellRef();
    }

    @Override
    public boolean visitArea() {
        return onAbsoluteCell();
    }

    /** The memory tokens only mark the expression after them, which builds the operand. */
    @Override
    public boolean visitMemArea() {
        this.cursor.skipToken();
        return false;
    }

    @Override
    public boolean visitMemError() {
        this.cursor.skipToken();
        return false;
    }

    @Override
    public boolean visitMemNoMem() {
        this.cursor.skipToken();
        return false;
    }

    @Override
    public boolean visitMemFunc() {
        this.cursor.skipToken();
        return false;
    }

    @Override
    public boolean visitRefError() {
        return onRefError();
    }

    @Override
    public boolean visitAreaError() {
        return onErrRef();
    }

    @Override
    public boolean visitRefN() {
        return onRelativeCell();
    }

    @Override
    public boolean visitAreaN() {
        return onRelativeArea();
    }

    @Override
    public boolean visitMemAreaN() {
        this.cursor.skipToken();
        return false;
    }

    @Override
    public boolean visitMemNoMemN() {
        this.cursor.skipToken();
        return false;
    }

    @Override
    public boolean visitNameX() {
        return onNameExtern();
    }

    @Override
    public boolean visitRef3d() {
        return onRelativeRange();
    }

    @Override
    public boolean visitArea3d() {
        return onRangeRef();
    }

    @Override
    public boolean visitRefError3d() {
        return onExternRef();
    }

    @Override
    public boolean visitAreaError3d() {
        return onExternArea();
    }

    @Override
    public boolean visitUnknown() {
        return onUnknownToken();
    }
}
