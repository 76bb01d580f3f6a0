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
    private static TransformAccumulator layoutHelper = new TransformAccumulator();
    private Template fontSettings;
    private FontLayout fontMetrics;
    private FontSource glyphBuilder;
    private StrokeStyle lineBreaker;

    TextLayoutBuilder(FontLayout kVar, StrokeStyle aeVar, Template mVar, FontSource fontSource, ErrorListener cgVar) {
        this.fontMetrics = kVar;
        this.glyphBuilder = fontSource;
        setContext(aeVar, mVar);
    }

    /**
     * Mode 4 gives length - 1 gaps. Mode 5 gives the space count, or length - 1 when there are no
     * spaces. Other modes give 0. For example, "a b c" in mode 5 gives 2, and "abc" in mode 5 also
     * gives 2.
     */
    private static int adjustSpacing(int i, int i2, int i3) {
        int i4 = 0;
        if (i3 == 5) {
            i4 = i2;
        }
        return (i3 == 4 || (i3 == 5 && i4 == 0)) ? i - 1 : i4;
    }

    private static boolean isBreakable(char c) {
        // A false result means no glyph is emitted for the character, although the pen still
        // advances. Two specific code points are excluded, as are the unassigned, modifier symbol,
        // private use, surrogate, separator, control and format types.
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

    private void setContext(StrokeStyle aeVar, Template mVar) {
        this.lineBreaker = aeVar;
        this.fontSettings = mVar;
    }

    private static FloatMatrix makeRotation(PathElement ayVar) {
        Rectangle bwVar = layoutHelper.evaluate(ayVar);
        FloatMatrix dpVar = new FloatMatrix();
        dpVar.translate(-(bwVar.getWidth() / 2.0f), -(bwVar.getHeight() / 2.0f), 1);
        // The shear is applied between a translation to the bounds' center and a translation back,
        // so it acts about the element's middle.
        dpVar.concat(new FloatMatrix(1.0f, 0.0f, -0.34906584f, 1.0f, 0.0f, 0.0f), 1);
        dpVar.translate(bwVar.getWidth() / 2.0f, bwVar.getHeight() / 2.0f, 1);
        return dpVar;
    }

    final PathElement[] layoutText(String str, long j) {
        // Uses scale 1, spacing mode 2 and no extra width, which gives no extra spacing.
        return layoutLines(str, j, 1.0f, 2, 0.0f, 0.0f, false, true, false);
    }

    final PathElement[] layoutLines(String str, long j, float f, int i, float f1, float f2, boolean z, boolean z1, boolean z2) {
        // the low 32 bits of the packed point hold the start x as float bits
        float penX = Float.intBitsToFloat((int) j);
        int spaceCount = str.length() - str.replace(" ", "").length();
        int gaps = adjustSpacing(str.length(), spaceCount, i);
        // Spreads f2 - f1 evenly over the gaps; for example, 30 over 3 gaps gives 10 each. Zero
        // gaps gives 0 and avoids a division by zero.
        float extraSpacing = gaps > 0 ? (f2 - f1) / gaps : 0.0f;
        ArrayList list = new ArrayList<>();
        TokenScanner scanner = new GlyphSource2(str, this.fontMetrics);
        int index = 1;
        while (scanner.advance()) {
            FontLayout font = this.fontMetrics;
            if (scanner.isSeparator()) {
                // A separator token uses a font derived for its first character when one is
                // available, and the base metrics otherwise.
                FontProgram face = this.glyphBuilder.deriveFont(this.fontMetrics.getFont(), scanner.token().charAt(0), true);
                if (face != null) {
                    font = new FontLayout(this.fontMetrics.getSize(), this.fontMetrics.getFlags(), face);
                } else {
                    font = this.fontMetrics;
                }
            }
            GlyphOutlineBuilder renderer = new GlyphOutlineBuilder(font.getFont(), font.getSize(), scanner.token());
            // Tracking grows by (f - 1) * 15 per character index; f = 1.2 gives 3. The index
            // counts every character, including ones with no glyph, and starts at 1, so the first
            // character gets no offset.
            float spacing = (f - 1.0f) * 15.0f;
            for (int k = 0; k < scanner.token().length(); k++) {
                char ch = scanner.token().charAt(k);
                float advance = font.getRawAdvance(ch);
                if (isBreakable(ch)) {
                    PathElement element = new PathElement(renderer.getGlyphPath(ch));
                    FloatMatrix matrix = new FloatMatrix();
                    // In vertical mode the glyph is rotated by -90 degrees about its cell's
                    // center, and the pen then advances by the font size.
                    if (z2) {
                        matrix.translate(-advance * 0.5f, -font.getSize() * 0.5f, 1);
                        matrix.rotate(-90.0f, 1);
                        matrix.translate(advance * 0.5f, font.getSize() * 0.5f, 1);
                    }
                    matrix.translate((index - 1) * spacing + penX + (z2 ? (font.getSize() - advance) * 0.5f : 0.0f),
                            font.getSize() - font.getHeight() + PackedPoint.getY(j), 1);
                    if (font.isItalic()) {
                        matrix.concat(makeRotation(element), 0);
                    }
                    element.setTransform(matrix);
                    element.setStroke(this.lineBreaker);
                    element.setTemplate(this.fontSettings);
                    Lists.add(list, element);
                }
                index++;
                if (z2) {
                    advance = font.getSize();
                }
                penX += advance;
                // Extra spacing is added after every character in mode 4. In mode 5 it is added
                // only after spaces, or after every character when the text has no spaces.
                if (i == 5 && (spaceCount == 0 || ch == ' ') || i == 4) {
                    penX += extraSpacing;
                }
            }
        }
        return (PathElement[]) list.toArray(new PathElement[0]);
    }
}
