/*
 * Writes paint objects as brush markup elements through an AttributeWriter. writeBrush picks a
 * writer from the paint's numeric type code. Solid colors become color brushes, and linear and
 * flat radial gradients become gradient elements with stop children. Images, hatches, tiling
 * patterns and radial gradients with positive height are turned into image bytes, registered with
 * the PdfResourceContext, and written as an ImageBrush that refers to the registered name. Each
 * method closes every element it opens.
 */
package app.core;

final class BrushWriter {

    /**
     * Code 0 gives Repeat, codes 1 to 3 give Reflect, and any other value gives Pad.
     */
    private static String spreadMethodName(final TransformableShape gradient) {
        String str;
        switch (gradient.getSpreadMethod()) {
            case 0:
                str = "Repeat";
                break;
            case 1:
            case 2:
            case 3:
                str = "Reflect";
                break;
            default:
                str = "Pad";
                break;
        }
        return str;
    }

    //region Solid and gradient brushes
    private static void writeSolidBrush(final AttributeWriter writer, final ColorOperator solid) {
        writer.startElement("SolidColorBrush");
        writer.setAttributeColor("Color", solid.getColor());
        writer.endElement();
    }

    private static void writeLinearBrush(final AttributeWriter writer, final BoxElement linear) {
        writer.startElement("LinearGradientBrush");
        writer.writeAttribute("MappingMode", "Absolute");
        // The gradient line runs from the bounds' top-left (x, y) to the right/bottom corner, in
        // absolute units rather than relative to the filled shape.
        writer.setAttributeFloatPair("StartPoint", linear.getBounds().getX(), linear.getBounds().getY());
        writer.setAttributeFloatPair("EndPoint", linear.getBounds().getRight(), linear.getBounds().getBottom());
        writer.writeAttribute("SpreadMethod", "Repeat");
        if (linear.getTransform() != null) {
            writer.setAttributeMatrix("Transform", linear.getTransform());
        }
        writer.startElement("LinearGradientBrush.GradientStops");
        // With no stop list, two stops are made: the start color at offset 0 and the end color at
        // 1.
        if (linear.getStops() == null) {
            writeGradientStop(writer, linear.getStartColor(), 0.0f);
            writeGradientStop(writer, linear.getEndColor(), 1.0f);
        } else {
            for (final GradientStop stop: linear.getStops()) {
                writeGradientStop(writer, stop.getColor(), stop.getOffset());
            }
        }
        // The first endElement closes the GradientStops wrapper and the second closes the brush.
        writer.endElement();
        writer.endElement();
    }

    private static void writeGradientStop(final AttributeWriter writer, final Color2 color, final float offset) {
        writer.startElement("GradientStop");
        writer.setAttributeColor("Color", color);
        writer.setAttributeFloat("Offset", offset);
        writer.endElement();
    }

    private static void writeImageSource(final AttributeWriter writer, final PdfResourceContext context, final PathShape imageSource) {
        byte[] bmpData;
        // Any exception, including one from the BitmapImage constructor, falls back to placeholder
        // bytes with a level-2 warning, so an unreadable image still yields a brush.
        try {
            final BitmapImage image = new BitmapImage(imageSource);
            try {
                final ImageFormatDetector imageCompressor = context.getCompressor();
                bmpData = imageCompressor.convertImage(image);
            } finally {
                // Released in finally, whether or not conversion throws.
                image.release();
            }
        } catch (final Exception exception) {
            context.logWarning(2, "Image can not be processed. Possibly unsupported image format.");
            bmpData = ImageFormats.getNoImageBytes();
        }
        // Bounds come from the final bytes, so the placeholder is sized by its own dimensions.
        // Tile mode comes from getCounter and the transform from getMatrix.
        final PageBox imageInfo = ImageFormats.readImageInfo(bmpData);
        final Rectangle bounds = new Rectangle(0.0f, 0.0f, imageInfo.getWidth(), imageInfo.getHeight());
        writeImageBrush(writer, context, bmpData, null, bounds, imageSource.getCounter(), imageSource.getMatrix());
    }

