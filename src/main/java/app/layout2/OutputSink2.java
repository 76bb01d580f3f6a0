/*
 * Turns an SVG gradient element into a paint Template. parseGradientPaint resolves an href target,
 * parses the gradient attributes and stores them on both elements through setClipPath, and
 * parseGradient then reads the stop children, pins the first and last offsets to 0 and 1, and
 * picks the result: a solid ColorOperator for a one-colour or zero-length linear gradient, a
 * BoxElement for a linear one, or a TransformableShape for a radial one.
 */
package app.layout2;

import app.core.BoxElement;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.Corner;
import app.core.GradientStop;
import app.core.Lists;
import app.core.MathUtil;
import app.core.Rectangle;
import app.core.SkinnedShape;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.Template;
import app.core.TransformableShape;
import app.core.Extent;
import java.util.ArrayList;

final class OutputSink2 {
    /**
     * Every linear gradient is built on these fixed 75 by 75 bounds; the bounds hint is used only
     * by radial gradients.
     */
    private static Rectangle defaultBounds = new Rectangle(0.0F, 0.0F, 75.0F, 75.0F);
    /**
     * Index 0 identifies stop children in parseStops; indexes 1 to 3 are the spread method names
     * read by spreadMethodOf.
     */
    private static final StringIndexMap2 spreadMethods = new StringIndexMap2("stop", "reflect", "repeat", "pad");

    /**
     * Maps "repeat" to 0 and "reflect" to 3; "pad", a missing value or any other text gives 4.
     */
    private static int spreadMethodOf(String name) {
        switch (spreadMethods.indexOf(name)) {
            case 2:
                return 0;
            case 1:
                return 3;
        }
        return 4;
    }

    /**
     * Moves the first stop to offset 0 and the last to 1 if they fall short, e.g. 0.2 and 0.8
     * become 0 and 1; with one stop at 0.5 both checks hit the same entry, which ends at 1. An
     * empty array is left unchanged.
     */
    private static void clampStops(GradientStop[] stops) {
        if (stops.length == 0)
            return;
        if (stops[0].getOffset() > 0.0F)
            stops[0] = new GradientStop(stops[0].getColor(), 0.0F);
        if (stops[stops.length - 1].getOffset() < 1.0F)
            stops[stops.length - 1] = new GradientStop((stops[stops.length - 1]).getColor(), 1.0F);
    }

    /**
     * A missing offset gives 0 and a missing stop-color gives transparent; a stop-opacity that is
     * not NaN builds a new colour from opacity times 255, truncated, so 0.5 gives 127.
     */
    private static GradientStop parseStop(HtmlContext context, SvgElement elem) {
        String ofsStr = elem.format("offset");
        boolean hasOffset = StringUtils3.isNotEmpty(ofsStr);
        float offsetFrac = 0.0F;
        if (hasOffset) {
            BoolRef hasPct = new BoolRef(false);
            offsetFrac = SvgStyleParser.parsePercentage(ofsStr, context, 0.0F, hasPct);
            hasPct.isSet();
        }
        Color2 col = elem.getStrokeStyle().getBorderValue("stop-color");
        if (col == null)
            col = Color2.TRANSPARENT;
        double stopOpacity = elem.getStrokeStyle().getDoubleValue("stop-opacity");
        if (!MathUtil.isNaN(stopOpacity))
            col = new Color2((int) (stopOpacity * 255.0D), col);
        return new GradientStop(col, offsetFrac);
    }

    /**
     * Relies on parseGradientPaint having stored the attributes on elem before this call.
     */
    private static Template parseGradient(HtmlContext context, SvgElement elem, Rectangle boundsHint) {
        GradientStop[] stops = parseStops(context, elem);
        if (hasSingleColor(stops, elem.getClipPath()))
            return new ColorOperator((stops[stops.length - 1]).getColor());
        GradientAttributes attrs = elem.getClipPath();
        if (attrs.isLinear())
            return createLinearGradient(defaultBounds, stops, attrs.getSpreadMethod());
        return createRadialGradient(attrs, boundsHint, stops);
    }

