/*
 * Reads a KF8 book out of a MOBI-style record container and passes its HTML to a document builder.
 * readRecordTable finds the KF8 boundary record, keeps the header in use in refCache and loads the
 * header that follows the boundary. consumeText splits the decoded text by the FDST table into a
 * main flow and extra flows, reads the fragment and geometry index tables, and emits either each
 * assembled fragment or the whole main flow. measure serves kindle:embed links from records and
 * kindle:flow links from the stored extra flows.
 */
package app.layout2;

import app.core.ByteList;
import app.core.ByteSink2;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.util.ArrayList;

/**
 * Imports .azw3 (KF8) documents.
 */
final class Azw3Reader extends MobiContentReader implements SizeMeasurer {
    /**
     * Extra flows taken from FDST chunks after the first; it stays null when the table has one
     * chunk or none, and measure then finds no flow.
     */
    private byte[][] embedded;
    /**
     * Once set, readRecord maps indices through this header, not the current one.
     */
    private ChartHeader refCache;  // Header in use before switching to the KF8 part.

    Azw3Reader(ByteSink2 flow, Document context) {
        super(flow, context);
    }

    /**
     * Starts from slice.slice(text), then appends, via slice.copyInto, every item whose getLength
     * value equals the slice's getOffset value. The number of matches must equal slice.getIndex(),
     * so a missing or surplus geometry entry fails the whole import.
     */
    private static ByteList assembleFragments(byte[] text, ByteSlice2 slice, ByteSlice[] items) {
        byte[] buffer = slice.slice(text);
        ByteList binary = new ByteList(buffer);
        int count = 0;
        for (ByteSlice item : items) {
            if (item.getLength() == slice.getOffset()) {
                slice.copyInto(binary, text, item);
                count++;
            }
        }
        if (count != slice.getIndex()) {
            throw new IllegalStateException("Not all fragments were processed.");
        }
        return binary;
    }

    /**
     * Each call runs a new HtmlImporter, with trimmed render flags, over one HTML string, and the
     * builder and loader are shared across calls.
     */
    private static void emitDocument(String html, DocumentBuilder builder, ResourceLoader3 loader) {
        var flags = new RenderFlags();
        flags.trimmed = true;
        var adapter = new HtmlImporter(flags, 50, loader);
        adapter.loadFragment(html, builder, 0, false);
    }

    /**
     * The header record at the second index gives the count of data records that follow it. Each
     * range's position text must parse as an int, since Integer.MIN_VALUE is the failed-parse
     * sentinel. Sequence numbers must run 0, 1, 2… across all records, because each is checked
     * against the list size before the add. An invalid index yields an empty array, not an error.
     */
    private ByteSlice[] readGeometry() {
        if (!getIndexReader().isValidIndex(getHeader().getSecondIndex())) {
            return new ByteSlice[0];
        }
        var input = getIndexReader().openRecord(getRecordSource(), getHeader().getSecondIndex());
        var table = new ShapeTable(input);
        var positions = new ArrayList<ByteSlice>();
        for (int i = 0; i < table.getHeaderFlags(); i++) {
            input = getIndexReader().openRecord(getRecordSource(), getHeader().getSecondIndex() + 1 + i);
            var coverage = new CoverageTable(input, table.getDataOffset(), table.getEntries());
            for (var item : coverage.getRanges()) {
                var pos = NumberFormatHelper.parseIntDefaultMin(item.getPosition());
                if (pos == Integer.MIN_VALUE) {
                    throw new IllegalStateException("Cannot parse a fragment insert position.");
                }
                var slice = new ByteSlice(pos, item.getStart(), item.getOffset(), item.getLength());
                int index = positions.size();
                if (item.getSequence() != index) {
                    throw new IllegalStateException("Unexpected geometry chunk sequence number.");
                }
                Lists.addAndGetIndex(positions, slice);
            }
        }
        return positions.toArray(new ByteSlice[0]);
    }

