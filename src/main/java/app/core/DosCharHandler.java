/*
 * Supplies a single-byte charset whose decoder and encoder map bytes below 0x80 to the char of the
 * same value and the upper 128 bytes through HIGH, where index b - 0x80 holds the char for byte b.
 * Each byte yields one char and each char one byte, so both coders declare 1 as their average and
 * maximum per input unit.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * The DOS-720 (Arabic, MS-DOS) single-byte character set, which Java does not ship: bytes below
 * 0x80 are ASCII, the upper half maps through a table.
 */
final class DosCharHandler extends Charset {
    /** The characters of the bytes 0x80 to 0xFF. */
    private static final String HIGH =
            "\u0080\u0081\u00E9\u00E2\u0084\u00E0\u0086\u00E7" +
            "\u00EA\u00EB\u00E8\u00EF\u00EE\u008D\u008E\u008F" +
            "\u0090\u0651\u0652\u00F4\u00A4\u0640\u00FB\u00F9" +
            "\u0621\u0622\u0623\u0624\u00A3\u0625\u0626\u0627" +
            "\u0628\u0629\u062A\u062B\u062C\u062D\u062E\u062F" +
            "\u0630\u0631\u0632\u0633\u0634\u0635\u00AB\u00BB" +
            "\u2591\u2592\u2593\u2502\u2524\u2561\u2562\u2556" +
            "\u2555\u2563\u2551\u2557\u255D\u255C\u255B\u2510" +
            "\u2514\u2534\u252C\u251C\u2500\u253C\u255E\u255F" +
            "\u255A\u2554\u2569\u2566\u2560\u2550\u256C\u2567" +
            "\u2568\u2564\u2565\u2559\u2558\u2552\u2553\u256B" +
            "\u256A\u2518\u250C\u2588\u2584\u258C\u2590\u2580" +
            "\u0636\u0637\u0638\u0639\u063A\u0641\u00B5\u0642" +
            "\u0643\u0644\u0645\u0646\u0647\u0648\u0649\u064A" +
            "\u2261\u064B\u064C\u064D\u064E\u064F\u0650\u2248" +
            "\u00B0\u2219\u00B7\u221A\u207F\u00B2\u25A0\u00A0";

    DosCharHandler() {
        super("x-DOS-720", new String[] {"DOS-720", "cp720"});
    }

    @Override
    public boolean contains(Charset cs) {
        // US-ASCII counts as contained because its 128 chars encode to the same bytes here; every
        // other charset reports false.
        return cs instanceof DosCharHandler || "US-ASCII".equals(cs.name());
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new CharsetDecoder(this, 1f, 1f) {
            @Override
            protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
                while (in.hasRemaining()) {
                    if (!out.hasRemaining()) {
                        // Returning OVERFLOW leaves the unread bytes in the input for the caller's
                        // next call once it has drained the output.
                        return CoderResult.OVERFLOW;
                    }
                    // The mask turns the signed byte into 0..255: (byte) 0x85 reads as -123, masks
                    // to 133, and so picks HIGH index 5.
                    int b = in.get() & 0xFF;
                    out.put(b < 0x80 ? (char) b : HIGH.charAt(b - 0x80));
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new CharsetEncoder(this, 1f, 1f) {
            @Override
            protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
                while (in.hasRemaining()) {
                    // The char is read without advancing, so an unmappable or overflowing char
                    // stays in the input for the error action or the retry.
                    char c = in.get(in.position());
                    // indexOf yields -1 for a char outside the table; a char found at index 5 is
                    // written below as 0x85.
                    int b = c < 0x80 ? c : HIGH.indexOf(c);
                    if (b < 0) {
                        return CoderResult.unmappableForLength(1);
                    }
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    // The char is consumed only after both checks have passed.
                    in.get();
                    out.put((byte) (c < 0x80 ? c : b + 0x80));
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }
}
