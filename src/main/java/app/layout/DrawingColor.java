package app.layout;

import app.core.Color2;

/**
 * A colour of a drawing object's format as read: a fixed colour, or an index into the colour
 * scheme (the chart's palette for an object on a chart, else the workbook theme's), resolved when
 * the object is laid out.
 */
class DrawingColor {

    private Color2 color = Color2.BLACK;
    private int schemeIndex = -1;

    DrawingColor() {
    }

    DrawingColor(Color2 color) {
        this.color = color;
    }

    void setColor(Color2 color) {
        this.color = color;
        this.schemeIndex = -1;
    }

    /** Makes the colour the scheme colour at index (0 dk1, 1 lt1, 2 dk2, 3 lt2, 4..9 accent1..6 ...). */
    void setSchemeIndex(int index) {
        this.schemeIndex = index;
    }

    /** The colour to draw with: a scheme colour from the chart's palette, else the workbook's, opaque. */
    Color2 resolve(Context2 context, ChartModel chart) {
        if (this.schemeIndex < 0) {
            return this.color;
        }
        PaletteLookup palette = chart != null ? chart.getPalette() : context != null ? context.getLookup() : null;
        if (palette == null) {
            return this.color;
        }
        return new Color2(255, palette.colorAt(this.schemeIndex));
    }
}
