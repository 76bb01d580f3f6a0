package app.core;

/**
 * Writes one page of fixed-layout XAML: a FixedPage whose content is Canvas groups (transform,
 * clip), Path elements for vector paths and images (an ImageBrush fill), Glyphs elements for text
 * and named Canvas anchors for bookmark targets. Fonts and images are written as resources, and
 * the elements refer to them by the names the resource writer gives.
 */
final class DrawTarget {
    private final ResourceWriter resources;
    private final AttributeWriter writer;
    private final PathSerializer pathData = PathSerializer.invariant();
    private int openGroups;

    DrawTarget(ResourceWriter resources, AttributeWriter writer) {
        this.resources = resources;
        this.writer = writer;
    }

    /** Opens the FixedPage of the page's size (in points, written as 1/96 inch units). */
    void begin(int pageNumber, float width, float height) {
        writer.writeStartElement("FixedPage");
        writer.setAttributeFloat("Width", toUnits(width));
        writer.setAttributeFloat("Height", toUnits(height));
        writer.setAttribute("Name", StringUtils2.format("Page{0}", pageNumber));
        // Page content is laid out in points: one scaling group maps them to XAML units.
        writer.writeStartElement("Canvas");
        writer.setAttributeMatrix("RenderTransform", new FloatMatrix(96f / 72f, 0f, 0f, 96f / 72f, 0f, 0f));
    }

    /** Closes any groups left open, the scaling group and the FixedPage. */
    void end() {
        while (openGroups > 0) {
            popOptions();
        }
        writer.endElement();
        writer.endElement();
    }

    /** A named, empty anchor at the position, the target of links to the bookmark. */
    void drawFont(String name, long position) {
        writer.writeStartElement("Canvas");
        writer.setAttribute("Name", name);
        writer.setAttributeMatrix("RenderTransform",
                new FloatMatrix(1f, 0f, 0f, 1f, Float.intBitsToFloat((int) position), PackedPoint.getY(position)));
        writer.endElement();
    }

    /** Opens a group with the options' transform and clip; closed by popOptions. */
    void pushOptions(Options options) {
        writer.writeStartElement("Canvas");
        FloatMatrix transform = options.getCurrent();
        if (transform != null && !transform.isIdentity()) {
            writer.setAttributeMatrix("RenderTransform", transform);
        }
        PathSegments clip = options.getPublicKey();
        if (clip != null) {
            writer.setAttribute("Clip", pathData.serializeWith(clip, true));
        }
        openGroups++;
    }

    void popOptions() {
        if (openGroups > 0) {
            writer.endElement();
            openGroups--;
        }
    }

    /** A Path with the element's geometry, solid fill and stroke. */
    void addPath(PathElement element) {
        PathSegments path = element.getPath();
        if (path == null) {
            return;
        }
        writer.writeStartElement("Path");
        writer.setAttribute("Data", pathData.serializeWith(path, true));
        FloatMatrix transform = element.getMatrix();
        if (transform != null && !transform.isIdentity()) {
            writer.setAttributeMatrix("RenderTransform", transform);
        }
        PathSegments clip = element.getPublicKey();
        if (clip != null) {
            writer.setAttribute("Clip", pathData.serializeWith(clip, true));
        }
        Color2 fill = solidColor(element.getFill());
        if (fill != null) {
            writer.setAttributeColor("Fill", fill);
        }
        StrokeStyle stroke = element.getStroke();
        Color2 strokeColor = stroke == null ? null : solidColor(stroke.getBrush());
        if (strokeColor != null) {
            writer.setAttributeColor("Stroke", strokeColor);
            writer.setAttributeFloat("StrokeThickness", stroke.getWidth());
            writer.setAttribute("StrokeLineJoin", stroke.getJoin() == 1 ? "Round" : stroke.getJoin() == 2 ? "Bevel" : "Miter");
            String cap = stroke.getCap() == 1 ? "Round" : stroke.getCap() == 2 ? "Square" : "Flat";
            writer.setAttribute("StrokeStartLineCap", cap);
            writer.setAttribute("StrokeEndLineCap", cap);
            float[] dashes = stroke.getActiveDashes();
            if (dashes != null && dashes.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (float dash : dashes) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(PdfWriter.formatFloat(dash));
                }
                writer.setAttribute("StrokeDashArray", sb.toString());
            }
        }
        writer.endElement();
    }

    /** A rectangle Path at the image's place filled with an ImageBrush of the image resource. */
    void addImage(PdfStreamObject image) {
        byte[] data = image.getData();
        if (data == null) {
            return;
        }
        long position = image.getObjectNumber();
        long size = image.getGeneration();
        float x = Float.intBitsToFloat((int) position);
        float y = PackedPoint.getY(position);
        float width = Float.intBitsToFloat((int) size);
        float height = FloatPacker.highFloat(size);
        Rectangle bounds = new Rectangle(x, y, width, height);
        writer.writeStartElement("Path");
        writer.setAttribute("Data", StringUtils2.format("M {0},{1} L {2},{1} {2},{3} {0},{3} Z",
                PdfWriter.formatFloat(x), PdfWriter.formatFloat(y),
                PdfWriter.formatFloat(x + width), PdfWriter.formatFloat(y + height)));
        writer.writeStartElement("Path.Fill");
        writer.writeStartElement("ImageBrush");
        writer.setAttribute("ImageSource", resources.imageName(data));
        writer.setAttributeRect("Viewbox", bounds);
        writer.setAttribute("ViewboxUnits", "Absolute");
        writer.setAttributeRect("Viewport", bounds);
        writer.setAttribute("ViewportUnits", "Absolute");
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    /** A Glyphs element with the text in its font resource, at its baseline origin. */
    void addText(TextShape text) {
        String content = text.getText();
        if (content == null || content.isEmpty()) {
            return;
        }
        FontLayout font = text.getFont();
        writer.writeStartElement("Glyphs");
        writer.setAttribute("FontUri", resources.getFontFileName(font.getFont()));
        writer.setAttributeFloat("FontRenderingEmSize", font.getSize());
        writer.setAttributeFloat("OriginX", text.getX());
        writer.setAttributeFloat("OriginY", text.getBottom());
        writer.setAttribute("UnicodeString", content.startsWith("{") ? "{}" + content : content);
        Color2 color = text.getColor();
        writer.setAttributeColor("Fill", color != null ? color : Color2.BLACK);
        FloatMatrix transform = text.getCurrent();
        if (transform != null && !transform.isIdentity()) {
            writer.setAttributeMatrix("RenderTransform", transform);
        }
        writer.endElement();
    }

    /** The colour of a solid paint; null for none or another kind of paint. */
    private static Color2 solidColor(Template paint) {
        if (paint instanceof ColorOperator) {
            Color2 color = ((ColorOperator) paint).getColor();
            return color == null || color.isTransparent() ? null : color;
        }
        return null;
    }

    private static float toUnits(float points) {
        return points * 96f / 72f;
    }
}
