/*
 * Reads a MobiPocket-style book from a record stream and feeds its text into a Document. reset
 * drives the whole sequence: readHeaders builds the record directory, parses the header from
 * record 0 and lets the subclass read its record table. Then, for unencrypted books only, it loads
 * the Huffman dictionary when needed, decompresses every text record and hands the bytes to the
 * subclass's consumeText. Finally it copies the subject and title and inserts the record at the
 * header's first row index as an image; encrypted books stop with an exception.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.DataReader2;
import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;

abstract class MobiContentReader implements SizeMeasurer, StreamSource {
    private ChartHeader header;
    private RecordReader recordSource;
    private Document context;
    /**
     * Set only by readHuffCdic, which reset calls only when the sheet index selects Huffman
     * decoding.
     */
    private HuffmanDecoder huffDictionary;
    private RecordDirectory indexReader;

    protected MobiContentReader(ByteSink2 sink, Document context) {
        this.context = context;
        this.recordSource = new RecordReader(sink);
    }

    /**
     * Returns how many leading bytes of a text record are content, by removing the trailing
     * entries named in the header's flag word. Flags are checked from 0x8000 down to 1: each set
     * bit above 1 removes a size read as a backward variable-length integer ending at the last
     * remaining byte, and bit 1 removes one byte plus the count in that byte's low two bits.
     * Example: a 100-byte record with flags 3 whose varint reads 5 drops to 95, then byte 94 with
     * low bits 2 leaves 92.
     */
    private int stripTrailingData(byte[] record) {
        int position = record.length;
        for (int flag = 32768; flag != 0; flag >>= 1) {
            if ((this.header.getValueOffset() & -1L & flag) != 0L) {
                if (flag == 1) {
                    position--;
                    position -= (record[position] & 0xFF & 3);
                } else {
                    position -= (int) VarIntReader.readBackward(record, position - 1);
                }
            }
        }
        if (position < 0) {
            throw new IllegalStateException("Invalid text record trailing data.");
        }
        return position;
    }

    /**
     * Does nothing when the header index is -1; otherwise a fresh DocumentBuilder inserts the
     * bytes readRecord returns for that index as an image, followed by a break of kind 1.
     */
    private void appendRecord() {
        int coverIndex = this.header.getFirstRowIndex();
        if (coverIndex == -1) {
            return;
        }

        DocumentBuilder builder = new DocumentBuilder(context);
        builder.insertImage(readRecord(coverIndex));
        builder.insertBreakNoCheck(1);
    }

    /**
     * Only a non-empty string replaces the document label (and, in applySubject, the subject); an
     * empty result leaves the existing value.
     */
    private void applyTitle() {
        String title = this.header.getSeriesNames(this.header.getChartType());
        if (StringUtils3.isNotEmpty(title)) {
            context.getDocumentProps().setLabel(title);
        }
    }

    private void applySubject() {
        String subject = this.header.getText(this.header.getChartType());
        if (StringUtils3.isNotEmpty(subject)) {
            context.getDocumentProps().setSubject(subject);
        }
    }

    /**
     * Concatenates columnCount text records starting at the header's end index, each cut at its
     * trailing data and decoded by the header's sheet index: 1 copies the bytes, 2 runs the LZ
     * decompressor and 17480 uses the Huffman dictionary, while any other value contributes
     * nothing. The 17480 case needs readHuffCdic to have run first.
     */
    private byte[] decompressText() {
        Buffer2 output = new Buffer2();
        for (int i = 0; i < this.header.getColumnCount(); ++i) {
            byte[] record = this.indexReader.readRecordBytes(this.recordSource, this.header.getEndIndex() + i);
            int length = this.stripTrailingData(record);
            switch (this.header.getSheetIndex()) {
                case 1:
                    output.write(record, 0, length);
                    break;
                case 2:
                    LzDecompressor.decompress(record, length, output);
                    break;
                case 17480:
                    this.huffDictionary.decodeInto(record, length, output);
                    break;
            }
        }
        return output.toByteArray();
    }

    /**
     * Builds the Huffman decoder from the HUFF record at the header's value index and the type
     * code minus one CDIC records right after it. dictRecords is shared across all CDIC records,
     * so phrase indices keep counting from one record to the next.
     */
    private void readHuffCdic() {
        FlagWord[] quickDict = new FlagWord[256];
        int[] minCodeLengths = new int[32 + 1];
        int[] maxCodes = new int[32 + 1];
        byte[] record = this.indexReader.readRecordBytes(this.recordSource, this.header.getValueIndex());
        Buffer2 buffer = new Buffer2(record);
        try {
            DataReader2 reader = new DataReader2(buffer);
            readHuffTable(reader, quickDict, minCodeLengths, maxCodes);
        } finally {
            buffer.close();
        }

        ArrayList<BinaryPayload> dictRecords = new ArrayList<>();
        for (int i = 0; i < this.header.getTypeCode() - 1; ++i) {
            byte[] cdic = this.indexReader.readRecordBytes(this.recordSource, this.header.getValueIndex() + i + 1);
            buffer = new Buffer2(cdic);
            try {
                DataReader2 reader = new DataReader2(buffer);
                readCdicEntries(reader, dictRecords);
            } finally {
                buffer.close();
            }
        }

        this.huffDictionary = new HuffmanDecoder(quickDict, minCodeLengths, maxCodes, dictRecords);
    }

    private void readHeaders() {
        this.indexReader = new RecordDirectory(this.recordSource);
        this.indexReader.seekRecord(this.recordSource, 0);
        this.header = new ChartHeader(this.recordSource, 0);
        this.readRecordTable();
    }

    /**
     * Each CDIC record holds up to 2^bits phrases, and the last one holds only what remains of the
     * total; for example, with bits 10, 2500 phrases and 2048 already read, 452 entries are taken.
     * Each entry is a 16-bit offset counted from the end of the 16-byte header. The reader jumps
     * there, reads a 16-bit length whose clear high bit marks the phrase as compressed, takes the
     * low 15 bits' worth of bytes and jumps back to the next offset.
     */
    private static void readCdicEntries(DataReader2 reader, ArrayList<BinaryPayload> dictRecords) {
        // Validate header.
        if (reader.readInt() != 1128548675) {
            throw new IllegalStateException("Unexpected CDIC header ID.");
        }

        int headerLen = reader.readInt();
        if (headerLen != 16) {
            throw new IllegalStateException("Invalid CDIC header size.");
        }

        // Both counts are read as unsigned 32-bit values, so a set high bit fails the range checks
        // instead of turning negative.
        long phrases = (long) reader.readInt() & 0xFFFFFFFFL;
        if (phrases > Integer.MAX_VALUE) {
            throw new IllegalStateException("Invalid total number of phrases.");
        }

        long bits = (long) reader.readInt() & 0xFFFFFFFFL;
        if (bits > 15) {
            throw new IllegalStateException("Invalid entry length.");
        }

        int entriesCount = Math.min(1 << bits, (int) phrases - dictRecords.size());
        for (int i = 0; i < entriesCount; ++i) {
            short offset = reader.readShort();
            long offset2 = reader.getInput().getPosition();
            reader.getInput().seek((offset & 65535) + ((long) headerLen & -1L));
            short lenAndFlag = reader.readShort();
            boolean compressed = (lenAndFlag & 32768) == 0;
            byte[] data = reader.readByteArray(lenAndFlag & 32767);
            reader.getInput().seek(offset2);
            Lists.addAndGetIndex(dictRecords, new BinaryPayload(data, compressed));
        }
    }

    /**
     * Reads the 256 quick-lookup entries at the first offset, then 32 pairs at the second offset
     * into indices 1 to 32 of the two arrays, with index 0 left as 0 so that index n holds the nth
     * pair. The two ints after the offsets are read only to step past them.
     */
    private static void readHuffTable(DataReader2 reader, FlagWord[] quickDict, int[] minCodeLengths, int[] maxCodes) {
        // Validate header.
        if (reader.readInt() != 1213548102) {
            throw new IllegalStateException("Unexpected HUFF header ID.");
        }

        if (reader.readInt() != 24) {
            throw new IllegalStateException("Invalid HUFF header size.");
        }

        // Read offsets.
        int offset1 = reader.readInt();
        int offset2 = reader.readInt();
        reader.readInt();
        reader.readInt();

        // Read quick dictionary.
        reader.getInput().seek((long) offset1 & 0xFFFFFFFFL);
        for (int i = 0; i < 256; ++i) {
            int codeLength = reader.readInt();
            quickDict[i] = new FlagWord(codeLength);
        }

        // Read full dictionary
        reader.getInput().seek((long) offset2 & 0xFFFFFFFFL);
        minCodeLengths[0] = maxCodes[0] = 0;
        for (int i = 0; i < 32; ++i) {
            minCodeLengths[1 + i] = reader.readInt();
            maxCodes[1 + i] = reader.readInt();
        }
    }

    protected final Document getContext() {
        return context;
    }

    protected abstract byte[] readRecord(int index);

    protected abstract void consumeText(byte[] outputArray);

    protected final ChartHeader getHeader() {
        return header;
    }

    protected final RecordDirectory getIndexReader() {
        return indexReader;
    }

    protected final RecordReader getRecordSource() {
        return recordSource;
    }

    /**
     * Always reports itself as non-empty and never yields a further sink; reset fills the document
     * instead.
     */
    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final ByteSink2 readNext() {
        return null;
    }

    /**
     * header must be read before the switch. The base directory is cleared and this object
     * installed as the context's SizeMeasurer only while consumeText runs, and the finally block
     * restores both even if decoding throws. Subject, title and the image record are applied after
     * the text.
     */
    @Override
    public final void reset() {
        this.readHeaders();
        switch (this.header.getFlags()) {
            case 0:
                if (this.header.getSheetIndex() == 17480) {
                    this.readHuffCdic();
                }
                String oldBase = context.getBaseDirectory();
                SizeMeasurer oldMeasurer = context.getOptionsValue();
                try {
                    context.setBaseDirectory("");
                    context.setOptions(this);
                    this.consumeText(this.decompressText());
                } finally {
                    context.setBaseDirectory(oldBase);
                    context.setOptions(oldMeasurer);
                }
                this.applySubject();
                this.applyTitle();
                this.appendRecord();
                break;
            case 1:
                // sneakyThrow never returns normally; the throw in front of it only tells the
                // compiler that this branch ends.
                throw sneakyThrow(new UnsupportedException("Old MobiPocket encryption is not yet supported."));
            case 2:
                throw sneakyThrow(new UnsupportedException("MobiPocket encryption is not yet supported."));
            default:
                throw new IllegalStateException("Unknown encryption.");
        }
    }

    /**
     * reset is declared without checked exceptions (StreamSource), so an unsupported encryption
     * leaves it as the UnsupportedException itself, unwrapped, as UnsupportedPdfLoader does.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected final void setHeader(ChartHeader header) {
        this.header = header;
    }

    protected abstract void readRecordTable();
}
