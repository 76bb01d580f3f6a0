package app.layout;

/**
 * The text block of a text box (ShapeFactory2.createTextBox): laid out in an area width by height,
 * at scale 1 and with no measuring ratios of its own ({1, 1}, as TextShapeFactory lays a shape's
 * text out).
 */
class TextBoxLabel extends TextLineLayout2 {

    TextBoxLabel(StyleSet style, float width, float height) {
        super(style, width, height, 1.0F, new double[] {1.0D, 1.0D});
    }
}
