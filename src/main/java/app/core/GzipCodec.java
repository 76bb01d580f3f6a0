package app.core;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate compression in the zlib format that PDF's FlateDecode and the metafile and archive
 * readers use.
 */
public final class GzipCodec {
    private GzipCodec() {
    }

    /** data compressed at level (0 to 9), with the zlib header and checksum. */
    public static byte[] compress(byte[] data, int level) {
        return deflate(data, 0, data.length, level);
    }

    private static byte[] deflate(byte[] data, int offset, int count, int level) {
        Deflater deflater = new Deflater(level);
        try {
            deflater.setInput(data, offset, count);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, count / 2));
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /**
     * Compresses count bytes of data from offset as one zlib stream and writes it to sink. Each
     * call makes a whole stream, so the data must come in one call.
     */
    public static void writeBytes(byte[] data, int offset, int count, ByteSink2 sink) {
        byte[] compressed = deflate(data, offset, count, Deflater.DEFAULT_COMPRESSION);
        sink.write(compressed, 0, compressed.length);
    }

    /**
     * The data from offset decompressed. zlib 1 means the data has the zlib header and
     * checksum; 0 means raw deflate data.
     *
     * @throws IllegalStateException when the data is not valid deflate data
     */
    public static byte[] inflate(byte[] data, int offset, int zlib) {
        Inflater inflater = new Inflater(zlib == 0);
        try {
            inflater.setInput(data, offset, data.length - offset);
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, (data.length - offset) * 2));
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new IllegalStateException("Invalid compressed data: " + e.getMessage(), e);
        } finally {
            inflater.end();
        }
    }

    /**
     * The rest of the stream, from its position, decompressed as {@link #inflate(byte[], int, int)}
     * does (offset into the bytes read; zlib 1 for zlib data, 0 for raw deflate data).
     */
    public static byte[] readStream(ByteSink2 stream, int offset, int zlib) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        return inflate(out.toByteArray(), offset, zlib);
    }

    /** The zlib data from offset decompressed. */
    public static byte[] decompress(byte[] data, int offset) {
        return inflate(data, offset, 1);
    }

    /**
     * The zlib data from offset decompressed, which is expected to give length bytes.
     *
     * @throws IllegalStateException when it gives another number of bytes
     */
    public static byte[] decompress(byte[] data, int length, int offset) {
        byte[] result = inflate(data, offset, 1);
        if (result.length != length) {
            throw new IllegalStateException("Decompressed length " + result.length + " differs from the expected " + length + ".");
        }
        return result;
    }
}