    private static GradientStop[] parseStops(HtmlContext context, SvgElement elem) {
        ArrayList<GradientStop> stops = new ArrayList<>();
        for (SvgElement child : elem.getChildren2()) {
            // Children other than stop are reported with code 16777216 and skipped, so they never
            // become stops.
            if (spreadMethods.indexOf(child.getTag()) == 0) {
                Lists.addAndGetIndex(stops, parseStop(context, child));
                continue;
            }
            context.reportError(16777216, StringUtils2.format("Element '{0}' is unexpected at this location and will be ignored", child
                    .getTag()));
        }
        GradientStop[] array = new GradientStop[stops.size()];
        Lists.copyToArray(stops, array);
        clampStops(array);
        return array;
    }

    /**
     * isPercentage is both input and output: absent attributes take the default value and default
     * flag; a percentage sets it true; a plain number keeps the parsed value if the flag came in
     * true, and otherwise clears the flag and re-reads the attribute with getFloatAttr.
     */
    private static float parseLengthAttr(HtmlContext context, SvgElement elem, String name, float defaultValue, BoolRef isPercentage, boolean defaultIsPercentage) {
        if (!elem.hasAttribute(name)) {
            isPercentage.set(defaultIsPercentage);
            return defaultValue;
        }
        String str = elem.format(name);
        StringUtils3.isNotEmpty(str);
        BoolRef isPct = new BoolRef(false);
        float value = SvgStyleParser.parsePercentage(str, context, defaultValue, isPct);
        if (isPct.isSet()) {
            isPercentage.set(true);
            return value;
        }
        if (isPercentage.isSet())
            return value;
        isPercentage.set(false);
        return SvgStyleParser.getFloatAttr(context, elem, name, defaultValue);
    }

    private static SkinnedShape createLinearGradient(Rectangle bounds, GradientStop[] stops, int spreadMethod) {
        BoxElement rect = new BoxElement(bounds);
        rect.setStops(stops);
        rect.setSpreadMethod(spreadMethod);
        return rect;
    }

    /**
     * Start and end points come from x1/y1 and x2/y2 (cx/cy and fx/fy for radial), the radii from
     * r and fr, each paired with its flag; the bounds set the default transform.
     */
    private static SkinnedShape createRadialGradient(GradientAttributes attrs, Rectangle bounds, GradientStop[] stops) {
        Corner start = new Corner(attrs.getX1(), attrs.defaultX1Flag(), attrs.getY1(), attrs.defaultY1Flag());
        Corner end = new Corner(attrs.getX2(), attrs.defaultX2Flag(), attrs.getY2(), attrs.defaultY2Flag());
        Extent srcR = new Extent(attrs.getR(), attrs.defaultRFlag());
        Extent dstR = new Extent(attrs.getFr(), attrs.defaultFrFlag());
        TransformableShape shape = new TransformableShape(start, srcR, end, dstR);
        shape.setNormalized(attrs.isUserSpace());
        shape.setTransform(attrs.getTransform());
        shape.setStops(stops);
        shape.setSpreadMethod(attrs.getSpreadMethod());
        shape.setDefaultTransform(bounds);
        return shape;
    }

    /**
     * Returns false for no stops and true when every stop matches the first colour; the
     * zero-length linear check returns true even if the colours differ, and parseGradient then
     * paints the last stop's colour.
     */
    private static boolean hasSingleColor(GradientStop[] stops, GradientAttributes attrs) {
        if (stops.length == 0)
            return false;
        Color2 color = (stops[0]).getColor();
        boolean same = true;
        for (GradientStop stop : stops)
            same &= Color2.isSameColor(color, stop.getColor());
        // a linear gradient whose start and end points coincide is drawn as a single colour
        if (attrs.isLinear() && MathUtil.areEqual(attrs.getX1(), attrs.getX2()) && MathUtil.areEqual(attrs.getY1(), attrs.getY2()))
            return true;
        return same;
    }

    static Template parseGradientPaint(HtmlContext context, SvgElement elem, Rectangle boundsHint) {
        SvgElement resolved;
        // Attributes of the referring element are copied onto the referenced element, overriding
        // its own; an unresolved href yields null.
        if (elem.hasAttribute("href")) {
            resolved = context.findElement(elem.replaceValue("href", ""));
            if (resolved == null)
                return null;
            for (String attribute : elem.getAttributeNames())
                resolved.addAttribute(attribute, elem.format(attribute));
        } else {
            resolved = elem;
        }
        elem.setClipPath(parseGradientAttributes(context, resolved));
        resolved.setClipPath(elem.getClipPath());
        return parseGradient(context, resolved, boundsHint);
    }

