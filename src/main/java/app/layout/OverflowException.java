package app.layout;

/**
 * Thrown by RenderContext.push when the stack of cells being calculated reaches its limit (a chain
 * of dependent formulas deeper than the limit allows); the item is already on the stack, and
 * RenderContext.backtrack raises the limit for the next attempt.
 */
class OverflowException extends RuntimeException {

    OverflowException() {
        super("The calculation chain is deeper than the stack limit.");
    }
}
