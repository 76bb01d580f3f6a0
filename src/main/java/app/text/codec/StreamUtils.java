/*
 * Static helpers that move bytes between the codebase's stream types: seeking by an origin code,
 * reading a whole stream into memory, opening files, copying, and extracting byte arrays. Read
 * loops stop once read returns zero or less. Failures in copyStream and readBytes reach callers
 * wrapped by ExceptionFactory with code 18, while seek rethrows the original throwable unwrapped.
 */
package app.text.codec;

import app.font.cff.ExceptionFactory;
import app.layout.ByteStream;
import app.layout.FileStreams;
import app.layout.ByteBuffer2;
import app.text.codec.ByteArrayBuilder;
import app.text.codec.ByteArrayData;
import app.text.codec.ByteDataStream;
import app.text.codec.ByteSource;
import app.text.codec.SeekableStream;

import java.io.File;
import java.io.IOException;

public class StreamUtils {
    /**
     * origin 0 counts from the start, 1 from the current position and 2 from the end, and only the
     * end case clamps: with length 100, offset -30 gives 70, -150 gives 0, and any offset of 0 or
     * more gives 100.
     */
    public static long seek(SeekableStream stream, long offset, int origin) {
        try {
            if (!stream.canSeek()) {
                throw new IOException("Seek is not supported by given stream");
            }
            if (origin != 0) {
                if (origin != 1) {
                    if (origin != 2) {
                        throw new IllegalStateException("Unknown SeekOrigin type.");
                    }
                    long m = stream.getLength();
                    if (offset < 0) {
                        if (m < (-offset)) {
                            stream.setPosition(0L);
                        } else {
                            stream.setPosition(m + offset);
                        }
                    } else {
                        stream.setPosition(m);
                    }
                } else {
                    stream.moveBy(offset);
                }
            } else {
                stream.setPosition(offset);
            }
            return stream.getPosition();
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only tells the compiler this branch ends,
            // and an IOException passes out unwrapped.
            throw rethrow(thrown);
        }
    }

    public static ByteSource readAll(SeekableStream stream) {
        if (stream.canSeek()) {
            // The buffer is sized to the whole length and filled until the stream reports no more
            // data; any unfilled tail stays zero.
            int length = (int) stream.getLength();
            byte[] buffer = new byte[length];
            int read = stream.read(buffer, 0, length);
            if (read < length) {
                do {
                    int remaining = length - read;
                    int count = stream.read(buffer, read, remaining);
                    if (count <= 0) {
                        break;
                    }
                    read += count;
                } while (read < length);
            }
            return new ByteArrayData(buffer, false);
        }
        // Without a known length, 4 KiB chunks are appended to a builder that starts at 64 KiB.
        ByteArrayBuilder byteArrayBuilder = new ByteArrayBuilder(65536);
        byte[] chunk = new byte[4096];
        while (true) {
            int count = stream.read(chunk, 0, 4096);
            if (count <= 0) {
                return byteArrayBuilder.toByteSource(false, true);
            }
            byteArrayBuilder.write(chunk, 0, count);
        }
    }

    public static ByteStream openFileStream(String path) {
        File file = new File(path);
        // Missing paths, directories and open failures all yield null rather than an exception.
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try {
            return FileStreams.open(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies from each stream's current position until read returns zero or less; neither stream
     * is closed.
     */
    public static void copyStream(ByteStream srcStream, ByteStream dstStream) {
        try {
            if (srcStream != null) {
                if (dstStream != null) {
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = srcStream.read(buffer, 0, 4096);
                        if (read <= 0) {
                            return;
                        }
                        dstStream.write(buffer, 0, read);
                    }
                } else {
                    // Null arguments throw here but are caught below, so they too surface as the
                    // code 18 wrapper.
                    throw new IllegalArgumentException("dstStream");
                }
            } else {
                throw new IllegalArgumentException("srcStream");
            }
        } catch (Exception e) {
            throw ExceptionFactory.create(18, "Failed to copy stream", e);
        }
    }

    public static byte[] readBytes(ByteStream srcStream, boolean closeSrcStream) {
        try {
            byte[] b;
            try {
                b = toByteArray(srcStream);
            } catch (Exception readError) {
                // The stream is closed on a failed read too; the read error is the one reported.
                if (closeSrcStream) {
                    try {
                        srcStream.close();
                    } catch (Exception ignored) {
                    }
                }
                throw readError;
            }
            // The stream is closed only when asked; a failure in close is wrapped like a read
            // failure.
            if (closeSrcStream) {
                srcStream.close();
            }
            return b;
        } catch (Exception e) {
            throw ExceptionFactory.create(18, "Failed to read data from stream", e);
        }
    }

    public static ByteStream wrapStream(SeekableStream stream) {
        // The whole source is read into memory before wrapping.
        return new ByteDataStream(readAll(stream));
    }

    /**
     * The whole content of the stream, whatever its position (as MemoryStream.ToArray); the
     * position is left where it was.
     */
    private static byte[] toByteArray(ByteStream stream) {
        // ByteBuffer2 and ByteDataStream supply their own array directly, without the position
        // being touched.
        if (stream instanceof ByteBuffer2) {
            return ((ByteBuffer2) stream).toByteArray();
        }
        if (stream instanceof ByteDataStream) {
            return ((ByteDataStream) stream).toByteArray();
        }
        // The position is saved so the finally block restores it even when a read throws.
        long position = stream.getPosition();
        try {
            stream.setPosition(0L);
            ByteArrayBuilder builder = new ByteArrayBuilder(4096);
            byte[] chunk = new byte[4096];
            int count;
            while ((count = stream.read(chunk, 0, chunk.length)) > 0) {
                builder.write(chunk, 0, count);
            }
            return builder.toByteSource(false, true).toByteArray();
        } finally {
            stream.setPosition(position);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics erase T, so this cast does no runtime check and the original throwable is
        // thrown as is.
        throw (T) thrown;
    }
}
