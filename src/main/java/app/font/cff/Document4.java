package app.font.cff;

import app.layout.ByteStream;
import app.layout.Size;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * Writes a drawing as a PDF document: one page per page segment (beginPoint .. endPoint), each
 * with its content stream, written by the page writer, and its resources (fonts, images, graphics
 * states, shading patterns); then the page tree, the catalog, the information dictionary, the
 * cross-reference table and the trailer. The document is written to the stream at finish.
 */
public class Document4 {
    private final ByteStream stream;
    private final GlyphSubset settings;
    private final Encryptor document = new Encryptor();
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final PdfOutput out = new PdfOutput(this.bytes);
    private final PageTree pages;
    private final DocumentInfo info;
    private final PdfPageWriter writer;
    private final LinkedHashMap<String, RawObject> fonts = new LinkedHashMap<String, RawObject>();
    private final ArrayList<RawObject> deferred = new ArrayList<RawObject>();
    private Page page;
    private boolean finished;

    public Document4(ByteStream stream, GlyphSubset settings) {
        this.stream = stream;
        this.settings = settings != null ? settings : new GlyphSubset();
        this.out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        this.pages = new PageTree(this.document);
        this.info = new DocumentInfo(this.document);
        this.info.setProducer("app.font.cff");
        this.writer = new PdfPageWriter(this);
    }

    /**
     * An object of the document whose dictionary (and stream, if any) is given as text and bytes.
     */
    static final class RawObject extends PdfObject {
        private String dictionary;
        private byte[] data;

        RawObject(Encryptor document) {
            super(document);
        }

        void set(String dictionary, byte[] data) {
            this.dictionary = dictionary;
            this.data = data;
        }

        @Override
        public void writeTo(PdfOutput out) {
            out.beginObject(this);
            if (this.data == null) {
                out.write(this.dictionary + "\n");
            } else {
                out.write(this.dictionary + "\nstream\n");
                out.write(new String(this.data, StandardCharsets.ISO_8859_1));
                out.write("\nendstream\n");
            }
            out.endObject();
        }
    }

    /**
     * The page being written: its object, its size and the resources its content names.
     */
    static final class Page {
        final RawObject object;
        final float width;
        final float height;
        final LinkedHashMap<String, String> fonts = new LinkedHashMap<String, String>();
        final LinkedHashMap<String, String> images = new LinkedHashMap<String, String>();
        final LinkedHashMap<String, String> states = new LinkedHashMap<String, String>();
        final LinkedHashMap<String, String> patterns = new LinkedHashMap<String, String>();

        Page(RawObject object, float width, float height) {
            this.object = object;
            this.width = width;
            this.height = height;
        }
    }

    public GlyphSubset getSettings() {
        return this.settings;
    }

    public PdfPageWriter getWriter() {
        return this.writer;
    }

    /**
     * The information dictionary (title, author ... ) of the document.
     */
    public DocumentInfo getInfo() {
        return this.info;
    }

    Encryptor getDocument() {
        return this.document;
    }

    Page getPage() {
        return this.page;
    }

    /**
     * Starts a page of size (points). The second value of the page segment is not used: pages
     * are written upright.
     */
    public void beginPoint(Size size, boolean smooth) {
        if (this.page != null) {
            this.endPoint();
        }
        this.page = new Page(new RawObject(this.document), size.getWidth(), size.getHeight());
        this.pages.addKid(this.page.object.getReference());
        this.writer.beginPage(this.page.height);
    }

    /**
     * Ends the page: writes its content stream and its page dictionary.
     */
    public void endPoint() {
        if (this.page == null) {
            return;
        }
        byte[] content = this.writer.endPage().getBytes(StandardCharsets.ISO_8859_1);
        RawObject contents = new RawObject(this.document);
        byte[] packed = deflate(content);
        contents.set("<< /Length " + packed.length + " /Filter /FlateDecode >>", packed);
        contents.writeTo(this.out);

        StringBuilder dict = new StringBuilder();
        dict.append("<< /Type /Page /Parent ").append(this.pages.getReference());
        dict.append(" /MediaBox [0 0 ");
        PathFormatter.appendNumber(this.page.width, dict);
        dict.append(' ');
        PathFormatter.appendNumber(this.page.height, dict);
        dict.append(']');
        dict.append(" /Resources << /ProcSet [/PDF /Text /ImageB /ImageC /ImageI]");
        appendNames(dict, "/Font", this.page.fonts);
        appendNames(dict, "/XObject", this.page.images);
        appendNames(dict, "/ExtGState", this.page.states);
        appendNames(dict, "/Pattern", this.page.patterns);
        dict.append(" >> /Contents ").append(contents.getReference()).append(" >>");
        this.page.object.set(dict.toString(), null);
        this.page.object.writeTo(this.out);
        for (RawObject o : this.deferred) {
            o.writeTo(this.out);
        }
        this.deferred.clear();
        this.page = null;
    }

