/*
 * Adapts a ZipInputStream over a ByteSink2 to ResponseBody. isOneShot moves to the next entry, and
 * the other getters report that entry's name, size, modification time and compression method.
 */
package app.core;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads entries one after another. The entry getters are valid only after isOneShot (next entry) has returned
 * true.
 */
final class ZipEntryReader extends ResponseBody {
    private ZipInputStream zipStream;
    private ZipEntry currentEntry;

    ZipEntryReader(ByteSink2 source) {
        this.zipStream = new ZipInputStream(new StreamAdapter(source));
    }

    @Override
    public final String mediaType() {
        return this.currentEntry.getName();
    }

    @Override
    public final boolean isOneShot() {
        try {
            this.currentEntry = this.zipStream.getNextEntry();
        } catch (IOException e) {
            // An IOException from reading the next header is rethrown unchecked, since isOneShot
            // declares no checked exceptions.
            throw sneakyThrow(e);
        }
        return this.currentEntry != null;
    }

    /**
     * Does nothing, so neither the zip stream nor the source is closed here.
     */
    @Override
    public final void close() {
    }

    @Override
    public final void writeTo(ByteSink2 target) {
        // Copies a number of bytes bounded by the entry's declared size. ZipEntry.getSize returns
        // -1 when that size is unknown.
        StreamCopier.copyBounded(this.zipStream, target, (int) this.currentEntry.getSize());
    }

    @Override
    public final int contentLength() {
        return (int) this.currentEntry.getSize();
    }

    @Override
    public final CalendarDate contentType() {
        // Converts the entry's modification time, in milliseconds, to a CalendarDate.
        return CalendarDate.fromDate(new java.util.Date(this.currentEntry.getTime()));
    }

    @Override
    public final int bodyLength() {
        // Returns the ZipEntry compression method code.
        return this.currentEntry.getMethod();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
