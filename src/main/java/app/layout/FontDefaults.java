package app.layout;

/**
 * The attribute list of an SVG element with no list of its own (SvgElementFactory's
 * "default-element"): no defaulted attributes.
 */
class FontDefaults extends PresentationAttributes {
}
