package app.core;

/**
 * Writes the elements of one XPS fixed page as XAML markup: a Canvas per group (transform,
 * clip), a Path per vector element (geometry, solid fill and stroke), a Path filled with an
 * ImageBrush per image, a Glyphs element per text run and an empty named Canvas per bookmark
 * target. Fonts and images become package parts through the {@link ReaderMediator}. Coordinates
 * are in points; the page wraps the markup in a group that scales points to XPS units.
 */
final class OptionsConsumer {
    private final ReaderMediator owner;
    private final StringBuilder markup = new StringBuilder();
    private final PathSerializer pathData = PathSerializer.invariant();
    private int openGroups;

    OptionsConsumer(ReaderMediator owner) {
        this.owner = owner;
    }

    /** Opens a group with the options' transform and clip; finish closes it. */
    void handleOptions(Options options) {
        markup.append("<Canvas");
        appendTransform(options.getCurrent());
        appendClip(options.getPublicKey());
        markup.append('>');
        openGroups++;
    }

    void finish() {
        if (openGroups > 0) {
            markup.append("</Canvas>");
            openGroups--;
        }
    }

    void handleElement(PathElement element) {
        PathSegments path = element.getPath();
        Color2 fill = solidColor(element.getFill());
        StrokeStyle stroke = element.getStroke();
        Color2 strokeColor = stroke == null ? null : solidColor(stroke.getBrush());
        if (path == null || (fill == null && strokeColor == null)) {
            return;
        }
        String data = pathData.serializeWith(path, true);
        if (data.isEmpty()) {
            return;
        }
        markup.append("<Path");
        attribute("Data", data);
        appendTransform(element.getMatrix());
        appendClip(element.getPublicKey());
        if (fill != null) {
            attribute("Fill", color(fill));
        }
        if (strokeColor != null) {
            attribute("Stroke", color(strokeColor));
            attribute("StrokeThickness", number(Math.max(stroke.getWidth(), 0f)));
            attribute("StrokeLineJoin", stroke.getJoin() == 1 ? "Round" : stroke.getJoin() == 2 ? "Bevel" : "Miter");
            String cap = stroke.getCap() == 1 ? "Round" : stroke.getCap() == 2 ? "Square" : "Flat";
            attribute("StrokeStartLineCap", cap);
            attribute("StrokeEndLineCap", cap);
            float[] dashes = stroke.getActiveDashes();
            if (dashes != null && dashes.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (float dash : dashes) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(number(dash));
                }
                attribute("StrokeDashArray", sb.toString());
            }
        }
        markup.append("/>");
    }

    /** The image as a rectangle filled with an ImageBrush; left out when XPS cannot hold its format. */
    void addStream(PdfStreamObject image) {
        byte[] data = image.getData();
        String uri = data == null ? null : owner.imageUri(data);
        if (uri == null) {
            return;
        }
        long position = image.getObjectNumber();
        long size = image.getGeneration();
        float x = Float.intBitsToFloat((int) position);
        float y = PackedPoint.getY(position);
        float w = Float.intBitsToFloat((int) size);
        float h = FloatPacker.highFloat(size);
        PageBox pixels = ImageFormats.readImageInfo(data);
        markup.append("<Path");
        attribute("Data", "M " + number(x) + "," + number(y) + " L " + number(x + w) + "," + number(y) + " "
                + number(x + w) + "," + number(y + h) + " " + number(x) + "," + number(y + h) + " Z");
        markup.append("><Path.Fill><ImageBrush");
        attribute("ImageSource", uri);
        attribute("Viewbox", "0,0," + number(Math.max(1, pixels.getWidth())) + "," + number(Math.max(1, pixels.getHeight())));
        attribute("ViewboxUnits", "Absolute");
        attribute("Viewport", number(x) + "," + number(y) + "," + number(w) + "," + number(h));
        attribute("ViewportUnits", "Absolute");
        markup.append("/></Path.Fill></Path>");
    }

    void handleTextShape(TextShape text) {
        String content = text.getText();
        if (content == null || content.isEmpty()) {
            return;
        }
        FontLayout font = text.getFont();
        String uri = owner.fontUri(font.getFont(), content);
        markup.append("<Glyphs");
        attribute("FontUri", uri);
        attribute("FontRenderingEmSize", number(font.getSize()));
        attribute("OriginX", number(text.getX()));
        attribute("OriginY", number(text.getBottom()));
        // A leading '{' would start a markup extension: "{}" escapes it.
        attribute("UnicodeString", content.startsWith("{") ? "{}" + content : content);
        Color2 color = text.getColor();
        attribute("Fill", color(color != null ? color : Color2.BLACK));
        if (font.isSyntheticItalic() || font.isSyntheticBold()) {
            attribute("StyleSimulations", font.isSyntheticItalic() && font.isSyntheticBold() ? "BoldItalicSimulation"
                    : font.isSyntheticBold() ? "BoldSimulation" : "ItalicSimulation");
        }
        appendTransform(text.getCurrent());
        markup.append("/>");
    }

    /** An empty named group at the position: the target of links to the name. */
    void addAnchor(String name, long position) {
        markup.append("<Canvas");
        attribute("Name", name);
        attribute("RenderTransform", "1,0,0,1," + number(Float.intBitsToFloat((int) position)) + ","
                + number(PackedPoint.getY(position)));
        markup.append("/>");
    }

    /** The markup written so far, with any group still open closed. */
    String close() {
        while (openGroups > 0) {
            finish();
        }
        return markup.toString();
    }

    private void appendTransform(FloatMatrix m) {
        if (m != null && !m.isIdentity()) {
            attribute("RenderTransform", number(m.getScaleX()) + "," + number(m.getSkewY()) + "," + number(m.getSkewX())
                    + "," + number(m.getScaleY()) + "," + number(m.getTransX()) + "," + number(m.getTransY()));
        }
    }

    private void appendClip(PathSegments clip) {
        if (clip != null) {
            String data = pathData.serializeWith(clip, true);
            if (!data.isEmpty()) {
                attribute("Clip", data);
            }
        }
    }

    private void attribute(String name, String value) {
        markup.append(' ').append(name).append("=\"").append(ReaderMediator.escape(value)).append('"');
    }

    private static String number(float value) {
        return PdfWriter.formatFloat(value);
    }

    private static String color(Color2 color) {
        return String.format(java.util.Locale.ROOT, "#%08X", color.getArgb());
    }

    private static Color2 solidColor(Template paint) {
        if (paint instanceof ColorOperator) {
            Color2 color = ((ColorOperator) paint).getColor();
            return color == null || color.isTransparent() ? null : color;
        }
        return null;
    }
}
