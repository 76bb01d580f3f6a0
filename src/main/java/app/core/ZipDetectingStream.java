package app.core;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Wrapper for zip archive stream.
 */
public final class ZipDetectingStream extends ResponseBody {

    private static byte[] ZIP_SIGNATURE = {0x50, 0x4B, 0x03, 0x04};
    private ResponseBody delegate;

    public ZipDetectingStream(final ByteSink2 zipIn) {
        this(zipIn, (byte) 0);
    }

    private static boolean isZipArchive(final ByteSink2 zipIn) {
        try {
            final Buffer2 temp = new Buffer2();
            // Probes by reading every entry. A ZipException or finding no entry means not an
            // archive, and other I/O failures are rethrown unchecked. Reading moves the stream,
            // so the caller restores the position.
            ZipInputStream zip = new ZipInputStream(new StreamAdapter(zipIn));
            ZipEntry entry;
            boolean foundEntry = false;
            while ((entry = zip.getNextEntry()) != null) {
                foundEntry = true;
                // Entries whose size is unknown (-1), zero, or 12 MiB or more are skipped without
                // copying.
                final int iCurrentSize = (int) entry.getSize();
                if (iCurrentSize > 0 && iCurrentSize < (12 * 1024 * 1024)) {
                    temp.reset(0);
                    StreamCopier.copyBounded(zip, temp, iCurrentSize);
                }
            }
            return foundEntry;
        } catch (ZipException e) {
            return false;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads a length-prefixed payload, decompressing it when it is flagged as deflated.
     */
    static Buffer2 readZip(final ByteSink2 zipIn) {
        DataReader zipStream = null;
        Buffer2 buf = null;
        try {
            zipStream = new DataReader(zipIn);
            // Header order is an unsigned 32-bit length, the deflated flag, then a 32-bit
            // compressed length. The compressed length is read even for stored payloads.
            final int length = (int) zipStream.readUnsignedInt();
            boolean isDeflated = zipStream.readBoolean();
            final int compressedLength = zipStream.readInt();
            if (isDeflated) {
                // Lengths above 2^31 - 1 turn negative in the int cast, so the sign checks reject
                // them along with lengths past the source.
                if (length < 0 || compressedLength < 0 || compressedLength > zipIn.length()) {
                    throw new ZipException("Invalid compressed payload length");
                }
                final byte[] sourceArray = zipStream.readBytes(compressedLength);
                final byte[] byteArray = GzipCodec.decompress(sourceArray, length, 0);
                buf = new Buffer2(byteArray);
            } else {
                if (length < 0 || length > zipIn.length()) {
                    throw new ZipException("Invalid payload length");
                }
                final byte[] byteArray = zipStream.readBytes(length);
                buf = new Buffer2(byteArray);
            }

        } catch (Exception exc) {
            // A ZipException is replaced by one with a fixed message, and any other failure is
            // rethrown as is.
            if (exc instanceof ZipException) {
                throw sneakyThrow(new ZipException("Cannot create ZipStream from byte array"));
            } else {
                throw sneakyThrow(exc);
            }
        }
        return buf;
    }

    private ZipDetectingStream(final ByteSink2 zipIn, final byte marker) {
        final boolean isZip;
        // File-backed inputs (FileStream2) skip the probe and always get ZipEntryReader2.
        if (!(zipIn instanceof FileStream2)) {
            final long pos = zipIn.position();
            isZip = isZipArchive(zipIn);
            zipIn.seek(pos);
        } else {
            isZip = false;
        }
        delegate = isZip ? new ZipEntryReader(zipIn) : new ZipEntryReader2(zipIn);
    }

    public static byte[] getZipSignature() {
        return ZIP_SIGNATURE;
    }

    private boolean isDeflated() {
        return this.delegate.bodyLength() == 8;
    }

    @Override
    public final String mediaType() {
        return this.delegate.mediaType();
    }

    @Override
    public final boolean isOneShot() {
        return this.delegate.isOneShot();
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final void writeTo(final ByteSink2 sink) {
        this.delegate.writeTo(sink);
    }

    /**
     * The entry's plain data: the part bytes the package readers parse (EpubDetector reads the
     * mimetype text from it). Both entry readers (ZipInputStream, ZipFile) already inflate a
     * deflated entry, so the bytes are taken as they come.
     */
    public final byte[] getDecodedBytes() {
        return super.bytes();
    }

    @Override
    public final int contentLength() {
        // A negative length from the delegate is reported as 0.
        final int _length = this.delegate.contentLength();
        return _length > 0 ? _length :  0;
    }

    @Override
    public final CalendarDate contentType() {
        return delegate.contentType();
    }

    @Override
    public final int bodyLength() {
        return delegate.bodyLength();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
