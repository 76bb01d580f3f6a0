/*
 * Represents a numeric literal in a parsed formula as either a whole-number token or a double
 * token, chosen by ofDouble. Each token prints through toString and evaluates to a NumberValue2
 * operand. Its binary form is written in two steps: measure advances state.pos by the size that
 * encode later writes at that position. Type byte 30 marks the integer form and 31 the double
 * form.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.DateTimeFormatter;

abstract class NumberValue implements FormulaToken {
    public static NumberValue ofInt(int i) {
        return new IntValue(i);
    }

    public static NumberValue ofDouble(double d) {
        // The cast truncates toward zero, so only whole numbers in int range compare equal. 3.0
        // becomes IntValue 3. 3.5 (cast to 3) and 1e10 (cast saturates at Integer.MAX_VALUE) stay
        // DoubleValue. NaN never equals its cast, and -0.0 becomes IntValue 0.
        int i = (int) d;
        if (i == d) {
            return new IntValue(i);
        } else {
            return new DoubleValue(d);
        }
    }

    public abstract double doubleValue();

    public abstract int intValue();

    public abstract NumberValue negated();

    @Override
    public void appendTo(char[] forms, ParseContext context, StringBuilder sb) {
        // Both appendTo forms rely on toString, so whole numbers print as plain integers.
        sb.append(this);
    }

    @Override
    public void visit(ItemTransform transform) {
    }

    @Override
    public void appendTo(StringBuilder sb) {
        sb.append(this);
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public boolean isReference() {
        return false;
    }

    @Override
    public boolean isOperator() {
        return false;
    }

    @Override
    public FormulaToken resolve(char[] forms, ParseContext context) {
        return this;
    }

    @Override
    public boolean addChild(FormulaToken token, ParseContext context) {
        context.reportError("Simple double should not have child.");
        return false;
    }

    @Override
    public int getValueClass() {
        return 64;
    }

    private static class DoubleValue extends NumberValue {
        private final double value;

        DoubleValue(double value) {
            this.value = value;
        }

        @Override
        public byte getTypeCode() {
            return 31;
        }

        @Override
        public double doubleValue() {
            return this.value;
        }

        @Override
        public int intValue() {
            throw new FormatException(5, "Should not use double as int directly");
        }

        @Override
        public NumberValue negated() {
            return this.value > 0.0D ? new DoubleValue(-this.value) : null;
        }

        @Override
        public String toString() {
            return DateTimeFormatter.format(this.value);
        }

        @Override
        public Operand evaluate(char[] forms, ParseContext context) {
            return new NumberValue2(this.value);
        }

        @Override
        public FormulaToken measure(char[] forms, ParseContext context, ParseState2 state) {
            // Marker byte plus 8 bytes of value
            state.pos += 9;
            return this;
        }

        @Override
        public FormulaToken encode(char[] forms, ParseContext context, ParseState2 state) {
            byte[] buffer = state.buf;
            int pos = state.pos;
            buffer[pos++] = 31; // TYPE_DOUBLE
            pos += ByteEncoder.writeDouble(buffer, pos, this.value);
            state.pos = pos;
            return this;
        }
    }

    private static class IntValue extends NumberValue {
        private final int value;

        IntValue(int value) {
            this.value = value;
        }

        @Override
        public byte getTypeCode() {
            return 30;
        }

        @Override
        public double doubleValue() {
            return this.value;
        }

        @Override
        public int intValue() {
            return this.value;
        }

        @Override
        public NumberValue negated() {
            return this.value > 0 ? new IntValue(-this.value) : null;
        }

        @Override
        public String toString() {
            return Integer.toString(this.value);
        }

        @Override
        public Operand evaluate(char[] forms, ParseContext context) {
            return new NumberValue2(this.value);
        }

        @Override
        public FormulaToken measure(char[] forms, ParseContext context, ParseState2 state) {
            int size;

            // Magnitudes up to 65535 fit the two value bytes. Integer.MIN_VALUE goes to the double
            // branch, so its negation is never taken.
            if (this.value < 0) {
                if (this.value > -65536) {
                    // Marker, two value bytes and a trailing byte
                    size = state.pos + 4;
                } else {
                    // Written as a double
                    size = state.pos + 9;
                }
            } else {
                if (this.value < 65536) {
                    // Marker and two value bytes
                    size = state.pos + 3;
                } else {
                    // Written as a double
                    size = state.pos + 9;
                }
            }

            state.pos = size;
            return this;
        }

        @Override
        public FormulaToken encode(char[] forms, ParseContext context, ParseState2 state) {
            byte[] buffer = state.buf;
            int pos = state.pos;

            if (this.value < 0) {
                if (this.value > -65536) {
                    // Negative small int: write positive value followed by byte 19
                    buffer[pos++] = 30; // TYPE_INT
                    // The magnitude is written low byte first, so -300 becomes 30, 0x2C, 0x01, 19.
                    int positive = -this.value;
                    buffer[pos++] = (byte) (positive & 0xFF);
                    buffer[pos++] = (byte) (positive >> 8);
                    buffer[pos++] = 19;
                } else {
                    // Large negative: write as double
                    buffer[pos++] = 31; // TYPE_DOUBLE
                    pos += ByteEncoder.writeDouble(buffer, pos, this.value);
                }
            } else {
                if (this.value < 65536) {
                    // Small positive int
                    buffer[pos++] = 30; // TYPE_INT
                    // The byte cast keeps the low 8 bits and the shift supplies the next 8. The
                    // 65536 bound means nothing is lost: 65535 writes 0xFF, 0xFF.
                    buffer[pos++] = (byte) (this.value & 0xFF);
                    buffer[pos++] = (byte) (this.value >> 8);
                } else {
                    // Large positive: write as double
                    buffer[pos++] = 31; // TYPE_DOUBLE
                    pos += ByteEncoder.writeDouble(buffer, pos, this.value);
                }
            }

            state.pos = pos;
            return this;
        }
    }
}
