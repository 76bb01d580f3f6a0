/*
 * Converts between bytes and standard Base64 text that uses the "+/" alphabet and '=' padding.
 * Encoding packs each 3 input bytes into a 24-bit value and emits four alphabet characters. It can
 * insert CR LF after every 76 characters, and it pads a final remainder of 1 or 2 bytes. Decoding
 * trims trailing blanks, sizes the output with countDecodedLength from the non-blank, non-pad
 * characters, and then lets decodeInto collect sextets four at a time. Misplaced padding, bad
 * characters and leftover partial groups raise NumberFormatException.
 */
package app.core;

import java.util.Arrays;

public final class Base64Codec2 {
    /**
     * Index i holds the character for 6-bit value i; both the group loop and the remainder step
     * read characters from here.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final int[] DECODE_TABLE = new int[256];

    static {
        Arrays.fill(DECODE_TABLE, -1);
        int length = ALPHABET.length;

        for (int i = 0; i < length; ++i) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }

        DECODE_TABLE[61] = 0;
    }

    /**
     * Counts every character at or below 32 as blank and every '=' as padding, and derives the
     * byte count from the rest. Each whole group of 4 characters gives 3 bytes, and the number of
     * pads tells how many bytes the trailing partial group holds.
     */
    private static int countDecodedLength(char[] chars, int length2) {
        int significant = length2;
        int padBytes = 0;
        int padCount = 0;
        for (int i = 0; i < length2; ++i) {
            char ch = chars[i];
            if (ch <= 32) {
                --significant;
            } else if (ch == 61) {
                --significant;
                ++padCount;
            }
        }

        // Worked cases: "QUJD" has 4 significant characters and no pad, so 4/4*3 = 3. "QUI=" has 3
        // and one pad, so 0 + 2 = 2. "QUJDRA==" has 6 and two pads, so 3 + 1 = 4. Three or more
        // '=' fall through to the exception.
        switch (padCount) {
            case 0: {
                return significant / 4 * 3;
            }
            case 1: {
                padBytes = 2;
                return significant / 4 * 3 + padBytes;
            }
            case 2: {
                padBytes = 1;
                return significant / 4 * 3 + padBytes;
            }
        }

        throw new NumberFormatException("Format_BadBase64Char");
    }

    public static byte[] decode(char[] chars, int length2) {
        // Only space, LF, CR and tab are trimmed from the end, so neither the sizing pass nor the
        // decoding pass sees trailing blanks.
        while (length2 > 0) {
            char ch = chars[length2 - 1];
            if (ch != 32 && ch != 10 && ch != 13 && ch != 9) {
                break;
            }
            --length2;
        }
        byte[] bytes = new byte[Base64Codec2.countDecodedLength(chars, length2)];
        Base64Codec2.decodeInto(chars, length2, bytes, bytes.length);
        return bytes;
    }

    public static String encodeToString(byte[] bytes, int offset, int length, boolean wrapLines) {
        return new String(Base64Codec2.encodeToChars(bytes, offset, length, wrapLines));
    }

    private static char[] encodeToChars(byte[] bytes, int offset, int length, boolean wrapLines) {
        if (bytes == null || bytes.length == 0) {
            return new char[0];
        }

        int fullLength = length / 3 * 3;
        int leftOver = length - fullLength;
        // Four characters are reserved for each started group of three bytes; a length of 5 gives
        // ((4/3)+1)<<2 = 8.
        int charArray = ((length - 1) / 3 + 1) << 2;
        // Wrapping reserves two slots (CR LF) for each full 76 characters before the last one; 160
        // characters give (159/76)<<1 = 4.
        int lineArray = wrapLines ? (charArray - 1) / 76 << 1 : 0;
        char[] char1 = new char[charArray + lineArray];
        int char_array_count = 0;
        int lineCount = 0;
        int byteIndex = offset;
        while (byteIndex < offset + fullLength) {
            int a = bytes[byteIndex++] & 255;
            int b = bytes[byteIndex++] & 255;
            int c = bytes[byteIndex++] & 255;
            // The three bytes form one 24-bit value, which is cut from the top down into four
            // 6-bit indexes.
            int bit_pack = a << 16 | b << 8 | c;
            char[] alphabet = ALPHABET;
            char1[char_array_count++] = alphabet[bit_pack >>> 18 & 63];
            char1[char_array_count++] = alphabet[bit_pack >>> 12 & 63];
            char1[char_array_count++] = alphabet[bit_pack >>> 6 & 63];
            char1[char_array_count++] = alphabet[bit_pack & 63];
            // 19 groups make 76 characters; the size check stops a break from being written at the
            // very end of the output.
            if (wrapLines && ++lineCount == 19 && char_array_count < char1.length - 2) {
                char1[char_array_count++] = '\r';
                char1[char_array_count++] = '\n';
                lineCount = 0;
            }
        }

        // The one or two leftover bytes are written into the last four slots of the array, padded
        // with '='.
        if (leftOver > 0) {
            int first = bytes[offset + fullLength] & 255;
            // The remainder is laid out as an 18-bit value: the first byte shifted left by 10,
            // plus an optional second byte shifted left by 2. A single byte 0x41 gives 66560,
            // whose sextets are 16 and 16, so the output is "QQ==".
            int bit_pack2 = first << 10 | (leftOver == 2 ? (bytes[offset + length - 1] & 255) << 2 : 0);
            char1[char1.length - 4] = ALPHABET[bit_pack2 >>> 12];
            char1[char1.length - 3] = ALPHABET[bit_pack2 >>> 6 & 63];
            char1[char1.length - 2] = leftOver == 2 ? ALPHABET[bit_pack2 & 63] : 61;
            char1[char1.length - 1] = 61;
        }

        return char1;
    }

