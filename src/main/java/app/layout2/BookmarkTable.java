/*
 * Holds two sparse position tables that are read from and written to binary streams at locations
 * recorded in the file information block's revisionInfo. listEntries and overrideEntries are keyed
 * by position. listLevels holds a code per entry, and listOverrides holds the names that entries
 * refer to. The reading constructor loads both string tables and then both position tables.
 * mergeFrom folds another table in with shifted keys and ids, and writeTo emits the four blocks
 * and stores each block's start and size back into the same fib fields.
 */
package app.layout2;

final class BookmarkTable {
    private app.layout2.ShortIndexTable listLevels;

    private app.layout2.Ptg listOverrides;

    private app.layout2.TypedSparseArray<app.layout2.TextSpan2> listEntries;

    private app.layout2.TypedSparseArray<app.layout2.DocumentStyle> overrideEntries;

    /**
     * Maps an override's value to the dense index its put returned, so writeListEntries can turn
     * an entry's index into an override position.
     */
    private app.core.IntIntHashMap entryMap;

    BookmarkTable() {
        this.listLevels = new app.layout2.ShortIndexTable();
        this.listOverrides = new app.layout2.Ptg();
        this.listEntries = new app.layout2.TypedSparseArray<>(0x0);
        this.overrideEntries = new app.layout2.TypedSparseArray<>(0x0);
        this.entryMap = new app.core.IntIntHashMap();
    }

    BookmarkTable(app.layout2.FileInformationBlock fib, app.core.DataReader reader) {
        this();

        this.listLevels.writeRecord(reader, fib.revisionInfo.sttbfBkmkProt);
        this.listOverrides.addLabelTo(reader, fib.revisionInfo.sttbProtUser);


        // Each table is read by seeking to its recorded offset first; the 6 passed for the second
        // table matches the int plus short that addListEntry reads per record.
        reader.getStream().seek(fib.revisionInfo.plcfBklProt.first, 0);
        app.layout2.PlcfReader.readPlcf(reader, fib.revisionInfo.plcfBklProt.second, 0x0,
            new app.layout2.ForwardingListener(this), "Plcfbklprot");
        reader.getStream().seek(fib.revisionInfo.plcfBkfProt.first, 0);
        app.layout2.PlcfReader.readPlcf(reader, fib.revisionInfo.plcfBkfProt.second, 0x6,
            new app.layout2.DelegatingListener(this), "Plcfbkfprot");

        int listCount = this.listEntries.size();
        int overrideCount = this.overrideEntries.size();
        this.listEntries.setLimit(0x7FFFFFFF);
        this.overrideEntries.setLimit(0x7FFFFFFF);
    }

    private app.layout2.DocumentStyle getOverride(int index) {
        return this.overrideEntries.get(index);
    }

    private app.layout2.TextSpan2 getListEntry(int index) {
        return this.listEntries.get(index);
    }

    /**
     * Returns -1 instead of the map's missing marker when no override carries that value.
     */
    private int mapToIndex(int paraIndex) {

        int value = this.entryMap.get(paraIndex);
        if (app.core.IntIntHashMap.isMissing(value)) {
            value = -0x1;
        }

        return value;
    }

    private int getOverrideIndex(int index) {
        return this.overrideEntries.keyAt(index);
    }

    private int getListIndex(int index) {
        return this.listEntries.keyAt(index);
    }

    /**
     * Writes each override key as a little-endian int, then lfoAdjustment, and returns the bytes
     * written: 3 overrides give 4 × 4 = 16 bytes. With no overrides nothing is written, not even
     * the trailing value, and 0 is returned.
     */
    private int writeOverrides(app.core.PrimitiveWriter writer, int lfoAdjustment) {
        int overrideCount = this.overrideEntries.size();
        if (overrideCount == 0) {
            return 0;
        }

        long start = writer.getStream().getPosition();
        int i = 0x0;
        for (i = 0x0; i < this.overrideEntries.size(); i++) {
            int adjustedIndex = this.getOverrideIndex(i);
            writer.writeLittleEndianInt(adjustedIndex);
        }
        writer.writeLittleEndianInt(lfoAdjustment);

        int resultBytes = (int)(writer.getStream().getPosition() - start);
        return resultBytes;
    }

    /**
     * Writes all keys, then lhAdjustment, then for each entry its mapped override position (int)
     * and packed bits (short). Two entries give 3 × 4 + 2 × 6 = 24 bytes; an empty table writes
     * nothing and returns 0.
     */
    private int writeListEntries(app.core.PrimitiveWriter writer, int lhAdjustment) {
        int listCount = this.listEntries.size();
        if (listCount == 0) {
            return 0;
        }

        long start = writer.getStream().getPosition();

        int i = 0x0;
        for (i = 0x0; i < this.listEntries.size(); i++) {
            int adjustedKey = this.getListIndex(i);
            writer.writeLittleEndianInt(adjustedKey);
        }
        writer.writeLittleEndianInt(lhAdjustment);

        for (i = 0x0; i < this.listEntries.size(); i++) {
            app.layout2.TextSpan2 entry = this.getListEntry(i);
            // An entry whose index no override maps to is written as -1.
            writer.writeLittleEndianInt(this.mapToIndex(entry.getIndex()));
            writer.writeShort((short)entry.getPackedBits());
        }

        int resultBytes = (int)(writer.getStream().getPosition() - start);
        return resultBytes;
    }

    final void addOverride(int key) {
        app.layout2.DocumentStyle ovr = new app.layout2.DocumentStyle(null);
        this.overrideEntries.put(key, ovr);
    }

