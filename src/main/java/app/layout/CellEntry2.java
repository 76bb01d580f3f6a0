package app.layout;

/**
 * One item of a slicer as CellFormat5.toLayout lays it out for painting (CellGroup.cells): the
 * item's display text and the style of its state (selected/unselected, with or without data).
 */
class CellEntry2 {

    /** The item's text (CellValueReader.readText). */
    String text;

    /** The table-style element for the item's state; never null once toLayout has filled it. */
    CellStyle2 style;
}
