package app.layout;

/**
 * One element of a slicer style: its element type (SlicerElements) and the differential format it
 * applies (its index in the workbook's slicer-style formats, and the format itself).
 */
class StyleRef {

    final ShapeGroup group;

    /** The element type (an index into SlicerElements.NAMES). */
    final int type;

    /** The index of the element's differential format; -1 when it has none. */
    int styleIndex = -1;

    CellStyle2 style;

    StyleRef(ShapeGroup group, int type) {
        this.group = group;
        this.type = type;
    }
}
