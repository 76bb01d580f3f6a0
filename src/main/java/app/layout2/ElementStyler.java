/*
 * Turns a PictureElement into a DmlShape and colours shapes from named table border sets.
 * buildContext scales the bounds, fits a rotated rectangle inside them, builds the preset geometry
 * with adjust guides taken from the picture's children, and attaches the picture data as fill.
 * applyBorderStyles and applyDecorations look up a TableBorderSet by style name in the style
 * sheet's font faces, falling back to a default set, and copy its first colours onto group
 * properties or the shape outline. The style sheet given to the constructor is the only state.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.layout2.NumberFormatHelper;
import app.core.Rectangle;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ElementStyler {
    private DocumentContext6 styleSheet;

    public ElementStyler(DocumentContext6 styleSheet) {
        this.styleSheet = styleSheet;
    }

    /**
     * Returns the border set registered under the name, or else builds a default one for this
     * call. In the default, top and bottom borders use colour index 0, the inside-horizontal
     * border uses index 1, and the right border stays unset, so applyBorderStyles adds no run
     * style for it.
     */
    private TableBorderSet getOrCreateStyle(String s) {
        TableBorderSet borderSet = styleSheet.getFontFaces().findAttribute(s);
        if (borderSet != null) {
            return borderSet;
        } else {
            Log2 firstColor = new Log2();
            firstColor.setIndex(0);
            Log2 secondColor = new Log2();
            secondColor.setIndex(1);
            borderSet = new TableBorderSet();
            borderSet.setTopBorder(new StyleArrayHolder());
            borderSet.getTopBorder().setSecondaryValue(1);
            borderSet.getTopBorder().setStyleArray(new Color3[]{firstColor});
            borderSet.setBottomBorder(new StyleArrayHolder());
            borderSet.getBottomBorder().setSecondaryValue(1);
            borderSet.getBottomBorder().setStyleArray(new Color3[]{firstColor});
            borderSet.setInsideH(new StyleArrayHolder());
            borderSet.getInsideH().setSecondaryValue(1);
            borderSet.getInsideH().setStyleArray(new Color3[]{secondColor});
            return borderSet;
        }
    }

    /**
     * A border counts as unset when it is missing or its colour array is empty; callers read
     * element 0 only after this check.
     */
    private static boolean isUnset(StyleArrayHolder holder) {
        return holder == null || holder.isEmptyArray();
    }

    /**
     * Converts an adjust value by kind. Kind 1 treats it as minutes and returns ClockTime's
     * millisecond value, kind 2 scales by 100000 (0.25 becomes 25000), and any other kind yields
     * 0.
     */
    private static double toLengthValue(int i, double d) {
        switch (i) {
            case 1:
                return ClockTime.ofMinutes(d).getMillis();
            case 2:
                return d * 100000D;
        }
        return 0.0D;
    }

    public static LayoutBox3 createFillStyle(PictureElement picture) {
        if (picture.getData() == null) return null;
        PictureChart chart = new PictureChart();
        chart.setSeriesData(new Style());
        chart.getSeriesData().setCompressedData(picture.getData());
        return chart;
    }

    public static CustomGeometry createLayout(PictureElement picture) {
        // Hidden pictures and names without a preset geometry both get an empty CustomGeometry, so
        // no adjust guides are applied to them.
        if (picture.isHidden()) return new CustomGeometry();
        CustomGeometry geometry = GeometryParser.createPresetGeometry(picture.getName());
        if (geometry == null) return new CustomGeometry();
        applyCustomProperties(picture, geometry);
        return geometry;
    }

    private static String formatValueDeclaration(int i, double d) {
        return StringUtils2.format("val {0}", NumberFormatHelper.formatDoubleR(toLengthValue(i, d)));
    }

    /**
     * Asks each matcher of the geometry in turn and returns the first nonzero rank. An empty name
     * or no match gives 0, which applyCustomProperties turns into kind 2.
     */
    private static int lookupKeywordCode(CustomGeometry geometry, String s) {
        if (!StringUtils3.isNotEmpty(s)) return 0;
        Iterator<TextMatcher2> iterator = geometry.getMatchers().iterator();
        while (iterator.hasNext()) {
            TextMatcher2 matcher = iterator.next();
            int rank = matcher.rank(s);
            if (rank != 0) return rank;
        }
        return 0;
    }

    /**
     * Fits a rectangle rotated by the angle inside the bounds, centred on them. It first tries
     * half the short side over cos and over sin, and when the resulting diagonal is longer than
     * the long side it uses the solved pair instead. Example: 200 by 100 bounds with cos 1 and sin
     * 0 give 50 and infinity, so the solved sides 100 and 200 are used and the result is the
     * unrotated 200 by 100 box at the same position.
     */
    public static ShapeGeometry2 computeRotatedRect(Rectangle bounds, ClockTime angle) {
        double cos = Math.abs(Math.cos(angle.getHours()));
        double sin = Math.abs(Math.sin(angle.getHours()));
        double longSide = bounds.getWidth() > bounds.getHeight() ? bounds.getWidth() : bounds.getHeight();
        double shortSide = bounds.getWidth() > bounds.getHeight() ? bounds.getHeight() : bounds.getWidth();
        double half = shortSide / 2D;
        double first = half / cos;
        double second = half / sin;
        double diagonal = Math.sqrt(first * first + second * second);
        double denominator = cos * cos - sin * sin;
        double altFirst = (shortSide * cos - longSide * sin) / denominator;
        double altSecond = (longSide * cos - shortSide * sin) / denominator;
        if (diagonal > longSide) { first = altFirst; }
        if (diagonal > longSide) { second = altSecond; }
        double width = second;
        double height = first;
        if (!(bounds.getWidth() > bounds.getHeight())) {
            width = first;
            height = second;
        }
        ShapeGeometry2 geometry = new ShapeGeometry2();
        geometry.setLeft(bounds.getX() + (bounds.getWidth() - width) / 2D);
        geometry.setTop(bounds.getY() + (bounds.getHeight() - height) / 2D);
        geometry.setWidth(width);
        geometry.setHeight(height);
        geometry.setTransform(angle);
        return geometry;
    }

    /**
     * Guide indexes are 1-based. Zero, negative or past-the-end indexes give an empty name, and
     * applyCustomProperties then skips the child.
     */
    private static String getListEntry(CustomGeometry geometry, int i) {
        if (i <= 0 || i > geometry.getGuides().getAdjustGuides().size()) {
            return "";
        } else {
            return geometry.getGuides().getAdjustGuides().get(i - 1).getName();
        }
    }

    /**
     * Each child selects an adjust guide by its count and supplies a ratio, and the guide name
     * picks the conversion kind, defaulting to 2. Children naming the same guide overwrite each
     * other in the map, so the last one wins. Only after that are the collected formulas added to
     * the geometry.
     */
    private static void applyCustomProperties(PictureElement picture, CustomGeometry geometry) {
        if (picture.getChildren() != null && picture.getChildren().length != 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            SizedValue[] children = picture.getChildren();
            for (SizedValue child : children) {
                String s = getListEntry(geometry, child.getCount());
                String s1 = null;
                int i = lookupKeywordCode(geometry, s);
                if (!StringUtils3.isNotEmpty(s)) {
                    continue;
                }
                if (i == 0) {
                    i = 2;
                }
                s1 = formatValueDeclaration(i, child.getRatio());
                map.put(s, s1);
            }

            // Guides are added in HashMap iteration order, not in child order.
            for (Map.Entry<String, String> stringEntry : map.entrySet()) {
                geometry.getGuides().addAdjust((String) stringEntry.getKey(), (String) stringEntry.getValue(), false);
            }
        }
    }

    /**
     * Empty bounds give no shape at all. A null picture still yields a shape bound to the owner
     * document, but with no bounds, geometry or fill.
     */
    public final DmlShape buildContext(PictureElement picture, Rectangle bounds) {
        if (bounds.isEmpty()) {
            return null;
        }
        Rectangle scaled = CoordinateCodec.scaleBounds(bounds);
        DmlShape shape = new DmlShape(0);
        shape.setDocument(styleSheet.getOwnerContext());
        if (picture == null) {
            return shape;
        }
        shape.setBounds(computeRotatedRect(scaled, picture.getSource()));
        shape.setCustomGeometry(createLayout(picture));
        shape.setFill(createFillStyle(picture));

        return shape;
    }

    /**
     * The group's frame colour comes from the inside-horizontal border when that is set, or else
     * from the colour owning the shape body's line. With neither, the frame is left untouched.
     */
    public final void applyBorderStyles(DmlShape shape, ElementGroup group, String s) {
        TableBorderSet borderSet = getOrCreateStyle(s);
        Color3 color = null;

        if (!isUnset(borderSet.getInsideH())) {
            color = borderSet.getInsideH().getStyleArray()[0];
        } else if (shape.getBody() != null && shape.getBody().getLine() != null) {
            color = shape.getBody().getLine().getOwner();
        }

        if (color != null) {
            group.getProperties().getExtraProps().setFrameSpec(new WrapperNode(color));
        }

        if (!isUnset(borderSet.getRightBorder())) {
            group.getProperties().getExtraProps().setRunStyle(new ChartProperties());
            group.getProperties().getExtraProps().getRunStyle().setGeometry(new WrapperNode(borderSet.getRightBorder().getStyleArray()[0]));
        }
    }

    /**
     * The named style is applied first, so the border-set fills set afterwards take precedence.
     * The outline fill needs a nonzero fill type and no suppression. The bottom border colours the
     * outline (getLine, the a:ln that is drawn and written).
     */
    public final void applyDecorations(DmlShape shape, String s, boolean suppressOutline) {
        ElementState3 elementState = styleSheet.getStyleSet().findByName(s);
        TableBorderSet borderSet = getOrCreateStyle(s);

        if (elementState != null) {
            shape.setBody(elementState.getBorder());
        }

        if ((shape.getFill() == null || shape.getFill().getFillType() != 0) && !suppressOutline && !isUnset(borderSet.getTopBorder())) {
            shape.getLine().setGeometry(new WrapperNode(borderSet.getTopBorder().getStyleArray()[0]));
        }

        // This runs after the top-border step, so when both borders are set the bottom colour
        // replaces the top one; in the default set both use colour index 0.
        if (!isUnset(borderSet.getBottomBorder())) {
            shape.getLine().setGeometry(new WrapperNode(borderSet.getBottomBorder().getStyleArray()[0]));
        }
    }

}
