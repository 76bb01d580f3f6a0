package app.layout;

import app.core.Color2;

/**
 * Builds the drawing object (BorderStyle2) of a sheet's shape from its drawing context
 * (SheetContext), as TextShapeFactory draws it: the object kind of its shape type, its position
 * and size in pixels, rotation, visibility, text, fill and line.
 */
final class ShapeHelper {

    private ShapeHelper() {
    }

    /**
     * The drawing object kind for a shape type (MS-ODRAW MSOSPT): a shape that is no preset (0) is
     * drawn from its own vertices (kind 9), the line and the straight connector (20, 32) are lines
     * (kind 1), the text box (202) a text box (kind 6); every other type is a preset shape (kind 30,
     * drawn by its type).
     */
    static int readShape(int shapeType) {
        switch (shapeType) {
            case 0:
                return 9;
            case 20:
            case 32:
                return 1;
            case 202:
                return 6;
            default:
                return 30;
        }
    }

    /**
     * Fills shape from context: its shape type, placement rectangle (pixels), rotation (whole
     * degrees), visibility and text; its fill -- the solid colour with the fill's transparency, none
     * for a fill of type 1 -- and its line -- the line colour and width (points to pixels), none when
     * the object has no line. The context stays with the shape (its group background reads it).
     */
    static void fillShape(SheetContext context, BorderStyle2 shape) {
        shape.model = context;
        shape.setItemType(context.getShapeType());
        Rect3 r = context.getSize();
        shape.setPosX(r.getX());
        shape.setPosY(r.getY());
        shape.setWidth(r.getWidth());
        shape.setHeight(r.getHeight());
        shape.setRotation((int) Math.round(context.getRotation()));
        shape.visible = context.isVisible();
        String text = context.getText();
        shape.setLabel(text == null ? "" : text);

        ShapeFill fill = context.getFill();
        if (fill.getType() == 1) {
            shape.getTouchHandler().setColor(Color2.TRANSPARENT);
        } else {
            Color2 color = fill.getColor() == null ? Color2.WHITE : fill.getColor();
            int alpha = (int) Math.round(color.getAlpha() * (1.0 - Math.max(0.0, Math.min(1.0, fill.getTransparency()))));
            shape.getTouchHandler().setColor(Color2.argb(alpha, color.getRed(), color.getGreen(), color.getBlue()));
        }

        if (context.hasLine()) {
            CellFormat6 line = context.getLine();
            shape.getSizer().setColor(line.getColor() == null ? Color2.BLACK : line.getColor());
            shape.getSizer().setStrokeWidth((float) UnitConverter2.pointsToPixels(line.getWidth()));
        } else {
            shape.getSizer().setColor(Color2.TRANSPARENT);
        }
    }
}
