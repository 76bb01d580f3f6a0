package app.font.cff;

import app.core.Color2;
import app.layout.ByteBuffer2;
import app.layout.ColorFill;
import app.layout.DocumentConverter;
import app.layout.ImageResource;
import app.layout.Point;
import app.layout.Transform;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes the layers of the drawing into the content stream of the current page of a Document4.
 * The drawing's units are points with y going down from the top of the page, so the content
 * starts by flipping the page's y axis. Groups become saved graphics states with their transform
 * and clip, filled shapes paint their outlines with their fill (a colour, a linear gradient as an
 * axial shading, a hatch or a texture as a tiling pattern) and pen, text runs are written in the standard
 * font closest to theirs (WinAnsi characters; other text in the font's own TrueType file, embedded), images as image objects (JPEG passed through, other
 * rasters as RGB with a soft mask for transparency) and metafile images as the drawing they play.
 */
public class PdfPageWriter {
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    private final Document4 owner;
    private final StructTree state = new StructTree();
    private StructTags content = new StructTags();
    private PathContentWriter paths;
    private final ArrayDeque<Transform> matrices = new ArrayDeque<Transform>();
    private Transform ctm = new Transform();
    private Color2 shapeColor;
    private boolean inShape;
    private boolean shapeFills;
    private boolean shapeStrokes;
    private int shapeRule;

    PdfPageWriter(Document4 owner) {
        this.owner = owner;
    }

    private static String num(float value) {
        StringBuilder b = new StringBuilder(12);
        PathFormatter.appendNumber(value, b);
        return b.toString();
    }

    /**
     * Starts the content of a page of the given height: y is flipped so that the drawing's
     * coordinates (y down from the top) apply.
     */
    void beginPage(float height) {
        this.content = new StructTags();
        this.paths = new PathContentWriter(null, this.content);
        this.matrices.clear();
        this.ctm = new Transform(1f, 0f, 0f, -1f, 0f, height);
        this.shapeColor = null;
        this.inShape = false;
        this.state.transform(this.ctm, this.content);
    }

    /**
     * The content of the page, ended.
     */
    String endPage() {
        return this.content.toString();
    }

    private void push(Transform t) {
        this.state.save(this.content);
        this.matrices.push(this.ctm);
        if (t != null) {
            this.state.transform(t, this.content);
            Transform next = PlaybackState.copyOf(t);
            next.multiply(this.ctm, 1);
            this.ctm = next;
        }
    }

    private void pop() {
        this.state.restore(this.content);
        if (!this.matrices.isEmpty()) {
            this.ctm = this.matrices.pop();
        }
    }

    /**
     * Sets the alpha of fills (or strokes) through a graphics state when color is not opaque.
     */
    private void alpha(Color2 color, boolean stroke) {
        if (color.getAlpha() < 255) {
            String a = num(color.getAlpha() / 255f);
            String name = this.owner.useObject(4, "<< /Type /ExtGState " + (stroke ? "/CA " : "/ca ") + a + " >>", null);
            this.content.write("/" + name + " gs");
        }
    }

