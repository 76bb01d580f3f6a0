/*
 * Encodes bytes as Ascii85 text. Each four input bytes become a 32-bit value written as five
 * base-85 digits offset by 33. An all-zero group becomes a single z, a trailing group of n bytes
 * gives n+1 digits, and lines break with CRLF at column 75.
 */
package app.core;

final class Ascii85Encoder2 {

    private byte[] tupleBuffer = new byte[5];
    private byte[] groupBuffer = new byte[4];
    /**
     * These values stay as set here, so the output has no leading <~ and always ends with ~>.
     */
    private boolean useStartMarker = false;
    private boolean useEndMarker = true;

    private int valueAccum;
    private int column;

    private Ascii85Encoder2(boolean startMarker, boolean endMarker) {
    }

    private void writeFull(StringBuilder builder) {
        this.writeDigits(this.tupleBuffer.length, builder);
    }

    /**
     * Digits are produced least significant first into tupleBuffer, from index 4 down, and then
     * the first count digits are written. Example: a value of 85 gives digits 0,0,0,1,0, written
     * as three exclamation marks, a double quote and an exclamation mark.
     */
    private void writeDigits(int count, StringBuilder builder) {
        // the accumulated group is treated as an unsigned 32-bit value
        for (int index = this.tupleBuffer.length - 1; index >= 0; --index) {
            this.tupleBuffer[index] = (byte) ((this.valueAccum & 0xffffffffL) % 85L + 33L);
            this.valueAccum = (int) ((this.valueAccum & 0xffffffffL) / 85L);
        }

        for (int index = 0; index < count; ++index) {
            char digit = (char) (this.tupleBuffer[index] & 255);
            this.writeChar(builder, digit);
        }

    }

    private void writeText(StringBuilder builder, String text) {
        // Text that would pass column 75 starts on a new line rather than being split.
        if (this.column + text.length() > 75) {
            this.column = 0;
            StringBuilders.appendIfNotNull(builder, "\r\n");
        } else {
            this.column += text.length();
        }

        StringBuilders.appendIfNotNull(builder, text);
    }

    private void writeChar(StringBuilder builder, char value) {
        builder.append(value);
        ++this.column;
        if (this.column >= 75) {
            this.column = 0;
            StringBuilders.appendIfNotNull(builder, "\r\n");
        }
    }

    private String encodeString(byte[] input) {
        StringBuilder builder = new StringBuilder(input.length * (this.tupleBuffer.length / this.groupBuffer.length));

        this.column = 0;
        if (this.useStartMarker) {
            this.writeText(builder, "<~");
        }

        this.valueAccum = 0;
        int groupIndex = 0;
        for (byte value : input) {
            // The fourth byte completes the group. Bytes are placed from bit 24 down, so bytes A B
            // C D become A<<24 | B<<16 | C<<8 | D.
            if (groupIndex >= this.groupBuffer.length - 1) {
                this.valueAccum |= value & 255;
                if (this.valueAccum == 0) {
                    this.writeChar(builder, 'z');
                } else {
                    this.writeFull(builder);
                }

                this.valueAccum = 0;
                groupIndex = 0;
            } else {
                this.valueAccum |= (value & 255) << 24 - groupIndex * 8;
                ++groupIndex;
            }
        }

        // Missing bytes count as zero. Example: two leftover bytes leave groupIndex at 2, which
        // becomes 3 here, so three digits are written.
        if (groupIndex > 0) {
            ++groupIndex;
            this.writeDigits(groupIndex, builder);
        }

        if (this.useEndMarker) {
            this.writeText(builder, "~>");
        }

        return builder.toString();
    }

    static String encode(byte[] input) {
        return (new Ascii85Encoder2(false, true)).encodeString(input);
    }

}
