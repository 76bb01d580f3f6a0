/*
 * Turns brushes into SVG paint values and definitions. paintReference maps each brush to a colour
 * string, to "none", or to a url(#name) reference, and registers gradient, pattern and image
 * brushes by kind in three name indexes. writeAllDefinitions later walks those indexes and writes,
 * under each name, a linearGradient or radialGradient element with stops, or a pattern element
 * that tiles an encoded image. All output goes through the shared XML writer, where each setStyle
 * opens an element that a later endElement closes.
 */
package app.core;

import java.util.Map;

/**
 * Defines implementation of SVG brush generation logic.
 */
final class SvgPaintWriter
    extends ContextBase {

    // Attributes
    private XmlWriter2 writer;
    /**
     * Supplies names to the three indexes and prepares texture handling before texture brushes are
     * rendered.
     */
    private NameGenerator host;

    /**
     * Brushes registered by paintReference, by kind: types 3 and 4 here, type 1 in patternRefs,
     * types 2 and 5 in imageRefs. writeAllDefinitions writes one definition per entry.
     */
    private NameIndex<Template> gradientRefs;
    private NameIndex<Template> patternRefs;
    private NameIndex<Template> imageRefs;

    //---------------------------------------------------------------
    // Initialization

    /**
     * Creates instance of the object.
     */
    SvgPaintWriter(NameGenerator host,
                                    XmlWriter2 xmlWriter) {
        super(host);
        this.writer = xmlWriter;
        this.host = host;
        this.gradientRefs = new NameIndex<Template>(host, 5);
        this.patternRefs = new NameIndex<Template>(host, 7);
        this.imageRefs = new NameIndex<Template>(host, 6);
    }

    //---------------------------------------------------------------
    // Static logic

    /**
     * Gets value representing brush opacity.
     */
    static float opacityOf(Template brush) {
        // Get opacity level
        float limit = 1f;
        // A null brush and any type other than 0 and 2 keep opacity 1. A solid colour with alpha
        // 128 gives 128 / 255, about 0.502; an image uses its own limit value.
        if (brush != null) {
            switch (brush.getValue()) {
                case 0:
                    // Solid color
                    limit = ((ColorOperator)brush).getColor().getAlpha() / 255.0f;
                    break;
                case 2:
                    // Image
                    limit = ((PathShape)brush).getLimit();
                    break;
            }
        }

        // Test of opacity level is valid
        if (limit < 0.0f || limit > 1.0f) {
            // Out-of-range values, such as 1.5 or -0.2, fall back to fully opaque instead of being
            // clamped to the nearer bound.
            limit = 1.0f;
        }

        return limit;
    }

    //---------------------------------------------------------------
    // Radial gradient

    /**
     * Writes radial gradient definition.
     */
    private void writeRadialGradient(Template brush,
                                     String brushRef) {
        // Process gradient data
        TransformableShape rgb = (TransformableShape)brush;

        // Create gradient definition and append it to current content
        this.writer.setStyle("radialGradient");
        // The element opened by setStyle stays open for these attributes and the stop children
        // until the endElement at the end of the method.
        this.writer.setAttribute("id", brushRef);
        // User-space units are set only for normalized gradients; otherwise SVG's default
        // objectBoundingBox units apply. The same flag is passed to every coordinate format call.
        if (rgb.isNormalized()) {
            this.writer.setAttribute("gradientUnits", "userSpaceOnUse");
        }
        this.writer.setAttribute("spreadMethod", spreadMethodName(rgb));
        boolean cshaped = rgb.isNormalized();
        // Centre comes from the top-left point and radius from the width; the focal point comes
        // from bottom-right and the focal radius from the height.
        this.writer.setAttribute("cx", NumberFormats2.formatValue(
            rgb.getTopLeft().getX(), cshaped));
        this.writer.setAttribute("cy", NumberFormats2.formatValue(
            rgb.getTopLeft().getY(), cshaped));
        this.writer.setAttribute("r", NumberFormats2.formatValue(
            rgb.getWidth(), cshaped));
        this.writer.setAttribute("fx", NumberFormats2.formatValue(
            rgb.getBottomRight().getX(), cshaped));
        this.writer.setAttribute("fy", NumberFormats2.formatValue(
            rgb.getBottomRight().getY(), cshaped));
        this.writer.setAttribute("fr", NumberFormats2.formatValue(
            rgb.getHeight(), cshaped));
        // Written only when a transform exists and is not identity, so plain gradients carry no
        // gradientTransform.
        if (rgb.getTransform() != null && !rgb.getTransform().isIdentity()) {
            this.writer.setAttribute("gradientTransform",
                NumberFormats2.formatBoxClamped(rgb.getTransform()));
        }

        // Write gradient stops
        for (GradientStop s : rgb.getStops()) {
            // Each stop becomes a self-closed stop child inside the open gradient element.
            writeStop(s.getColor(), s.getOffset());
        }

        // End element writing
        this.writer.endElement();
    }


    //---------------------------------------------------------------
    // Linear gradient

    /**
     * Writes linear gradient definition.
     */
    private void writeLinearGradient(Template brush,
                                     String brushRef) {
        // Process gradient data
        BoxElement lgb = (BoxElement)brush;

        // Create gradient definition and append it to current content
        this.writer.setStyle("linearGradient");
        this.writer.setAttribute("id", brushRef);
        // Linear gradients always use user-space units and repeat spread, whatever the brush
        // holds.
        this.writer.setAttribute("gradientUnits", "userSpaceOnUse");
        this.writer.setAttribute("spreadMethod", "repeat");
        // The gradient runs horizontally across the bounds, through their vertical middle.
        float middleY = (lgb.getBounds().getTop() + lgb.getBounds().getBottom()) / 2f;
        // With bounds left 10, right 110, top 20 and bottom 60, the line runs from (10, 40) to
        // (110, 40).
        this.writer.setAttribute("x1", NumberFormats2.formatFloat(
            lgb.getBounds().getLeft(), true));
        this.writer.setAttribute("y1", NumberFormats2.formatFloat(
            middleY, true));
        this.writer.setAttribute("x2", NumberFormats2.formatFloat(
            lgb.getBounds().getRight(), true));
        this.writer.setAttribute("y2", NumberFormats2.formatFloat(
            middleY, true));
        if (lgb.getTransform() != null && !lgb.getTransform().isIdentity()) {
            this.writer.setAttribute("gradientTransform",
                NumberFormats2.formatBoxClamped(lgb.getTransform()));
        }

        // Generate offset/color pairs
        if (lgb.getStops() == null) {
            // Without explicit stops, the start colour sits at offset 0 and the end colour at 1.
            writeStop(lgb.getStartColor(), 0.0f);
            writeStop(lgb.getEndColor(), 1.0f);
        } else {
            for (GradientStop s : lgb.getStops()) {
                writeStop(s.getColor(), s.getOffset());
            }
        }

        // End element writing
        this.writer.endElement();
    }

    //---------------------------------------------------------------
    // Gradient brush

    /**
     * Writes gradient brush definition to the current content.
     */
    private void writeGradient(Template brush,
                               String brushRef) {

        // paintReference puts only types 3 and 4 into gradientRefs, so anything else reaching here
        // throws.
        switch (brush.getValue()) {
            case 3:
                writeLinearGradient(brush, brushRef);
                return;
            case 4:
                writeRadialGradient(brush, brushRef);
                return;
            default:
                throw new IllegalStateException("Incorrect brush type " +
                    "specified for gradient.");
        }
    }

    /**
     * Gets name for the specified gradient spread method.
     */
    private static String spreadMethodName(TransformableShape rgb) {
        // Spread 0 maps to repeat, 1 to 3 map to reflect, and any other value maps to pad.
        int wrapMode = rgb.getSpreadMethod();
        switch (wrapMode) {
            case 0:
                return "repeat";
            case 1:
            case 2:
            case 3:
                return "reflect";
        }
        return "pad";
    }

    /**
     * Writes definition for a specified color stop.
     */
    private void writeStop(Color2 color, float offset) {
        // Generate gradient stop definition
        this.writer.setStyle("stop");
        this.writer.setAttribute("offset", NumberFormats2.formatFloat(offset,
            false));
        this.writer.setAttribute("stop-color",
            SvgStyles.hexColorText(color));
        // Alpha 255 gives 1.0, which is left out because SVG's default stop opacity is 1; alpha 64
        // writes about 0.251.
        float opacity = color.getAlpha() / 255.0f;
        if (opacity >= 0.0f && opacity < 1.0f) {
            this.writer.setAttribute("stop-opacity", NumberFormats2.formatFloat(
                opacity, false));
        }
        this.writer.endElement();
    }

    //---------------------------------------------------------------
    // Texture brush

    /**
     * Write definitions for the image brush.
     */
    private void writeImage(Template brush, String brushRef)
    {
        // Create destination context
        PathShape img;
        // Texture brushes (type 5) are first rendered to an image over their own bounds, after
        // host prepares texture handling; image brushes (type 2) are used as they are.
        if (brush.getValue() == 5) {
            // Convert texture brush to image
            TilingPattern tb = (TilingPattern)brush;
            this.host.prepareTexture();
            img = PaintFactory.renderPathGradient(tb, AnnotationImage.getBounds(tb));
        } else {
            img = (PathShape)brush;
        }

        byte[] imageContent;

        // Process image
        try {
            // The bitmap is closed in finally, whether or not encoding succeeds.
            BitmapImage image = new BitmapImage(img);
            try {
                imageContent = getParent().getImageEncoder().convertImage(image);
            }
            finally
            {
                image.close();
            }
        } catch(Exception e) {
            // Any failure in decoding or encoding substitutes placeholder image bytes and reports
            // a message to the parent, so a definition is still written under the reference name.
            imageContent = ImageFormats.getNoImageBytes();
            getParent().report(2,
                "Image can not be processed. Possibly unsupported image format.");
        }

        // Define pattern
        writePatternDefinition(imageContent, img.getMatrix(), brushRef);
    }


    //---------------------------------------------------------------
    // Pattern brush

    /**
     * Writes definition of pattern brush to the output stream of the current 
     * SVG content.
     */
    private void writePattern(Template brush, String brushRef) {
        // Render pattern as single image
        KeyedValue hb = (KeyedValue)brush;
        // Hatch brushes take their image from a mask cache and get no pattern transform.
        byte[] imageContent = HatchMaskCache.getMask(hb);

        // Define pattern
        writePatternDefinition(imageContent, null, brushRef);
    }

    /**
     * Writes definition for a pattern image.
     */
    private void writePatternDefinition(byte[] imageContent, 
        FloatMatrix imageTransform, String brushRef) {
        // Tile size is read from the encoded bytes, so the tile matches the image's width and
        // height in user units.
        PageBox imageInfo =
            ImageFormats.readImageInfo(imageContent);

        this.writer.setStyle("pattern");
        this.writer.setAttribute("id", brushRef);
        this.writer.setAttribute("patternUnits", "userSpaceOnUse");
        this.writer.setAttribute("patternContentUnits", "userSpaceOnUse");
        this.writer.setAttribute("x", "0");
        this.writer.setAttribute("y", "0");
        this.writer.setAttribute("width",
            IntFormat.intToString(imageInfo.getWidth()));
        this.writer.setAttribute("height",
            IntFormat.intToString(imageInfo.getHeight()));

        // The image matrix is clamped first; patternTransform is written only when the clamped
        // result is not identity.
        FloatMatrix transform = imageTransform != null ?
                    NumberFormats2.clampBox(imageTransform) :
                    null;
        if (transform != null && !transform.isIdentity()) {
            this.writer.setAttribute("patternTransform",
                NumberFormats2.formatBox(transform));
        }

        // Define pattern content
        this.writer.setStyle("use");
        // The image bytes are registered with the parent, and the use element refers to the
        // returned name as #name.
        this.writer.setAttribute("xlink:href",
            StringUtils2.format("#{0}",
                this.getParent().registerImage(imageContent, null)));
        this.writer.setAttribute("width", NumberFormats2.
            formatFloat(imageInfo.getWidth(), true));
        this.writer.setAttribute("height", NumberFormats2.
            formatFloat(imageInfo.getHeight(), true));
        // The first endElement closes use and the second closes the pattern opened above.
        this.writer.endElement();
        this.writer.endElement();
    }


    //---------------------------------------------------------------
    // Processing logic

    /**
     * Gets reference word representing "style" attribute content for the 
     * specified brush object.
     */
    final String paintReference(Template paint) {
        // Registration happens here, so every brush must pass through this method before
        // writeAllDefinitions runs, or its definition is never written.
        String paintStyle;
        if (paint != null) {
            // Generate brush style
            switch (paint.getValue()) {
                // Solid colours are written inline as hex text and need no definition.
                case 0:
                    // Solid color
                    paintStyle = SvgStyles.hexColorText(((ColorOperator)paint).getColor());
                    break;
                case 3:
                case 4:
                    // Linear and radial gradients
                    paintStyle = StringUtils2.format("url(#{0})",
                        this.gradientRefs.nameFor(paint));
                    break;
                case 1:
                    // Pattern
                    paintStyle = StringUtils2.format("url(#{0})",
                        this.patternRefs.nameFor(paint));
                    break;
                case 2:
                case 5:
                    // Image and texture
                    paintStyle = StringUtils2.format("url(#{0})",
                        this.imageRefs.nameFor(paint));
                    break;
                // Unknown types, like null paint, give "none".
                default:
                    paintStyle = "none";
                    break;
            }
        } else {
            paintStyle = "none";
        }

        return paintStyle;
    }


    /**
     * Generate definitions for the currently cached brushes and patterns.
     */
    final void writeAllDefinitions() {
        // Each entry's key is the name that paintReference handed out, so the written id matches
        // the url(#name) references.
        for (Map.Entry<String, Template> kvp : this.gradientRefs) {
            writeGradient(kvp.getValue(), kvp.getKey());
        }

        for (Map.Entry<String, Template> kvp : this.patternRefs) {
            writePattern(kvp.getValue(), kvp.getKey());
        }

        for (Map.Entry<String, Template> kvp : this.imageRefs) {
            writeImage(kvp.getValue(), kvp.getKey());
        }
    }
}
