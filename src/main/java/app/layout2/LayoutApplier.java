/*
 * Copies border settings resolved from a ComputedStyle onto drawing targets: a chart part's stroke
 * or border slots, one LineFormat, or the four sides of a paragraph frame. Each path builds a
 * BorderDescriptor2 for one side with forSideWithFlag(style, side, false) and leaves the target
 * untouched when that descriptor is unspecified. applyEdgeMargins chooses by shape type between
 * filling separate slots per side and the single-side stroke path. Apart from the targets passed
 * in, no state is kept.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class LayoutApplier {

    /**
     * Only side 3 is read. If it is specified, it fills the part's stroke. If that stroke is then
     * visible, four integer properties each grow by the stroke weight converted with
     * CoordinateCodec.toUnits. Example: a weight converting to 12 units turns 100, 50, 0 and 0
     * into 112, 62, 12 and 12.
     */
    private static void applyMarginsFromSpec(ComputedStyle style, ChartPart transform) {
        transform.getShapeType();

        BorderDescriptor2 margin = BorderDescriptor2.forSideWithFlag(style, 3, false);

        if (margin.getUnspecified()) {
            return;
        }

        margin.fillRenderer(transform.getStroke());

        if (transform.getStroke().isVisible()) {
            PropertySet4 props = transform.getPropertyTable();

            // The casts need getOrDefault to return an Integer for these keys: another type throws
            // ClassCastException, and null throws NullPointerException on unboxing.
            int width = (Integer) props.getOrDefault(4143);
            int height = (Integer) props.getOrDefault(4145);
            int y = (Integer) props.getOrDefault(4144);
            int rotation = (Integer) props.getOrDefault(4146);
            int deltaY = CoordinateCodec.toUnits(transform.getStroke().getWeight());

            // All four properties get the same increment, so the change does not depend on which
            // key is which.
            props.setValue2(4143, width + deltaY);
            props.setValue2(4145, height + deltaY);
            props.setValue2(4144, y + deltaY);
            props.setValue2(4146, rotation + deltaY);
        }
    }

    /**
     * Sides map to slots as 3 to 4106, 2 to 4109, 0 to 4108 and 1 to 4107. A side that is
     * unspecified leaves its slot holding whatever it held before.
     */
    private static void applyAllEdgeMargins(ComputedStyle style, ChartPart transform) {
        transform.getShapeType();

        applyEdge(style, transform, 3, 4106);
        applyEdge(style, transform, 2, 4109);
        applyEdge(style, transform, 0, 4108);
        applyEdge(style, transform, 1, 4107);
    }

    /**
     * Only the one side given by edge is copied into the caller's LineFormat. When that side is
     * unspecified, the wrapper keeps its current values.
     */
    static void setWrapperValue(ComputedStyle styleProperties, int edge, LineFormat wrapper) {
        BorderDescriptor2 margin = BorderDescriptor2.forSideWithFlag(styleProperties, edge, false);
        if (margin.getUnspecified()) {
            return;
        }
        margin.applyTo(wrapper);
    }

    /**
     * Sides 1, 2, 3 and 0 go to the frame's top, right, bottom and left. Each side is checked on
     * its own, so a style that sets only some sides changes only those frame sides.
     */
    static void applyInsetsFromStyle(ComputedStyle styleProperties, ParagraphProperties3 paragraphFormat) {
        BorderDescriptor2 top = BorderDescriptor2.forSideWithFlag(styleProperties, 1, false);
        if (!top.getUnspecified()) {
            top.applyTo(paragraphFormat.getFrame().getTop());
        }

        BorderDescriptor2 right = BorderDescriptor2.forSideWithFlag(styleProperties, 2, false);
        if (!right.getUnspecified()) {
            right.applyTo(paragraphFormat.getFrame().getRight());
        }

        BorderDescriptor2 bottom = BorderDescriptor2.forSideWithFlag(styleProperties, 3, false);
        if (!bottom.getUnspecified()) {
            bottom.applyTo(paragraphFormat.getFrame().getBottom());
        }

        BorderDescriptor2 left = BorderDescriptor2.forSideWithFlag(styleProperties, 0, false);
        if (!left.getUnspecified()) {
            left.applyTo(paragraphFormat.getFrame().getLeft());
        }
    }

    /**
     * Border mode 1 (a VML shape, shape type 1) applies all four sides to separate border slots.
     * Any other mode (DrawingML) uses only side 3, through the outline.
     */
    static void applyEdgeMargins(ComputedStyle style, ChartPart transform) {
        int anchor = transform.getShapeType();

        if (anchor == 1) {
            applyAllEdgeMargins(style, transform);
            return;
        }

        applyMarginsFromSpec(style, transform);
    }

    private static void applyEdge(ComputedStyle style, ChartPart transform, int edge, int idx) {
        BorderDescriptor2 provider = BorderDescriptor2.forSideWithFlag(style, edge, false);

        if (provider.getUnspecified()) {
            return;
        }

        // A fresh LineFormat per edge keeps slots from sharing one instance.
        LineFormat wrapper = new LineFormat();
        // The descriptor fills the new wrapper before it is stored, so the slot never holds an
        // empty LineFormat.
        provider.applyTo(wrapper);
        transform.setAt(idx, wrapper);
    }
}
