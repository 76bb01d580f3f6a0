package app.layout2;

import app.core.Casts;
import app.core.Color2;
import java.util.Map;

// resolves theme colors to RGB values
final class ColorSchemeResolver {
    /**
     * Resolves theme colors to RGB in place. Nothing happens when the collection or the theme is
     * null.
     */
    static void resolveDocument(Document input) {
        resolveAll(input.getStyleCollection(), input.getPropertyStore());
    }

    /**
     * Largest per-channel difference. For example, (10,20,30) against (12,26,29) gives 6.
     */
    private static int maxChannelDiff(Color2 source, Color2 item) {
        int r = Math.abs(source.getRed() - item.getRed());
        int g = Math.abs(source.getGreen() - item.getGreen());
        int b = Math.abs(source.getBlue() - item.getBlue());
        return Math.max(Math.max(r, g), b);
    }

    private static void resolveShape(LineFormat item, Theme t) {
        if (t == null || item == null) {
            return;
        }
        // When resolution returns null, the item keeps its current color. The border keeps
        // w:themeColor, w:themeTint and w:themeShade as its label and its two extra strings.
        Color2 inner = ColorBlender.resolveColor(item.getLabel(), item.getStartArrow(), item.getEndArrow(), t);
        if (inner != null) {
            item.setTheme(inner);
        }
    }

    // resolves both theme colors of a descriptor
    private static void resolveTextBoxColors(BorderDescriptor source, Theme t) {
        Color2 dest = ColorBlender.resolveColor(source.getForeThemeColor(), source.getForeTint(),
                source.getForeShade(), t);
        if (dest != null) {
            source.setForeColor(dest);
        }

        dest = ColorBlender.resolveColor(source.getBackThemeColor(), source.getBackTint(),
                source.getBackShade(), t);
        if (dest != null) {
            source.setBackColor(dest);
        }
    }

    static void resolveElement(ElementNode input, Theme t) {
        TableStyleNode table = Casts.as(input, TableStyleNode.class);
        // Table styles also resolve their style set before the shared properties.
        if (table != null) {
            resolveList(table.getStyleOverrides().values(), t);
        }
        resolveColorMap(input.getRunProps(), t);
    }

    // resolve all styles of the collection
    private static void resolveAll(StyleCollection input, Theme t) {
        if (input == null || t == null) {
            return;
        }
        for (ElementNode item : input) {
            resolveElement(item, t);
        }
    }

    static void resolveRunColor(RunSource pr, Theme t) {
        Object themeObj = pr.get(500);
        if (themeObj == null) {
            return;
        }

        // Key 500 holds the theme color, and 520 and 510 are passed as tint and shade.
        Color2 resolve = ColorBlender.resolveColor(themeObj, pr.get(520), pr.get(510), t);
        if (resolve != null && !resolve.isAuto()) {
            // only replace the color when it differs by more than 3 in a channel
            if (maxChannelDiff(pr.getColorAt160(), resolve) > 3) {
                pr.setColorAt160(resolve);
            }
        }
    }

    private static void resolveColorMap(CellProperties props, Theme t) {
        // The map's values, not its keys, are the property keys looked up.
        for (Map.Entry<Integer, Integer> entry : DocumentProperties.listLevelMap) {
            final Integer key = entry.getValue();
            LineFormat val = (LineFormat) props.get(key.intValue());
            resolveShape(val, t);
        }
    }

    private static void resolveList(Iterable<StyleSet2> items, Theme t) {
        for (StyleSet2 item : items) {
            // Null or unset entries are skipped; of a conditional format the cell shading (3170)
            // has theme colours to resolve.
            if (item != null && item.hasAnyAttrs()) {
                BorderDescriptor shading = item.hasShapeProps() ? item.getShapeProps().getGeometry() : null;
                if (shading != null) {
                    resolveTextBoxColors(shading, t);
                }
            }
        }
    }

    // resolve the colors of the body content.
    static void resolveBody(LayoutNode aBody) {
        Theme t = aBody.getDocument().getLayoutEngine();
        if (t == null) {
            return;
        }

        ParseContext attrs = aBody.getData();
        // The fill is resolved only when key 4330 is present.
        if (attrs.hasProperty(4330)) {
            BorderDescriptor fill = attrs.getShading();
            resolveTextBoxColors(fill, t);
        }

        for (Integer key : ParseContext.lineFormatKeys.keys()) {
            LineFormat val = (LineFormat) attrs.get(key);
            resolveShape(val, t);
        }
    }

    // resolve the colors of a style sheet.
    static void resolveStyles(PropertyElement aStylesheet) {
        Theme t = aStylesheet.getDocument().getLayoutEngine();
        if (t == null) {
            return;
        }

        ShapeProps attrs = aStylesheet.getProperties();

        // For style sheets, key 3170 gates the fill.
        if (attrs.containsKey(3170)) {
            BorderDescriptor fill = attrs.getGeometry();
            resolveTextBoxColors(fill, t);
        }

        int[] s = ShapeProps.validKeys;
        for (int key : s) {
            LineFormat val = (LineFormat) attrs.get(key);
            resolveShape(val, t);
        }
    }
}
