package app.layout;

/**
 * The calculation data of one sheet: the array formulas and data tables placed on it (its
 * Chunk of ArrayValue2 elements, with the listener that keeps their ranges up to date).
 */
class SheetData {

    /** The sheet the data belongs to. */
    final Sheet sheet;

    /** The sheet's array-formula and data-table elements, by slot. */
    final Chunk chunk;

    SheetData(Sheet sheet) {
        this.sheet = sheet;
        this.chunk = new Chunk(sheet);
    }

    Sheet getSheet() {
        return this.sheet;
    }

    /**
     * Drops the sheet's calculated results after a cell of the sheet changed: every array-formula
     * and data-table element is marked stale (state 0), to be calculated again.
     */
    void clearCache() {
        this.chunk.applyByte((byte) 0);
    }
}
