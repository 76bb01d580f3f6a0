package app.core;

/**
 * Supplies the replacement text for characters an encoder cannot encode (an encoder fallback):
 * each conversion asks for a fresh operand, which is fed the failing characters and then yields
 * the replacement one character at a time.
 */
public interface ConverterSource {

    /** A new operand for one run of unencodable characters. */
    Operand createOperand();

    /** Prepares the source for the operands it has handed out; called after createOperand. */
    void initialize();
}
