package app.layout;

import app.core.Color2;

import java.util.List;

/**
 * The paint state of a chart view: the colour table the view's colours are gathered from
 * (FormatInfo.collectColors).
 */
final class PaintHolder {

    /** The view whose paint this is. */
    private final PageView owner;

    private final ColorTable colorTable = new ColorTable();

    PaintHolder(PageView owner) {
        this.owner = owner;
    }

    ColorTable getColorTable() {
        return colorTable;
    }

    /** Gathers colours from a colour array. */
    static final class ColorTable {

        /**
         * Adds the colours colors[from] .. colors[to - 1] to list, leaving out null entries and
         * colours the list already holds, so each colour is listed once.
         */
        @SuppressWarnings("unchecked")
        void collectColors(Color2[] colors, int from, int to, List list) {
            int end = Math.min(to, colors.length);
            for (int i = Math.max(0, from); i < end; i++) {
                Color2 color = colors[i];
                if (color != null && !list.contains(color)) {
                    list.add(color);
                }
            }
        }
    }
}
