/*
 * Estimates byte counts for encoding: how much data an input stream can still supply, and how many
 * bytes a length header or an integer needs. availableLength tries known stream types in turn,
 * else falls back to the JVM's maximum heap capped at Integer.MAX_VALUE.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ByteSizes {

    /**
     * Read once at class load and used only as the fallback in availableLength.
     */
    private static final long maxMemory = Runtime.getRuntime().maxMemory();

    static int availableLength(InputStream currentStream) {
        if (currentStream instanceof LimitedInputStream) {
            LimitedInputStream limitedInputStream = (LimitedInputStream)currentStream;
            return limitedInputStream.getLimit();
        } else if (currentStream instanceof BoundedInputStream) {
            BoundedInputStream boundedInputStream = (BoundedInputStream)currentStream;
            return boundedInputStream.getLimit();
        } else if (currentStream instanceof ByteArrayInputStream) {
            ByteArrayInputStream bai = (ByteArrayInputStream)currentStream;
            return bai.available();
        } else if (currentStream instanceof FileInputStream) {
            try {
                FileInputStream fis = (FileInputStream) currentStream;
                // Uses the channel's total file size; sizes of Integer.MAX_VALUE or more, or an
                // IOException, drop through to the heap fallback.
                long length = fis.getChannel().size();
                if (length < Integer.MAX_VALUE) {
                    return (int) length;
                }
            } catch (IOException ignore) {}
        }
        // 回退到最大内存
        return (maxMemory > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) maxMemory;

    }

    /**
     * Lengths below 31 count 1 and 31 to 127 count 2; larger ones add one per seven-bit shift plus
     * one, e.g. 128 shifts once, ends with pos 3 and gives 1 + 2 = 3.
     */
    static int lengthEncodedSize(int length) {
        int count = 1;
        if (length >= 31) {
            if (length < 128) {
                ++count;
            } else {
                byte[] stack = new byte[5];
                int pos = stack.length - 1;
                do {
                    length >>= 7;
                    stack[--pos] = (byte)(length & 0x7f | 0x80);
                } while (length > 127);

                count += stack.length - pos;
            }
        }
        return count;
    }

    /**
     * Values up to 127, negatives included, count 1; otherwise one plus the number of significant
     * bytes, e.g. 300 needs two bytes and gives 3.
     */
    static int integerByteCount(int i) {
        int count = 1;
        if (i > 127) {
            int value = i;
            int size = 1;
            while ((value >>>= 8) != 0) {
                ++size;
            }
            for (int bitsLeft = (size - 1) * 8; bitsLeft >= 0; bitsLeft -= 8) {
                ++count;
            }
        }
        return count;
    }
}
