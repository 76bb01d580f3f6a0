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

    /**
     * The encoding of the XML in stream, read from its start: a byte order mark (UTF-8, UTF-16
     * little or big endian), else the encoding named in the XML declaration, else UTF-8. Reads
     * bytes from the stream; the caller rewinds it.
     */
    static TextDecoder detectEncoding(ByteStream stream) {
        byte[] head = new byte[200];
        int n = 0;
        while (n < head.length) {
            int r = stream.read(head, n, head.length - n);
            if (r <= 0) {
                break;
            }
            n += r;
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return TextDecoder.getDefault();
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return TextDecoder.unicode();
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return TextDecoder.forName("UTF-16BE");
        }
        String start = new String(head, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (start.startsWith("<?xml")) {
            int end = start.indexOf("?>");
            String decl = end < 0 ? start : start.substring(0, end);
            int at = decl.indexOf("encoding");
            if (at >= 0) {
                int q = at + 8;
                while (q < decl.length() && (decl.charAt(q) == ' ' || decl.charAt(q) == '=')) {
                    q++;
                }
                if (q < decl.length() && (decl.charAt(q) == '"' || decl.charAt(q) == '\'')) {
                    int close = decl.indexOf(decl.charAt(q), q + 1);
                    if (close > q) {
                        try {
                            return TextDecoder.forName(decl.substring(q + 1, close).trim());
                        } catch (RuntimeException e) {
                            return TextDecoder.getDefault();
                        }
                    }
                }
            }
        }
        return TextDecoder.getDefault();
    }

    /**
     * A reader over the XML in stream from its current position to its end, decoded with
     * encoding (a byte order mark is dropped).
     */
    static TokenReader createReader(ByteStream stream, TextDecoder encoding) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int r;
        while ((r = stream.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, r);
        }
        String text = new String(out.toByteArray(), encoding.getCharset());
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return new TokenReader(text, null);
    }

    /**
     * Opens the part called path in the package being written and returns an XML writer into it
     * (UTF-8; formatted turns indenting on). Closing the writer flushes the part; it is complete
     * when the next part is opened or the package is finished.
     */
    static XmlWriter2 openPart(String path, ClipSpan zip, boolean formatted) {
        zip.putEntry(path);
        return createXmlWriter(new PackagePartStream(zip), formatted);
    }
}
