package app.layout2;

import app.core.Color2;
import app.core.FloatMatrix;
import app.core.FontLayout;
import app.core.PackedPoint;
import app.core.StringUtils3;
import app.core.TextShape;

/**
 * Draws the SVG text elements of the drawing an HtmlContext builds: each run of character data of
 * a text element and of its tspan children becomes a TextShape in the current group, in the font
 * of its element (font-family, font-size, font-weight, font-style) and the colour of its fill. The
 * runs go on the baseline from the element's x and y (the first value of a list), one after the
 * other; a tspan with an x or y of its own starts again there, and dx and dy move the pen. A run
 * is shifted back by half its width for text-anchor middle and by its width for end.
 */
final class BodyStyler {
    /** The font family when the style names none the font resolver knows. */
    private static final String DEFAULT_FAMILY = "Times New Roman";

    /** The font size, in points, when the style gives none. */
    private static final float DEFAULT_FONT_SIZE = 12.0F;

    private final HtmlContext context;
    private final FontResolver fonts;
    private float penX;
    private float penY;
    private boolean atStart;

    /**
     * Text needs no images of its own, so the image loader is not kept.
     */
    BodyStyler(HtmlContext context, FontResolver fonts, ResourceLoader2 imageLoader) {
        this.context = context;
        this.fonts = fonts;
    }

    /**
     * Draws the text element; its transform applies to the group its runs go into.
     */
    final void layout(SvgElement text) {
        if (!text.isVisible()) {
            return;
        }
        app.core.Options group = this.context.pushGroup(true);
        FloatMatrix transform = SvgStyleParser.parseTransformAttr(this.context, text, null);
        if (transform != null && !transform.isIdentity()) {
            group.setTransform(transform);
        }
        this.penX = SvgStyleParser.getFirstLengthAttr(this.context, text, "x", 0.0F);
        this.penY = SvgStyleParser.getFirstLengthAttr(this.context, text, "y", 0.0F);
        this.atStart = true;
        movePen(text);
        layoutChildren(text);
        this.context.endGroup();
    }

    private void movePen(SvgElement element) {
        this.penX += SvgStyleParser.getFirstLengthAttr(this.context, element, "dx", 0.0F);
        this.penY += SvgStyleParser.getFirstLengthAttr(this.context, element, "dy", 0.0F);
    }

    private void layoutChildren(SvgElement element) {
        for (SvgElement child : element.getChildren2()) {
            // A node without a tag is character data (see SvgElement.isBlankText).
            if (child.isBlankText()) {
                drawRun(element, child.getText());
            } else if ("tspan".equals(child.getTag()) && child.isVisible()) {
                if (child.hasAttribute("x")) {
                    this.penX = SvgStyleParser.getFirstLengthAttr(this.context, child, "x", this.penX);
                }
                if (child.hasAttribute("y")) {
                    this.penY = SvgStyleParser.getFirstLengthAttr(this.context, child, "y", this.penY);
                }
                movePen(child);
                layoutChildren(child);
            }
        }
    }

    /**
     * Without xml:space preserve (white-space pre or pre-wrap) line breaks are dropped, tabs become
     * spaces, runs of spaces become one, and the text element does not start with a space.
     */
    private void drawRun(SvgElement owner, String raw) {
        String text = raw;
        if (!SvgStyleParser.isWhitespacePreserved(owner)) {
            text = text.replaceAll("[\\r\\n]", "").replace('\t', ' ').replaceAll(" {2,}", " ");
            if (this.atStart) {
                text = text.replaceFirst("^ ", "");
            }
        }
        if (!StringUtils3.isNotEmpty(text)) {
            return;
        }
        this.atStart = false;

        ComputedStyle style = owner.getStrokeStyle();
        FontLayout font = createFont(style);
        float width = font.measureWidth(text);
        String anchor = style.getKeyword("text-anchor");
        float x = this.penX;
        if ("middle".equals(anchor)) {
            x -= width / 2.0F;
        } else if ("end".equals(anchor)) {
            x -= width;
        }

        Color2 color = fillOf(style);
        if (color != null) {
            this.context.addNode(new TextShape(font, color, Color2.TRANSPARENT, PackedPoint.pack(x, this.penY), text, 0.0F));
        }
        this.penX = x + width;
    }

    /**
     * The fill colour of the text: black when the style sets none, null for fill none or
     * transparent (the text then takes its room but is not drawn).
     */
    private static Color2 fillOf(ComputedStyle style) {
        if (style.getProperty("fill") == null) {
            return Color2.BLACK;
        }
        ValueList value = style.getProperty("fill").getValue();
        if (value.matchesSingle(CssValue.NONE) || value.matchesSingle(CssValue.TRANSPARENT)) {
            return null;
        }
        Color2 color = style.getBorderValue("fill");
        return color != null ? color : Color2.BLACK;
    }

    /**
     * The font of a text element: bold for font-weight bold, bolder or 600 and above, italic for
     * font-style italic or oblique (style flags 1 bold, 2 italic).
     */
    private FontLayout createFont(ComputedStyle style) {
        String family = style.resolveFontFamily(this.fonts);
        if (StringUtils3.isNullOrEmpty(family)) {
            family = DEFAULT_FAMILY;
        }
        double size = style.getLength("font-size");
        if (Double.isNaN(size) || size <= 0.0) {
            size = DEFAULT_FONT_SIZE;
        }
        String weight = style.getKeyword("font-weight");
        boolean bold = "bold".equalsIgnoreCase(weight) || "bolder".equalsIgnoreCase(weight);
        if (!bold && weight.length() > 0 && Character.isDigit(weight.charAt(0))) {
            try {
                bold = Integer.parseInt(weight.trim()) >= 600;
            } catch (NumberFormatException ignored) {
                bold = false;
            }
        }
        String slant = style.getKeyword("font-style");
        boolean italic = "italic".equalsIgnoreCase(slant) || "oblique".equalsIgnoreCase(slant);
        return this.fonts.createFont(family, (float) size, (bold ? 1 : 0) | (italic ? 2 : 0));
    }
}
