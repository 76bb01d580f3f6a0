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

    /** Set when the node lies inside a memory-area block and stays unresolved (FrameAnalyzer). */
    private boolean nested;

    void markNested() {
        this.nested = true;
    }

    boolean isNested() {
        return this.nested;
    }

    /** The operator's text ("+", "&amp;", ":" ...). */
    String getSymbol() {
        StringBuilder sb = new StringBuilder();
        this.appendOperator(sb, null);
        return sb.toString();
    }

    /** The text concatenation operator (token type 8, "&amp;"). */
    static CompositePath createConcat() {
        return new ConcatNode();
    }

    /** The range operator (token type 17, ":"): the smallest area holding both references. */
    static CompositePath createRange() {
        return new ReferenceNode((byte) 17, ":");
    }

    /** The intersection operator (token type 15, a space): the cells both references share. */
    static CompositePath createIntersection() {
        return new ReferenceNode((byte) 15, " ");
    }

    /** Same as createIntersection (the other parser's spelling). */
    static CompositePath createIntersect() {
        return createIntersection();
    }

    /** The union operator (token type 16, ","): a list of references kept as the node itself. */
    static CompositePath createUnion() {
        return new ReferenceNode((byte) 16, ",");
    }

    /** Same as createUnion (the other parser's spelling). */
    static CompositePath createUnionList() {
        return createUnion();
    }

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

    /**
     * &amp; on two single values: each operand evaluated and taken as text (a number as its
     * text, a boolean as TRUE or FALSE); an error operand is the result.
     */
    private static final class ConcatNode extends CompositePath {
        @Override
        public CompositePath copy() {
            return new ConcatNode();
        }

        @Override
        public byte getTypeCode() {
            return 8;
        }

        @Override
        public void appendOperator(StringBuilder sb, FormulaPrinter printer) {
            sb.append('&');
        }

        @Override
        protected Operand evaluate(EvalContext context) {
            Operand a = this.leftOperand.inverse(context);
            if (a.isError()) {
                return a;
            }
            Operand b = this.rightOperand.inverse(context);
            if (b.isError()) {
                return b;
            }
            EmptyValue left = a.toText(context);
            EmptyValue right = b.toText(context);
            if (left == null || right == null) {
                return ErrorValue.VALUE;
            }
            return new EmptyValue(left.getValue() + right.getValue());
        }
    }

    /**
     * The reference operators: range (17) gives the area from the first to the last cell of both
     * references, intersection (15) the cells both share (#NULL! when none), union (16) the list
     * of both references, which is this node itself (ArgumentHelper.flatten reads its parts).
     * Operands that are no references give their error or #VALUE!.
     */
    private static final class ReferenceNode extends CompositePath {
        private final byte typeCode;
        private final String symbol;

        ReferenceNode(byte typeCode, String symbol) {
            this.typeCode = typeCode;
            this.symbol = symbol;
        }

        @Override
        public CompositePath copy() {
            return new ReferenceNode(this.typeCode, this.symbol);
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
            if (this.typeCode == 16) {
                return this;
            }
            Operand a = ArgumentHelper.toReference(this.leftOperand, context);
            if (a.isError()) {
                return a;
            }
            Operand b = ArgumentHelper.toReference(this.rightOperand, context);
            if (b.isError()) {
                return b;
            }
            Reference x = ((RangeValue) a).getBounds();
            Reference y = ((RangeValue) b).getBounds();
            int x1 = x.getRow(), x2 = x.getLastRow();
            int xc1 = x.getColumn() & 0x3FFF, xc2 = x.getLastColumn() & 0x3FFF;
            int y1 = y.getRow(), y2 = y.getLastRow();
            int yc1 = y.getColumn() & 0x3FFF, yc2 = y.getLastColumn() & 0x3FFF;
            if (this.typeCode == 17) {
                return new RangeValue(32, x.withArea(Math.min(x1, y1), Math.min(xc1, yc1),
                        Math.max(x2, y2), Math.max(xc2, yc2)));
            }
            int r1 = Math.max(x1, y1), r2 = Math.min(x2, y2);
            int c1 = Math.max(xc1, yc1), c2 = Math.min(xc2, yc2);
            if (r1 > r2 || c1 > c2) {
                return ErrorValue.NULL;
            }
            return new RangeValue(32, x.withArea(r1, c1, r2, c2));
        }
    }
}
