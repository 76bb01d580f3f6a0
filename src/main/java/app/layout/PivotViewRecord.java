/*
 * Builds a record of type 2152 from a PivotSource and writes it, followed by any continuation
 * record. fillFromSheet lays out a header, the entry count, and four two-byte values for each
 * CellRange entry. After these come a flag for extra data, the password hash, the name length and
 * the name at two bytes per character, and finally the extra bytes. The main buffer is capped at
 * 8224 bytes; if the entries reach its last byte, the rest goes into one LayoutContainer that
 * write emits after the main record.
 */
package app.layout;

import java.util.ArrayList;
import app.text.codec.ByteEncoder;

class PivotViewRecord extends BiffRecord {
    private byte[] bytesCopy = null;
    private ArrayList continuations = null;

    public PivotViewRecord() {
        this.setType(2152);
    }

    @Override
    void write(OutputSink w) {
        super.write(w);
        if (this.continuations != null) {
            for (LayoutContainer cr : (Iterable<LayoutContainer>) this.continuations) {
                cr.writeTo(w);
            }
        }

    }

    void fillFromSheet(PivotSource ps) {
        // Space after the entries: 4 skipped, 4 for the hash, 3 for length and flag, and 2 per
        // name character; with 2 entries and name "AB" the total is 27 + 16 + 15 = 58 bytes.
        int len = 11 + ps.getName().length() * 2;
        if (ps.extra != null) {
            len += (short) ps.extra.length;
        }

        this.setLength((short)Math.min(ps.entries.size() * 8 + 27 + len, 8224));
        if (this.getLength() > 8224) {
            this.setLength((short)8224);
        }

        this.data = new byte[this.getLength()];
        this.bytesCopy = this.data;
        // 104 and 8, read low byte first, equal the 2152 passed to setType.
        this.data[0] = 104;
        this.data[1] = 8;
        this.data[12] = 2;
        System.arraycopy(ByteEncoder.toBytes(ps.entries.size()), 0, this.data, 19, 2);
        int pos = 27;

        for(int i = 0; i < ps.entries.size(); ++i) {
            CellRange entry = (CellRange)ps.entries.get(i);
            System.arraycopy(ByteEncoder.toBytes(entry.firstRow), 0, this.data, pos, 2);
            pos += 2;
            System.arraycopy(ByteEncoder.toBytes(entry.lastRow), 0, this.data, pos, 2);
            pos += 2;
            // At entry index 1024, pos reaches 27 + 1024*8 + 4 = 8223, the last byte of an
            // 8224-byte buffer, so firstColumn is split: its low byte goes here and its high byte
            // goes at offset 4 of the continuation.
            if (pos == 8223) {
                // The record is full: the rest goes into a continuation record.
                this.data[pos] = (byte)entry.firstColumn;
                this.bytesCopy = this.data;
                LayoutContainer cr = new LayoutContainer();
                // After the switch, pos restarts at 5, so the value checked here becomes 11 + 8k
                // and never equals 8223 again; at most one continuation is made.
                this.continuations = new ArrayList();
                this.continuations.add(cr);
                int contLength = (ps.entries.size() - i - 1) * 8 + 4 + 3 + len;
                cr.setLength((short)contLength);
                byte[] dat = new byte[contLength];
                cr.setData(dat);
                this.data = dat;
                dat[0] = 18;
                dat[1] = 8;
                dat[4] = (byte)(entry.firstColumn >> 8);
                pos = 5;
            } else {
                System.arraycopy(ByteEncoder.toBytes(entry.firstColumn), 0, this.data, pos, 2);
                pos += 2;
            }

            System.arraycopy(ByteEncoder.toBytes(entry.lastColumn), 0, this.data, pos, 2);
            pos += 2;
        }

        if (ps.extra != null) {
            this.data[pos] = 1;
        }

        pos += 4;
        System.arraycopy(ByteEncoder.toBytes(ps.getPasswordHash()), 0, this.data, pos, 2);
        pos += 4;
        System.arraycopy(ByteEncoder.toBytes(ps.getName().length()), 0, this.data, pos, 2);
        this.data[pos + 2] = 1;
        pos += 3;
        System.arraycopy(TextDecoder.unicode().encode(ps.getName()), 0, this.data, pos, ps.getName().length() * 2);
        pos += ps.getName().length() * 2;
        if (ps.extra != null) {
            System.arraycopy(ps.extra, 0, this.data, pos, ps.extra.length);
        }

        // Points data back at the main buffer so write sends it; the continuation bytes live only
        // in the LayoutContainer.
        this.data = this.bytesCopy;
    }
}
