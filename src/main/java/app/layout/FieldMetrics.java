package app.layout;

import app.core.Color2;

/**
 * Measures and draws the multi-level category labels of a sheet view's data table (ChartLayout):
 * the span of a label in leaf columns and its text drawn in a cell.
 */
final class FieldMetrics {

    private FieldMetrics() {
    }

    /**
     * The number of leaf columns a category label covers: 1 for a label without children,
     * otherwise the spans of its children added up (a parent spans all the leaves below it).
     */
    static int getSpan(CategoryNode node) {
        CoordSource children = node.getChildren();
        if (children == null || children.getCount() == 0) {
            return 1;
        }
        int span = 0;
        for (int i = 0; i < children.getCount(); i++) {
            span += getSpan(children.getItem(i));
        }
        return span;
    }

    /**
     * Draws text in the cell bounds, inset by margin on every side, in font and color, aligned
     * by alignment (horizontal) and lineAlignment (vertical): 0 near, 1 centre, 2 far.
     */
    static void drawCellText(Canvas2 canvas, Rect2 bounds, String text, int margin, DrawingFont font,
            Color2 color, int alignment, int lineAlignment) {
        PaintState paint = new PaintState(PaintState.genericDefault());
        paint.setAlignment(alignment);
        paint.setLineAlignment(lineAlignment);
        Rect3 box = new Rect3(bounds.getX() + margin, bounds.getY() + margin,
                bounds.getWidth() - 2 * margin, bounds.getHeight() - 2 * margin);
        ColorFill fill = new ColorFill(color);
        try {
            canvas.drawStringInBox(text, font, fill, box, paint);
        } finally {
            fill.dispose();
        }
    }
}
