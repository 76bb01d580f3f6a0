/*
 * Copies, at construction, the sheet, the frame's x and y, the anchor's from-column and from-row
 * (stored as width and height), the sheet's own width and height, and the anchor's index. Later
 * changes to the anchor or frame do not reach these numbers.
 */
package app.layout;


class RenderSettings2 implements ImageAccess {

    int index;
    SheetContext baseSettings;
    double offsetX;
    double offsetY;
    int width;
    int height;
    int tileWidth;
    int tileHeight;
    int depth;

    RenderSettings2(ShapeAnchor wa, Frame fp) {
        baseSettings = wa.getSheet();
        offsetX = fp.x;
        offsetY = fp.y;
        width = wa.getFromCol();
        height = wa.getFromRow();
        tileWidth = wa.getSheet().getWidth();
        tileHeight = wa.getSheet().getHeight();
        depth = wa.getIndex();
    }
}
