/*
 * Saves and restores a control made of a property bag and a list of TextSettings entries as one
 * binary record. writeData writes the fixed properties, the running end offsets of five per-entry
 * string lists (text, prefix, suffix, separator, fill char), then the strings, ORing one mask bit
 * per item actually written; readBody reads the same items in the same order, each only when its
 * bit is set, and rebuilds the entries through setSeriesData. The entry count travels in property
 * 31360 and governs how many per-entry flag values follow the protection data.
 */
package app.layout2;

import app.core.DataReader;
import app.core.MathUtil;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

/**
 * The MS Forms TabStrip control (Forms.TabStrip.1): a list of tabs (TextSettings: caption, tip
 * text, accelerator and so on). It is stored as one masked binary record in
 * which each mask bit marks an optional property or string list that was written.
 */
final class CubicCurve extends ChartObject {
    private ArrayList<TextSettings> series;
    private RawSize size;

    /**
     * Starts with no entries, a 144 by 108 size passed to setFont, and property 31330 set to 0.
     */
    CubicCurve(String guid) {
        super(guid);
        this.series = new ArrayList<TextSettings>();
        this.size = RawSize.fromDoubles(144.0, 108.0);
        this.setFont(this.size);
        this.properties.setValue2(31330, 0);
    }

    /**
     * A '\0' fill char is written as an empty string; setSeriesData maps an empty string back to
     * '\0' and otherwise keeps the first character.
     */
    private ArrayList<String> collectFillChars() {
        ArrayList<String> res = new ArrayList<>();
        for (TextSettings s : series) {
            res.add((s.getFillChar() > '\0') ? StringUtils2.repeat(s.getFillChar(), 1) : "");
        }
        return res;
    }

    /**
     * Each collector returns one field per entry in list order; the write and read paths pair
     * names with text, extras with prefix, values with suffix and categories with separator.
     */
    private ArrayList<String> collectCategories() {
        ArrayList<String> res = new ArrayList<>();
        for (TextSettings s : series) {
            res.add(s.getSeparator());
        }
        return res;
    }

    private ArrayList<String> collectValues() {
        ArrayList<String> res = new ArrayList<>();
        for (TextSettings s : series) {
            res.add(s.getSuffix());
        }
        return res;
    }

    private ArrayList<String> collectExtras() {
        ArrayList<String> res = new ArrayList<>();
        for (TextSettings s : series) {
            res.add(s.getPrefix());
        }
        return res;
    }

    private void setSeriesData(ArrayList<String> names, ArrayList<String> labels, ArrayList<String> values, ArrayList<String> categories, ArrayList<String> fillChars) {
        // As many series as the longest of the five lists are created; entries missing from
        // shorter lists keep their defaults.
        int count = Math.max(Math.max(Math.max(names.size(), labels.size()), Math.max(values.size(), categories.size())), fillChars.size());
        for (int i = 0; i < count; ++i) {
            this.series.add(new TextSettings(""));
            if (i < names.size())
                this.series.get(i).setText(names.get(i));
            if (i < labels.size())
                this.series.get(i).setPrefix(labels.get(i));
            if (i < values.size())
                this.series.get(i).setSuffix(values.get(i));
            if (i < categories.size())
                this.series.get(i).setSeparator(categories.get(i));
            if (i < fillChars.size())
                this.series.get(i).setFillChar(StringUtils3.isNotEmpty(fillChars.get(i)) ? fillChars.get(i).charAt(0) : '\0');
        }
    }

    private ArrayList<String> collectNames() {
        ArrayList<String> res = new ArrayList<>();
        for (TextSettings s : series) {
            res.add(s.getText());
        }
        return res;
    }

    @Override
    final int getKind() {
        return 18;
    }

    @Override
    protected final String getClassId() {
        return "eae50eb0-4a62-11ce-bed6-00aa00611080";
    }

