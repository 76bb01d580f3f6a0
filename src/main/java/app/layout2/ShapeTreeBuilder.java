package app.layout2;

import app.core.CodePointIterator;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.Document;
import app.core.DrawCommand2;
import app.core.ErrorListener;
import app.core.FloatMatrix;
import app.core.FontSource;
import app.core.GlyphOutlineBuilder;
import app.core.Options;
import app.core.PathElement;
import app.core.StrokeStyle;
import app.core.TextShape;

/**
 * Turns the text of a drawing tree into glyph outlines, so that the text can be treated as
 * geometry (the text warp of DocumentConverter bends outlines, not strings). Each text leaf is
 * replaced, in place, by a group of one path per glyph: filled with the text's colour, outlined
 * with its outline colour when it has one, and carrying the text's transform and clip. Hidden
 * text is dropped; every other node is kept as it is.
 */
final class ShapeTreeBuilder {

    private ShapeTreeBuilder() {
    }

    /**
     * Converts the text of the tree and returns the tree.
     *
     * @param document the drawing tree, changed in place
     * @param fonts the font source the text was laid out with; the glyphs come from the fonts the
     *            text leaves hold
     * @param errors receives a warning for a text whose font has no readable outlines (the text is
     *            then dropped); may be null
     */
    static Options convertShapes(Options document, FontSource fonts, ErrorListener errors) {
        convertChildren(document, errors);
        return document;
    }

    private static void convertChildren(DrawCommand2 group, ErrorListener errors) {
        // Backwards, so that replacing or removing a child keeps the indexes still to visit.
        for (int i = group.size() - 1; i >= 0; i--) {
            Document child = group.get(i);
            if (child instanceof TextShape) {
                TextShape text = (TextShape) child;
                group.removeAt(i);
                if (!text.isLocked()) {
                    Options glyphs = buildGlyphs(text, errors);
                    if (glyphs != null) {
                        group.insert(i, glyphs);
                    }
                }
            } else if (child instanceof DrawCommand2) {
                convertChildren((DrawCommand2) child, errors);
            }
        }
    }

    /**
     * One path per visible glyph, placed along the baseline by the advances of the characters
     * (spaces and other empty glyphs only advance). Null when the outlines cannot be read.
     */
    private static Options buildGlyphs(TextShape text, ErrorListener errors) {
        if (text.getFont() == null || text.getText() == null) {
            return null;
        }

        GlyphOutlineBuilder source;
        try {
            source = new GlyphOutlineBuilder(text.getFont().getFont(), text.getFont().getSize(), text.getText());
        } catch (RuntimeException ex) {
            if (errors != null) {
                errors.onMessage(4, 7, "Glyph outlines of the text '" + text.getText() + "' could not be read: " + ex.getMessage());
            }
            return null;
        }

        Color2 color = text.getColor();
        ColorOperator fill = color == null || color.isTransparent() ? null : new ColorOperator(color);
        StrokeStyle stroke = null;
        if (text.getOutlineColor() != null && !text.getOutlineColor().isTransparent()) {
            // An outline without a width of its own is drawn one point wide, as the text renderer does.
            stroke = new StrokeStyle(text.getOutlineColor(), text.getOutlineWidth() > 0F ? text.getOutlineWidth() : 1F);
        }

        Options group = new Options();
        if (text.getCurrent() != null) {
            group.setCurrent(text.getCurrent().copy());
        }
        group.setTransform(text.getPublicKey());

        float x = text.getX();
        float y = text.getBottom();
        for (int c : new CodePointIterator(text.getText())) {
            PathElement glyph = new PathElement(source.getGlyphPath(c));
            if (glyph.getPath().segmentCount() > 0) {
                FloatMatrix place = new FloatMatrix();
                place.translate(x, y, 1);
                glyph.applyTransform(place);
                glyph.setFill(fill);
                glyph.setStroke(stroke);
                group.add(glyph);
            }

            x += text.getFont().getRawAdvance(c);
        }

        return group;
    }
}
