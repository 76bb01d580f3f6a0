package app.layout;

/**
 * The text block ShapeFactory2 makes when the text is drawn without a glyph handler.
 */
class PlainLabel extends LabelShapeNode {

    PlainLabel(StyleSet style, float width, float height, float size, double[] ratios) {
        super(style, width, height, size, ratios);
    }
}
