package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.ByteWriter;
import app.core.TextEncoding;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

/**
 * Base of the Mobipocket writers: writes the book as a Palm database (PDB) of records. The
 * subclass renders the HTML and calls, in this order: setOutput, setRecordCount (reserves the PDB
 * header and record list), writeHeaderRecord (record 0: PalmDOC header, MOBI header, EXTH and the
 * title) with setHeaderPosition, the text records, its own index records, the resource records,
 * and last the FLIS, FCIS and end-of-file records. Every record's stream position goes into the
 * offset table first. Writing the end record completes the book: the PDB header and record 0 are
 * written again in place, now with the record offsets and the header fields set meanwhile.
 */
abstract class ConverterBase {
    /** Uncompressed bytes of text per text record. */
    static final int TEXT_RECORD_SIZE = 4096;

    /** PDB header size without the record list. */
    private static final int PDB_HEADER_SIZE = 78;

    /** MOBI header lengths: version 8 (KF8) has the fragment, skeleton and guide indices. */
    private static final int MOBI_HEADER_LENGTH_V6 = 232;
    private static final int MOBI_HEADER_LENGTH_V8 = 264;

    /** EXTH record type of the updated title. */
    private static final int EXTH_UPDATED_TITLE = 503;

    private SheetCalcState context;
    private HtmlSaveOptions saveOptions;
    private ByteWriter writer;
    private RecordTable offsetTable;
    private final HeaderFields headerFields = new HeaderFields();
    private long pdbStart;
    private int headerPosition;
    private int textLength;
    private int textRecordCount;
    private int firstNonBookIndex;
    private int version;
    private int firstResourceIndex;
    private int flisIndex = -1;
    private int fcisIndex = -1;
    private int uniqueId;

    /**
     * Options every Mobipocket book needs, set before the writer's own: XHTML content with its
     * document structure, headers and footers taken as present, no semantic tags, and UTF-8 text
     * unless the options already ask for a Unicode encoding.
     */
    static void applyBaseOptions(HtmlSaveOptions options) {
        options.setExportDocumentStructure(true);
        options.setContentType("application/xhtml+xml");
        options.markFooterPresent();
        options.markHeaderPresent();
        options.setExportSemanticTags(false);
        if (options.getEncoding() == null || options.getEncoding().getCodePage() != TextEncoding.utf8().getCodePage()) {
            options.setEncoding(TextEncoding.utf8());
        }
    }

    /**
     * The images among the rendered resources, in the order they were collected. SVG images are
     * not records: the writers handle them as text.
     */
    static ArrayList<MobiResource> collectImages(ItemList12 resources) {
        ArrayList<MobiResource> images = new ArrayList<MobiResource>();
        for (NamedResource resource : resources.getItems()) {
            String mimeType = resource.getMimeType();
            if (mimeType != null && mimeType.startsWith("image/") && !"image/svg+xml".equals(mimeType)) {
                images.add(new MobiResource(readAll(resource), false));
            }
        }
        return images;
    }

    /**
     * The embedded fonts among the rendered resources, in the order they were collected.
     */
    static ArrayList<MobiResource> collectFonts(ItemList12 resources) {
        ArrayList<MobiResource> fonts = new ArrayList<MobiResource>();
        for (NamedResource resource : resources.getItems()) {
            String mimeType = resource.getMimeType();
            if (mimeType != null && (mimeType.startsWith("font/") || mimeType.contains("font-") || mimeType.contains("opentype"))) {
                fonts.add(new MobiResource(readAll(resource), true));
            }
        }
        return fonts;
    }

    private static byte[] readAll(NamedResource resource) {
        Buffer2 stream = resource.createStream();
        return stream.toArray();
    }

