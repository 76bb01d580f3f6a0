package app.layout;

import app.core.Buffer2;
import app.core.TokenReader;

/**
 * Opens the XML parts of a package archive (TableSource) for reading: open returns a TokenReader
 * over the part's bytes, or null when the archive has no such part (the readers treat a missing
 * part as absent). createXmlWriter makes the writer a part is written with.
 */
final class PackageWriter {

    private PackageWriter() {
    }

    /**
     * A reader over the part named path (a leading '/' is ignored, as TableSource.indexOf does),
     * matched ignoring case when ignoreCase is set; null when zip or the part is missing.
     */
    static TokenReader open(TableSource zip, String path, boolean ignoreCase) {
        if (zip == null) {
            return null;
        }
        int index = zip.indexOf(path, ignoreCase);
        if (index == -1) {
            return null;
        }
        ArchiveIndexRef entry = null;
        int i = 0;
        for (ArchiveIndexRef candidate : zip) {
            if (i++ == index) {
                entry = candidate;
                break;
            }
        }
        return open(zip.openStream(entry));
    }

    /**
     * A reader over the XML in stream, from its current position to its end; null for a null
     * stream.
     */
    static TokenReader open(ByteStream stream) {
        if (stream == null) {
            return null;
        }
        byte[] data = new byte[(int) Math.max(0L, stream.getLength() - stream.getPosition())];
        int read = 0;
        while (read < data.length) {
            int n = stream.read(data, read, data.length - read);
            if (n <= 0) {
                break;
            }
            read += n;
        }
        return new TokenReader(new Buffer2(data, 0, read));
    }

    /**
     * An XML writer into stream, UTF-8 encoded (TextDecoder's default); formatted turns indenting
     * on.
     */
    static XmlWriter2 createXmlWriter(ByteStream stream, boolean formatted) {
        XmlWriter2 writer = new XmlWriter2(stream, TextDecoder.getDefault());
        writer.setFormatted(formatted);
        return writer;
    }
}