    /**
     * Same record walk as readGeometry, starting at the name index, with no sequence check: each
     * fragment's index is its position in the list, counted across all data records.
     */
    private ByteSlice2[] readFragmentTable() {
        if (!getIndexReader().isValidIndex(getHeader().getNameIndex())) {
            return new ByteSlice2[0];
        }
        var input = getIndexReader().openRecord(getRecordSource(), getHeader().getNameIndex());
        var table = new ShapeTable(input);
        var fragments = new ArrayList<ByteSlice2>();
        for (int i = 0; i < table.getHeaderFlags(); i++) {
            input = getIndexReader().openRecord(getRecordSource(), getHeader().getNameIndex() + 1 + i);
            var coverage = new CoverageTable(input, table.getDataOffset(), table.getEntries());
            for (var item : coverage.getRanges()) {
                int index = fragments.size();
                var slice = new ByteSlice2(index, item.getStartIndex(), item.getOffset(), item.getLength());
                Lists.addAndGetIndex(fragments, slice);
            }
        }
        return fragments.toArray(new ByteSlice2[0]);
    }

    /**
     * After the FDST id check and four skipped bytes, a 32-bit count gives how many FdstChunk
     * entries follow, each read in turn from the same input. An invalid label index gives an empty
     * list.
     */
    private ArrayList<FdstChunk> readResourceTable() {
        var chunks = new ArrayList<FdstChunk>();
        if (!getIndexReader().isValidIndex(getHeader().getLabelIndex())) {
            return chunks;
        }
        var input = getIndexReader().openRecord(getRecordSource(), getHeader().getLabelIndex());
        input.expectRecordId(1178882900);  // {'F', 'D', 'S', 'T'}
        input.skipBytes(4);
        int headerFlags = input.readInt32();
        for (int i = 0; i < headerFlags; i++) {
            Lists.addAndGetIndex(chunks, new FdstChunk(input));
        }
        return chunks;
    }

    /**
     * Returns null when no extra flows exist or the index is out of range, and measure treats that
     * as unresolved.
     */
    private byte[] getRecord(int index) {
        return (embedded != null && index >= 0 && index < embedded.length) ? embedded[index] : null;
    }

    /**
     * The four characters after the 12-character "kindle:flow:" prefix are decoded as base 32. A
     * short link, a failed decode or a value of zero or less all give -1.
     */
    private static int parseFlowIndex(String link) {
        if (link.length() < 16) {
            return -1;
        }
        String base32 = link.substring(12, 16);
        var offset = new Cursor2(0);
        boolean err = !Base32Codec.decode(base32, offset);
        int ref = offset.getValue();
        return (err || ref <= 0) ? -1 : ref;
    }

    private static boolean isFlowUrl(String name) {
        return StringUtils2.contains(name, "kindle:flow:", SequenceConstants.FIVE);
    }

    /**
     * Same as parseFlowIndex, but the four base-32 characters sit after the 13-character
     * "kindle:embed:" prefix.
     */
    private static int parseEmbedIndex(String link) {
        if (link.length() < 17) {
            return -1;
        }
        String base32 = link.substring(13, 17);
        var offset = new Cursor2(0);
        boolean err = !Base32Codec.decode(base32, offset);
        int ref = offset.getValue();
        return (err || ref <= 0) ? -1 : ref;
    }

    private static boolean isEmbedUrl(String name) {
        return StringUtils2.contains(name, "kindle:embed:", SequenceConstants.FIVE);
    }

