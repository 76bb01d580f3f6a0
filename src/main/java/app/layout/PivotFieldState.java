package app.layout;

class PivotFieldState {
    byte[] payload;
    // bit 1: ready, bit 2: dirty, bit 4: initialized, bit 8: locked
    private byte flags;
    Operand owner;
    int offset;
    String label;
    int counter;
    

    /**
     * Only the ready bit can be set here. Dirty, initialized and locked always start cleared.
     */
    PivotFieldState(boolean always) {
        if (always) flags = 1;
    }

    /**
     * The narrow payload is 4 bytes and the wide one is 6, with two extra zero bytes. The value is
     * always the last byte. This also clears the initialized bit.
     */
    void init(byte value, boolean narrow) {
        if (narrow)
            payload = new byte[]{2,0,0x1c,value};
        else
            payload = new byte[]{2,0,0,0,0x1c, value};

        owner = ErrorValue.fromCode(value);
        setInitialized(false);
    }

    /**
     * Whether the definition does not resolve to anything in the workbook: it has no tokens, or it
     * is an error constant (what init leaves -- e.g. #REF! once the sheet it named is gone). The
     * formula walkers skip such names.
     */
    boolean isUnresolved(Workbook2 workbook) {
        return this.payload == null || this.payload.length == 0 || this.owner instanceof ErrorValue;
    }

    void setDirty(boolean b) {
        // 0xFD clears only bit 2. The compound assignment narrows the result back to a byte.
        if (b) flags |= 0x02; else flags &= 0xFD;
    }

    void setInitialized(boolean bb) {
        if (bb) flags |= 0x04; else flags &= 0xFB;
    }

    void setLocked(boolean b) {
        if (b) flags |= 0x08; else flags &= 0xF7;
    }

    boolean isInitialized() {
        return (flags & 0xFF & 0x04) != 0;
    }

    boolean isDirty() {
        return (flags & 0xFF & 0x02) != 0;
    }

    boolean hasPattern(boolean arrayInitialized) {
        if (payload == null) return false;
        // With arrayInitialized the pattern is looked for at index 2, otherwise at 4. The payload
        // must be longer than offset + 4, so offset 2 needs at least 7 bytes.
        int offset = arrayInitialized ? 2 : 4;
        return payload.length > offset + 4 &&
                payload[offset] == 0x19 &&
                payload[offset + 1] == 0x01;
    }

    /**
     * The workbook the payload was compiled for; set by whoever stores a payload compiled against a
     * workbook, null when nobody said.
     */
    Workbook2 workbook;

    /** Whether the payload was compiled for workbook d (a definition copied from elsewhere was not). */
    boolean belongsTo(Workbook2 d) {
        return this.workbook != null && this.workbook == d;
    }

    boolean needsRefresh(Workbook2 d) {
        return payload == null || payload.length < 3 || (d != null && !d.getContext().isLargeGrid() && payload.length < 5);
    }

    boolean isStaleFor(ValueState v) {
        return payload == null || payload.length < 3 || (!v.isWideFormat() && payload.length <= 5);
    }

    boolean isLocked() {
        return (flags & 0xFF & 0x08) != 0;
    }

    boolean isReady() {
        return (flags & 0xFF & 0x01) != 0;
    }


    /**
     * Always clears initialized. An owner that is not dirty, held by a state that is not locked,
     * is kept and marked reversed. Any other owner is dropped.
     */
    void release() {
        setInitialized(false);

        if (owner == null) return;

        if (!owner.isDirty() && !isLocked())
            owner.setReversed(true);
        else
            owner = null;
    }

    void reset() {
        // 0xF3 clears initialized and locked (bits 4 and 8) and keeps ready and dirty.
        flags &= 0xF3;
        owner = null;
    }
}
