/*
 * Writes drawing operators into one PDF content stream, using the document context for
 * graphics-state output and warnings, and the page resources to register patterns and images.
 * writeGraphicsState first selects the pen's brush as the fill color through drawShape, then sets
 * line width, cap, join, an optional miter limit and dash pattern. drawShape either selects a
 * registered pattern by name or falls back to a solid color. drawImage builds a placement matrix
 * and hands off to drawForm, which brackets the image draw with a save and restore.
 */
package app.core;

final class TableCell {

    TableCell(PdfDocument context, PageResources resources, PdfStreamObject2 stream) {
        this.context = context;
        this.resources = resources;
        this.stream = stream;
    }

    private void fillPath(Template pattern, Rectangle bounds) {
        drawShape(pattern, true, bounds, Rectangle.EMPTY);
    }

    /**
     * The flag ends true when hints or flatness fails the join-style check for this cap style or,
     * for dashed pens, when the join fails the cap-style check; any of these raises a single
     * warning.
     */
    private void checkLineStyles(StrokeStyle pen, int capStyle) {
        boolean flag = DashPatterns.isValidJoinStyle(pen.getHints(), capStyle);

        if (flag)
            flag = DashPatterns.isValidJoinStyle(pen.getFlatness(), capStyle);

        flag = !flag;

        if (pen.getDashStyle() != 0)
            flag = flag || !DashPatterns.isValidCapStyle(pen.getJoin(), capStyle);

        if (flag)
            context.addWarning("Styles of line start, end or dash caps are unsupported and have been changed.");
    }

    private void setBrush(ColorOperator brush, boolean fill) {
        Color2 color = brush.getColor();
        // Without transparency support, translucent colors are made opaque.
        if (context.getOptions().isPdfA() && brush.getColor().getAlpha() < 255) {
            color = ColorUtils.flatten(color, Color2.WHITE);
            context.addWarning("Transparency does not conforms with PDF/A standard. Transparent brush has been made opaque.");
        }
        context.getGraphics().setColor(color, fill, stream, resources);
    }

    private void fallbackBrush(Template pattern, boolean fill) {
        Color2 color = Color2.DEFAULT;

        // Value 5 marks a tiling pattern; its first bone's color is used when it has any,
        // otherwise the default color stays.
        if (pattern.getValue() == 5) {
            TilingPattern t = (TilingPattern) pattern;
            if (t.getBones() != null && t.getBones().length > 0)
                color = t.getBones()[0].getColor();
        }

        ColorOperator brush = new ColorOperator(color);
        context.addWarning("Can't use specified brush. Using solid brush instead.");
        setBrush(brush, fill);
    }

    private static void writeDashPattern(float[] pattern, float offset, PdfStreamObject2 stream) {
        // Emits the dash array, a space, the formatted phase and the d operator, in that order.
        stream.writeFloats(pattern);
        stream.writeString(" ");
        stream.writeString(PdfWriter.formatNumber(offset));
        stream.writeString(" d ");
    }

    final void writeGraphicsState(StrokeStyle pen, Rectangle bounds) {
        fillPath(pen.getBrush(), bounds);

        context.getGraphics().setLineWidth(pen.getWidth(), stream);
        // The cap style is computed once and reused by the style check and by the dash array,
        // which is told whether the cap is non-zero.
        int capStyle = DashPatterns.getCapStyle(pen);

        context.getGraphics().setLineCap(capStyle, stream);
        checkLineStyles(pen, capStyle);

        int joinStyle = DashPatterns.getJoinStyle(pen);
        context.getGraphics().setLineJoin(joinStyle, stream);

        if (pen.getCompositeMode() == 3)
            context.getGraphics().setMiterLimit(pen.getMiterLimit(), stream);

        if (pen.getDashStyle() != 0) {
            float[] pattern = DashPatterns.getDashArray(pen, capStyle != 0);
            writeDashPattern(pattern, pen.getMiterOffset(), stream);
        }

        if (FixedMath.hasDashes(pen.getDashes()))
            context.addWarning("Compound lines are not supported. Using solid line instead.");
    }

    final void drawShape(Template pattern, boolean fill, Rectangle bounds, Rectangle clipBounds) {
        // Value 0 is a plain color operator; any other value goes to the page resources, and a
        // null registration means the pattern could not be used, so a solid brush is substituted.
        if (pattern.getValue() != 0) {
            NamedElement pr = resources.addPattern(pattern, bounds, clipBounds);

            if (pr != null) {
                context.getGraphics().setNamedColor(pr.getDescription(), fill, stream, resources);

                if (pr.createResource() != null)
                    context.getGraphics().drawObject(pr.createResource(), stream, resources);
            } else {
                fallbackBrush(pattern, fill);
            }
        } else {
            setBrush((ColorOperator) pattern, fill);
        }
    }

    final void drawForm(byte[] form, FloatMatrix destinationTransform, Insets size, FloatMatrix defaultTransform) {
        FloatMatrix euclid = defaultTransform.copy();
        euclid.concat(destinationTransform, 0);
        // The save and restore keep the concatenated matrix and alpha setting from affecting later
        // drawing in the stream.
        context.getGraphics().saveState(stream);
        context.getGraphics().concatMatrix(destinationTransform, stream);
        context.getGraphics().emitDefaultAlpha(stream, resources);

        ImageXObject reference = resources.addImage(form, size);
        reference.setParams(euclid);
        stream.writeNameValue("{0} Do", reference.getDescription());

        context.getGraphics().restoreState(stream);
    }

    final void drawImage(byte[] image, Rectangle bounds, Insets size) {
        // Maps the unit square onto the bounds with y flipped: for x 10, y 20, width 100, height
        // 50 the matrix is (100, 0, 0, -50, 10, 70), sending (0,0) to (10,70) and (1,1) to
        // (110,20).
        FloatMatrix transform = new FloatMatrix(bounds.getWidth(), 0f, 0f, -bounds.getHeight(), bounds.getX(), bounds.getY() + bounds.getHeight());
        FloatMatrix defaultTransform = context.getGraphics().getTransform();
        drawForm(image, transform, size, defaultTransform);
    }

    private PdfDocument context;
    private PageResources resources;
    private PdfStreamObject2 stream;

}
