package app.layout;

/**
 * One token of a parsed formula: an operand (number, text, boolean, error, array, reference),
 * an operator or a function call. The token classes implement it.
 */
interface FormulaToken {
    /**
     * The token with its names and references looked up in the parse context. Constants (numbers,
     * booleans, errors) need no lookup and are their own result; the tokens that refer to names,
     * sheets or functions override this.
     */
    default FormulaToken resolve(char[] formula, ParseContext context) {
        return this;
    }

    /**
     * The token id written for the token (for operands the base id; operators and functions have
     * their own, unary operators their opcode).
     */
    byte getTypeCode();

    /**
     * The operand class of the token's value: 32 reference, 64 value, 96 array. Tokens give a
     * value unless they say otherwise.
     */
    default int getValueClass() {
        return 64;
    }

    /**
     * Counts the bytes the token (and its operands) will take in state's position, before
     * encode writes them; null when the token cannot be encoded.
     */
    FormulaToken measure(char[] formula, ParseContext context, ParseState2 state);

    /** Writes the token's bytes at state's position and moves it on; null on failure. */
    FormulaToken encode(char[] formula, ParseContext context, ParseState2 state);

    /** Appends the token as formula text, names looked up in context. */
    void appendTo(char[] formula, ParseContext context, StringBuilder builder);

    /** Appends a short description of the token (for messages and toString). */
    void appendTo(StringBuilder builder);

    /**
     * Gives the token its next operand while the parser builds the tree; false when the token takes
     * no (more) operands. Tokens without operands take none.
     */
    default boolean addChild(FormulaToken child, ParseContext context) {
        return false;
    }

    /** Operators (binary and unary) answer true. */
    default boolean isOperator() {
        return false;
    }

    /** Whether the token has no operands of its own; operators and function calls have some. */
    default boolean isLeaf() {
        return true;
    }

    /** Whether the token's value can change without its inputs changing (NOW, RAND ...). */
    default boolean isVolatile() {
        return false;
    }

    /** Whether the token is a constant (a literal number, text, boolean, error or array). */
    default boolean isConstant() {
        return false;
    }

    /**
     * How tightly the token binds: the binary operators 0..8, the unary ones 64; operands bind
     * tightest and never need parentheses.
     */
    default int getPrecedence() {
        return 96;
    }

    /**
     * Lets transform replace each operand of the token (the visitor returns the new operand).
     * Tokens without operands have nothing to hand over.
     */
    default void visit(ItemTransform transform) {
    }

    /** Whether the token has all its operands (arguments, elements); leaves always have. */
    default boolean isComplete() {
        return true;
    }

    /** Whether the token may be a reference (a cell, an area, a name). */
    default boolean isReference() {
        return false;
    }

    /** A number literal. */
    default boolean isLiteral() {
        return false;
    }

    /** Whether the token stands for an array. */
    default boolean isArray() {
        return false;
    }

    /** Whether the token gives a plain value. */
    default boolean isValue() {
        return false;
    }

    /** A function call written by name. */
    default boolean isFunction() {
        return false;
    }

    default boolean isNameCall() {
        return false;
    }

    /** Whether the token's content depends on the evaluation (array elements computed later). */
    default boolean isDynamic() {
        return false;
    }

    default boolean isTerminal() {
        return false;
    }

    default boolean isStandalone() {
        return false;
    }

    /** A token wrapped with attribute flags. */
    default boolean isFlagged() {
        return false;
    }

    /** A text token with no characters. */
    default boolean isEmpty() {
        return false;
    }

    /** Whether other is the same token; tokens are the same only as the same object here. */
    default boolean sameAs(FormulaToken other, ParseContext context) {
        return other == this;
    }
    /**
     * The token's value as the evaluator works with it: names and references looked up in
     * context, operators and calls built over their evaluated operands.
     */
    Operand evaluate(char[] formula, ParseContext context);
}
