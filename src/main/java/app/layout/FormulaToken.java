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
}
