package app.layout;

/**
 * The glyph handler a handled text block (HandledShape) draws its text through, as ShapeFactory2
 * hands it over; null draws the text plainly.
 */
interface CffHandler {
}
