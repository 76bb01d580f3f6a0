package app.layout2;

import app.core.Color2;
import java.util.ArrayList;

/**
 * The colour table of an RTF load (\colortbl): one entry per ';', in order, each with its colour
 * (null for an entry without \red, \green, \blue: the automatic colour) and its theme colour
 * (null when the entry names none). ColorTableReader fills it; \cf, \highlight, underline colour, \cbpat ...
 * look colours up by their index.
 */
final class RtfColorTable {
    private ArrayList<Color2> colors = new ArrayList<Color2>();
    private ArrayList<IntPacker> themeColors = new ArrayList<IntPacker>();

    final void add(Color2 color, IntPacker themeColor) {
        this.colors.add(color);
        this.themeColors.add(themeColor);
    }

    final int getCount() {
        return this.colors.size();
    }

    /**
     * The colour of an index; the automatic colour (Color2.EMPTY) for the automatic entry and for
     * an index the table does not hold.
     */
    final Color2 getColor(int index) {
        if (index < 0 || index >= this.colors.size() || this.colors.get(index) == null) {
            return Color2.EMPTY;
        }
        return this.colors.get(index);
    }

    /**
     * The theme colour of an index, or null when the entry names none.
     */
    final IntPacker getThemeColor(int index) {
        if (index < 0 || index >= this.themeColors.size()) {
            return null;
        }
        return this.themeColors.get(index);
    }
}
