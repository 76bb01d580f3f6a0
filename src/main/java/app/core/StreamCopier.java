/*
 * Static helpers that move bytes between ByteSink2 objects and standard Java streams in fixed-size
 * chunks. Each loop ends at the first read that returns zero or less. Every copy that writes
 * flushes its destination at the end. I/O exceptions pass through rethrow unchanged, so no method
 * declares them.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {
    /**
     * Reads from the source's current position, not from the start. A read that returns 0 ends the
     * copy as if the data had run out.
     */
    public static byte[] readAll(ByteSink2 source) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int len = source.read(buffer, 0, 4096);
            if (len <= 0) {
                return os.toByteArray();
            }
            os.write(buffer, 0, len);
        }
    }

    public static void copyTo(ByteSink2 source, OutputStream os) {
        // Rewinds the source so the whole content is copied, whatever was read before.
        source.seek(0);
        copy(source, os);
    }

    public static void copy(ByteSink2 source, OutputStream os) {
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int len = source.read(buffer, 0, buffer.length);
                if (len <= 0) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void copyFrom(InputStream is, ByteSink2 sink) {
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int len = is.read(buffer, 0, 4096);
                if (len <= 0) {
                    sink.flush();
                    return;
                }
                sink.write(buffer, 0, len);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void copyBounded(InputStream is, ByteSink2 sink, int count) {
        try {
            // A count of 0 returns at once and does not flush the sink.
            if (count == 0) {
                return;
            }
            // A negative count means no limit: everything up to the end of the stream is copied.
            if (count < 0) {
                copyFrom(is, sink);
                return;
            }
            if (sink instanceof Buffer2) {
                // Reads straight into the sink's backing array, growing it first if needed.
                int position = (int) sink.getPosition();
                int length = (int) sink.getLength();
                // Makes room for count bytes past the position. For example, length 100, position
                // 40 and count 80 give required 120, so the sink grows to 120.
                int required = Math.min(length, position) + count;
                if (required > length) {
                    sink.setLength(required);
                }
                // The array is fetched only after the length is set, so the reads go into the
                // array that backs the new length.
                byte[] data = ((Buffer2) sink).getBuffer();
                while (true) {
                    // Stops when count bytes have arrived or the stream reports its end with -1.
                    int read = is.read(data, position, count);
                    if (read >= 0) {
                        count -= read;
                        position += read;
                        if (count <= 0) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Leaves the sink positioned just after the last byte read.
                sink.seek(position);
            } else {
                byte[] buffer = new byte[4096];
                while (true) {
                    // Never asks for more than the remaining count; for example, 10000 bytes
                    // arrive as reads of 4096, 4096 and 1808.
                    int len = is.read(buffer, 0, Math.min(buffer.length, count));
                    if (len <= 0) {
                        break;
                    }
                    count -= len;
                    sink.write(buffer, 0, len);
                    if (count <= 0) {
                        break;
                    }
                }
            }
            sink.flush();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
