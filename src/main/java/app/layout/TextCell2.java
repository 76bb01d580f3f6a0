/*
 * Lays out one styled text run as a paint operation and, when painted, adds a positioned glyph run
 * to a draw group. The constructor measures the run once to set width and height; the font for
 * both layout and painting uses the style size times scale, floored at 0.1. A lone newline is
 * measured as a single "I" for its line height, then stored as empty text with zero width, so
 * painting it adds nothing.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.DrawGroup;
import app.core.FontSource;
import app.font.cff.TextItem;
import app.layout.GlyphRun;
import app.font.cff.TextFont;

class TextCell2 extends PaintOperation {
    private float scale;
    private double[] sizes;
    TextRun2 cell;
    /** The run as laid out at the origin (its measured glyphs), made by layoutCell. */
    private TextItem builder;

    public TextCell2(final TextRun2 cell, FontSource book, final float scale, final double[] sizes) {
        this.scale = scale;
        this.sizes = sizes;
        this.cell = cell;

        Size dim;
        if ("\n".equals(cell.text)) {
            this.cell.text = "I";
            dim = layoutCell(this.cell);
            this.cell.text = "";
            dim.setWidth(0);
        } else {
            dim = layoutCell(cell);
        }

        this.width = dim.getWidth();
        this.height = dim.getHeight();
    }

    private Size layoutCell(final TextRun2 cell) {
        final TextFont layout = createLayout(cell);
        this.builder = new GlyphRun(layout, Color2.TRANSPARENT,
                                    new Point(0, 0), cell.text, cell.style
                .isItalic(), cell.style.isBold());
        // Width is the kerned text width at the scaled size; height is the width of a '|' at the
        // unscaled style size, multiplied by 72 over the converter's dpi and by sizes[1].
        return new Size(layout.getMetrics().measureKerned(cell.text, layout
            .getSize()), 72f * TextMeasurer
            .measure(cell.style.getFontName(), (float) cell.style.getSize(), "|", layout.getFlags())
            .getWidth() / UnitConverter2.getDpi() * (float) sizes[1]
        );
    }

    private void paintCell(DrawGroup group, final TextRun2 cell, final Point loc) {
        final TextFont layout = createLayout(cell);
        if (cell.text.length() > 0) {
            final Color2 fg = Color2.argb(255, cell.style.getColor().getRed() & 0xff, cell.style
                .getColor().getGreen() & 0xff, cell.style.getColor().getBlue() & 0xff);
            // Carriage returns become spaces, and the change is written back into the run.
            cell.text = cell.text.replace('\r', ' ');
            final GlyphRun tl = new GlyphRun(layout, fg, new Point(loc
                                                                       .getX(), loc.getY()), cell.text, cell.style
                                                 .isItalic(), cell.style.isBold());
            tl.setAlignment(cell.style.getAlignment());

            group.add(tl);
        }
    }

    private TextFont createLayout(final TextRun2 cell) {
        final float scaledSize = Math.max(0.1F,
                                          (float) (cell.style.getSize() * this.scale));
        final int decorationFlags = cell.style.getFontStyle();
        return TextFont.create(cell.style.getFontName(), scaledSize, decorationFlags);
    }

    @Override
    public void paint(DrawGroup group, final Point loc) {
        final float left = loc.getX();
        final float top = loc.getY();
        paintCell(group, this.cell, new Point(left, top));
    }
}