    /**
     * The new entry's reference is the table's current size, which also picks the matching slot in
     * listLevels. The lid read first must name an override that is already stored, because that
     * override's value is then pointed at this entry.
     */
    final void addListEntry(app.core.DataReader reader, int index) {
        int ibstUsedListReference = this.listEntries.size();
        int lid = reader.readInt();

        // Multiplication and addition bind tighter than &, so this masks with 65535 and reads the
        // short as unsigned: a stored -1 becomes 65535.
        int ibstUsedReserved = reader.readShort() & Short.MAX_VALUE * 2 + 1;

        int encodedData = this.listLevels.getEntry(ibstUsedListReference);
        int ivlf = app.layout2.LanguageCodes.lookupValue(encodedData);
        java.lang.String styleName = "";
        // Integer.MIN_VALUE means the entry refers to a named item instead of a code.
        if (ivlf == java.lang.Integer.MIN_VALUE) {
            StringTable2 names = this.listOverrides.getCategoryNames();
            ivlf = 0x0;
            // Named codes are 1-based into the name table, so a code of 1 selects the first name;
            // putListEntry writes them back the same way.
            styleName = names.get(encodedData - 1);
        }

        app.layout2.TextSpan2 entry = new app.layout2.TextSpan2(null,
            ibstUsedListReference, styleName, ivlf, ibstUsedReserved);

        this.listEntries.put(index, entry);

        app.layout2.DocumentStyle ovr = this.getOverride(lid);
        ovr.setValue(ibstUsedListReference);
    }

    /**
     * Shifts every entry index and override value of other by lhOffset and every key by
     * ibstUsedListOffset, then stores them here. Returns one past the largest id seen: with
     * lhOffset 10 and entry indices 0 and 1 the result is 12, and if other is empty it is lhOffset
     * + 1.
     */
    final int mergeFrom(app.layout2.BookmarkTable other, int ibstUsedListOffset,
        int lhOffset) {

        int lastOvrId = 0x0;
        lastOvrId = lhOffset;
        int i = 0x0;
        for (i = 0x0; i < other.listEntries.size(); i++) {
            int key = other.getListIndex(i);
            app.layout2.TextSpan2 entry = other.getListEntry(i);
            entry.setIndex(entry.getIndex() + lhOffset);
            lastOvrId = java.lang.Math.max(lastOvrId, entry.getIndex());
            this.putListEntry(key + ibstUsedListOffset, entry);
        }

        for (i = 0x0; i < other.overrideEntries.size(); i++) {
            int key = other.getOverrideIndex(i);
            app.layout2.DocumentStyle ovr = other.getOverride(i);
            ovr.setValue(ovr.getValue() + lhOffset);
            lastOvrId = java.lang.Math.max(lastOvrId, ovr.getValue());
            this.putOverride(key + ibstUsedListOffset, ovr);
        }

        int nextId = lastOvrId + 1;

        return nextId;
    }

    /**
     * Besides storing the override, records the dense index its value landed at, for later lookup
     * by mapToIndex.
     */
    final void putOverride(int key, app.layout2.DocumentStyle ovr) {
        int adjustedIndex = this.overrideEntries.put(key, ovr);
        this.entryMap.add(ovr.getValue(), adjustedIndex);
    }

    /**
     * Also appends a level code: a named entry stores its 1-based position in the name table, and
     * any other entry stores the code LanguageCodes gives for its extra value.
     */
    final void putListEntry(int key, app.layout2.TextSpan2 entry) {
        int newIndex = 0x0;
        if (app.core.StringUtils3.isNotEmpty(entry.getText4())) {
            newIndex = this.listOverrides.getCategoryNames().indexOf(entry.getText4()) + 1;
        } else {
            newIndex = app.layout2.LanguageCodes.lookupCode(entry.getExtra()) ;
        }
        this.listLevels.addEntry(newIndex);
        this.listEntries.put(key, entry);
    }

    /**
     * Does nothing when there are no level codes. Otherwise writes the four blocks one after
     * another, each offset taken from the stream position just before it; both position tables
     * receive the same lhAdjustment as their trailing value.
     */
    final void writeTo(app.layout2.FileInformationBlock fib, app.core.PrimitiveWriter writer, int lhAdjustment) {
        if (this.listLevels.getCount3() == 0) {
            return;
        }
        int listCount = this.listEntries.size();
        int overrideCount = this.overrideEntries.size();

        fib.revisionInfo.sttbfBkmkProt.first = (int)(writer.getStream().getPosition());
        fib.revisionInfo.sttbfBkmkProt.second = this.listLevels.writeRecord(writer, true);


        fib.revisionInfo.plcfBkfProt.first = (int)(writer.getStream().getPosition());
        fib.revisionInfo.plcfBkfProt.second = this.writeListEntries(writer, lhAdjustment);


        fib.revisionInfo.plcfBklProt.first = (int)(writer.getStream().getPosition());
        fib.revisionInfo.plcfBklProt.second = this.writeOverrides(writer, lhAdjustment);


        fib.revisionInfo.sttbProtUser.first = (int)(writer.getStream().getPosition());
        fib.revisionInfo.sttbProtUser.second = this.listOverrides.writeRecord(writer, false);
    }

    final app.layout2.TypedSparseArray<app.layout2.DocumentStyle> getOverrides() {
        return this.overrideEntries;
    }

    final app.layout2.TypedSparseArray<app.layout2.TextSpan2> getListEntries() {
        return this.listEntries;
    }
}