    @Override
    final int writeData(PrimitiveWriter writer) {
        int blockStart = (int) writer.getStream().getOffset();
        // The entry count is stored before the properties are written so that 31360 reflects the
        // current list.
        this.properties.setValue2(31360, this.series.size());
        writer.writeLittleEndianShort((short) 512);
        writer.computeChecksum(2, 1);
        writer.computeChecksum(4, 1);
        BinaryRecordWriter rw = new BinaryRecordWriter(writer, this.properties);
        // each bit of the mask records which optional property was written
        long mask = ((rw.writeProperty(31330, 4) ? 1 : 0) |
                0x80010);
        // Besides bit 1, the initial mask already holds 0x10 and 0x80000 regardless of what is
        // written.
        mask |= (rw.writeProperty(31005, 4) ? 2 : 0);
        mask |= (rw.writeProperty(31000, 4) ? 4 : 0);
        // The cursor accumulates the encoded size across all five lists, so each later list starts
        // where the previous one ended; each end offset is written only when nonzero, so an
        // all-empty set of lists writes none.
        Cursor2 cursor = new Cursor2(0);
        byte[][] seriesNames = BinaryRecordWriter.encodeAll(collectNames(), cursor);
        int afterNames = cursor.getPosition();
        if ((afterNames & 0xFFFFFFFFL) > 0L)
            rw.writeAlignedInt(afterNames);
        mask |= (rw.writeProperty(31045, 1) ? 64 : 0);
        mask |= (rw.writeProperty(31335, 4) ? 256 : 0);
        mask |= (rw.writeProperty(31340, 4) ? 512 : 0);
        mask |= (rw.writeProperty(31345, 4) ? 2048 : 0);
        mask |= (rw.writeProperty(31350, 4) ? 4096 : 0);
        cursor.setPosition(afterNames);
        byte[][] labelValues = BinaryRecordWriter.encodeAll(collectExtras(), cursor);
        int afterLabels = cursor.getPosition();
        if ((afterLabels & 0xFFFFFFFFL) > 0L)
            rw.writeAlignedInt(afterLabels);
        cursor.setPosition(afterLabels);
        byte[][] valueValues = BinaryRecordWriter.encodeAll(collectValues(), cursor);
        int afterValues = cursor.getPosition();
        if ((afterValues & 0xFFFFFFFFL) > 0L)
            rw.writeAlignedInt(afterValues);
        mask |= (rw.writeProperty(31010, 4) ? 262144 : 0);
        mask |= (rw.writeProperty(31355, 4) ? 1048576 : 0);
        cursor.setPosition(afterValues);
        byte[][] catValues = BinaryRecordWriter.encodeAll(collectCategories(), cursor);
        int afterCats = cursor.getPosition();
        if ((afterCats & 0xFFFFFFFFL) > 0L)
            rw.writeAlignedInt(afterCats);
        mask |= (rw.writeProperty(31360, 4) ? 4194304 : 0);
        cursor.setPosition(afterCats);
        byte[][] fillVals = BinaryRecordWriter.encodeAll(collectFillChars(), cursor);
        int afterFills = cursor.getPosition();
        if ((afterFills & 0xFFFFFFFFL) > 0L)
            rw.writeAlignedInt(afterFills);
        mask |= (rw.writeProperty(31070, 2) ? 16777216 : 0);
        // Bit 0x400 is set only when 31450 is false.
        mask |= ((boolean)this.properties.getOrDefault(31450) ? 0 : 1024);
        // Padding to a 4-byte boundary precedes the 8-byte property 31025 and the string blocks.
        rw.align(4);
        mask |= (rw.writeProperty(31025, 8) ? 16 : 0);
        // The list bits are set only if writeAll reports that it wrote data; readBody reads each
        // list only when its bit is set.
        mask |= (rw.writeAll(seriesNames) ? 32 : 0);
        mask |= (rw.writeAll(labelValues) ? 32768 : 0);
        mask |= (rw.writeAll(valueValues) ? 131072 : 0);
        mask |= (rw.writeAll(catValues) ? 2097152 : 0);
        mask |= (rw.writeAll(fillVals) ? 8388608 : 0);
        rw.align(4);
        rw.writeRecord(blockStart, (int) (mask & 0xFFFFFFFFL));
        // 0x1000000 is the highest bit this method sets, so the test is true exactly when property
        // 31070 was written; readBody checks the same bit before readGuidRecord.
        if ((int) (mask & 0xFFFFFFFFL) >= 16777216)
            rw.writeBlob(getBinaryExtra());
        PasswordProtection.writeProtection(writer, this.properties);
        for (TextSettings o : this.series)
            rw.writeAlignedInt(o.getFlags());
        // Returns the number of bytes this call added to the stream.
        int written = (int) (writer.getStream().getOffset() - blockStart);
        return written;
    }

