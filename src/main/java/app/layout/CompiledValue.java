package app.layout;

/**
 * A formula whose token bytes can be handed to a CodeCursor on their own (from offset 0 to the
 * end): SelectorMatcher goes on evaluating the formula a shared or array formula's cell points at
 * (a ResolvedValue) with its tokens.
 */
interface CompiledValue {
    /** The formula's tokens, exactly (no bytes before or after them). */
    byte[] getCode();
}
