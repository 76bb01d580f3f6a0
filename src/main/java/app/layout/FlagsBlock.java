package app.layout;

/**
 * Wire record 0x100c: a 2-byte payload whose first byte carries flag bits
 * (0, 1, 2, 4, 5) set from the source cell format.
 */
class FlagsBlock extends BiffRecord {
    FlagsBlock() {
        setType(0x100c);
        setLength(2);
        data = new byte[2];
    }

    void writeFlags(CellValueFormat bit) {
        if (bit.isTopSet()) data[0] |= 1;
        // Bit 2 needs a scatter type with a bottom border. Bit 4 is only considered inside that
        // case.
        if (bit.isBottomBorderSet() && ChartTypes.isScatterType(bit.getCellType())) {
            data[0] |= 2;
            if (bit.isLeftBorderSet()) data[0] |= 4;
        }
        // Bit 16 is set by either this left-border check or the right/column check below.
        if (bit.isLeftBorderSet()) data[0] |= 16;
        if (bit.isRightSet() && ChartTypes.isColumnType(bit.getCellType())) {
            data[0] |= 16;
        }
        if (bit.isTopBorderSet() && ChartTypes.isRingType(bit.getCellType())) data[0] |= 32;
    }
}
