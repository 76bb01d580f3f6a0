package app.layout;

/**
 * One element of a timeline style: its element kind (TextKinds) and the differential format it
 * applies (its index in the workbook's timeline-style formats, and the format itself).
 */
class TextObject {

    final TextGroup group;

    /** The element kind (an index into TextKinds.NAMES). */
    final int kind;

    /** The index of the element's differential format; -1 when it has none. */
    int styleIndex = -1;

    CellStyle2 style;

    TextObject(TextGroup group, int kind) {
        this.group = group;
        this.kind = kind;
    }
}