    /**
     * Encodes the whole array without line breaks.
     */
    public static String encode(byte[] bytes) {
        return Base64Codec2.encodeToString(bytes, 0, bytes.length, false);
    }

    /**
     * Decodes sextets from chars into bytes and returns the number of bytes written. It returns -1
     * as soon as fewer slots are left below remaining than the next write needs.
     */
    private static int decodeInto(char[] chars, int length2, byte[] bytes, int remaining) {
        int byteIndex = 0;
        int charIndex = 0;
        // 255 marks an empty group; its top bit reaches bit 31 once four sextets are shifted in
        long bits = 255L;
        boolean padFound = false;

        while (charIndex < length2) {
            long ch = (long) chars[charIndex++] & 0xffffffffL;
            // Subtracting the start of a range and masking to 32 bits makes characters below the
            // start wrap to large values, so one unsigned compare tests the whole range. Examples:
            // 'a' maps to 97-71 = 26 and '0' maps to 48+4 = 52.
            long value = ch - 65L & 0xffffffffL;
            if (value > 25L) {
                if ((ch - 97L & 0xffffffffL) <= 25L) {
                    value = ch - 71L & 0xffffffffL;
                } else if ((ch - 48L & 0xffffffffL) <= 9L) {
                    value = ch + 4L & 0xffffffffL;
                } else if (43L == ch) {
                    value = 62L;
                } else if (47L == ch) {
                    value = 63L;
                } else if (13L == ch || 10L == ch || 32L == ch || 9L == ch) {
                    // Blanks inside the text are skipped and do not count toward the group.
                    continue;
                } else if (61L == ch) {
                    // The first '=' ends the main loop; the trailing partial group is finished
                    // after it.
                    padFound = true;
                    break;
                } else {
                    throw new NumberFormatException("Format_BadBase64Char");
                }
            }

            // Masking keeps 32 bits, so older bits above them fall away.
            bits = (bits << 6 | value) & 0xffffffffL;
            if ((-0x80000000L & bits & 0xffffffffL) == 0L) {
                continue;
            }

            if (remaining - byteIndex < 3) {
                return -1;
            }

            // Each cast keeps the low 8 bits, so the first byte is bits 23..16 of the group;
            // adding 256 leaves those bits unchanged.
            bytes[byteIndex] = (byte) (bits >>> 16);
            bytes[byteIndex + 1] = (byte) ((bits >>> 8) + 256L);
            bytes[byteIndex + 2] = (byte) (bits + 256L);
            byteIndex += 3;
            bits = 255L;
        }

        if (padFound) {
            // Characters left after the first '=' mean two pads, so only blanks and a final '='
            // may follow.
            if (charIndex != length2) {
                // a second '=' may only follow as the last character
                int last = length2 - 1;
                while (charIndex < last) {
                    char ch = chars[charIndex];
                    if (ch != 32 && ch != 10 && ch != 13 && ch != 9) {
                        break;
                    }
                    ++charIndex;
                }

                if (charIndex != last || chars[charIndex] != 61) {
                    throw new NumberFormatException("Format_BadBase64Char");
                }

                // Two pads are valid only after exactly two sextets, because only then does a
                // shift of 12 move the 255 marker into bit 31. Their 12 bits give one byte, as
                // "QQ==" gives 0x41.
                long shifted = bits << 12;
                if ((-0x80000000L & shifted & 0xffffffffL) == 0L) {
                    throw new NumberFormatException("Format_BadBase64CharArrayLength");
                }

                if (remaining - byteIndex <= 0) {
                    return -1;
                }

                bytes[byteIndex] = (byte) ((shifted >>> 16) + 256L);
                ++byteIndex;
            } else {
                // One pad needs exactly three sextets, which a shift of 6 completes; their 18 bits
                // give two bytes.
                long shifted = bits << 6;
                if ((-0x80000000L & shifted & 0xffffffffL) == 0L) {
                    throw new NumberFormatException("Format_BadBase64CharArrayLength");
                }

                if (remaining - byteIndex < 2) {
                    return -1;
                }

                bytes[byteIndex] = (byte) ((shifted >>> 16) + 256L);
                bytes[byteIndex + 1] = (byte) ((shifted >>> 8) + 256L);
                byteIndex += 2;
            }
            bits = 255L;
        }

        // A group of one to three sextets with no padding leaves bits other than the marker, which
        // is a length error.
        if (bits != 255L) {
            throw new NumberFormatException("Format_BadBase64CharArrayLength");
        }

        return byteIndex;
    }
}
