/*
 * Builds an OpenDocument text package in memory and writes it out in one call. create collects the
 * body paragraphs, buildContentXml turns them into content.xml, and buildPackage zips that with
 * the mimetype entry and a manifest. The media type picked from the save format is used in three
 * places: the mimetype entry, the manifest's root entry and the returned MimeResult. Nothing is
 * held between calls, since all helpers are static.
 */
package app.layout2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Saves the document as an OpenDocument text package: save format 60 (odt) or 61 (ott, a
 * template). The body text is written paragraph by paragraph with its tabs and line breaks; a
 * page break starts a paragraph whose style breaks the page before it (TextParagraphCollector).
 */
final class OdtExportContext implements ObjectFactory2 {
    private static final String TEXT_TYPE = "application/vnd.oasis.opendocument.text";
    private static final String TEMPLATE_TYPE = "application/vnd.oasis.opendocument.text-template";
    private static final String PAGE_BREAK_STYLE = "PageBreak";

    @Override
    public MimeResult create(SheetCalcState state) {
        // Only save format 61 yields the template type; any other format, 60 included, is saved as
        // plain text.
        String mediaType = state.owner.getSaveFormat() == 61 ? TEMPLATE_TYPE : TEXT_TYPE;
        String content = buildContentXml(TextParagraphCollector.collect(state.workbook));
        byte[] bytes = buildPackage(mediaType, content);
        // The package is written whole, as one byte array, after it has been built in memory.
        state.sheetData.write(bytes, 0, bytes.length);
        return new MimeResult(mediaType);
    }

    /**
     * Each inner list is one paragraph. Its pieces are either the TextParagraphCollector markers,
     * compared by identity, or Strings; any other object fails the cast below.
     */
    static String buildContentXml(ArrayList<ArrayList<Object>> paragraphs) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<office:document-content");
        xml.append(" xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\"");
        xml.append(" xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\"");
        xml.append(" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"");
        xml.append(" xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\"");
        xml.append(" office:version=\"1.2\">");
        xml.append("<office:automatic-styles>");
        // The PageBreak style is declared even when no page break occurs, so a paragraph opened
        // after a page break can always refer to it.
        xml.append("<style:style style:name=\"").append(PAGE_BREAK_STYLE).append("\" style:family=\"paragraph\">");
        xml.append("<style:paragraph-properties fo:break-before=\"page\"/></style:style>");
        xml.append("</office:automatic-styles>");
        xml.append("<office:body><office:text>");
        for (ArrayList<Object> paragraph : paragraphs) {
            // A page break inside the paragraph ends it there; the rest goes on the next page.
            openParagraph(xml, false);
            // These two flags mark where ODF would collapse a space: at the start of a line, or
            // right after another space.
            boolean atStart = true;
            boolean afterSpace = false;
            for (Object piece : paragraph) {
                if (piece == TextParagraphCollector.TAB) {
                    xml.append("<text:tab/>");
                    afterSpace = false;
                    atStart = false;
                } else if (piece == TextParagraphCollector.LINE_BREAK) {
                    xml.append("<text:line-break/>");
                    afterSpace = false;
                    // A line break starts a new line, so a leading space after it must again be
                    // kept with text:s.
                    atStart = true;
                } else if (piece == TextParagraphCollector.PAGE_BREAK) {
                    xml.append("</text:p>");
                    openParagraph(xml, true);
                    afterSpace = false;
                    atStart = true;
                } else {
                    String text = (String) piece;
                    int i = 0;
                    while (i < text.length()) {
                        char c = text.charAt(i);
                        // A space that ODF would keep is written as a literal space; each space
                        // after it becomes text:s. Example: "a  b" gives "a <text:s/>b", and "
                        // x" at the start of a paragraph gives "<text:s text:c=\"3\"/>x".
                        if (c == ' ' && (atStart || afterSpace)) {
                            // Spaces that ODF would collapse are written as text:s.
                            int count = 0;
                            while (i < text.length() && text.charAt(i) == ' ') {
                                count++;
                                i++;
                            }
                            xml.append(count == 1 ? "<text:s/>" : "<text:s text:c=\"" + count + "\"/>");
                            afterSpace = true;
                            atStart = false;
                            // i already points past the run of spaces, so the loop must not
                            // advance again.
                            continue;
                        }
                        appendEscaped(xml, c);
                        afterSpace = c == ' ';
                        atStart = false;
                        i++;
                    }
                }
            }
            xml.append("</text:p>");
        }
        // An empty document still gets one empty paragraph inside office:text.
        if (paragraphs.isEmpty()) {
            xml.append("<text:p/>");
        }
        xml.append("</office:text></office:body></office:document-content>");
        return xml.toString();
    }

    /** Escapes the XML markup characters and drops the characters XML 1.0 cannot hold. */
    private static void appendEscaped(StringBuilder xml, char c) {
        switch (c) {
            case '&':
                xml.append("&amp;");
                break;
            case '<':
                xml.append("&lt;");
                break;
            case '>':
                xml.append("&gt;");
                break;
            case '"':
                xml.append("&quot;");
                break;
            default:
                // Control characters other than tab, LF and CR are silently dropped, as are U+FFFE
                // and U+FFFF. Surrogate halves are at least 0x20, so they pass through one char at
                // a time and keep their pairs.
                if ((c >= 0x20 || c == '\t' || c == '\n' || c == '\r') && c != 0xFFFE && c != 0xFFFF) {
                    xml.append(c);
                }
                break;
        }
    }

    private static void openParagraph(StringBuilder xml, boolean pageBreakBefore) {
        if (pageBreakBefore) {
            xml.append("<text:p text:style-name=\"").append(PAGE_BREAK_STYLE).append("\">");
        } else {
            xml.append("<text:p>");
        }
    }

    /**
     * The manifest lists only the package root and content.xml, matching the entries buildPackage
     * writes.
     */
    private static String manifestXml(String mediaType) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\""
                + " manifest:version=\"1.2\">"
                + "<manifest:file-entry manifest:full-path=\"/\" manifest:version=\"1.2\" manifest:media-type=\""
                + mediaType + "\"/>"
                + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"
                + "</manifest:manifest>";
    }

    /** The mimetype entry comes first and uncompressed, as ODF requires. */
    private static byte[] buildPackage(String mediaType, String content) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            byte[] mimetype = mediaType.getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            // A STORED entry needs its size, compressed size and CRC set before putNextEntry, or
            // ZipOutputStream rejects it.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            entry.setCompressedSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype, 0, mimetype.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype, 0, mimetype.length);
            zip.closeEntry();
            putEntry(zip, "content.xml", content);
            putEntry(zip, "META-INF/manifest.xml", manifestXml(mediaType));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The buffer is read only after try-with-resources has closed the zip, which writes the
        // central directory; read earlier, the archive would be incomplete.
        return buffer.toByteArray();
    }

    /**
     * Entries added here use the default deflate method. The text is encoded as UTF-8, matching
     * the encoding the XML declares.
     */
    private static void putEntry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        zip.write(bytes, 0, bytes.length);
        zip.closeEntry();
    }
}
