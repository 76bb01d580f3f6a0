package app.layout;

/**
 * The text block ShapeFactory2 makes when the text is drawn through a glyph handler.
 */
class HandledShape extends LabelShapeNode {

    HandledShape(StyleSet style, float width, float height, float size, double[] ratios) {
        super(style, width, height, size, ratios);
    }
}
