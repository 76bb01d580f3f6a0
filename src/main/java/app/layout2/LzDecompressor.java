/*
 * Expands a byte-oriented LZ77 stream into a window of at most 4096 bytes, then writes the whole
 * window to the output in one call. Each control byte gives a literal, a run of up to 8 copied
 * bytes, a back reference into bytes already produced, or a space plus one byte; bytes past 4096
 * are dropped.
 */
package app.layout2;

import app.core.Buffer2;

final class LzDecompressor {
    private static final class WindowBuffer {
        private byte[] buffer = new byte[4096];
        private int length;

        WindowBuffer() {
        }

        final int size() {
            return length;
        }

        final void append(byte b) {
            if (length < buffer.length) {
                buffer[length] = b;
                length++;
            }
        }

        final void writeTo(Buffer2 output) {
            output.write(buffer, 0, length);
        }

        final void copyFrom(byte[] source, int max, int offset, int count) {
            // Start is clamped into 0..max-1 and count to the bytes left, so a run at the end of
            // the input copies only what exists.
            int start = Math.min(Math.max(offset, 0), max - 1);
            int length = Math.min(count, max - start);

            for (int idx = 0; idx < length; idx++) {
                append(source[start + idx]);
            }
        }

        final void copyBack(int offset, int count) {
            copyFrom(buffer, buffer.length, offset, count);
        }
    }

    static void decompress(byte[] data, int length, Buffer2 output) {
        int max = Math.min(Math.max(length, 0), data.length);
        if (max == 0) return;

        int idx = 0;
        WindowBuffer window = new WindowBuffer();

        while (idx < max) {
            int control = data[idx++] & 0xFF;

            if (control == 0) {
                window.append((byte) control);
            }
            else if ((control & 0x80) == 0) {
                // Bytes 1 to 8 copy that many following bytes; 0 and 9 to 0x7F stand for
                // themselves.
                if (control <= 8) {
                    window.copyFrom(data, max, idx, control);
                    idx += control;
                }
                else {
                    window.append((byte) control);
                }
            }
            else if (((control >> 6) & 0x03) == 2) {
                int distance = control;

                distance &= 0x3F;

                // A back reference missing its second byte writes nothing.
                if (idx < max) {
                    distance = (distance << 8) | (data[idx] & 0xFF);
                    idx++;

                    // The 14 bits hold an 11-bit distance and a 3-bit length less 3: bytes 0x80
                    // 0x0A give distance 1 and length 5, and since each byte is appended before
                    // the next is read, the last byte repeats five times.
                    int len = (distance & 0x07) + 3;
                    distance = (distance & 0x3FF8) >> 3;
                    window.copyBack(window.size() - distance, len);
                }
            }
            else {
                // A space followed by the character with the high bit cleared.
                window.append((byte) 0x20);
                window.append((byte) (control ^ 0x80));
            }
        }

        window.writeTo(output);
    }
}
