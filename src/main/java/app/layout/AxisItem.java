package app.layout;

import java.util.ArrayList;

/**
 * One field reference of a pivot rule's area (a PRFILTER record, BrtBeginPRFilter in the binary
 * file): the field (its index in the low 16 bits, 0xFFFE for the values field), the indexes of
 * the field's items the area takes (null for all), the option bits of the reference and, for a
 * field not read yet when the rule was read, the mark that its axis is still to be resolved.
 */
class AxisItem {
    private int index;
    /** The item indexes the area takes (Integer), in record order. */
    ArrayList values = new ArrayList();
    /** Option bits of the record: bit 0 (stored cleared), bits 1 to 12. */
    boolean bit0Clear;
    boolean bit1;
    boolean bit2;
    boolean bit3;
    boolean bit4;
    boolean bit5;
    boolean bit6;
    boolean bit7;
    boolean bit8;
    boolean bit9;
    boolean bit10;
    boolean bit11;
    boolean bit12;
    private boolean extraFlag;
    /** Set when the field was not read yet; the reader resolves the axis later. */
    boolean unresolved;
    private byte axis;
    /** The reference's value (CellReferenceResolver's default rule: 1024 | its selection). */
    int value;
    private int type;

    /** The referenced field: its index in the low 16 bits. */
    int getIndex() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    boolean isExtraFlag() {
        return this.extraFlag;
    }

    void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    /** The axis of the referenced field: 1 row, 2 column, 4 page, 8 the values field. */
    byte getAxis() {
        return this.axis;
    }

    void setAxis(byte axis) {
        this.axis = axis;
    }

    /** The position of the referenced field on its axis (its index among the axis' fields); 0 until set. */
    private byte axisPosition;

    byte getAxisPosition() {
        return this.axisPosition;
    }

    void setAxisPosition(byte axisPosition) {
        this.axisPosition = axisPosition;
    }

    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    /*
     * The three words of the older (BIFF) record as SheetRecordParser reads them: the flags word
     * at offset 0, the field index at 2 and the options at 4.
     */
    int flags;
    int fieldIndex;
    private int options;

    int getOptions() {
        return this.options;
    }

    void setOptions(int options) {
        this.options = options;
    }
}