    /**
     * All six set flags start true and are overwritten per attribute; linear defaults run from
     * (0,0) to (1,0), radial centres default to (0.5,0.5), and fx and fy default to the parsed cx
     * and cy.
     */
    private static GradientAttributes parseGradientAttributes(HtmlContext context, SvgElement elem) {
        GradientAttributes attrs = new GradientAttributes();
        attrs.setLinear("linearGradient".equals(elem.getTag()));
        attrs.setUserSpace("userSpaceOnUse".equals(SvgStyleParser.getAttrOr(elem, "gradientUnits", "")));
        attrs.setX1Set(true);
        attrs.setY1Set(true);
        attrs.setX2Set(true);
        attrs.setY2Set(true);
        attrs.setFrSet(true);
        attrs.setRSet(true);
        if (attrs.isLinear()) {
            attrs.setX1(0.0F);
            attrs.setY1(0.0F);
            attrs.setX2(1.0F);
            attrs.setY2(0.0F);
            // The flag is reset before each attribute because parseLengthAttr reads its incoming
            // value.
            BoolRef isPct = new BoolRef(attrs.getInitialFlag());
            attrs.setX1(parseLengthAttr(context, elem, "x1", attrs.getX1(), isPct, attrs.defaultX1Flag()));
            attrs.setX1Set(isPct.isSet());
            isPct.set(attrs.getInitialFlag());
            attrs.setY1(parseLengthAttr(context, elem, "y1", attrs.getY1(), isPct, attrs.defaultY1Flag()));
            attrs.setY1Set(isPct.isSet());
            isPct.set(attrs.getInitialFlag());
            attrs.setX2(parseLengthAttr(context, elem, "x2", attrs.getX2(), isPct, attrs.defaultX2Flag()));
            attrs.setX2Set(isPct.isSet());
            isPct.set(attrs.getInitialFlag());
            attrs.setY2(parseLengthAttr(context, elem, "y2", attrs.getY2(), isPct, attrs.defaultY2Flag()));
            attrs.setY2Set(isPct.isSet());
        } else {
            attrs.setX1(0.5F);
            attrs.setY1(0.5F);
            BoolRef isPct = new BoolRef(attrs.getInitialFlag());
            attrs.setX1(parseLengthAttr(context, elem, "cx", attrs.getX1(), isPct, attrs.defaultX1Flag()));
            attrs.setX1Set(isPct.isSet());
            isPct.set(attrs.getInitialFlag());
            attrs.setY1(parseLengthAttr(context, elem, "cy", attrs.getY1(), isPct, attrs.defaultY1Flag()));
            attrs.setY1Set(isPct.isSet());
            // The focus flags start from the centre's flags rather than the initial flag.
            isPct.set(attrs.defaultX1Flag());
            attrs.setX2(parseLengthAttr(context, elem, "fx", attrs.getX1(), isPct, attrs.defaultX1Flag()));
            attrs.setX2Set(isPct.isSet());
            isPct.set(attrs.defaultY1Flag());
            attrs.setY2(parseLengthAttr(context, elem, "fy", attrs.getY1(), isPct, attrs.defaultY1Flag()));
            attrs.setY2Set(isPct.isSet());
            isPct.set(attrs.getInitialFlag());
            attrs.setFr(parseLengthAttr(context, elem, "fr", attrs.getFr(), isPct, attrs.defaultFrFlag()));
            attrs.setFrSet(isPct.isSet());
            isPct.set(attrs.getInitialFlag());
            attrs.setR(parseLengthAttr(context, elem, "r", attrs.getR(), isPct, attrs.defaultRFlag()));
            attrs.setRSet(isPct.isSet());
        }
        attrs.setSpreadMethod(spreadMethodOf(SvgStyleParser.getAttrOr(elem, "spreadMethod", "")));
        attrs.setTransform(SvgStyleParser.parseTransformNamed(context, elem, "gradientTransform", attrs.getTransform()));
        attrs.setHref(elem.replaceValue("href", ""));
        attrs.setId(elem.replaceValue("id", ""));
        return attrs;
    }
}
