/*
 * Reads up to seven field tables from a stream into lookups keyed by character position, each
 * table identified by an ID from 0 to 6. For each table, addTable points the shared fields
 * fieldStarts, currentPositions and count at fresh storage and then has PlcfReader call visit once
 * per entry. visit stores the entry's TextFlags under its position and records its ordinal.
 * Because visit always writes into whatever table those shared fields reference, tables must be
 * filled one at a time. Afterwards findPosition and getField answer queries by table ID and
 * character position.
 */
package app.layout2;

import app.core.DataReader;
import app.core.IntIntHashMap;
import app.core.IntKeyDictionary;

/**
 * Parses the different field structures into hashed tables for
 * easy lookups.
 */
final class FieldPlcfTable implements ItemVisitor {
    /**
     * Sizes both per-table arrays and matches the IDs 0 to 6 used in the constructor, so any
     * higher ID would be out of bounds.
     */
    private static int initialCapacity = 7;
    private IntKeyDictionary<TextFlags> fieldStarts;
    private IntIntHashMap currentPositions;
    private DataReader store;
    private int count;
    private Object[] fieldArrays;
    private IntIntHashMap[] positionArrays;

    FieldPlcfTable(FileInformationBlock documentBase, DataReader dataStore) {
        int numTables = FieldPlcfTable.initialCapacity;
        fieldArrays = new Object[numTables];
        positionArrays = new IntIntHashMap[numTables];

        store = dataStore;
        this.addTable(0, documentBase.wordSpecialInfo.plcfFldMom, "PlcfFldMom");
        this.addTable(2, documentBase.wordSpecialInfo.plcfFldHdr, "PlcfFldHdr");
        this.addTable(1, documentBase.wordSpecialInfo.plcfFldFtn, "PlcfFldFtn");
        this.addTable(3, documentBase.wordSpecialInfo.plcfFldAtn, "PlcfFldAtn");
        this.addTable(4, documentBase.wordSpecialInfo.plcfFldEdn, "PlcfFldEdn");
        this.addTable(5, documentBase.wordSpecialInfo.plcfFldTxbx, "PlcfFldTxbx");
        this.addTable(6, documentBase.wordSpecialInfo.plcfFldHdrTxbx, "PlcfFldHdrTxtbx");
    }

    private void addTable(int tableID, IntPair limits, String tag) {
        // Both maps and the counter are reset here, before reading, because visit writes into
        // whichever table these fields currently reference.
        fieldStarts = new IntKeyDictionary<>();
        fieldArrays[tableID] = fieldStarts;
        currentPositions = new IntIntHashMap();
        positionArrays[tableID] = currentPositions;
        count = 0;

        // The stream is moved to limits.first before readPlcf reads from it; limits.second and the
        // value 2 are passed on to readPlcf unchanged.
        store.getBaseStream().seek(limits.first, 0);
        PlcfReader.readPlcf(store, limits.second, 2, this, tag);
    }

    // region ItemVisitor Members
    @Override
    public final void visit(DataReader dataStore, int size, int tag) {
        var field = new TextFlags(dataStore);
        // The key is the value passed in as size; count advances on every call, so ordinals follow
        // the order in which entries are visited.
        fieldStarts.set(size, field);
        // Record the character position, mapping it to index
        currentPositions.put(size, count++);
    }

    final int findPosition(int tableID, int charIndex) {
        // Converts a missing key into -1; for example, the position of the third entry visited for
        // a table maps to 2.
        int pos = positionArrays[tableID].get(charIndex);
        if (!IntIntHashMap.isMissing(pos)) {
            return pos;
        } else {
            return -1;
        }
    }

    final TextFlags getField(int tableID, int charIndex) {
        // A raw cast is needed because fieldArrays is typed as Object[]; the table ID must be one
        // that addTable filled.
        var table = (IntKeyDictionary) fieldArrays[tableID];
        return (TextFlags) table.get(charIndex);
    }
}
