/*
 * Emits PostScript paint setup for a fill. writePaint chooses a writer by the paint's type code,
 * and each writer appends text through context.getContext(). Colors become setrgbcolor. Image,
 * stripe and raster paints become a colored tiling pattern whose paint procedure runs the form
 * name that context.lookup returns. Gradients become an axial shading pattern built on a sampled
 * function, whose samples are written first as a separate stream. Each pattern is made with
 * makepattern, bound to a name numbered by context.nextId and selected through the Pattern color
 * space.
 */
package app.core;

final class PdfPatternWriter {
    private ProcessorCache context;
    private ScratchLists cache = null;

    PdfPatternWriter(ProcessorCache context) {
        this.context = context;
    }

    private ScratchLists getCache() {
        if (cache == null) {
            cache = new ScratchLists();
        }
        return cache;
    }

    private void writeShading(BoxElement shading) {
        // One id names both the sample stream and the pattern: id 7 gives Gradient7 and Pattern7,
        // so /DataSource points at the stream written just before.
        int id = context.nextId();
        String gradientName = StringUtils2.format("Gradient{0}", id);
        String patternName = StringUtils2.format("Pattern{0}", id);
        ImageParams params = ImageParams.create(shading);
        context.getContext().writeAscii85Stream(toBytes(params), new EmptyFilter2(), gradientName);
        context.getContext().beginDictionary();
        context.getContext().writeIntEntry("/PatternType", 2);
        context.getContext().writeSpace();
        context.getContext().writeRaw("/Shading");
        context.getContext().beginDictionary();
        context.getContext().writeIntEntry("/ShadingType", 2);
        // Each packed long holds one point. Its low 32 bits are the float bits of x, and
        // PackedPoint.getY extracts y; together they give the start and end of the gradient axis.
        long[] coords = PointPacker.toPackedCoords(shading);
        context.getContext().writeFloatArrayEntry("/Coords",
            new float[] {Float.intBitsToFloat((int)coords[0]), 
                PackedPoint.getY(coords[0]), Float.intBitsToFloat((int)coords[1]),
                PackedPoint.getY(coords[1])});
        // Extending both ends paints past the axis endpoints with the end colors.
        context.getContext().writeBooleanArrayEntry("/Extend", 
            new boolean[] {true, true});
        context.getContext().writeBooleanEntry("/AntiAlias", false);
        context.getContext().writeKeyValue("/ColorSpace", "/DeviceRGB");
        context.getContext().writeOperator("/Function");
        context.getContext().beginDictionary();
        context.getContext().writeIntEntry("/FunctionType", 0);
        context.getContext().writeFloatArrayEntry("/Domain", params.getDomain());
        context.getContext().writeFloatArrayEntry("/Range", params.getRange());
        context.getContext().writeIntArrayEntry("/Size", new int[] {params.getSize()});
        context.getContext().writeIntEntry("/BitsPerSample", params.getBitsPerSample());
        context.getContext().writeKeyValue("/DataSource", gradientName);
        context.getContext().endDictionary();
        context.getContext().endDictionary();
        context.getContext().endDictionary();
        context.getContext().append("[");
        // A missing matrix is replaced by a new FloatMatrix, so makepattern always gets a matrix
        // operand.
        context.getContext().writeMatrix(shading.getMatrix() == null 
            ? new FloatMatrix() : shading.getMatrix());
        context.getContext().writeRaw("]");
        context.getContext().writeOperator("makepattern");
        // makepattern leaves the pattern on the stack, so exch def binds it to the name before it
        // is selected.
        context.getContext().writeFormatted("/{0} exch def", patternName);
        context.getContext().writeOperator("/Pattern setcolorspace");
        context.getContext().writeFormatted("{0} setcolor", patternName);
    }

    private void writeImagePattern(KeyedValue image) {
        writeTilingPattern(HatchMaskCache.getMask(image), Rectangle.EMPTY, null);
    }

    private void writeRasterPattern(TilingPattern tiling) {
        getCache();
        writeStripePattern(PaintFactory.renderPathGradient(tiling, AnnotationImage.getBounds(tiling)));
    }

    private void writeStripePattern(PathShape stripe) {
        writeTilingPattern(stripe.getPayload(), stripe.getTransform(),
            stripe.getMatrix());
    }

    private void writeColor(ColorOperator color) {
        context.getContext().writeRaw(PdfWriter.formatColor(color.getColor()));
        context.getContext().writeOperator("setrgbcolor");
    }

    private void writeTilingPattern(byte[] contents, Rectangle bounds, 
        FloatMatrix matrix) {

        String patternName = StringUtils2.format("Pattern{0}", context.nextId());
        String content = context.lookup(contents, null);
        PageBox pageBox = ImageFormats.readImageInfo(contents);
        context.getContext().beginDictionary();
        context.getContext().writeIntEntry("/PatternType", 1);
        context.getContext().writeIntEntry("/PaintType", 1);
        context.getContext().writeIntEntry("/TilingType", 1);
        // An empty bounds rectangle means the tile box is the image size read from the contents.
        Rectangle bbox = bounds.isEmpty() ? new Rectangle(0.0f, 0.0f, pageBox.getWidth(),
            pageBox.getHeight()) : bounds;
        context.getContext().writeRectEntry("/BBox", bbox);
        // Steps equal to the image size place the tiles edge to edge.
        context.getContext().writeIntEntry("/XStep", pageBox.getWidth());
        context.getContext().writeIntEntry("/YStep", pageBox.getHeight());
        context.getContext().writeKeyValue("/PaintProc", 
            "{ " + content + " execform } bind");
        context.getContext().endDictionary();

        context.getContext().append("[");
        context.getContext().writeMatrix(matrix == null 
            ? new FloatMatrix() : matrix);
        context.getContext().writeRaw("]");
        context.getContext().writeOperator("makepattern");
        context.getContext().writeOperator(StringUtils2.format("/{0} exch def",
            patternName));
        context.getContext().writeOperator("/Pattern setcolorspace");
        context.getContext().writeOperator(StringUtils2.format("{0} setcolor",
            patternName));
    }
    
    private static byte[] toBytes(ImageParams params) {
        Buffer2 buffer = new Buffer2();
        try {
            params.writeData(buffer);
            return buffer.toByteArray();
        } finally {
            buffer.close();
        }
    }

    final void writePaint(Template paint, Rectangle bounds) {
        // Codes 0 to 5 each select a writer, and case 4 first builds a tiling paint from the shape
        // and the target bounds. Any other code writes nothing.
        switch (paint.getValue()) {
        case 0:
            writeColor((ColorOperator)paint);
            break;
        case 1:
            writeImagePattern((KeyedValue)paint);
            break;
        case 2:
            writeStripePattern((PathShape)paint);
            break;
        case 3:
            writeShading((BoxElement)paint);
            break;
        case 4:
            writeRasterPattern(GradientBuilder.buildRoute((
                TransformableShape)paint, bounds));
            break;
        case 5:
            writeRasterPattern((TilingPattern)paint);
            break;
        }
    }
}
