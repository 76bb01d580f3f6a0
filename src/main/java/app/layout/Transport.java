package app.layout;

/**
 * One border of the styles part as PacketWriter writes it (XLSB BrtBorder, record 46): the keys
 * (RecordKey: line style and colour) of its top, bottom, left, right and diagonal lines, and
 * whether the diagonal runs down (active, flag bit 0) and up (extended, flag bit 1).
 */
class Transport {
    /** The diagonal runs from the top left to the bottom right (fBdrDiagDown). */
    boolean active;
    /** The diagonal runs from the bottom left to the top right (fBdrDiagUp). */
    boolean extended;
    /** The top line. */
    RecordKey firstKey;
    /** The bottom line. */
    RecordKey secondKey;
    /** The left line. */
    RecordKey thirdKey;
    /** The right line. */
    RecordKey fourthKey;
    /** The diagonal line; written only when a diagonal is drawn. */
    RecordKey extraKey;
}
