package app.layout;

import app.font.cff.DrawGroup;

/**
 * Lays out an SVG element and its children into a drawing group. The SVG renderer is one: it is
 * handed down through the shape, style and text converters (as the state of the current render)
 * so that nested content -- pattern tiles, text on shapes, referenced elements -- is laid out by
 * the same renderer.
 */
interface SvgState {
    /**
     * Lays out element into parent under the given transform (null for none); viewport and dirty
     * carry the current viewport size and the bounds drawn so far, and are updated in place.
     */
    void layout(ElementNode element, DrawGroup parent, Transform transform, Size[] viewport, Rect3[] dirty, SvgState state);
}
