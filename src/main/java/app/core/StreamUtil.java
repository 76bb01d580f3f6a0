package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stream helpers.
 */
public final class StreamUtil
{
    private StreamUtil()
    {
    }

    /**
     * Reads the stream from where it stands to its end. The stream is left open.
     *
     * @throws UncheckedIOException when reading fails
     */
    public static byte[] readAll(InputStream input)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The whole stream from its start, whatever its position; the position ends at the end. */
    public static byte[] readAll(ByteSink2 stream)
    {
        if (stream instanceof Buffer2) {
            stream.setPosition(stream.getLength());
            return ((Buffer2) stream).toByteArray();
        }
        stream.setPosition(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The bytes of the stream from its start to its length; the position is not used. */
    public static byte[] toByteArray(ByteSink2 stream)
    {
        if (stream instanceof Buffer2) {
            return ((Buffer2) stream).toByteArray();
        }
        long saved = stream.getPosition();
        byte[] result = readAll(stream);
        stream.setPosition(saved);
        return result;
    }

    /** Same as {@link #toByteArray(ByteSink2)}. */
    public static byte[] toBytes(ByteSink2 stream)
    {
        return toByteArray(stream);
    }

    /** Same as {@link #toByteArray(ByteSink2)}. */
    public static byte[] readAllBytes(ByteSink2 stream)
    {
        return toByteArray(stream);
    }

    /** Reads count bytes from the position; fewer when the stream ends first. */
    public static byte[] readBytes(ByteSink2 stream, int count)
    {
        return stream.readBytes(count);
    }

    /** Copies source from its position to its end into target at target's position. */
    public static void copy(ByteSink2 source, ByteSink2 target)
    {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = source.read(buffer, 0, buffer.length)) > 0) {
            target.write(buffer, 0, n);
        }
    }

    /** A memory copy of the whole stream, positioned at its start. */
    public static Buffer2 toBuffer(ByteSink2 stream)
    {
        Buffer2 result = new Buffer2(toByteArray(stream));
        result.setPosition(0);
        return result;
    }

    /** Same as {@link #pad(ByteSink2, int)}. */
    public static void align(ByteSink2 stream, int alignment)
    {
        pad(stream, alignment);
    }

    /** Same as {@link #copy(ByteSink2, ByteSink2)}. */
    public static void copyStream(ByteSink2 source, ByteSink2 target)
    {
        copy(source, target);
    }

    /** Writes the text one byte per char (the low 8 bits), with no terminator. */
    public static void writeAscii(String text, ByteSink2 target)
    {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        target.write(bytes, 0, bytes.length);
    }

    /** Writes the text as UTF-8, with no byte order mark. */
    public static void writeStringTo(String text, ByteSink2 target)
    {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        target.write(bytes, 0, bytes.length);
    }

    /** Writes value as four bytes, least significant first. */
    public static void writeInt(int value, ByteSink2 target)
    {
        target.write(new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) }, 0, 4);
    }

    /** Writes zeros until the position is a multiple of alignment. */
    public static void pad(ByteSink2 stream, int alignment)
    {
        while (stream.getPosition() % alignment != 0) {
            stream.writeByte((byte) 0);
        }
    }

    /** True when at least count bytes are left after the reader's position. */
    public static boolean hasBytes(DataReader reader, int count)
    {
        return reader.getSource().remaining() >= count;
    }

    /** Same as {@link #hasBytes(DataReader, int)}. */
    public static boolean hasAvailable(DataReader reader, int count)
    {
        return hasBytes(reader, count);
    }

    /** Same as {@link #hasBytes(DataReader, int)}. */
    public static boolean hasRemaining(DataReader reader, int count)
    {
        return hasBytes(reader, count);
    }

    /** Same as {@link #hasBytes(DataReader, int)}. */
    public static boolean canRead(DataReader reader, int count)
    {
        return hasBytes(reader, count);
    }

    /** Same as {@link #hasBytes(DataReader, int)}. */
    public static boolean isFlagSet(DataReader reader, int count)
    {
        return hasBytes(reader, count);
    }

    /** Throws IllegalStateException when fewer than count bytes are left after the reader's position. */
    public static void checkAvailable(DataReader reader, int count)
    {
        if (count < 0 || !hasBytes(reader, count)) {
            throw new IllegalStateException("Unexpected end of stream: " + count + " bytes needed.");
        }
    }

    /** position rounded up to the next multiple of alignment: 5 with alignment 4 gives 8. */
    public static long alignTo(long position, int alignment)
    {
        long rest = position % alignment;
        return rest == 0 ? position : position + alignment - rest;
    }

    /** Writes the text as UTF-8 bytes (no byte order mark) at the stream's position. */
    public static void writeString(String text, ByteSink2 out)
    {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
