/*
 * Fills and writes a 60-byte record of type 2174 for a formula cell whose value is a
 * CellValueFilters, followed by child records. fillChildren must run before write, because it
 * builds both data and children. write emits this record through super.write and then each child
 * in array order. The children are one string record per non-MergeEntry item, then an end record
 * when the contents have an end marker, then one range record per MergeEntry.
 */
package app.layout;

import app.text.codec.ByteEncoder;

import java.util.Iterator;

class ContainerRecord extends BiffRecord {
    private BiffRecord[] children;

    ContainerRecord() {
        setType(2174);
    }

    /**
     * Sets bytes 0 to 2 to fixed values and leaves byte 3 zero. It then stores the owner range's
     * first row, last row, first column and last column as two bytes each at offsets 4, 6, 8 and
     * 10. It returns 12, the first free offset.
     */
    private int writeHeader(FormulaCell q) {
        data[0] = 126;
        data[1] = 8;
        data[2] = 1;
        CellRange ref = q.getOwner().getRange();
        byte[] buffer = ByteEncoder.toBytes(ref.firstRow);
        System.arraycopy(buffer, 0, data, 4, 2);
        buffer = ByteEncoder.toBytes(ref.lastRow);
        System.arraycopy(buffer, 0, data, 6, 2);
        buffer = ByteEncoder.toBytes(ref.firstColumn);
        System.arraycopy(buffer, 0, data, 8, 2);
        buffer = ByteEncoder.toBytes(ref.lastColumn);
        System.arraycopy(buffer, 0, data, 10, 2);
        return 12;
    }

    @Override
    void write(OutputSink writer) {
        super.write(writer);
        if (children != null) {
            for (BiffRecord child : children) {
                child.write(writer);
            }
        }
    }

    void fillChildren(FormulaCell q) {
        // Cleared first so that a failure later in this method leaves no children from an earlier
        // call to be written.
        children = null;
        CellValueFilters contents = (CellValueFilters) q.getValue();
        setLength(60);
        data = new byte[getLength()];

        int pos = writeHeader(q);
        data[pos] = (byte) q.getIndex();
        pos += 2;
        if (q.isHiddenButton()) {
            data[pos] = 0x01;
        }
        // Apart from the hidden flag at 14, the bytes after the index up to 25 stay zero. The text
        // count then lands at 26, the range count at 30, the kind byte at 34 and the frame id at
        // 40.
        pos += 4;
        pos += 8;

        int rows = contents.getCount();
        int ranges = 0;
        Iterator it = contents.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof MergeEntry) {
                ranges++;
            }
        }
        // Example: a count of 5 with 2 MergeEntry items gives 3 text records, or 4 when an end
        // marker is present. That total plus ranges sizes the children array.
        int nText = rows - ranges;
        if (contents.hasEndMarker()) {
            nText++;
        }
        byte[] buffer = ByteEncoder.toBytes(nText);
        System.arraycopy(buffer, 0, data, pos, 4);
        pos += 4;
        buffer = ByteEncoder.toBytes(ranges);
        System.arraycopy(buffer, 0, data, pos, 4);
        pos += 4;
        Object frame = q.getOwner().frame;
        byte kind = 0;
        // Kind is 0x08 when there is no frame or the frame is a Sheet, and 0 otherwise.
        if (frame == null || frame instanceof Sheet) {
            kind = 0x08;
        }
        data[pos] = kind;
        pos += 1;
        pos += 5;
        // A frame that is not a ByteUtils is written with id -1.
        int frameId = frame != null && frame instanceof ByteUtils ? ((ByteUtils) frame).getId() : -1;
        buffer = ByteEncoder.toBytes(frameId);
        System.arraycopy(buffer, 0, data, pos, 4);

        children = new BiffRecord[nText + ranges];
        int current = 0;
        for (Object entry : contents) {
            if (entry instanceof MergeEntry) {
                continue;
            }
            TimelineRecordWriter crw = new TimelineRecordWriter();
            crw.writeStringRecord(q, entry);
            children[current++] = crw;
        }

        if (contents.hasEndMarker()) {
            TimelineRecordWriter crw = new TimelineRecordWriter();
            crw.writeEndRecord(q);
            children[current++] = crw;
        }
        Iterator refs = contents.iterator();
        while (refs.hasNext()) {
            Object obj = refs.next();
            MergeEntry ref = ObjectLookup.castOrNull(obj, MergeEntry.class);
            if (ref != null) {
                TimelineRecordWriter ltw = new TimelineRecordWriter();
                ltw.writeRangeRecord(q, ref);
                children[current++] = ltw;
            }
        }
    }
}
