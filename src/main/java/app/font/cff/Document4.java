/*
 * Builds a whole PDF in memory and copies it to the target stream only in finish. Pages are
 * bracketed by beginPoint and endPoint; between them the page writer draws the content and calls
 * useFont, useObject, addObject and embeddedText, which give each resource a name in the current
 * Page's maps. endPoint writes the content stream, the page dictionary and the objects deferred
 * for that page. Standard and embedded fonts are written once, at finish, after every page,
 * followed by the page tree, catalog, information dictionary and a cross-reference table built
 * from the offsets that the output recorded.
 */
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
    /**
     * Collects every byte of the document, so offsets recorded by out count from the start of the
     * file and can go straight into the cross-reference table.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final PdfOutput out = new PdfOutput(this.bytes);
    private final PageTree pages;
    private final DocumentInfo info;
    private final PdfPageWriter writer;
    /**
     * One Type1 font object per base font name for the whole document, shared by every page and
     * written only at finish.
     */
    private final LinkedHashMap<String, RawObject> fonts = new LinkedHashMap<String, RawObject>();
    /**
     * Objects created while a page is open (images, masks, graphics states, patterns); endPoint
     * writes them after the page dictionary and then clears the list.
     */
    private final ArrayList<RawObject> deferred = new ArrayList<RawObject>();
    /**
     * Keyed by font file path, so each TrueType file is read and embedded once however many pages
     * use it.
     */
    private final LinkedHashMap<String, EmbeddedFont> embedded = new LinkedHashMap<String, EmbeddedFont>();
    /**
     * Null between pages; useFont, useObject and embeddedText read its maps, so they may only be
     * called while a page is open.
     */
    private Page page;
    private boolean finished;

    public Document4(ByteStream stream, GlyphSubset settings) {
        this.stream = stream;
        this.settings = settings != null ? settings : new GlyphSubset();
        // The second line is a comment of bytes above 127, the usual PDF way of marking the file
        // as binary.
        this.out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        this.pages = new PageTree(this.document);
        this.info = new DocumentInfo(this.document);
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
            // With no data the object is just its dictionary; otherwise the bytes follow as a
            // stream.
            if (this.data == null) {
                out.write(this.dictionary + "\n");
            } else {
                out.write(this.dictionary + "\nstream\n");
                // ISO-8859-1 turns each byte into the char with the same value 0 to 255, so no
                // byte is lost in the String.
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

    /**
     * A TrueType font embedded whole for text outside WinAnsi: a Type0 font with Identity-H
     * encoding over a CIDFontType2 whose CIDs are glyph indexes, with the widths and the
     * ToUnicode map of the glyphs used. Its objects are numbered at first use and written at
     * finish, when all its glyphs are known.
     */
    static final class EmbeddedFont {
        final Grid grid;
        final byte[] data;
        final RawObject type0;
        final RawObject cid;
        final RawObject descriptor;
        final RawObject file;
        final RawObject toUnicode;
        /**
         * Glyph index to the first code point seen for it; the TreeMap keeps the widths and
         * ToUnicode entries in ascending glyph order.
         */
        final java.util.TreeMap<Integer, Integer> used = new java.util.TreeMap<Integer, Integer>();

        EmbeddedFont(Encryptor document, Grid grid, byte[] data) {
            this.grid = grid;
            this.data = data;
            this.type0 = new RawObject(document);
            this.cid = new RawObject(document);
            this.descriptor = new RawObject(document);
            this.file = new RawObject(document);
            this.toUnicode = new RawObject(document);
        }
    }

    /**
     * The resource name on the current page and the glyph string (a hex string of 2-byte glyph
     * indexes) of text in the TrueType font grid was read from; null when that font has no
     * TrueType file to embed.
     */
    String[] embeddedText(Grid grid, String text) {
        String path = grid.getSourcePath();
        if (path == null) {
            return null;
        }
        EmbeddedFont font = this.embedded.get(path);
        if (font == null) {
            byte[] data;
            try {
                // On a read failure nothing is cached, so a later call for the same path tries the
                // file again.
                data = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
            } catch (java.io.IOException e) {
                return null;
            }
            // Only files with a glyf table (TrueType outlines) are embedded as FontFile2; any
            // other file gives null and is not cached either.
            if (!hasTable(data, "glyf")) {
                return null;
            }
            font = new EmbeddedFont(this.document, grid, data);
            this.embedded.put(path, font);
        }
        StringBuilder hex = new StringBuilder("<");
        // Steps by code point, so a surrogate pair such as U+1F600 maps to one glyph, not two.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            int glyph = grid.glyphFor(codePoint);
            // When two characters share a glyph, the first one decides its ToUnicode entry.
            if (!font.used.containsKey(glyph)) {
                font.used.put(glyph, codePoint);
            }
            // Each glyph becomes four hex digits, so glyph 65 is written as 0041 in the Identity-H
            // string.
            hex.append(String.format("%04X", glyph));
        }
        hex.append('>');
        return new String[] { this.name(this.page.fonts, "F", font.type0.getReference()), hex.toString() };
    }

    private static boolean hasTable(byte[] data, String tag) {
        if (data.length < 12) {
            return false;
        }
        // In the table directory, the table count is the big-endian 16-bit value at bytes 4 and 5,
        // and 16-byte records follow from offset 12, each starting with its 4-byte tag. The loop
        // also stops at the first record that would run past the array.
        int count = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        for (int i = 0; i < count && 12 + 16 * i + 4 <= data.length; i++) {
            if (new String(data, 12 + 16 * i, 4, StandardCharsets.ISO_8859_1).equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private void writeEmbeddedFont(EmbeddedFont font) {
        Grid g = font.grid;
        // Font units are scaled to 1000 per em: with 2048 units per em, an advance of 1229 becomes
        // round(1229 × 0.488) = 600. A zero value counts as 1000, giving a scale of 1.
        float scale = 1000f / (g.getUnitsPerEm() == 0 ? 1000 : g.getUnitsPerEm());
        // Drops every character outside letters, digits, plus and minus, so "My Font_1" becomes
        // /MyFont1.
        String name = "/" + g.getName().replaceAll("[^A-Za-z0-9+-]", "");
        byte[] packed = deflate(font.data);
        // Length is the compressed size and Length1 the size of the raw font file.
        font.file.set("<< /Length " + packed.length + " /Length1 " + font.data.length + " /Filter /FlateDecode >>", packed);
        font.descriptor.set("<< /Type /FontDescriptor /FontName " + name + " /Flags 32 /FontBBox [" + Math.round(g.getXMin() * scale)
                + " " + Math.round(g.getYMin() * scale) + " " + Math.round(g.getXMax() * scale) + " " + Math.round(g.getYMax() * scale)
                + "] /ItalicAngle " + Math.round(g.getItalicAngle()) + " /Ascent " + Math.round(g.getAscent() * scale) + " /Descent "
                + Math.round(-Math.abs(g.getDescent()) * scale) + " /CapHeight " + Math.round(g.getCapHeight() * scale)
                + " /StemV 80 /FontFile2 " + font.file.getReference() + " >>", null);
        StringBuilder widths = new StringBuilder("[");
        StringBuilder cmap = new StringBuilder();
        int entries = 0;
        StringBuilder chars = new StringBuilder();
        // One W entry per used glyph, "glyph [width]"; with CIDToGIDMap /Identity the CID is the
        // glyph index.
        for (java.util.Map.Entry<Integer, Integer> e : font.used.entrySet()) {
            widths.append(e.getKey()).append(" [").append(Math.round(g.glyphAdvance(e.getKey()) * scale)).append("] ");
            // The code point as UTF-16 hex; U+1F600 gives the pair D83DDE00.
            String unicode = new String(Character.toChars(e.getValue()));
            StringBuilder utf16 = new StringBuilder();
            for (int i = 0; i < unicode.length(); i++) {
                utf16.append(String.format("%04X", (int) unicode.charAt(i)));
            }
            chars.append(String.format("<%04X> <", e.getKey())).append(utf16).append(">\n");
            // Each bfchar block holds at most 100 mappings, so 250 glyphs give blocks of 100, 100
            // and 50.
            if (++entries == 100) {
                cmap.append(entries).append(" beginbfchar\n").append(chars).append("endbfchar\n");
                chars.setLength(0);
                entries = 0;
            }
        }
        if (entries > 0) {
            cmap.append(entries).append(" beginbfchar\n").append(chars).append("endbfchar\n");
        }
        widths.append(']');
        font.cid.set("<< /Type /Font /Subtype /CIDFontType2 /BaseFont " + name
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >> /FontDescriptor "
                + font.descriptor.getReference() + " /CIDToGIDMap /Identity /W " + widths + " >>", null);
        String unicodeMap = "/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
                + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n/CMapName /Adobe-Identity-UCS def\n"
                + "/CMapType 2 def\n1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n" + cmap
                + "endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend";
        byte[] cmapBytes = unicodeMap.getBytes(StandardCharsets.ISO_8859_1);
        font.toUnicode.set("<< /Length " + cmapBytes.length + " >>", cmapBytes);
        font.type0.set("<< /Type /Font /Subtype /Type0 /BaseFont " + name + " /Encoding /Identity-H /DescendantFonts ["
                + font.cid.getReference() + "] /ToUnicode " + font.toUnicode.getReference() + " >>", null);
        // Written only at finish, so the widths and ToUnicode map cover the glyphs of every page.
        font.type0.writeTo(this.out);
        font.cid.writeTo(this.out);
        font.descriptor.writeTo(this.out);
        font.file.writeTo(this.out);
        font.toUnicode.writeTo(this.out);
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
        // Starting a page while one is open ends that one first.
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
        // Does nothing with no open page, which lets finish call it unconditionally.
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
        // The resource categories that are empty on this page are left out of the dictionary.
        dict.append(" /Resources << /ProcSet [/PDF /Text /ImageB /ImageC /ImageI]");
        appendNames(dict, "/Font", this.page.fonts);
        appendNames(dict, "/XObject", this.page.images);
        appendNames(dict, "/ExtGState", this.page.states);
        appendNames(dict, "/Pattern", this.page.patterns);
        dict.append(" >> /Contents ").append(contents.getReference()).append(" >>");
        this.page.object.set(dict.toString(), null);
        this.page.object.writeTo(this.out);
        // These objects come after the page dictionary, which already names their references.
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
        // Only a starting capacity; the buffer grows as needed.
        ByteArrayOutputStream packed = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] chunk = new byte[8192];
        // Drains the compressed output 8192 bytes at a time until the deflater has finished.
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
            // Fonts whose name starts with Symbol keep their built-in encoding; all others get
            // WinAnsiEncoding.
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
        // Kind 2 is named Im, kind 4 GS, and any other kind P. Each call makes a new object, so
        // the same data used twice becomes two objects with two names.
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

    /**
     * Reuses the name already given to this reference on the page; otherwise numbers the new name
     * by count, as F1, F2 and so on. The maps belong to the Page, so names start again on each
     * page.
     */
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
        // A second call does nothing, so the document cannot be written twice.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.endPoint();
        for (RawObject font : this.fonts.values()) {
            font.writeTo(this.out);
        }
        for (EmbeddedFont font : this.embedded.values()) {
            this.writeEmbeddedFont(font);
        }
        this.pages.writeTo(this.out);
        RawObject catalog = new RawObject(this.document);
        catalog.set("<< /Type /Catalog /Pages " + this.pages.getReference() + " >>", null);
        catalog.writeTo(this.out);
        this.info.writeTo(this.out);

        // Each entry pairs an object number with its byte offset; sorting puts the highest number
        // last.
        ArrayList<long[]> offsets = new ArrayList<long[]>(this.out.getOffsets());
        Collections.sort(offsets, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return Long.compare(a[0], b[0]);
            }
        });
        // With objects 1 to 7 the table has 8 entries. Numbers that were never written get free
        // entries, and entry 0 is always the free-list head.
        int size = offsets.isEmpty() ? 1 : (int) offsets.get(offsets.size() - 1)[0] + 1;
        long[] table = new long[size];
        for (long[] entry : offsets) {
            table[(int) entry[0]] = entry[1];
        }
        // Taken before the table is written, as startxref must point to the xref keyword.
        long xref = this.out.getPosition();
        StringBuilder x = new StringBuilder();
        x.append("xref\n0 ").append(size).append('\n');
        x.append("0000000000 65535 f \n");
        for (int i = 1; i < size; i++) {
            if (table[i] > 0) {
                // Ten-digit offset, generation 0, so each entry is the 20 bytes the format
                // requires, counting the space before the newline.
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
        // Nothing reaches the target stream before this point.
        this.stream.write(pdf, 0, pdf.length);
        this.stream.flush();
    }
}
