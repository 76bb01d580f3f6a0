package app.layout;

/**
 * The owner of a shape's anchor (CoordinateState): it gives the anchor the workbook context it is
 * laid out in, whose display settings (high-DPI drawing) decide the anchor's line height.
 */
interface HeaderOptions {

    /** The workbook context the anchored shape belongs to. */
    Context2 getContext();
}
