/*
 * A row matcher that reads a cell from a ChunkReader into a reused scratch value. When the result
 * has type 5, it sets the state of the held ArrayValue2 to the configured type code and reports a
 * match. The chosen constructor decides whether a value and payload are also written, or whether
 * the array is stored in the target's render context.
 */
package app.layout;

class TriggerAction implements RowMatcher {
    private final byte typeCode;
    private final boolean hasValue;
    private final int value;
    private final Object payload;
    private final EvalContext target;
    private final boolean hasTarget;
    /**
     * This value is reused on every call, and pendingResult keeps whatever the latest call
     * returned.
     */
    private final CellValue3 scratchList = new CellValue3();
    private CellValue3 pendingResult;

    TriggerAction(int type) {
        this.typeCode = (byte) type;
        this.hasValue = false;
        this.value = 0;
        this.payload = null;
        this.target = null;
        this.hasTarget = false;
    }

    TriggerAction(int type, int value, Object payload) {
        this.typeCode = (byte) type;
        this.hasValue = true;
        this.value = value;
        this.payload = payload;
        this.target = null;
        this.hasTarget = false;
    }

    TriggerAction(int type, EvalContext target) {
        this.typeCode = (byte) type;
        this.hasValue = false;
        this.value = 0;
        this.payload = null;
        this.target = target;
        // Storing is enabled only for a non-null target whose render context has a table and a
        // mode other than 0.
        this.hasTarget = target != null && target.renderContext.hasTable && target.renderContext.options.mode != 0;
    }

    @Override
    public boolean matches(ChunkReader reader, int elementIndex) {
        pendingResult = reader.getCell(elementIndex, this.scratchList);
        // Only results of type 5 count as a match. Their ArrayValue2 is retyped in place.
        if (pendingResult.type == 5) {
            ArrayValue2 pos;
            // No constructor sets both hasValue and hasTarget, so with a value the type and
            // payload are written and the call returns true before the store.
            if (this.hasValue) {
                pos = (ArrayValue2) pendingResult.value;
                pos.setState(this.typeCode);
                pos.type = this.value;
                pos.value = this.payload;
                if (!this.hasTarget) {
                    return true;
                }
            } else if (!this.hasTarget) {
                pos = (ArrayValue2) pendingResult.value;
                pos.setState(this.typeCode);
                return true;
            } else {
                pos = (ArrayValue2) pendingResult.value;
                pos.setState(this.typeCode);
            }

            // The array is stored under the target's sheet index, and the call still reports a
            // match.
            target.renderContext.storeState(target.sheetIndex, pos);
            return true;
        }

        // Any other result type means no match, and the cell is left untouched.
        return false;
    }
}
