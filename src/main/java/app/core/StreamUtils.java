/*
 * Input stream helpers: one reads a stream to its end into a new array, and one fills an array as
 * far as the stream allows and reports how much was read.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
    public static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(input, output);
        return output.toByteArray();
    }

    private static int bufferSize = 1024 * 4;

    private static void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int bytesRead;
        // Copies in 4096-byte blocks until read returns a negative value at end of stream.
        while ((bytesRead = from.read(buffer, 0, buffer.length)) >= 0) {
            to.write(buffer, 0, bytesRead);
        }
    }

    public static int readFully(InputStream is, byte[] b) throws IOException {
        return readBlock(is, b, b.length);
    }

    /**
     * Returns the number of bytes read, which is less than len only if the stream ended first; an
     * empty array returns 0 without reading.
     */
    private static int readBlock(InputStream is, byte[] b, int len) throws IOException {
        int n = 0;
        for (; n < len; ) {
            int count = is.read(b, n + (0), len - n);
            if (count < 0)
                break;

            n += count;
        }
        return n;
    }
}
