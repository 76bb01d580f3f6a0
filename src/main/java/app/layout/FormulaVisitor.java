package app.layout;

/**
 * The callbacks of a walk over the tokens of a parsed formula: one per token kind, in the order of
 * the token ids (0x01 shared-formula pointer ... 0x3D deleted 3-D area), plus visitUnknown for an id
 * with no kind. The CodeCursor walking the bytes calls the callback of each token it meets; the
 * callback consumes the token (or lets its target do it) and returns true to end the walk early,
 * which the pointers to shared and table formulas and unknown tokens do by default, as nothing can
 * follow them in a formula of its own.
 */
interface FormulaVisitor {

    /** Pointer to a shared or array formula (the formula lives elsewhere). */
    boolean visitExp();

    /** Pointer to a data-table formula. */
    boolean visitTable();

    boolean visitAdd();

    boolean visitSubtract();

    boolean visitMultiply();

    boolean visitDivide();

    boolean visitPower();

    boolean visitConcat();

    boolean visitLess();

    boolean visitLessEqual();

    boolean visitEqual();

    boolean visitGreaterEqual();

    boolean visitGreater();

    boolean visitNotEqual();

    boolean visitIntersection();

    boolean visitUnion();

    boolean visitRange();

    boolean visitUnaryPlus();

    boolean visitUnaryMinus();

    boolean visitPercent();

    boolean visitParen();

    boolean visitMissingArg();

    boolean visitString();

    /** An extended token (its second byte tells the kind). */
    boolean visitExtended();

    /** A control token (if, choose, goto, space, sum ... in its second byte). */
    boolean visitAttribute();

    boolean visitError();

    boolean visitBool();

    boolean visitInt();

    boolean visitNumber();

    boolean visitArray();

    boolean visitFunction();

    boolean visitFunctionVar();

    boolean visitName();

    boolean visitRef();

    boolean visitArea();

    boolean visitMemArea();

    boolean visitMemError();

    boolean visitMemNoMem();

    boolean visitMemFunc();

    boolean visitRefError();

    boolean visitAreaError();

    boolean visitRefN();

    boolean visitAreaN();

    boolean visitMemAreaN();

    boolean visitMemNoMemN();

    boolean visitNameX();

    boolean visitRef3d();

    boolean visitArea3d();

    boolean visitRefError3d();

    boolean visitAreaError3d();

    /** A token id that is no known kind. */
    boolean visitUnknown();
}
