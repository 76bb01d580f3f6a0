/*
 * Acts as a layout visitor that turns each drawable item of an object layout into a TextObject and
 * stores it in the collector. The stored object has the union of the item's geometry rectangles,
 * the text, author and date of the owner, start and end position strings, and a color. It is
 * stored with an Options that clips to it. Colors come from idFor keyed by the owner's text, so
 * equal texts share a color for the life of this assigner.
 */
package app.layout2;

import app.core.Color2;
import app.core.ElementList3;
import app.core.Options;
import app.core.Rectangle;
import app.core.StringUtils2;
import app.core.TextObject;
import java.util.HashMap;

/**
 * Assigns unique color identifiers to a set of document page elements. The identifiers
 * are geared to group the elements by applied styles.
 */
final class StyleIdAssigner implements Visitor {
    /**
     * Text-to-color cache. Its size also picks the next palette entry, so entries are never
     * removed.
     */
    private HashMap<String, Color2> idMap;
    private StyleCollector cache;

    StyleIdAssigner(StyleCollector collector) {
        cache = collector;
        idMap = new HashMap<>();
    }

    /**
     * Empty names all share NameGenerator.shadedColor. A new name takes the palette entry at the
     * current map size, shaded: the first distinct name uses entry 0, the second entry 1, and so
     * on.
     */
    private Color2 idFor(String styleName) {
        Color2 color;
        if (StringUtils2.isEmpty(styleName)) {
            color = NameGenerator.shadedColor;
        }
        else if (idMap.containsKey(styleName)) {
            color = idMap.get(styleName);
        }
        else {
            color = NameGenerator.paletteColor(idMap.size());
            color = NameGenerator.shade(color);
            idMap.put(styleName, color);
        }
        return color;
    }

    /**
     * A null or empty list gives Rectangle.EMPTY. Otherwise the first rectangle is united with
     * each later one in turn.
     */
    private static Rectangle combineRanges(ElementList3 bounds) {
        Rectangle result;
        if (bounds == null || bounds.size() == 0) {
            result = Rectangle.EMPTY;
        }
        else {
            result = bounds.get(0);
            for (int i = 1; i < bounds.size(); i++) {
                result = Rectangle.union(result, bounds.get(i));
            }
        }
        return result;
    }

    /**
     * An offset of -1 gives the empty string, and any other value gives "index-offset"; for
     * example 3 and 7 give "3-7".
     */
    private static String formatRange(int index, int offset) {
        return (offset == -1) ? "" : StringUtils2.format("{0}-{1}", index, offset);
    }

    @Override
    public final void before(ObjectLayout layout, Painter painter) {
    }

    @Override
    public final void after(ObjectLayout layout, Painter painter) {
        // The cast requires layout.node to be a BlockBox. Its computed level is used as the first
        // number in both range strings.
        int colIndex = ((BlockBox) layout.node).computeLevel();
        for (PathDrawable item : layout.getItems()) {
            item.getShape();
            ElementList3 shapes = item.buildGeometry(layout);

            // Position info in the format: column-offset.
            String start = formatRange(colIndex, item.getShape().getSpanNode().getOwner().getId());
            String end = formatRange(colIndex, item.getShape().getSpanNode().getOwner().getParentId());
            String text = item.getShape().getSpanNode().getOwner().getText();

            var list = new TextObject(combineRanges(shapes), shapes, text,
                    item.getShape().getSpanNode().getOwner().getAuthor(), start, end,
                    idFor(text),
                    item.getShape().getSpanNode().getOwner().getDate());


            var options = new Options();
            options.setClip(list);

            // The text and option lists are added to in step, so entry i of one matches entry i of
            // the other.
            cache.getTextList().add(list);
            cache.getOptionList().add(options);
        }
    }
}
