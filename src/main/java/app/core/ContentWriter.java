/*
 * Emits PostScript-style text and path-painting operators through the ProcessorCache's output
 * context. writeTextStart writes, in order, the matrix, an optional clip, the font, the start
 * point, a y-flip and the RGB colour before text is drawn. fillPath and strokePath each wrap their
 * painting in gsave/grestore, so their settings end with the path. Both use one PdfPatternWriter
 * for paints, created on first use.
 */
package app.core;

final class ContentWriter {
    private PdfPatternWriter pathWriter;
    private ProcessorCache context;

    ContentWriter(ProcessorCache context) {
        super();
        this.context = context;
    }

    private PdfPatternWriter getPathWriter() {
        if(this.pathWriter == null) {
            this.pathWriter = new PdfPatternWriter(this.context);
        }

        return this.pathWriter;
    }

    final void writeTextStart(TextShape shape) {
        // When the shape has no current matrix, a new FloatMatrix is used instead.
        FloatMatrix transform = shape.getCurrent() == null ? new FloatMatrix() : shape.getCurrent().copy();
        if(shape.getFont().isSyntheticItalic()) {
            // The rotated transform is concatenated only for fonts flagged as synthetic italic.
            transform.concat(shape.getRotatedTransform(), 0);
        }

        // An identity matrix is not written at all.
        if(!transform.isIdentity()) {
            this.context.getContext().writeMatrix(transform);
        }

        if(RouteChecks.hasPathPoints(shape)) {
            this.context.getContext().writeClipAndEnd(shape.getPublicKey());
        }

        // The font name is the cache entry's name after an "/AW" prefix, followed by the size and
        // then selectfont.
        String command = StringUtils2.format("/AW{0}", this.context.getEntry(shape.getFont().getFont()).getName());
        this.context.getContext().writeLine(command);
        command = IntFormat.formatFloatAlt(shape.getFont().getFontSize());
        this.context.getContext().writeLine(command);
        this.context.getContext().writeOperator("selectfont");
        // The packed position holds x as float bits in its low 32 bits; y is read through
        // PackedPoint.
        this.context.getContext().writeFormatted("{0} {1} moveto", IntFormat.formatFloatDefault(Float.intBitsToFloat(((int)shape.getPosition()))),
                IntFormat.formatFloatDefault(PackedPoint.getY(shape.getPosition())));
        FloatMatrix flip = new FloatMatrix();
        // Scaling by (1, -1) negates the y axis before the colour is set.
        flip.scale(1f, -1f, 0);
        this.context.getContext().writeMatrix(flip);
        this.context.getContext().writeFormattedLine("{0} setrgbcolor", PdfWriter.colorToString(shape.getColor()));
    }

    final void fillPath(Template pattern, Rectangle rect) {
        // A missing or terminal paint emits nothing.
        if(pattern == null || pattern.isTerminal()) {
            return;
        }

        this.context.getContext().writeOperator("gsave");
        this.getPathWriter().writePaint(pattern, rect);
        this.context.getContext().writeOperator("fill");
        this.context.getContext().writeOperator("grestore");
    }

    final void strokePath(StrokeStyle style, Rectangle rect) {
        if((style == null) || (style.getBrush() == null) || (style.getBrush().isTerminal())) {
            return;
        }

        this.context.getContext().writeOperator("gsave");
        this.getPathWriter().writePaint(style.getBrush(), rect);
        this.context.getContext().writeFormattedLine("{0} setlinewidth", IntFormat.formatFloatAlt(style.getWidth()));
        // The cap code is reused below: a nonzero cap asks DashPatterns to adjust dash and gap
        // lengths.
        int capStyle = DashPatterns.getCapStyle(style);
        this.context.getContext().writeFormattedLine("{0} setlinecap", Integer.toString(capStyle));
        int joinStyle = DashPatterns.getJoinStyle(style);
        this.context.getContext().writeFormattedLine("{0} setlinejoin", Integer.toString(joinStyle));
        // A miter limit is written only for composite mode 3.
        if(style.getCompositeMode() == 3) {
            this.context.getContext().writeFormattedLine("{0} setmiterlimit", IntFormat.formatFloatAlt(style.getMiterLimit()));
        }

        // Dash style 0 is solid and writes no setdash. Any other style writes the array, its end
        // marker and an offset from getMiterOffset before setdash.
        if(style.getDashStyle() != 0) {
            this.context.getContext().writeDashArray(DashPatterns.getDashArray(style, capStyle != 0));
            this.context.getContext().writeEndDash();
            this.context.getContext().writeLine(IntFormat.formatFloatAlt(style.getMiterOffset()));
            this.context.getContext().writeOperator("setdash");
        }

        this.context.getContext().writeOperator("stroke");
        this.context.getContext().writeOperator("grestore");
    }
}
