/*
 * Parses a chart header from a RecordReader in three steps that the constructor must run in order,
 * because each one reads from the current position. readHeader reads three unsigned 16-bit fields
 * with padding between them. readBody reads a length-prefixed record whose id is checked first.
 * When a flag bit in that body is set, readRecords reads a counted list of TagEntry records. Index
 * fields are stored relative to the record, and absolutePos turns them into absolute indices using
 * the index passed to the constructor. The text and row getters look up TagEntry records by id and
 * return "" or -1 when there is nothing to find.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.TextEncoding;
import java.util.ArrayList;

final class ChartHeader {
    private int sheetIndex;
    private TextEncoding chartType;
    private int rowHint;
    private int nameIndex;
    private int typeCode;
    private int labelIndex;
    private int secondIndex;
    private int valueIndex;
    private int columnCount;
    private int flags;
    private int plotWidth;
    private boolean hasLegend;
    private int baseOffset;
    private int valueOffset;
    private TagEntry[] records;
    private int version;
    
    ChartHeader(RecordReader reader, int index) {
        this.readHeader(reader);
        this.readBody(reader);
        
        if (this.hasLegend)
            this.readRecords(reader);
        
        // This is the record index the header was read for; absolutePos and getEndIndex add to it,
        // so an index of 10 gives getEndIndex 11.
        this.baseOffset = index;
    }
    
    private void readRecords(RecordReader reader) {
        reader.expectRecordId(1163416648);
        reader.skipBytes(4);
        
        // A zero or negative count skips the loop and leaves records as an empty array rather than
        // null.
        int count = reader.readInt32();
        ArrayList<TagEntry> entries = new ArrayList<>();
        
        for (int i = 0;i < count;++i) {
            TagEntry entry = new TagEntry(reader);
            entries.add(entry);
        }
        
        this.records = entries.toArray(new TagEntry[0]);
    }
    
    private void readBody(RecordReader reader) {
        // The start position is kept so that optional fields can be reached by seeking to fixed
        // offsets from it, and so the reader can be left exactly at startPos + size.
        long startPos = reader.getInput().getPosition();
        reader.expectRecordId(1297039945);
        // The length is masked to an unsigned 32-bit value, so a set high bit gives a large
        // positive size instead of a negative one.
        long size = (long)reader.readInt() & 0xFFFFFFFFL;
        reader.skipBytes(4);
        this.chartType = TextEncoding.forCodePage(reader.readInt32());
        // The unique id, then the file version (8 for KF8/AZW3 books).
        reader.skipBytes(4);
        this.version = reader.readInt32();
        reader.skipBytes(64);
        this.plotWidth = reader.readInt32();
        this.rowHint = reader.readRecordIndex();
        this.nameIndex = reader.readRecordIndex();
        this.typeCode = reader.readInt32();
        reader.skipBytes(8);
        // Only bit 0x40 of this 32-bit word is kept, and it decides whether the constructor goes
        // on to readRecords.
        this.hasLegend = ((long)reader.readInt() & 64L & 4294967295L) != 0L;
        reader.skipBytes(60);
        this.labelIndex = reader.readRecordIndex();
        
        // Fields past the fixed part are read only when the declared size covers them: the int at
        // offset 224 needs a size of at least 228, which is 224 plus 4 bytes.
        if (size >= 228L) {
            reader.getInput().seek(startPos + 224L);
            this.valueOffset = reader.readInt();
        } else
            this.valueOffset = 0;
        
        int secondValue;
        int lastValue;
        // The two indices at offsets 232 and 236 need 240 bytes. Shorter bodies get -1, which
        // absolutePos keeps as -1.
        if (size >= 240L) {
            reader.getInput().seek(startPos + 232L);
            secondValue = reader.readRecordIndex();
            lastValue = reader.readRecordIndex();
        } else {
            secondValue = -1;
            lastValue = -1;
        }
        
        this.secondIndex = secondValue;
        this.valueIndex = lastValue;
        // Seeking to startPos + size skips any body bytes that were not parsed, so the next read,
        // of the tag records, starts right after this record.
        reader.getInput().seek(startPos + size);
    }
    
    private void readHeader(RecordReader reader) {
        // Masking with 0xFFFF treats the short as unsigned, so 0xFFFF reads as 65535 rather than
        // -1.
        this.sheetIndex = reader.readShort() & '\uFFFF';
        reader.skipBytes(6);
        this.columnCount = reader.readShort() & '\uFFFF';
        reader.skipBytes(2);
        this.flags = reader.readShort() & '\uFFFF';
        reader.skipBytes(2);
    }
    
    /**
     * This is a linear scan that returns the first match. Callers check that records is non-null
     * first, because iterating a null array would throw.
     */
    private TagEntry findRecord(int id) {
        for (TagEntry record : this.records) {
            if (record.hasId(id))
                return record;
        }
        
        return null;
    }
    
    private int absolutePos(int relativePos) {
        // For example, a baseOffset of 10 and a relative value of 3 give 13. Any negative relative
        // value, such as the -1 set in readBody, gives -1.
        return relativePos >= 0 ? this.baseOffset + relativePos : -1;
    }
    
    /**
     * Joins the decoded text of every record with id 105 using newlines. A newline is added only
     * once the builder already holds text, so a leading null decode adds no separator.
     */
    final String getSeriesNames(TextEncoding codePage) {
        if (this.records == null)
            return "";
        
        StringBuilder builder = new StringBuilder();
        
        for (TagEntry record : this.records) {
            if (record.hasId(105)) {
                if (builder.length() > 0)
                    builder.append('\n');
                
                StringBuilders.appendIfNotNull(builder, record.decodeString(codePage));
            }
        }
        
        return builder.toString();
    }
    
    final String getText(TextEncoding codePage) {
        if (this.records == null)
            return "";
        
        TagEntry record = this.findRecord(100);
        return record == null ? "" : record.decodeString(codePage);
    }
    
    final TextEncoding getChartType() {
        return this.chartType;
    }
    
    final int getSheetIndex() {
        return this.sheetIndex;
    }
    
    final int getEndIndex() {
        return this.baseOffset + 1;
    }
    
    final int getNameIndex() {
        return this.absolutePos(this.valueIndex);
    }
    
    final int getSecondIndex() {
        return this.absolutePos(this.secondIndex);
    }
    
    final int getValueOffset() {
        return this.valueOffset;
    }
    
    final int getLabelIndex() {
        return this.absolutePos(this.labelIndex);
    }
    
    final int getTypeCode() {
        return this.typeCode;
    }
    
    final int getValueIndex() {
        return this.absolutePos(this.nameIndex);
    }
    
    final int getPlotWidth() {
        return this.plotWidth;
    }
    
    /** The MOBI file version (the header field after the unique id). */
    final int getVersion() {
        return this.version;
    }

    final int getFlags() {
        return this.flags;
    }
    
    final int getColumnCount() {
        return this.columnCount;
    }
    
    /**
     * Record 201 holds the first row index. A missing record and a negative value both map to -1.
     */
    final int getFirstRowIndex() {
        if (this.records == null)
            return -1;
        
        TagEntry record = this.findRecord(201);
        
        if (record == null)
            return -1;
        
        int index = record.asInt();
        return index < 0 ? -1 : index;
    }
    
    final int getLastRowIndex() {
        if (this.records == null)
            return -1;
        
        TagEntry record = this.findRecord(121);
        
        if (record == null)
            return -1;
        
        int index = record.asInt();
        // The stored value is one past the last row, so 5 yields 4. A stored 0 also yields -1.
        return index < 0 ? -1 : index - 1;
    }
    
    /**
     * Adds index to the absolute base. When rowHint is negative the base is -1, and the result is
     * -1 for any index.
     */
    final int getRowIndex(int index) {
        int baseIndex = this.absolutePos(this.rowHint);
        return baseIndex >= 0 ? baseIndex + index : -1;
    }
}