    /**
     * Cuts the encoded text into records of TEXT_RECORD_SIZE bytes. When a UTF-8 character is cut
     * at the end of a record, the bytes that complete it are the record's trailing entry (they
     * also begin the next record), as the multibyte flag of the MOBI header announces.
     */
    static ArrayList<BytePair> splitTextRecords(String text, TextEncoding encoding) {
        byte[] bytes = encoding.encode(text);
        boolean utf8 = encoding.getCodePage() == TextEncoding.utf8().getCodePage();
        ArrayList<BytePair> records = new ArrayList<BytePair>();
        for (int start = 0; start < bytes.length; start += TEXT_RECORD_SIZE) {
            int end = Math.min(start + TEXT_RECORD_SIZE, bytes.length);
            byte[] data = new byte[end - start];
            System.arraycopy(bytes, start, data, 0, data.length);
            int extra = utf8 && end < bytes.length ? cutCharacterRest(bytes, start, end) : 0;
            byte[] trailing = new byte[extra];
            System.arraycopy(bytes, end, trailing, 0, extra);
            records.add(new BytePair(data, trailing));
        }
        return records;
    }

    /**
     * How many bytes after end belong to the UTF-8 character that starts before end.
     */
    private static int cutCharacterRest(byte[] bytes, int start, int end) {
        int lead = end - 1;
        while (lead > start && (bytes[lead] & 0xC0) == 0x80) {
            lead--;
        }
        int b = bytes[lead] & 0xFF;
        int length = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
        return Math.max(0, lead + length - end);
    }

    final void initialize(SheetCalcState context) {
        this.context = context;
    }

    final SheetCalcState getContext() {
        return this.context;
    }

    final HtmlSaveOptions getSaveOptions() {
        return this.saveOptions;
    }

    final void setSaveOptions(HtmlSaveOptions options) {
        this.saveOptions = options;
    }

    final ByteWriter getWriter() {
        return this.writer;
    }

    final void setOutput(ByteWriter writer) {
        this.writer = writer;
    }

    /**
     * The stream positions of the records, by record number.
     */
    final RecordTable getOffsetTable() {
        return this.offsetTable;
    }

    /**
     * The MOBI header fields known only once their records are written.
     */
    final HeaderFields getHeaderFields() {
        return this.headerFields;
    }

    /**
     * Fixes the number of records and writes the PDB header with an empty record list, so that
     * record 0 follows it.
     */
    final void setRecordCount(int count) {
        this.offsetTable = new RecordTable(count);
        this.pdbStart = this.writer.getStream().getPosition();
        this.uniqueId = new Random().nextInt() & 0x7FFFFFFF;
        writePdbHeader();
    }

    /**
     * Writes record 0. firstNonBookIndex is the first record after the text, version the MOBI file
     * version (6, or 8 for KF8) and firstResourceIndex the first image or font record.
     */
    final void writeHeaderRecord(int textLength, int textRecordCount, int firstNonBookIndex, int version, int firstResourceIndex) {
        this.textLength = textLength;
        this.textRecordCount = textRecordCount;
        this.firstNonBookIndex = firstNonBookIndex;
        this.version = version;
        this.firstResourceIndex = firstResourceIndex;
        writeRecordZero();
    }

    /**
     * The stream position of record 0, where it is written again when the book is complete.
     */
    final void setHeaderPosition(int position) {
        this.headerPosition = position;
    }

    /**
     * Writes the text records; they are records 1 to n.
     */
    final void writeTextRecords(ArrayList<BytePair> records) {
        for (int i = 0; i < records.size(); i++) {
            this.offsetTable.setEntry(i + 1, (int) this.writer.getStream().getPosition());
            records.get(i).writeTo(this.writer);
        }
    }

    final void writeImageRecords(ArrayList<MobiResource> images, int firstIndex) {
        writeResources(images, firstIndex);
    }

    final void writeFontRecords(ArrayList<MobiResource> fonts, int firstIndex) {
        writeResources(fonts, firstIndex);
    }

    private void writeResources(ArrayList<MobiResource> resources, int firstIndex) {
        for (int i = 0; i < resources.size(); i++) {
            this.offsetTable.setEntry(firstIndex + i, (int) this.writer.getStream().getPosition());
            resources.get(i).writeTo(this.writer);
        }
    }

