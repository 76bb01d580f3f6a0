package app.layout;

/**
 * A format a BIFF8 revision record carries (SectionParser2.readTail): the cell format read with
 * BiffRecordReader.readCellAttributes and whether it is in effect (bit 2 of its flags byte). The
 * XLSB revision readers (SectionParser) keep the same format as a differential format (BlockBox).
 */
class Options2 {
    /** Whether the format is in effect (bit 2 of the flags byte). */
    boolean enabled;

    /** The cell format; null until read. */
    CellStyle2 style;
}
