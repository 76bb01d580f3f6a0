package app.core;

final class ShortOperandWriter extends OperatorFactory {
    public static ShortOperandWriter instance = new ShortOperandWriter();

    @Override
    public final void apply(CharStringInterpreter stack) {
        // Two bytes form a 16-bit value that is pushed offset by one.
        byte[] bytes = { stack.readByte(), stack.readByte() };
        // Masking with 255 keeps each byte unsigned, so the bytes FF FF give 65535 + 1 = 65536.
        stack.pushOperand(FixedPoint.fromRaw((((bytes[0] & 255) << 8) | (bytes[1] & 255)) + 1));
    }
}