    final void writeFlisRecord(HeaderWriter flis, int index) {
        this.flisIndex = index;
        writeRecord(flis, index);
    }

    final void writeFcisRecord(HeadTableWriter fcis, int index) {
        this.fcisIndex = index;
        writeRecord(fcis, index);
    }

    /**
     * Writes the end-of-file record, the last record, and completes the book.
     */
    final void writeEndRecord(RenderStage end, int index) {
        writeRecord(end, index);
        ByteSink2 stream = this.writer.getStream();
        long endPosition = stream.getPosition();
        stream.setPosition(this.pdbStart);
        writePdbHeader();
        stream.setPosition(this.headerPosition);
        writeRecordZero();
        stream.setPosition(endPosition);
    }

    private void writeRecord(RenderContext6 record, int index) {
        this.offsetTable.setEntry(index, (int) this.writer.getStream().getPosition());
        record.applyTo(this.writer);
    }

    private String getTitle() {
        String name = this.context == null ? null : this.context.getName();
        if (name == null || name.length() == 0) {
            return "Untitled";
        }
        int dot = name.lastIndexOf('.');
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(slash + 1, dot > slash + 1 ? dot : name.length());
    }

    /**
     * The PDB header: a 32-byte name, dates, type BOOK, creator MOBI and the record list, each
     * entry an offset from the start of the file and a unique id; two zero bytes follow.
     */
    private void writePdbHeader() {
        byte[] name = new byte[32];
        byte[] title = getTitle().replace(' ', '_').getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(title, 0, name, 0, Math.min(31, title.length));
        int now = (int) (System.currentTimeMillis() / 1000L);
        int count = this.offsetTable.size();
        this.writer.writeBytes(name);
        this.writer.writeShort(0);
        this.writer.writeShort(0);
        this.writer.writeInt(now);
        this.writer.writeInt(now);
        this.writer.writeInt(0);
        this.writer.writeInt(0);
        this.writer.writeInt(0);
        this.writer.writeInt(0);
        this.writer.writeInt(0x424F4F4B); // "BOOK"
        this.writer.writeInt(0x4D4F4249); // "MOBI"
        this.writer.writeInt(2 * count - 1);
        this.writer.writeInt(0);
        this.writer.writeShort(count);
        for (int i = 0; i < count; i++) {
            this.writer.writeInt((int) (this.offsetTable.getEntry(i) - this.pdbStart));
            this.writer.writeByte((byte) 0);
            this.writer.write24(2 * i);
        }
        this.writer.writeShort(0);
    }

