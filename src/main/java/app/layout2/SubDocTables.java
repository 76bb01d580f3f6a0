/*
 * Holds three record tables for one sub-document kind, 0 or 2, and moves them between a stream and
 * the range fields of a FileInformationBlock. The reading constructor fills each table from the
 * main or the other ranges, depending on the kind. store writes the three tables one after
 * another, records each table's start position and length as an IntPair, and puts these into the
 * matching ranges. findEntry and findBlock search the tables.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class SubDocTables {
    private int subDocType;
    private RecordFactory2 blockMap;
    private TextBoxRecordFactory pairList;
    private RecordFactory extraList;

    SubDocTables(int i) {
        // Only kinds 0 and 2 are accepted; kind 0 uses the main ranges and kind 2 the other ones.
        if (i == 0 || i == 2) {
            this.subDocType = i;
            this.blockMap = new RecordFactory2();
            this.pairList = new TextBoxRecordFactory();
            this.extraList = new RecordFactory();
            return;
        }
        throw new IllegalArgumentException("subDocType");
    }

    SubDocTables(int i, FileInformationBlock fIBProperties, DataReader dataReader) {
        this(i);
        boolean isMain = this.subDocType == 0;
        SheetSettings wordSpecialInfo = fIBProperties.wordSpecialInfo;
        // Each table is filled from dataReader using the range field that isMain selects.
        this.blockMap.writeTo(dataReader, isMain ? wordSpecialInfo.blockRangeMain : wordSpecialInfo.blockRangeOther);
        SheetSettings wordSpecialInfo2 = fIBProperties.wordSpecialInfo;
        this.pairList.writeTo(dataReader, isMain ? wordSpecialInfo2.pairRangeMain : wordSpecialInfo2.pairRangeOther);
        this.extraList.writeTo(dataReader, isMain ? fIBProperties.wordSpecialInfo.extraRangeMain : fIBProperties.wordSpecialInfo.extraRangeOther);
    }

    final SubDocEntry findEntry(int lid) {
        for (int index = 0; index < this.pairList.size(); index++) {
            TextBoxRecord record = this.pairList.get(index);
            if (record.lid == lid) {
                // The entry runs from this record's key to the next one, read with keyAt(index +
                // 1). The first record whose lid matches is returned, or null if none matches.
                return new SubDocEntry(this.pairList.keyAt(index), this.pairList.keyAt(index + 1), record);
            }
        }
        return null;
    }

    final ShapeAnchor findBlock(int i) {
        int indexOf = this.blockMap.indexOf(i);
        // A negative index means no block is stored under that key, and null is returned.
        if (indexOf >= 0) {
            return this.blockMap.get(indexOf);
        }
        return null;
    }

    final void store(FileInformationBlock fIBProperties, PrimitiveWriter writer) {
        // Each start position is taken just before its table is written and each length comes from
        // writePlcf, so the three ranges describe back-to-back regions in write order.
        int blockStart = (int) writer.getStream().getPosition();
        int blockLength = this.blockMap.writePlcf(writer);
        IntPair blockRange = new IntPair(blockStart, blockLength);
        int pairStart = (int) writer.getStream().getPosition();
        int pairLength = this.pairList.writePlcf(writer);
        IntPair pairRange = new IntPair(pairStart, pairLength);
        int extraStart = (int) writer.getStream().getPosition();
        int extraLength = this.extraList.writePlcf(writer);
        IntPair extraRange = new IntPair(extraStart, extraLength);
        int i = this.subDocType;
        SheetSettings wordSpecialInfo = fIBProperties.wordSpecialInfo;
        // Kind 0 stores into the main ranges and kind 2 into the other ones; the constructor
        // admits no other kind.
        if (i == 0) {
            wordSpecialInfo.blockRangeMain = blockRange;
            wordSpecialInfo.pairRangeMain = pairRange;
            wordSpecialInfo.extraRangeMain = extraRange;
            return;
        }
        wordSpecialInfo.blockRangeOther = blockRange;
        wordSpecialInfo.pairRangeOther = pairRange;
        wordSpecialInfo.extraRangeOther = extraRange;
    }

    final RecordFactory getExtraList() {
        return this.extraList;
    }

    final TextBoxRecordFactory getPairList() {
        return this.pairList;
    }

    final RecordFactory2 getBlockMap() {
        return this.blockMap;
    }
}
