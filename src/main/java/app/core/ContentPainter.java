package app.core;

/**
 * Sets the paint of the content being written (solid colours, patterns and gradients with their
 * soft masks), writes the stroke settings of a path and draws images, through the document's
 * graphics state tracker into one content stream whose resources it adds to.
 */
final class ContentPainter {
    private final PdfDocument document;
    private final PageResources resources;
    private final PdfStreamObject2 output;

    ContentPainter(PdfDocument document, PageResources resources, PdfStreamObject2 output) {
        this.document = document;
        this.resources = resources;
        this.output = output;
    }

    private GraphicsOperators graphics() {
        return document.getGraphics();
    }

    /**
     * Selects paint as the fill (or stroke) paint: a solid colour directly, any other paint as a
     * pattern resource made for the shape's box (rbbox in content space, bbox on the page); a
     * pattern with a soft mask also sets the mask, for fills. Paint no pattern can express is left
     * unset.
     */
    final void drawShape(Template paint, boolean stroke, Rectangle rbbox, Rectangle bbox) {
        if (paint instanceof ColorOperator) {
            graphics().setColor(((ColorOperator) paint).getColor(), stroke, output, resources);
            return;
        }
        NamedElement pattern = resources.addPattern(paint, rbbox, bbox);
        if (pattern == null)
            return;
        ShadingPattern2 mask = pattern.createResource();
        if (mask != null && !stroke)
            graphics().drawObject(mask, output, resources);
        graphics().setNamedColor(pattern.getDescription(), stroke, output, resources);
    }

    /** Writes the stroke's width, join, cap, miter limit and dashes, then its paint. */
    final void writeGraphicsState(StrokeStyle style, Rectangle rbbox) {
        graphics().setLineWidth(style.getWidth(), output);
        graphics().setLineJoin(style.getJoin(), output);
        graphics().setLineCap(style.getCap(), output);
        graphics().setMiterLimit(style.getMiterLimit(), output);
        float[] dashes = style.getActiveDashes();
        if (dashes != null && dashes.length > 0) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < dashes.length; i++) {
                if (i > 0)
                    sb.append(' ');
                sb.append(PdfWriter.formatNumber(dashes[i]));
            }
            output.writeName(sb.append("] 0 d").toString());
        }
        drawShape(style.getBrush(), true, rbbox, graphics().transformRect(rbbox));
    }

    /**
     * Draws an image into rect. Content space has y going down (the page is flipped), so the unit
     * square of the image is mapped with a negative height from the rectangle's bottom edge.
     */
    final void drawImage(byte[] data, Rectangle rect, Insets owner) {
        ImageXObject image = resources.addImage(data, owner);
        graphics().saveState(output);
        graphics().concatMatrix(new FloatMatrix(rect.getWidth(), 0f, 0f, -rect.getHeight(), rect.getLeft(),
                rect.getTop() + rect.getHeight()), output);
        output.writeNameValue("{0} Do", image.getDescription());
        graphics().restoreState(output);
    }

    /**
     * Draws an image (such as a hatch mask) with the given matrix into a pattern cell; the
     * pattern's own transform is written in its dictionary, not here.
     */
    final void addEntry(byte[] data, FloatMatrix matrix, Insets owner, FloatMatrix patternTransform) {
        ImageXObject image = resources.addImage(data, owner);
        graphics().saveState(output);
        graphics().concatMatrix(matrix, output);
        output.writeNameValue("{0} Do", image.getDescription());
        graphics().restoreState(output);
    }
}