    /**
     * Sets the fill for fill; false when it fills nothing.
     */
    private boolean setFill(ImageResource fill) {
        if (fill instanceof ColorFill) {
            Color2 c = ((ColorFill) fill).getColor();
            this.alpha(c, false);
            this.state.setColor(c, false, this.content);
            return c.getAlpha() > 0;
        }
        if (fill instanceof FontSubset) {
            FontSubset g = (FontSubset) fill;
            float[] m = this.ctm.getElements();
            String dict = "<< /PatternType 2 /Shading << /ShadingType 2 /ColorSpace /DeviceRGB /Coords ["
                    + num(g.getStartPoint().getX()) + " " + num(g.getStartPoint().getY()) + " "
                    + num(g.getEndPoint().getX()) + " " + num(g.getEndPoint().getY())
                    + "] /Function << /FunctionType 2 /Domain [0 1] /C0 [" + rgb(g.getStartColor()) + "] /C1 ["
                    + rgb(g.getEndColor()) + "] /N 1 >> /Extend [true true] >> /Matrix [" + num(m[0]) + " " + num(m[1])
                    + " " + num(m[2]) + " " + num(m[3]) + " " + num(m[4]) + " " + num(m[5]) + "] >>";
            String name = this.owner.useObject(3, dict, null);
            this.content.write("/Pattern cs /" + name + " scn");
            return true;
        }
        if (fill instanceof RowLevels) {
            String pattern = this.hatchPattern((RowLevels) fill);
            if (pattern != null) {
                this.content.write("/Pattern cs /" + pattern + " scn");
            } else {
                this.state.setColor(((RowLevels) fill).getForeground(), false, this.content);
            }
            return true;
        }
        if (fill instanceof ImageHolder || fill instanceof LayerInfo) {
            String pattern = this.texturePattern(fill);
            if (pattern != null) {
                this.content.write("/Pattern cs /" + pattern + " scn");
                return true;
            }
        }
        return false;
    }

    /**
     * The matrix of a pattern drawn at one pattern unit per device pixel (96 per inch) in the
     * current user space.
     */
    private String patternMatrix(float offsetX, float offsetY, float unit) {
        Transform m = new Transform(unit, 0f, 0f, unit, offsetX, offsetY);
        m.multiply(this.ctm, 1);
        float[] e = m.getElements();
        return num(e[0]) + " " + num(e[1]) + " " + num(e[2]) + " " + num(e[3]) + " " + num(e[4]) + " " + num(e[5]);
    }

    /**
     * A hatch as a tiling pattern of 8 by 8 cells: the background colour (unless transparent),
     * then the set bits of the hatch's row bytes (bit 7 leftmost, first row on top) in the
     * foreground colour. Null for a hatch the table does not have.
     */
    private String hatchPattern(RowLevels hatch) {
        byte[] table;
        try {
            table = PatternData.getTable();
        } catch (RuntimeException e) {
            return null;
        }
        int index = hatch.getPatternIndex();
        if (table == null || index < 0 || index * 8 + 8 > table.length) {
            return null;
        }
        StringBuilder cell = new StringBuilder();
        Color2 back = hatch.getBackground();
        if (back != null && back.getAlpha() > 0) {
            cell.append(rgb(back)).append(" rg 0 0 8 8 re f\n");
        }
        Color2 fore = hatch.getForeground() != null ? hatch.getForeground() : Color2.BLACK;
        cell.append(rgb(fore)).append(" rg\n");
        for (int row = 0; row < 8; row++) {
            int bits = table[index * 8 + row] & 0xFF;
            for (int col = 0; col < 8; col++) {
                if ((bits & (0x80 >> col)) != 0) {
                    cell.append(col).append(' ').append(row).append(" 1 1 re\n");
                }
            }
        }
        cell.append('f');
        byte[] data = cell.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        return this.owner.useObject(3, "<< /PatternType 1 /PaintType 1 /TilingType 1 /BBox [0 0 8 8] /XStep 8 /YStep 8"
                + " /Resources << >> /Matrix [" + this.patternMatrix(0f, 0f, 0.75f) + "] /Length " + data.length + " >>", data);
    }