    private static void appendNames(StringBuilder dict, String key, Map<String, String> names) {
        if (names.isEmpty()) {
            return;
        }
        dict.append(' ').append(key).append(" <<");
        for (Map.Entry<String, String> e : names.entrySet()) {
            dict.append(" /").append(e.getKey()).append(' ').append(e.getValue());
        }
        dict.append(" >>");
    }

    static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(chunk);
            packed.write(chunk, 0, n);
        }
        deflater.end();
        return packed.toByteArray();
    }

    /**
     * The resource name of a standard font on the current page, the font object made once per
     * document.
     */
    String useFont(String baseFont) {
        RawObject font = this.fonts.get(baseFont);
        if (font == null) {
            font = new RawObject(this.document);
            String encoding = baseFont.startsWith("Symbol") ? "" : " /Encoding /WinAnsiEncoding";
            font.set("<< /Type /Font /Subtype /Type1 /BaseFont /" + baseFont + encoding + " >>", null);
            this.fonts.put(baseFont, font);
        }
        return this.name(this.page.fonts, "F", font.getReference());
    }

    /**
     * The resource name, on the current page, of a new object written after the page (an image, a
     * graphics state or a pattern).
     */
    String useObject(int kind, String dictionary, byte[] data) {
        RawObject o = new RawObject(this.document);
        o.set(dictionary, data);
        this.deferred.add(o);
        switch (kind) {
        case 2:
            return this.name(this.page.images, "Im", o.getReference());
        case 4:
            return this.name(this.page.states, "GS", o.getReference());
        default:
            return this.name(this.page.patterns, "P", o.getReference());
        }
    }

    /**
     * A second object for an image (its soft mask), written after the page; its reference.
     */
    String addObject(String dictionary, byte[] data) {
        RawObject o = new RawObject(this.document);
        o.set(dictionary, data);
        this.deferred.add(o);
        return o.getReference();
    }

    private String name(LinkedHashMap<String, String> names, String prefix, String reference) {
        for (Map.Entry<String, String> e : names.entrySet()) {
            if (e.getValue().equals(reference)) {
                return e.getKey();
            }
        }
        String name = prefix + (names.size() + 1);
        names.put(name, reference);
        return name;
    }

    /**
     * Ends the document: the last page, the fonts, the page tree, the catalog, the information
     * dictionary, the cross-reference table and the trailer, then copies it all to the stream.
     */
    public void finish() {
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.endPoint();
        for (RawObject font : this.fonts.values()) {
            font.writeTo(this.out);
        }
        this.pages.writeTo(this.out);
        RawObject catalog = new RawObject(this.document);
        catalog.set("<< /Type /Catalog /Pages " + this.pages.getReference() + " >>", null);
        catalog.writeTo(this.out);
        this.info.writeTo(this.out);

        ArrayList<long[]> offsets = new ArrayList<long[]>(this.out.getOffsets());
        Collections.sort(offsets, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return Long.compare(a[0], b[0]);
            }
        });
        int size = offsets.isEmpty() ? 1 : (int) offsets.get(offsets.size() - 1)[0] + 1;
        long[] table = new long[size];
        for (long[] entry : offsets) {
            table[(int) entry[0]] = entry[1];
        }
        long xref = this.out.getPosition();
        StringBuilder x = new StringBuilder();
        x.append("xref\n0 ").append(size).append('\n');
        x.append("0000000000 65535 f \n");
        for (int i = 1; i < size; i++) {
            if (table[i] > 0) {
                x.append(String.format("%010d 00000 n \n", table[i]));
            } else {
                x.append("0000000000 65535 f \n");
            }
        }
        x.append("trailer\n<< /Size ").append(size).append(" /Root ").append(catalog.getReference())
                .append(" /Info ").append(this.info.getReference()).append(" >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        this.out.write(x.toString());
        byte[] pdf = this.bytes.toByteArray();
        this.stream.write(pdf, 0, pdf.length);
        this.stream.flush();
    }
}
