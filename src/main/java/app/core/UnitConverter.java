package app.core;

/**
 * Converts a rectangle given in an EMF+ unit (0 world, 1 display, 2 pixel, 3 point, 4 inch,
 * 5 document, 6 millimetre) into world units.
 */
interface UnitConverter {

    Rectangle convert(Rectangle rect, int unit);
}
