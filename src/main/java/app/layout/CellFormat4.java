package app.layout;

/**
 * A pivot rule's area (a pivot area: the part of a pivot table a format or a selection applies
 * to) as the pivot readers keep it: the field references that pick the area's items (AxisItem,
 * one per field).
 */
class CellFormat4 {
    /** The field references of the area, in record order. */
    final ItemList5 items = new ItemList5();

    /*
     * The rule header (BrtBeginPRule's PRuleHeaderData: isxvd, isxrtype, the flag byte A-H,
     * sxaxis, iDim and the optional rfxLoc), as BiffSheetReader reads it and HeaderWriter writes it.
     */

    /** The pivot field (isxvd) the rule names: 255 for none (-1), 254 for the data field (-2). */
    byte id;

    /** The area type of the rule (isxrtype). */
    private byte ruleType;

    /** The flag byte of the header (bits 8 to 15 of the options word as the reader numbers them). */
    private int flags;

    /** The axis the field of the rule is on (sxaxis, the low nibble). */
    private byte axis;

    /** The position of the field within its axis (iDim). */
    byte secondaryValue;

    /** The area of the rule (rfxLoc: first row, last row, first column, last column), when present. */
    byte extraFirst;
    byte extraSecond;
    byte extraThird;
    byte extraFourth;

    /** The options word of the older (BIFF8 SxRule) record as SheetRecordParser reads it. */
    int options;

    void setLowFlags(byte ruleType) {
        this.ruleType = ruleType;
    }

    byte getStyle() {
        return this.ruleType;
    }

    void setPrimaryValue(byte axis) {
        this.axis = axis;
    }

    byte getKind() {
        return this.axis;
    }

    private void setFlag(int bit, boolean value) {
        if (value) {
            this.flags |= 1 << bit;
        } else {
            this.flags &= ~(1 << bit);
        }
    }

    private boolean getFlag(int bit) {
        return (this.flags & (1 << bit)) != 0;
    }

    void setBit8(boolean value) {
        this.setFlag(0, value);
    }

    void setBit9(boolean value) {
        this.setFlag(1, value);
    }

    void setBit10(boolean value) {
        this.setFlag(2, value);
    }

    void setBit11(boolean value) {
        this.setFlag(3, value);
    }

    void setBit12(boolean value) {
        this.setFlag(4, value);
    }

    void setBit13(boolean value) {
        this.setFlag(5, value);
    }

    void setBit14(boolean value) {
        this.setFlag(6, value);
    }

    void setBit15(boolean value) {
        this.setFlag(7, value);
    }

    boolean isEnabled() {
        return this.getFlag(0);
    }

    boolean isVisible() {
        return this.getFlag(1);
    }

    boolean isLocked() {
        return this.getFlag(2);
    }

    boolean isHidden() {
        return this.getFlag(3);
    }

    boolean isSelected() {
        return this.getFlag(4);
    }

    boolean isDefault() {
        return this.getFlag(5);
    }

    /** Whether the header carries the rule's area (rfxLoc); the writer then writes 24 bytes. */
    boolean isExtended() {
        return this.getFlag(6);
    }

    /** The same flag as isExtended, as the reader asks before reading the area. */
    boolean hasExtraValues() {
        return this.getFlag(6);
    }

    boolean isMarked() {
        return this.getFlag(7);
    }

    /** Whether the older record carries the rule's area (its fPart bit, bit 8 of the options). */
    boolean hasArea() {
        return (this.options & 0x100) != 0;
    }
}
