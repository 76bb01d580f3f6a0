package app.layout;

/**
 * A text block made by ShapeFactory2's handler and options factories: a line layout with the glyph
 * handler its text is drawn through and the render settings it is drawn with (both may be null).
 */
abstract class LabelShapeNode extends TextLineLayout2 {

    /** The glyph handler the text is drawn through; null for none. */
    CffHandler handler;

    /** The render settings the block is drawn with; null for the defaults. */
    RenderSettings options;

    LabelShapeNode(StyleSet style, float width, float height, float size, double[] ratios) {
        super(style, width, height, size, ratios);
    }
}
