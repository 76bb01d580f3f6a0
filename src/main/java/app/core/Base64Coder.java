/*
 * Encodes bytes to base64 text and decodes base64 text, given as a String or a byte array, into an
 * OutputStream. Each method returns how many bytes or characters it wrote. Encoding splits each
 * 3-byte group into four 6-bit indexes into ENCODE_TABLE and pads the tail. Decoding reverses this
 * through decodeTable, which the constructor builds from ENCODE_TABLE before any decode call. Both
 * decode methods drop trailing whitespace, decode the full groups before the last four characters
 * while skipping whitespace between characters, and pass those last four to decodeFinalQuantum,
 * which handles padding.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Coder implements BaseCodec
{

    /**
     * Maps each 6-bit value (0..63) to an output byte. decodeTable is derived from it, so changing
     * an entry changes both directions.
     */
    protected final byte[] ENCODE_TABLE;
    /**
     * Written in place of missing characters in the last group. decodeFinalQuantum uses it to tell
     * how many bytes the last group holds.
     */
    protected byte pad;
    /**
     * Indexed by character value. It holds the 6-bit value for characters found in ENCODE_TABLE
     * and -1 in every other slot.
     */
    protected final byte[] decodeTable;


    public Base64Coder() {
        super();
        this.ENCODE_TABLE = new byte[] { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47 };
        this.pad = 61;
        this.decodeTable = new byte[128];
        // Must run after ENCODE_TABLE is assigned, since the reverse table is filled from it.
        this.initDecodeTable();
    }

    /**
     * Only these four characters are skipped. Any other character outside the table fails
     * decoding.
     */
    private static boolean isWhitespace(final char ch) {
        return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
    }

    private void initDecodeTable() {
        // Every slot is marked invalid first, so the sign tests in the decoders reject characters
        // outside the alphabet.
        for (int i = 0; i < this.decodeTable.length; ++i) {
                this.decodeTable[i] = -1;
            }
        for (int i = 0; i < this.ENCODE_TABLE.length; ++i) {
                // Reverse mapping: the character stored at ENCODE_TABLE[i] decodes to i.
                this.decodeTable[this.ENCODE_TABLE[i]] = (byte)i;
            }
    }

    /**
     * Decodes the last four characters and returns how many bytes (1 to 3) it wrote. A pad in the
     * third position requires a pad in the fourth and gives one byte. A pad only in the fourth
     * gives two bytes, and no pad gives three. A pad in the third position followed by anything
     * else raises an IOException.
     */
    private int decodeFinalQuantum(final OutputStream out, final char s0, final char s1, final char s2, final char s3) throws IOException {
        if (s2 == this.pad) {
            if (s3 != this.pad)
                throw new IOException("invalid characters encountered at end of base64 data");
            final byte b0 = this.decodeTable[s0];
            final byte b2 = this.decodeTable[s1];
            // A -1 entry makes the OR negative, so one test catches any invalid character in the
            // group.
            if ((b0 | b2) < 0)
                throw new IOException("invalid characters encountered at end of base64 data");
            // The first byte takes all 6 bits of the first value and the top 2 bits of the second.
            // OutputStream.write keeps only the low 8 bits, so bits shifted above bit 7 are
            // dropped.
            out.write((b0 << 2) | (b2 >> 4));
            return 1;
        } else if (s3 == this.pad) {
            final byte b0 = this.decodeTable[s0];
            final byte b2 = this.decodeTable[s1];
            final byte b3 = this.decodeTable[s2];
            if ((b0 | b2 | b3) < 0)
                throw new IOException("invalid characters encountered at end of base64 data");
            out.write((b0 << 2) | (b2 >> 4));
            // Example: values 1, 2, 3 give (1 << 2) | (2 >> 4) = 4 for the first byte and (2 << 4)
            // | (3 >> 2) = 32 for the second.
            out.write((b2 << 4) | (b3 >> 2));
            return 2;
        } else {
            final byte b1 = this.decodeTable[s0];
            final byte b2 = this.decodeTable[s1];
            final byte b3 = this.decodeTable[s2];
            final byte b4 = this.decodeTable[s3];
            if ((b1 | b2 | b3 | b4) < 0)
                throw new IOException("invalid characters encountered at end of base64 data");
            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));
            // The third byte is the low 2 bits of the third value placed above all 6 bits of the
            // fourth.
            out.write((b3 << 6) | b4);
            return 3;
        }
    }

    /**
     * Returns the first index at or after pos that isn't whitespace, or limit if everything up to
     * limit is whitespace.
     */
    private static int skipWhitespaceBytes(final byte[] byteBuffer, int pos, final int limit) {
        while (pos < limit && isWhitespace((char) byteBuffer[pos]))
            ++pos;
        return pos;
    }

    private static int skipWhitespaceString(final String str, int pos, final int limit) {
        while (pos < limit && isWhitespace(str.charAt(pos)))
            ++pos;
        return pos;
    }

    /**
     * Returns the number of bytes written, or 0 when the data is empty or only whitespace.
     * Example: 8 characters with no whitespace give cut 4. The loop decodes characters 0..3 into 3
     * bytes, and the final four characters add 1, 2 or 3 more, so the result is 4 to 6.
     */
    @Override
    public final int decode(final String data, final OutputStream out) throws IOException {
        int end = data.length();
        // Trailing whitespace is dropped first, so the four characters handed to
        // decodeFinalQuantum are the real final group.
        while (end > 0 && isWhitespace(data.charAt(end - 1)))
            --end;
        if (end == 0)
            return 0;
        // Everything before cut is decoded as full groups. The four characters from cut onward
        // form the final group, which may hold padding.
        final int cut = end - 4;
        int i = skipWhitespaceString(data, 0, cut);
        int written = 0;
        while (i < cut) {
            final byte b1 = this.decodeTable[data.charAt(i)];
            // Whitespace between the characters of a group is skipped, bounded by cut so this loop
            // never enters the final group.
            i = skipWhitespaceString(data, i + 1, cut);
            final byte b2 = this.decodeTable[data.charAt(i)];
            i = skipWhitespaceString(data, i + 1, cut);
            final byte b3 = this.decodeTable[data.charAt(i)];
            i = skipWhitespaceString(data, i + 1, cut);
            final byte b4 = this.decodeTable[data.charAt(i++)];
            if ((b1 | b2 | b3 | b4) < 0)
                throw new IOException("invalid characters encountered in base64 data");
            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));
            out.write((b3 << 6) | b4);
            written += 3;
            // Whitespace after the group is skipped, so the loop condition sees the start of the
            // next group.
            i = skipWhitespaceString(data, i, cut);
        }
        return written + this.decodeFinalQuantum(out, data.charAt(cut), data.charAt(end - 3),
                data.charAt(end - 2), data.charAt(end - 1));
    }

    /**
     * Decodes only the first length bytes of data; length, not data.length, bounds the input.
     */
    @Override
    public final int decode(final byte[] data, final int length, final OutputStream out) throws IOException {
        int end = length;
        while (end > 0 && isWhitespace((char) data[end - 1]))
            --end;
        // Same layout as decode(String). Each byte is treated as a char for the table lookup.
        if (end == 0)
            return 0;
        final int cut = end - 4;
        int i = skipWhitespaceBytes(data, 0, cut);
        int written = 0;
        while (i < cut) {
            final byte b1 = this.decodeTable[data[i]];
            i = skipWhitespaceBytes(data, i + 1, cut);
            final byte b2 = this.decodeTable[data[i]];
            i = skipWhitespaceBytes(data, i + 1, cut);
            final byte b3 = this.decodeTable[data[i]];
            i = skipWhitespaceBytes(data, i + 1, cut);
            final byte b4 = this.decodeTable[data[i++]];
            if ((b1 | b2 | b3 | b4) < 0)
                throw new IOException("invalid characters encountered in base64 data");
            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));
            out.write((b3 << 6) | b4);
            written += 3;
            i = skipWhitespaceBytes(data, i, cut);
        }
        return written + this.decodeFinalQuantum(out, (char) data[cut], (char) data[end - 3],
                (char) data[end - 2], (char) data[end - 1]);
    }

    /**
     * Encodes length bytes starting at offset and returns the number of characters written, always
     * a multiple of 4. Example: length 5 gives remainder 2 and cut 3. The one full group writes 4
     * characters and the tail writes 3 table characters plus one pad, so the result is 3 / 3 * 4 +
     * 4 = 8.
     */
    @Override
    public final int encode(final byte[] data, final int offset, final int length, final OutputStream out) throws IOException {
        final int remainder = length % 3;
        final int cut = length - remainder;
        int i = offset;
        while (i < offset + cut) {
            // Packs three bytes into 24 bits. The & 255 stops negative bytes from sign-extending
            // into the higher bits.
            final int chunk = ((data[i] & 255) << 16) | ((data[i + 1] & 255) << 8) | (data[i + 2] & 255);
            out.write(this.ENCODE_TABLE[chunk >>> 18 & 63]);
            out.write(this.ENCODE_TABLE[chunk >>> 12 & 63]);
            out.write(this.ENCODE_TABLE[chunk >>> 6 & 63]);
            out.write(this.ENCODE_TABLE[chunk & 63]);
            i += 3;
        }
        if (remainder == 1) {
            // One leftover byte writes its top 6 bits, then its low 2 bits shifted up into a 6-bit
            // index, then two pads.
            final int chunk = data[offset + cut] & 255;
            out.write(this.ENCODE_TABLE[chunk >>> 2 & 63]);
            out.write(this.ENCODE_TABLE[chunk << 4 & 63]);
            out.write(this.pad);
            out.write(this.pad);
        } else if (remainder == 2) {
            // Two leftover bytes form 16 bits, written as 6 bits, 6 bits and the last 4 bits
            // shifted up by 2, followed by one pad.
            final int chunk = ((data[offset + cut] & 255) << 8) | (data[offset + cut + 1] & 255);
            out.write(this.ENCODE_TABLE[chunk >>> 10 & 63]);
            out.write(this.ENCODE_TABLE[chunk >>> 4 & 63]);
            out.write(this.ENCODE_TABLE[chunk << 2 & 63]);
            out.write(this.pad);
        }
        // cut / 3 * 4 counts the characters from full groups, and any remainder adds one padded
        // group of 4.
        return cut / 3 * 4 + ((remainder == 0) ? 0 : 4);
    }

}