    /**
     * Radial brushes; brushes with a non-zero height are rendered as images.
     */
    private static void writeRadialBrush(final AttributeWriter writer, final PdfResourceContext context, final TransformableShape gradient, final Rectangle rect) {
        // A positive height takes the raster path: the gradient becomes a tiling pattern, is
        // rendered into rect, and is written as an image brush.
        if (gradient.getHeight().getValue() > 0.0f) {
            final TilingPattern tiling = GradientBuilder.buildRoute(gradient, rect);
            context.getColorSpaceCache();
            final PathShape imageSource = PaintFactory.renderPathGradient(tiling, rect);
            writeImageSource(writer, context, imageSource);
        } else {
            final TransformableShape transformed = gradient.transform(rect);
            writer.startElement("RadialGradientBrush");
            writer.writeAttribute("MappingMode", "Absolute");
            // Center and origin are packed points. The low 32 bits are read as a float with
            // intBitsToFloat, and PackedPoint.getY reads the other half.
            long cx =  transformed.getTopLeft().toPackedPoint();
            long cy =  transformed.getBottomRight().toPackedPoint();
            float radius = transformed.getWidth().getValue();
            // size becomes the largest of the four coordinates and the radius. It starts at 0, so
            // negative values never raise it.
            float size = 0.0f;
            if (Float.intBitsToFloat((int) cx) > 0) {
                size = Float.intBitsToFloat((int) cx);
            }
            if (PackedPoint.getY(cx) > size) {
                size = PackedPoint.getY(cx);
            }
            if (Float.intBitsToFloat((int) cy) > size) {
                size = Float.intBitsToFloat((int) cy);
            }
            if (PackedPoint.getY(cy) > size) {
                size = PackedPoint.getY(cy);
            }
            if (radius > size) {
                size = radius;
            }
            FloatMatrix transform = transformed.getTransform();
            // Large geometry is brought down to 1000 and the transform scaled up to compensate.
            // For size 4000, scale is 0.25: both points are mapped through scaleMatrix, the radius
            // is multiplied by 0.25, and the transform is scaled by 4.
            if (size > 1000) {
                final float scale = 1000 / size;
                final FloatMatrix scaleMatrix = new FloatMatrix(scale, 0, 0, scale, 0, 0);
                // Works on transform.copy(), or on a new FloatMatrix when none is set, rather than
                // on the shape's own matrix.
                if (transform != null) {
                    transform = transform.copy();
                } else {
                    transform = new FloatMatrix();
                }
                transform.scaleUniform(1 / scale, 0);
                cx = scaleMatrix.mapPackedPoint(cx);
                cy = scaleMatrix.mapPackedPoint(cy);
                radius *= scaleMatrix.getScaleX();
            }
            if (!FloatMatrix.isIdentityOrNull(transform)) {
                writer.setAttributeMatrix("Transform", transform);
            }
            writer.setAttributePoint("Center", cx);
            writer.setAttributePoint("GradientOrigin", cy);
            // Both radii get the same value, so the gradient is circular before the transform.
            writer.setAttributeFloat("RadiusX", radius);
            writer.setAttributeFloat("RadiusY", radius);
            writer.writeAttribute("SpreadMethod", spreadMethodName(transformed));
            writer.startElement("RadialGradientBrush.GradientStops");
            for (final GradientStop stop: transformed.getStops()) {
                writeGradientStop(writer, stop.getColor(), stop.getOffset());
            }
            writer.endElement();
            writer.endElement();
        }
    }
    //endregion

    //region Hatch brush and dispatch
    private static void writeDrawing(final AttributeWriter writer, final PdfResourceContext context, final KeyedValue hatch) {
        // A hatch is drawn from a cached mask image. Rectangle.EMPTY lets writeImageBrush fall
        // back to the mask's own size when width and height are not positive. Tile mode is 0 and
        // no transform is written.
        final byte[] mask = HatchMaskCache.getMask(hatch);
        writeImageBrush(writer, context, mask, null, Rectangle.EMPTY, 0, null);
    }

    /**
     * The type code must match the paint's concrete class or the cast throws ClassCastException.
     * Codes outside 0..5 fall through to the exception after the switch.
     */
    static void writeBrush(final AttributeWriter doc, final PdfResourceContext ctx, final Template paint, final Rectangle rect) {
        switch (paint.getValue()) {
            case 0:
                final ColorOperator solidColor = (ColorOperator) paint;
                writeSolidBrush(doc, solidColor);
                return;
            case 1:
                final KeyedValue hatchBrush = (KeyedValue) paint;
                writeDrawing(doc, ctx, hatchBrush);
                return;
            case 2:
                final PathShape imageSource = (PathShape) paint;
                writeImageSource(doc, ctx, imageSource);
                return;
            case 3:
                final BoxElement linearBrush = (BoxElement) paint;
                writeLinearBrush(doc, linearBrush);
                return;
            case 4:
                final TransformableShape radialBrush = (TransformableShape) paint;
                writeRadialBrush(doc, ctx, radialBrush, rect);
                return;
            case 5:
                final TilingPattern tilingPattern = (TilingPattern) paint;
                ctx.getColorSpaceCache();
                // Tiling patterns are rendered into rect and then written like any other image.
                final PathShape imageSource2 = PaintFactory.renderPathGradient(tilingPattern, rect);
                writeImageSource(doc, ctx, imageSource2);
                return;
            default:
                break;
        }
        throw new UnsupportedOperationException("Unsupported brush type.");
    }

    //endregion

    //region Image brush
    static void writeImageBrush(final AttributeWriter writer,
                                final PdfResourceContext context,
                                final byte[] imageBytes,
                                final Insets insets,
                                Rectangle rect,
                                final int tileMode,
                                final FloatMatrix transform) {
        // getImage resolves the bytes and insets to a named resource whose key carries the image
        // size; the brush refers to it only by that name.
        NamedPayload image = context.getImage(imageBytes, insets);
        writer.startElement("ImageBrush");
        writer.writeAttribute("ImageSource", image.getName());
        final PageBox imageInfo = image.getKey();
        // The viewbox always spans the whole image, sized through PdfUnits.toPoints.
        writer.setAttributeRect("Viewbox", new Rectangle(0.0f, 0.0f, (float) PdfUnits.toPoints(imageInfo.getWidthPoints()), (float) PdfUnits.toPoints(imageInfo.getHeightPoints())));
        // With non-empty insets, the target rect is first mapped back through them.
        if (!Insets.isEmptyOrNull(insets)) {
            rect = insets.transformRectInverse(rect);
        }
        // A non-positive width or height is replaced with the image size in points. For example, a
        // 0×0 rect at (10, 20) keeps its origin and takes the image's size.
        rect = new Rectangle(
                rect.getX(),
                rect.getY(),
                rect.getWidth() > 0 ? rect.getWidth() : (float) imageInfo.getWidthPoints(),
                rect.getHeight() > 0 ? rect.getHeight() : (float) imageInfo.getHeightPoints());
        writer.setAttributeRect("Viewport", rect);
        writer.writeAttribute("ViewboxUnits", "Absolute");
        writer.writeAttribute("ViewportUnits", "Absolute");
        if (transform != null) {
            writer.setAttributeMatrix("Transform", transform);
        }
        // PdfUnits turns the integer tile mode into its attribute text.
        writer.writeAttribute("TileMode", PdfUnits.tileModeName(tileMode));
        writer.endElement();
    }
    //endregion
}
