/*
 * Converts a string into positioned glyph outline path elements. layoutLines scans the text into
 * tokens and switches separator tokens to a derived font when one exists. It then walks each
 * character, moving a pen x from the packed origin and adding tracking and justification spacing.
 * Each drawable character gets a transform for its position, a rotation for vertical text and a
 * shear for italic fonts, and shares the builder's stroke and template.
 */
package app.layout2;

import app.core.ErrorListener;
import app.core.FloatMatrix;
import app.core.FontProgram;
import app.core.FontLayout;
import app.core.FontSource;
import app.core.GlyphOutlineBuilder;
import app.core.GlyphSource2;
import app.core.Lists;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.TokenScanner;
import app.core.TransformAccumulator;
import java.util.ArrayList;

final class TextLayoutBuilder {
    /**
     * A static helper shared by all instances, which makeRotation uses to measure element bounds.
     */
    private static TransformAccumulator layoutHelper = new TransformAccumulator();
    private Template fontSettings;
    private FontLayout fontMetrics;
    private FontSource glyphBuilder;
    private StrokeStyle lineBreaker;

    TextLayoutBuilder(FontLayout fontLayout, StrokeStyle stroke, Template template, FontSource fontSource, ErrorListener errorListener) {
        this.fontMetrics = fontLayout;
        this.glyphBuilder = fontSource;
        setContext(stroke, template);
    }

    /**
     * Returns how many gaps the extra spacing is spread over. Mode 4 uses length - 1. Mode 5 uses
     * the space count, or length - 1 when there are no spaces. Other modes use 0. For example,
     * mode 5 with "a b c" gives 2.
     */
    private static int adjustSpacing(int length, int spaceCount, int mode) {
        int spaceGaps = 0;
        if (mode == 5) {
            spaceGaps = spaceCount;
        }
        return (mode == 4 || (mode == 5 && spaceGaps == 0)) ? length - 1 : spaceGaps;
    }

    /**
     * False for two specific characters and for the unassigned, modifier-symbol, private-use,
     * surrogate, separator, control and format types. Such characters get no path but still move
     * the pen.
     */
    private static boolean isBreakable(char c) {
        if (c == 182 || c == 8729) {
            return false;
        }
        int type = Character.getType(c);
        if (type == 0 || type == 27 || type == 18 || type == 19) {
            return false;
        }
        switch (type) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                return false;
            default:
                return true;
        }
    }

    private void setContext(StrokeStyle stroke, Template template) {
        this.lineBreaker = stroke;
        this.fontSettings = template;
    }

    /**
     * Shears the element about its center: it moves the center to the origin, applies a horizontal
     * skew of -0.349 and moves the center back.
     */
    private static FloatMatrix makeRotation(PathElement element) {
        Rectangle bounds = layoutHelper.evaluate(element);
        FloatMatrix matrix = new FloatMatrix();
        matrix.translate(-(bounds.getWidth() / 2.0f), -(bounds.getHeight() / 2.0f), 1);
        matrix.concat(new FloatMatrix(1.0f, 0.0f, -0.34906584f, 1.0f, 0.0f, 0.0f), 1);
        matrix.translate(bounds.getWidth() / 2.0f, bounds.getHeight() / 2.0f, 1);
        return matrix;
    }

    final PathElement[] layoutText(String text, long origin) {
        // Scale 1 and spacing mode 2 leave both tracking and justification spacing at 0, and the
        // layout is horizontal.
        return layoutLines(text, origin, 1.0f, 2, 0.0f, 0.0f, false, true, false);
    }

    final PathElement[] layoutLines(String text, long origin, float scale, int spacingMode, float textWidth, float targetWidth, boolean z, boolean z1, boolean vertical) {
        // the low 32 bits of the packed point hold the start x as float bits
        float penX = Float.intBitsToFloat((int) origin);
        int spaceCount = text.length() - text.replace(" ", "").length();
        int gaps = adjustSpacing(text.length(), spaceCount, spacingMode);
        // Spreads targetWidth - textWidth evenly over the gaps; for example, 30 over 3 gaps gives
        // 10 each. Zero gaps gives 0 and avoids a division by zero.
        float extraSpacing = gaps > 0 ? (targetWidth - textWidth) / gaps : 0.0f;
        ArrayList list = new ArrayList<>();
        TokenScanner scanner = new GlyphSource2(text, this.fontMetrics);
        int index = 1;
        while (scanner.advance()) {
            FontLayout font = this.fontMetrics;
            // A separator token is drawn with a font derived for its first character, and the base
            // font is kept when none is derived.
            if (scanner.isSeparator()) {
                FontProgram face = this.glyphBuilder.deriveFont(this.fontMetrics.getFont(), scanner.token().charAt(0), true);
                if (face != null) {
                    font = new FontLayout(this.fontMetrics.getSize(), this.fontMetrics.getFlags(), face);
                } else {
                    font = this.fontMetrics;
                }
            }
            GlyphOutlineBuilder renderer = new GlyphOutlineBuilder(font.getFont(), font.getSize(), scanner.token());
            // Tracking grows by (scale - 1) * 15 per character index; scale 1.2 gives 3. The index
            // counts every character, including ones with no glyph, and starts at 1, so the first
            // character gets no offset.
            float spacing = (scale - 1.0f) * 15.0f;
            for (int k = 0; k < scanner.token().length(); k++) {
                char ch = scanner.token().charAt(k);
                float advance = font.getRawAdvance(ch);
                if (isBreakable(ch)) {
                    PathElement element = new PathElement(renderer.getGlyphPath(ch));
                    FloatMatrix matrix = new FloatMatrix();
                    if (vertical) {
                        // Vertical glyphs are rotated -90 degrees about their center and centered
                        // in a square of the font size, and the pen then moves by the font size
                        // instead of the advance.
                        matrix.translate(-advance * 0.5f, -font.getSize() * 0.5f, 1);
                        matrix.rotate(-90.0f, 1);
                        matrix.translate(advance * 0.5f, font.getSize() * 0.5f, 1);
                    }
                    // The y offset is the origin's y plus the font size minus the font height.
                    matrix.translate((index - 1) * spacing + penX + (vertical ? (font.getSize() - advance) * 0.5f : 0.0f),
                            font.getSize() - font.getHeight() + PackedPoint.getY(origin), 1);
                    if (font.isItalic()) {
                        matrix.concat(makeRotation(element), 0);
                    }
                    element.setTransform(matrix);
                    element.setStroke(this.lineBreaker);
                    element.setTemplate(this.fontSettings);
                    Lists.add(list, element);
                }
                index++;
                if (vertical) {
                    advance = font.getSize();
                }
                penX += advance;
                // Justification spacing follows every character in mode 4. In mode 5 it follows
                // each space, or every character when the text has no spaces.
                if (spacingMode == 5 && (spaceCount == 0 || ch == ' ') || spacingMode == 4) {
                    penX += extraSpacing;
                }
            }
        }
        return (PathElement[]) list.toArray(new PathElement[0]);
    }
}