    @Override
    final void readBody(DataReader reader) {
        // The two ints before the mask are skipped unread.
        reader.skipInt();
        reader.skipInt();
        int mask = (int) (reader.readUnsignedInt() & 0xFFFFFFFFL);
        ControlPropertyReader sr = new ControlPropertyReader(reader, this.properties);
        // Every dispatch and read call below consults this mask, so the calls must keep
        // writeData's order.
        sr.flags = mask;
        sr.dispatchIntValue(1, 4, 31330);
        sr.dispatchIntValue(2, 4, 31005);
        sr.dispatchIntValue(4, 4, 31000);
        int propOff = sr.readIntValue(32, 4);
        sr.dispatchIntValue(64, 1, 31045);
        sr.dispatchIntValue(256, 4, 31335);
        sr.dispatchIntValue(512, 4, 31340);
        sr.dispatchIntValue(2048, 4, 31345);
        sr.dispatchIntValue(4096, 4, 31350);
        int off2 = sr.readIntValue(32768, 4);
        int off3 = sr.readIntValue(131072, 4);
        sr.dispatchIntValue(262144, 4, 31010);
        sr.dispatchIntValue(1048576, 4, 31355);
        int off4 = sr.readIntValue(2097152, 4);
        sr.dispatchIntValue(4194304, 4, 31360);
        int off5 = sr.readIntValue(8388608, 4);
        sr.dispatchIntValue(16777216, 2, 31070);
        // Bit 0x400 is set only when 31450 was false, so 31450 is restored as (mask & 0x400) == 0.
        this.properties.setValue2(31450, (mask & 0x400) == 0);
        // 31460 is set to true on every read, whatever the mask holds.
        this.properties.setValue2(31460, true);
        sr.readBytesRecord(16, 31025);
        // The five lists come after the byte record, in writing order, each located by the offset
        // read above.
        ArrayList<String> names = sr.readStringList(32, propOff);
        ArrayList<String> labels = sr.readStringList(32768, off2);
        ArrayList<String> values = sr.readStringList(131072, off3);
        ArrayList<String> cats = sr.readStringList(2097152, off4);
        ArrayList<String> fills = sr.readStringList(8388608, off5);
        setSeriesData(names, labels, values, cats, fills);
        if ((mask & 0x1000000) != 0) {
            sr.readGuidRecord(31070);
        }
        PasswordProtection.readProtection(reader, this.properties);
        // The count is compared as unsigned; entries missing because the string lists were shorter
        // are appended so each flag value has a target, e.g. count 3 with two entries read adds a
        // third.
        int count = (Integer) this.properties.getOrDefault(31360);
        for (int i = 0; i < (count & 0xFFFFFFFFL); ++i) {
            if (i >= this.series.size())
                this.series.add(new TextSettings(""));
            int eflags = (int) (sr.readIntValue(4194304, 4) & 0xFFFFFFFFL);
            this.series.get(i).setFlags(eflags);
        }
    }

    @Override
    public final int getControlType() {
        return 9;
    }
}
