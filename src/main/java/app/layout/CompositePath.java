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

    static CompositePath createAdd() {
        return new ArithmeticNode((byte) 3, "+");
    }

    static CompositePath createSubtract() {
        return new ArithmeticNode((byte) 4, "-");
    }

    static CompositePath createMultiply() {
        return new ArithmeticNode((byte) 5, "*");
    }

    static CompositePath createDivide() {
        return new ArithmeticNode((byte) 6, "/");
    }

    static CompositePath createPower() {
        return new ArithmeticNode((byte) 7, "^");
    }

    /**
     * The value of operand as a number operand, as the arithmetic operators take it: a number as
     * it is, a boolean as 1 or 0, a blank as 0, a text that reads as a number as that number; any
     * other text gives #VALUE!, an error stays the error.
     */
    static Operand toNumber(Operand value) {
        if (value.isModified()) {
            return value;
        }
        switch (value.size()) {
            case 1:
                return value;
            case 3:
                return new NumberValue2(((BooleanValue) value).booleanValue() ? 1.0 : 0.0);
            case 5:
                return new NumberValue2(0.0);
            case 2:
                try {
                    return new NumberValue2(Double.parseDouble(((EmptyValue) value).getText().trim()));
                } catch (NumberFormatException e) {
                    return ErrorValue.VALUE;
                }
            default:
                return ErrorValue.VALUE;
        }
    }

    /**
     * + - * / and ^ (token types 3 to 7) on two single values: both operands are evaluated and
     * taken as numbers; an error operand is the result. Division by zero gives #DIV/0!, a result
     * that is not a finite number #NUM!.
     */
    private static final class ArithmeticNode extends CompositePath {
        private final byte typeCode;
        private final String symbol;

        ArithmeticNode(byte typeCode, String symbol) {
            this.typeCode = typeCode;
            this.symbol = symbol;
        }

        @Override
        public CompositePath copy() {
            return new ArithmeticNode(this.typeCode, this.symbol);
        }

        @Override
        public byte getTypeCode() {
            return this.typeCode;
        }

        @Override
        public void appendOperator(StringBuilder sb, FormulaPrinter printer) {
            sb.append(this.symbol);
        }

        @Override
        protected Operand evaluate(EvalContext context) {
            Operand a = toNumber(this.leftOperand.inverse(context));
            if (a.isModified()) {
                return a;
            }
            Operand b = toNumber(this.rightOperand.inverse(context));
            if (b.isModified()) {
                return b;
            }
            double x = ((NumberValue2) a).doubleValue();
            double y = ((NumberValue2) b).doubleValue();
            double r;
            switch (this.typeCode) {
                case 3:
                    r = x + y;
                    break;
                case 4:
                    r = x - y;
                    break;
                case 5:
                    r = x * y;
                    break;
                case 6:
                    if (y == 0.0) {
                        return ErrorValue.DIV_ZERO;
                    }
                    r = x / y;
                    break;
                default:
                    if (x == 0.0 && y < 0.0) {
                        return ErrorValue.DIV_ZERO;
                    }
                    r = Math.pow(x, y);
                    break;
            }
            if (Double.isNaN(r) || Double.isInfinite(r)) {
                return ErrorValue.NUM;
            }
            return new NumberValue2(r);
        }
    }
}
