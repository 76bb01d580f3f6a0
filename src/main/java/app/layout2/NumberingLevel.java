/*
 * Maps a numeric level to a layout box from the context's theme: levels 1 to 999 read headers,
 * levels from 1001 read footers, and createLevel notifies the chosen box of the owner.
 */
package app.layout2;

final class NumberingLevel extends CopyableNode {

    private int level;


    private LayoutBox3 lookupLow(ColumnSource source) {
        if (source == null) return null;
        return source.getHeader(level - 1);
    }

    private LayoutBox3 resolveLevel(ListContext context) {
        LayoutBox3 src;

        // Zero, negative levels and 1000 fall through to no source; level 5 reads header 4 and
        // level 1003 reads footer 2.
        if (level > 0 && level <= 999) {
            src = lookupLow(context.getTheme());
        } else if (level >= 1001) {
            src = lookupHigh(context.getTheme());
        } else {
            src = null;
        }
        // A missing theme or entry yields a NullPlaceholder, so createLevel never receives null.
        return src == null ? new NullPlaceholder() : src;
    }

    private LayoutBox3 lookupHigh(ColumnSource source) {
        if (source == null) return null;
        return source.getFooter(level - 1001);
    }

    final void setLevel(int value) {
        level = value;
    }

    final LayoutBox3 createLevel(ListContext context) {
        LayoutBox3 src = resolveLevel(context);
        src.onFillApplied(getOwner());
        return src;
    }

    final int getLevel() {
        return level;
    }
}