    /**
     * Record 0: the PalmDOC header (no compression, no encryption), the MOBI header, the EXTH
     * header with the title, and the title itself, padded to a multiple of four bytes.
     */
    private void writeRecordZero() {
        boolean kf8 = this.version >= 8;
        int mobiLength = kf8 ? MOBI_HEADER_LENGTH_V8 : MOBI_HEADER_LENGTH_V6;
        byte[] title = getTitle().getBytes(StandardCharsets.UTF_8);
        int exthLength = 12 + 8 + title.length;
        int exthPadding = (4 - exthLength % 4) % 4;
        int titleOffset = 16 + mobiLength + exthLength + exthPadding;

        // PalmDOC header
        this.writer.writeShort(1);
        this.writer.writeShort(0);
        this.writer.writeInt(this.textLength);
        this.writer.writeShort(this.textRecordCount);
        this.writer.writeShort(TEXT_RECORD_SIZE);
        this.writer.writeShort(0);
        this.writer.writeShort(0);

        // MOBI header
        this.writer.writeInt(0x4D4F4249); // "MOBI"
        this.writer.writeInt(mobiLength);
        this.writer.writeInt(2); // a book
        this.writer.writeInt(this.saveOptions.getEncoding().getCodePage());
        this.writer.writeInt(this.uniqueId);
        this.writer.writeInt(this.version);
        for (int i = 0; i < 10; i++) {
            this.writer.writeInt(-1); // no orthographic, inflection, names, keys or extra indices
        }
        this.writer.writeInt(this.firstNonBookIndex);
        this.writer.writeInt(titleOffset);
        this.writer.writeInt(title.length);
        this.writer.writeInt(9); // English
        this.writer.writeInt(0);
        this.writer.writeInt(0);
        this.writer.writeInt(this.version);
        this.writer.writeInt(this.firstResourceIndex);
        for (int i = 0; i < 4; i++) {
            this.writer.writeInt(0); // no Huffman compression
        }
        this.writer.writeInt(0x50); // EXTH present
        this.writer.writeBytes(new byte[32]);
        this.writer.writeInt(-1);
        this.writer.writeInt(-1); // no DRM
        this.writer.writeInt(0);
        this.writer.writeInt(0);
        this.writer.writeInt(0);
        this.writer.writeBytes(new byte[8]);
        if (kf8) {
            this.writer.writeInt(this.headerFields.fdstIndex);
            this.writer.writeInt(this.headerFields.fdstCount);
        } else {
            this.writer.writeShort(1);
            this.writer.writeShort(this.flisIndex > 0 ? this.flisIndex - 1 : Math.max(1, this.firstResourceIndex - 1));
            this.writer.writeInt(1);
        }
        this.writer.writeInt(this.fcisIndex);
        this.writer.writeInt(1);
        this.writer.writeInt(this.flisIndex);
        this.writer.writeInt(1);
        this.writer.writeBytes(new byte[8]);
        this.writer.writeInt(-1);
        this.writer.writeInt(0);
        this.writer.writeInt(-1);
        this.writer.writeInt(-1);
        this.writer.writeInt(1); // text records carry a trailing multibyte entry
        this.writer.writeInt(this.headerFields.ncxIndex);
        if (kf8) {
            this.writer.writeInt(this.headerFields.fragmentIndex);
            this.writer.writeInt(this.headerFields.skeletonIndex);
            this.writer.writeInt(-1); // no DATP record
            this.writer.writeInt(-1); // no guide index
            this.writer.writeInt(-1);
            this.writer.writeInt(0);
            this.writer.writeInt(-1);
            this.writer.writeInt(0);
        }

        // EXTH header
        this.writer.writeInt(0x45585448); // "EXTH"
        this.writer.writeInt(exthLength);
        this.writer.writeInt(1);
        this.writer.writeInt(EXTH_UPDATED_TITLE);
        this.writer.writeInt(8 + title.length);
        this.writer.writeBytes(title);
        this.writer.writeBytes(new byte[exthPadding]);

        // The title, ended by two zero bytes and padded to four bytes.
        this.writer.writeBytes(title);
        this.writer.writeBytes(new byte[2 + (4 - (title.length + 2) % 4) % 4]);
    }

    /**
     * Stream positions of the records by record number.
     */
    static final class RecordTable {
        private final long[] entries;

        RecordTable(int count) {
            this.entries = new long[count];
        }

        final void setEntry(int index, int position) {
            this.entries[index] = position & 0xFFFFFFFFL;
        }

        final long getEntry(int index) {
            return this.entries[index];
        }

        final int size() {
            return this.entries.length;
        }
    }

    /**
     * Record numbers written into the MOBI header: the FDST record and its section count, the
     * NCX index, and (KF8) the fragment and skeleton indices; -1 where there is none.
     */
    static final class HeaderFields {
        private int fdstIndex = -1;
        private int fdstCount = 1;
        private int ncxIndex = -1;
        private int fragmentIndex = -1;
        private int skeletonIndex = -1;

        final void setFdstIndex(int value) {
            this.fdstIndex = value;
        }

        final void setFdstCount(int value) {
            this.fdstCount = value;
        }

        final void setNcxIndex(int value) {
            this.ncxIndex = value;
        }

        final void setFragmentIndex(int value) {
            this.fragmentIndex = value;
        }

        final void setSkeletonIndex(int value) {
            this.skeletonIndex = value;
        }
    }
}
