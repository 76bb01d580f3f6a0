/*
 * Relays each formula token visit to a CodeCursor by calling the method of the same name on it,
 * and answers the visitor with a fixed boolean for each token kind. Only visitExp and visitTable
 * forward and return true. visitUnknown returns true without calling the cursor. Every other
 * method forwards and returns false. No state is kept beyond the cursor.
 */
package app.layout;

/**
 * Forwards events to <b>target</b>.
 */
class ForwardingListener implements FormulaVisitor {
    /**
     * Receives every forwarded call; it is set once in the constructor and is final, so all visits
     * go to the same cursor.
     */
    final CodeCursor target;

    public ForwardingListener(CodeCursor cursor) {
        target = cursor;
    }

    /**
     * One of the two forwarding methods that answer true instead of false.
     */
    @Override
    public boolean visitExp() {
        target.visitExp();
        return true;
    }

    /**
     * Arithmetic operators are each forwarded to the matching cursor method and answer false, like
     * the remaining operators below.
     */
    @Override
    public boolean visitAdd() {
        target.visitAdd();
        return false;
    }

    @Override
    public boolean visitSubtract() {
        target.visitSubtract();
        return false;
    }

    @Override
    public boolean visitMultiply() {
        target.visitMultiply();
        return false;
    }

    @Override
    public boolean visitDivide() {
        target.visitDivide();
        return false;
    }

    @Override
    public boolean visitPower() {
        target.visitPower();
        return false;
    }

    @Override
    public boolean visitConcat() {
        target.visitConcat();
        return false;
    }

    /**
     * Comparison tokens follow the same forward-then-false rule, each going to its same-named
     * cursor method.
     */
    @Override
    public boolean visitLess() {
        target.visitLess();
        return false;
    }

    @Override
    public boolean visitLessEqual() {
        target.visitLessEqual();
        return false;
    }

    @Override
    public boolean visitEqual() {
        target.visitEqual();
        return false;
    }

    @Override
    public boolean visitGreaterEqual() {
        target.visitGreaterEqual();
        return false;
    }

    @Override
    public boolean visitGreater() {
        target.visitGreater();
        return false;
    }

    @Override
    public boolean visitNotEqual() {
        target.visitNotEqual();
        return false;
    }

    /**
     * Intersection and union, like range further down, forward and return false.
     */
    @Override
    public boolean visitIntersection() {
        target.visitIntersection();
        return false;
    }

    @Override
    public boolean visitUnion() {
        target.visitUnion();
        return false;
    }

    /**
     * The only method that makes no call on the cursor; unknown tokens are still answered with
     * true.
     */
    @Override
    public boolean visitUnknown() {
        return true;
    }

    @Override
    public boolean visitRange() {
        target.visitRange();
        return false;
    }

    /**
     * Unary plus, unary minus, percent and parentheses forward and return false, like the binary
     * operators.
     */
    @Override
    public boolean visitUnaryPlus() {
        target.visitUnaryPlus();
        return false;
    }

    /**
     * The second forwarder that returns true, matching visitExp.
     */
    @Override
    public boolean visitTable() {
        target.visitTable();
        return true;
    }

    @Override
    public boolean visitUnaryMinus() {
        target.visitUnaryMinus();
        return false;
    }

    @Override
    public boolean visitPercent() {
        target.visitPercent();
        return false;
    }

    @Override
    public boolean visitParen() {
        target.visitParen();
        return false;
    }

    /**
     * Operand tokens from here on forward and return false: missing arguments, strings, extended
     * and attribute tokens, errors, booleans, integers and numbers.
     */
    @Override
    public boolean visitMissingArg() {
        target.visitMissingArg();
        return false;
    }

    @Override
    public boolean visitString() {
        target.visitString();
        return false;
    }

    @Override
    public boolean visitExtended() {
        target.visitExtended();
        return false;
    }

    @Override
    public boolean visitAttribute() {
        target.visitAttribute();
        return false;
    }

    @Override
    public boolean visitError() {
        target.visitError();
        return false;
    }

    @Override
    public boolean visitBool() {
        target.visitBool();
        return false;
    }

    @Override
    public boolean visitInt() {
        target.visitInt();
        return false;
    }

    @Override
    public boolean visitNumber() {
        target.visitNumber();
        return false;
    }

    /**
     * Array, function and name tokens keep the same forward-then-false rule.
     */
    @Override
    public boolean visitArray() {
        target.visitArray();
        return false;
    }

    @Override
    public boolean visitFunction() {
        target.visitFunction();
        return false;
    }

    @Override
    public boolean visitFunctionVar() {
        target.visitFunctionVar();
        return false;
    }

    @Override
    public boolean visitName() {
        target.visitName();
        return false;
    }

    /**
     * Reference and area tokens in all the forms below, plain, memory, error, N and 3d, forward to
     * their same-named cursor method and return false.
     */
    @Override
    public boolean visitRef() {
        target.visitRef();
        return false;
    }

    @Override
    public boolean visitArea() {
        target.visitArea();
        return false;
    }

    @Override
    public boolean visitMemArea() {
        target.visitMemArea();
        return false;
    }

    @Override
    public boolean visitMemError() {
        target.visitMemError();
        return false;
    }

    @Override
    public boolean visitMemNoMem() {
        target.visitMemNoMem();
        return false;
    }

    @Override
    public boolean visitMemFunc() {
        target.visitMemFunc();
        return false;
    }

    @Override
    public boolean visitRefError() {
        target.visitRefError();
        return false;
    }

    @Override
    public boolean visitAreaError() {
        target.visitAreaError();
        return false;
    }

    @Override
    public boolean visitRefN() {
        target.visitRefN();
        return false;
    }

    @Override
    public boolean visitAreaN() {
        target.visitAreaN();
        return false;
    }

    @Override
    public boolean visitMemAreaN() {
        target.visitMemAreaN();
        return false;
    }

    @Override
    public boolean visitMemNoMemN() {
        target.visitMemNoMemN();
        return false;
    }

    @Override
    public boolean visitNameX() {
        target.visitNameX();
        return false;
    }

    @Override
    public boolean visitRef3d() {
        target.visitRef3d();
        return false;
    }

    @Override
    public boolean visitArea3d() {
        target.visitArea3d();
        return false;
    }

    @Override
    public boolean visitRefError3d() {
        target.visitRefError3d();
        return false;
    }

    @Override
    public boolean visitAreaError3d() {
        target.visitAreaError3d();
        return false;
    }
}