    @Override
    public final int measure(BinaryBlob3 blob) {
        // Embedded resource records.
        if (isEmbedUrl(blob.getName())) {
            // Embed numbers are 1-based: a decoded value of 1 reads record index 0, mapped through
            // readRecord.
            int text = parseEmbedIndex(blob.getName());
            if (text > 0) {
                int index = text - 1;
                byte[] buffer = readRecord(index);
                if (buffer != null) {
                    blob.setData(buffer);
                    return 2;
                }
            }
        }

        // Additional flows split off the main text.
        if (isFlowUrl(blob.getName())) {
            // Flow numbers are also 1-based, against flows that exclude the main text: flow 1
            // gives index 0, which is the second FDST chunk, because the first was removed in
            // consumeText.
            int text = parseFlowIndex(blob.getName());
            if (text > 0) {
                int index = text - 1;
                byte[] buffer = getRecord(index);
                if (buffer != null) {
                    blob.setData(buffer);
                    return 2;
                }
            }
        }

        // An unresolved link clears the blob's data, yet still returns the same value as a hit.
        blob.setData(null);
        return 2;
    }

    @Override
    protected final byte[] readRecord(int index) {
        // After the KF8 switch, indices are mapped by the header saved before the switch, not by
        // the KF8 header. An index that maps outside the valid range gives null.
        int adjusted = (refCache != null) ? refCache.getRowIndex(index) : getHeader().getRowIndex(index);
        if (getIndexReader().isValidIndex(adjusted)) {
            return getIndexReader().readRecordBytes(getRecordSource(), adjusted);
        }
        return null;
    }

    @Override
    protected final void consumeText(byte[] text) {
        // Only the first chunk becomes the main text. Without an FDST table, the whole
        // decompressed text is used.
        ArrayList<FdstChunk> chunks = readResourceTable();
        int count = chunks.size();
        byte[] output = (count > 0) ? chunks.get(0).copyChunk(text) : text;
        if (count > 0) {
            chunks.remove(0);
        }
        // The remaining chunks are copied in order, so embedded[i] holds FDST chunk i + 1.
        if (chunks.size() > 0) {
            embedded = new byte[chunks.size()][];
            for (int i = 0; i < chunks.size(); i++) {
                FdstChunk chunk = chunks.get(i);
                embedded[i] = chunk.copyChunk(text);
            }
        }
        ByteSlice2[] fragments = readFragmentTable();
        ByteSlice[] positions = readGeometry();
        // The whole main flow is decoded and registered with the link rule even when fragments are
        // then emitted one by one, so links can resolve across fragments.
        String html = getHeader().getChartType().decodeText(output);
        var rule = new KindleLinkRule(fragments, positions, getHeader().getChartType());
        rule.register(html);
        var loader = new ResourceLoader3(this, getContext().getExporterValue());
        var builder = new DocumentBuilder(getContext());
        // With a fragment table, each fragment is assembled from its geometry entries, rewritten
        // by the link rule and emitted in table order. Otherwise the decoded main flow is emitted
        // once.
        if (fragments.length > 0) {
            for (ByteSlice2 fragment : fragments) {
                ByteList content = assembleFragments(output, fragment, positions);
                html = fragment.decode(content, rule);
                emitDocument(html, builder, loader);
            }
        }
        else {
            emitDocument(html, builder, loader);
        }
    }

    @Override
    protected final void readRecordTable() {
        // A plot width of 8 leaves the current header and record mapping unchanged.
        if (getHeader().getPlotWidth() == 8) {
            return;
        }
        int index = getHeader().getLastRowIndex();
        // The header's last-row index is used first. The search runs only when that index is
        // invalid or has no boundary record at it.
        if (!getIndexReader().isValidIndex(index) || !getIndexReader().isRecordAt(getRecordSource(), index)) {
            // The KF8 boundary record (there is one) is found by its signature.
            index = getIndexReader().findRecord(getRecordSource());
        }
        if (!getIndexReader().isValidIndex(index)) {
            throw new IllegalStateException("AZW3 reader doesn't support old MOBI documents.");
        }
        // Saved before setHeader replaces it, so readRecord keeps using the original index
        // mapping.
        refCache = getHeader();
        // The input is moved to the first record of the KF8 part (index + 1), and the new header is
        // read from there.
        getIndexReader().seekRecord(getRecordSource(), index + 1);
        setHeader(new ChartHeader(getRecordSource(), index + 1));
    }
}