    /**
     * A texture as a tiling pattern of its image at one image pixel per device pixel (96 per inch),
     * from the top left of its area (LayerInfo's bounds) or of the page. Null when the image cannot
     * be read.
     */
    private String texturePattern(ImageResource fill) {
        app.layout.ConverterFactory image = fill instanceof ImageHolder ? ((ImageHolder) fill).getValue()
                : ((LayerInfo) fill).getImage();
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        ByteBuffer2 encoded = new ByteBuffer2();
        try {
            image.save(encoded, app.layout.ConverterFactory.FORMAT_PNG);
        } catch (RuntimeException e) {
            return null;
        }
        String reference = this.rasterObject(encoded.toByteArray(), false);
        if (reference == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        float ox = 0f;
        float oy = 0f;
        if (fill instanceof LayerInfo && ((LayerInfo) fill).getBounds() != null) {
            ox = ((LayerInfo) fill).getBounds().getX() * 0.75f;
            oy = ((LayerInfo) fill).getBounds().getY() * 0.75f;
        }
        byte[] data = (w + " 0 0 " + (-h) + " 0 " + h + " cm /Im0 Do").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        return this.owner.useObject(3, "<< /PatternType 1 /PaintType 1 /TilingType 1 /BBox [0 0 " + w + " " + h + "] /XStep " + w
                + " /YStep " + h + " /Resources << /XObject << /Im0 " + reference + " >> >> /Matrix ["
                + this.patternMatrix(ox, oy, 0.75f) + "] /Length " + data.length + " >>", data);
    }

    private static String rgb(Color2 c) {
        return num(c.getRed() / 255f) + " " + num(c.getGreen() / 255f) + " " + num(c.getBlue() / 255f);
    }

    /**
     * Sets the line settings of a pen: colour, width, dashes (in multiples of the width), caps and
     * join.
     */
    private void setStroke(TextState pen) {
        Color2 c = pen.getColor() != null ? pen.getColor() : Color2.BLACK;
        this.alpha(c, true);
        this.state.setColor(c, true, this.content);
        float width = pen.getSize();
        this.state.setLineWidth(width, this.content);
        float w = width > 0 ? width : 1f;
        float[] dashes;
        switch (pen.getDashStyle()) {
        case 1:
            dashes = new float[] { 3 * w, w };
            break;
        case 2:
            dashes = new float[] { w, w };
            break;
        case 3:
            dashes = new float[] { 3 * w, w, w, w };
            break;
        case 4:
            dashes = new float[] { 3 * w, w, w, w, w, w };
            break;
        case 5:
            float[] custom = pen.getDashArray();
            dashes = null;
            if (custom != null && custom.length > 0) {
                dashes = new float[custom.length];
                for (int i = 0; i < custom.length; i++) {
                    dashes[i] = custom[i] * w;
                }
            }
            break;
        default:
            dashes = null;
            break;
        }
        if (dashes != null) {
            this.state.setDashPattern(dashes, 0f, this.content);
        }
        // caps of the pen: 0 flat, 1 square, 2 round -> PDF 0 butt, 2 projecting, 1 round
        int cap = pen.getCharSpacing();
        this.state.setLineCap(cap == 1 ? 2 : cap == 2 ? 1 : 0, this.content);
        // joins: 0 miter, 1 bevel, 2 round -> PDF 0 miter, 2 bevel, 1 round
        int join = pen.getRenderMode();
        this.state.setLineJoin(join == 1 ? 2 : join == 2 ? 1 : 0, this.content);
    }

    // ----- groups -----

    /**
     * A group: its transform, then its clip outline, apply to its children.
     */
    public void beginDrawGroup(DrawGroup group) {
        this.push(group.getTransform());
        FilledShape clip = group.getClipPath();
        if (clip != null && clip.getCount() > 0) {
            clip.paint(this.paths);
            this.content.write(clip.getFillRule() == 0 ? "W* n" : "W n");
        }
    }

    public void endDrawGroup(DrawGroup group) {
        this.pop();
    }

    /**
     * The colour shapes painted from now on are filled with when they have no fill of their own.
     */
    public void writeShapeColor(ShapeColor color) {
        this.shapeColor = color.getColor();
        if (this.inShape && !this.shapeFills && this.shapeColor != null) {
            this.alpha(this.shapeColor, false);
            this.state.setColor(this.shapeColor, false, this.content);
            this.shapeFills = true;
        }
    }

    // ----- filled shapes and outlines -----

    public void beginFilledShape(FilledShape shape) {
        this.push(shape.getTransform());
        this.inShape = true;
        this.shapeRule = shape.getFillRule();
        this.shapeStrokes = shape.getStroke() != null;
        if (this.shapeStrokes) {
            this.setStroke(shape.getStroke());
        }
        if (shape.getFill() != null) {
            this.shapeFills = this.setFill(shape.getFill());
        } else if (this.shapeColor != null && !this.shapeStrokes) {
            this.alpha(this.shapeColor, false);
            this.state.setColor(this.shapeColor, false, this.content);
            this.shapeFills = true;
        } else {
            this.shapeFills = false;
        }
    }

    /**
     * Paints the outlines written since beginFilledShape: filled, stroked, both or neither.
     */
    public void endFilledShape(FilledShape shape) {
        String even = this.shapeRule == 0 ? "*" : "";
        if (this.shapeFills && this.shapeStrokes) {
            this.content.write("B" + even);
        } else if (this.shapeFills) {
            this.content.write("f" + even);
        } else if (this.shapeStrokes) {
            this.content.write("S");
        } else {
            this.content.write("n");
        }
        this.inShape = false;
        this.pop();
    }

    public void writeBezierPath(BezierPath path) {
        this.paths.visitPath(path);
    }

    public void writeLineSegment2(LineSegment2 segment) {
        this.paths.visitLine(segment);
    }

    public void writeArcSegment(ArcSegment arc) {
        this.paths.visitArc(arc);
    }

    public void writeCurveSegment(CurveSegment curve) {
        this.paths.visitCurve(curve);
    }

    /**
     * Closes the outline when it is closed. An outline outside a filled shape is filled with the
     * shape colour, or dropped without one.
     */
    public void endBezierPath(BezierPath path) {
        this.paths.visitClose(path);
        if (!this.inShape) {
            if (this.shapeColor != null) {
                this.state.setColor(this.shapeColor, false, this.content);
                this.content.write("f");
            } else {
                this.content.write("n");
            }
        }
    }

    /**
     * A single line with its own pen (a black hairline without one).
     */
    public void writeLineSegment(LineSegment line) {
        this.push(null);
        TextState pen = line.getStyle();
        this.setStroke(pen != null ? pen : new TextState(Color2.BLACK, 0f));
        StringBuilder b = new StringBuilder();
        PathFormatter.appendPoint(line.start, b);
        b.append(" m ");
        PathFormatter.appendPoint(line.getEnd(), b);
        b.append(" l S");
        this.content.write(b.toString());
        this.pop();
    }

    // ----- text -----

    /**
     * The standard font for a font name and style: Times, Courier, Symbol or Helvetica.
     */
    static String standardFont(String name, boolean bold, boolean italic) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.contains("symbol")) {
            return "Symbol";
        }
        String family;
        String italicName;
        if (n.contains("times") || n.contains("serif") && !n.contains("sans") || n.contains("roman") || n.contains("georgia")
                || n.contains("cambria") || n.contains("garamond")) {
            family = "Times";
            italicName = "Italic";
        } else if (n.contains("courier") || n.contains("mono") || n.contains("consol")) {
            family = "Courier";
            italicName = "Oblique";
        } else {
            family = "Helvetica";
            italicName = "Oblique";
        }
        if (family.equals("Times")) {
            if (bold && italic) {
                return "Times-BoldItalic";
            }
            return bold ? "Times-Bold" : italic ? "Times-Italic" : "Times-Roman";
        }
        if (bold && italic) {
            return family + "-Bold" + italicName;
        }
        return bold ? family + "-Bold" : italic ? family + "-" + italicName : family;
    }

    /**
     * The text as a PDF literal string of WinAnsi bytes; characters outside WinAnsi become '?'.
     */
    static String literal(String text) {
        CharsetEncoder encoder = WIN_ANSI.newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE)
                .onMalformedInput(CodingErrorAction.REPLACE);
        byte[] bytes;
        try {
            ByteBuffer encoded = encoder.encode(CharBuffer.wrap(text));
            bytes = new byte[encoded.remaining()];
            encoded.get(bytes);
        } catch (java.nio.charset.CharacterCodingException e) {
            bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        }
        StringBuilder b = new StringBuilder(bytes.length + 2).append('(');
        for (byte x : bytes) {
            char c = (char) (x & 0xFF);
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append(')').toString();
    }

    /**
     * A run of text: its top left at its position, in its colour, with its letter spacing and
     * transform.
     */
    public void writeShapeItem(TextItem text) {
        if (text.getText() == null || text.getText().length() == 0) {
            return;
        }
        this.push(text.getTransform());
        TextFont font = text.getFont();
        String name = null;
        String glyphs = null;
        if (!WIN_ANSI.newEncoder().canEncode(text.getText())) {
            // text outside WinAnsi is written in the font's own TrueType file, embedded
            String[] embedded = this.owner.embeddedText(font.getMetrics(), text.getText());
            if (embedded != null) {
                name = embedded[0];
                glyphs = embedded[1];
            }
        }
        if (name == null) {
            name = this.owner.useFont(standardFont(font.getFontName(), text.isBold(), text.isItalic()));
        }
        Color2 color = text.getColor() != null ? text.getColor() : Color2.BLACK;
        this.alpha(color, false);
        this.state.setColor(color, false, this.content);
        float baseline = text.getPosition().getY() + font.getAscent();
        StringBuilder b = new StringBuilder("BT /").append(name).append(' ').append(num(font.getSize())).append(" Tf ");
        if (text.getSpacing() != 0) {
            b.append(num(text.getSpacing())).append(" Tc ");
        }
        b.append("1 0 0 -1 ").append(num(text.getPosition().getX())).append(' ').append(num(baseline)).append(" Tm ");
        b.append(glyphs != null ? glyphs : literal(text.getText())).append(" Tj ET");
        this.content.write(b.toString());
        this.pop();
    }

    // ----- images -----

    /**
     * An image over its bounds. A metafile image is played into drawing layers (its font names
     * mapped by names) and written as those; a JPEG is kept as it is; other rasters are decoded
     * into RGB samples.
     */
    public void writePlacedShape(PlacedShape shape, NameMapper names) {
        int type = shape.getType();
        if (type == ImageFactory.EMF || type == ImageFactory.WMF) {
            DrawGroup drawing = new MetafileTransformer(names).transform(shape, this.owner.getSettings().getOptions());
            drawing.setColor(shape.getColor());
            drawing.paint(new Forwarder(names));
            return;
        }
        String image = type == ImageFactory.JPEG ? this.jpeg(shape.getImageData()) : this.raster(shape.getImageData());
        if (image == null) {
            return;
        }
        this.push(null);
        float x = shape.getLocation().getX();
        float y = shape.getLocation().getY();
        float w = shape.getSize().getWidth();
        float h = shape.getSize().getHeight();
        this.content.write(num(w) + " 0 0 " + num(-h) + " " + num(x) + " " + num(y + h) + " cm /" + image + " Do");
        this.pop();
    }

    /**
     * A JPEG image object: size and components from its frame header.
     */
    private String jpeg(byte[] data) {
        int i = 2;
        while (i + 9 < data.length) {
            if ((data[i] & 0xFF) != 0xFF) {
                i++;
                continue;
            }
            int marker = data[i + 1] & 0xFF;
            int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                int height = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
                int width = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
                int components = data[i + 9] & 0xFF;
                String space = components == 1 ? "/DeviceGray" : components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
                String decode = components == 4 ? " /Decode [1 0 1 0 1 0 1 0]" : "";
                return this.owner.useObject(2, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace " + space + " /BitsPerComponent 8 /Filter /DCTDecode" + decode + " /Length "
                        + data.length + " >>", data);
            }
            i += 2 + length;
        }
        return null;
    }

    /**
     * A raster image object of RGB samples with, when some pixels are not opaque, a soft mask of
     * their alpha; null when the data cannot be decoded.
     */
    private String raster(byte[] data) {
        return this.rasterObject(data, true);
    }

    /**
     * Like raster; with pageResource false the image object is only written and its reference
     * given (for a pattern's own resources).
     */
    private String rasterObject(byte[] data, boolean pageResource) {
        DocumentConverter bitmap;
        try {
            bitmap = new DocumentConverter(new ByteBuffer2(data));
        } catch (RuntimeException e) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            ByteArrayOutputStream rgb = new ByteArrayOutputStream(width * height * 3);
            ByteArrayOutputStream alpha = new ByteArrayOutputStream(width * height);
            boolean translucent = false;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    Color2 c = bitmap.getPixel(x, y);
                    rgb.write(c.getRed());
                    rgb.write(c.getGreen());
                    rgb.write(c.getBlue());
                    alpha.write(c.getAlpha());
                    translucent |= c.getAlpha() < 255;
                }
            }
            String mask = "";
            if (translucent) {
                byte[] packed = Document4.deflate(alpha.toByteArray());
                mask = " /SMask " + this.owner.addObject("<< /Type /XObject /Subtype /Image /Width " + width + " /Height "
                        + height + " /ColorSpace /DeviceGray /BitsPerComponent 8 /Filter /FlateDecode /Length "
                        + packed.length + " >>", packed);
            }
            if (pageResource && !translucent && this.owner.getSettings().getImageMode() == ImageFactory.JPEG) {
                // image mode 5: opaque rasters are written JPEG-compressed
                ByteBuffer2 jpeg = new ByteBuffer2();
                try {
                    bitmap.save(jpeg, app.layout.ConverterFactory.FORMAT_JPEG);
                    String name = this.jpeg(jpeg.toByteArray());
                    if (name != null) {
                        return name;
                    }
                } catch (RuntimeException e) {
                    // fall back to the lossless samples below
                }
            }
            byte[] packed = Document4.deflate(rgb.toByteArray());
            String dictionary = "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode" + mask + " /Length " + packed.length
                    + " >>";
            return pageResource ? this.owner.useObject(2, dictionary, packed) : this.owner.addObject(dictionary, packed);
        } finally {
            bitmap.dispose();
        }
    }

    /**
     * Passes the layers of a played metafile to this writer, as the page renderer does.
     */
    private final class Forwarder extends TableCell {
        Forwarder(NameMapper names) {
            super(names);
        }

        @Override
        public void visitGroup(DrawGroup group) {
            PdfPageWriter.this.beginDrawGroup(group);
        }

        @Override
        public void visitGroupEnd(DrawGroup group) {
            PdfPageWriter.this.endDrawGroup(group);
        }

        @Override
        public void visitFill(FilledShape fill) {
            PdfPageWriter.this.beginFilledShape(fill);
        }

        @Override
        public void visitFillEnd(FilledShape fill) {
            PdfPageWriter.this.endFilledShape(fill);
        }

        @Override
        public void visitPath(BezierPath path) {
            PdfPageWriter.this.writeBezierPath(path);
        }

        @Override
        public void visitClose(BezierPath path) {
            PdfPageWriter.this.endBezierPath(path);
        }

        @Override
        public void visitArc(ArcSegment segment) {
            PdfPageWriter.this.writeArcSegment(segment);
        }

        @Override
        public void visitCurve(CurveSegment segment) {
            PdfPageWriter.this.writeCurveSegment(segment);
        }

        @Override
        public void visitLine(LineSegment segment) {
            PdfPageWriter.this.writeLineSegment(segment);
        }

        @Override
        public void visitLine(LineSegment2 segment) {
            PdfPageWriter.this.writeLineSegment2(segment);
        }

        @Override
        public void visitText(TextItem text) {
            PdfPageWriter.this.writeShapeItem(text);
        }

        @Override
        public void visitGlyph(PlacedShape shape) {
            if (shape.getColor() != null) {
                PdfPageWriter.this.writeShapeColor(shape.getColor());
            }
            PdfPageWriter.this.writePlacedShape(shape, this.getContext());
        }

        @Override
        public void visitShapeColor(ShapeColor color) {
            PdfPageWriter.this.writeShapeColor(color);
        }
    }
}
