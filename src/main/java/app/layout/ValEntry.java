package app.layout;

/**
 * A named area that ShapeBuilder keeps in a list sorted by first row (a validation or slot area too
 * large for its cell grid): the area and the name its cells are reported under ("val3_0" ...).
 */
class ValEntry {

    /** The area. */
    CellRange range;

    /** The name reported for the cells of the area. */
    String name;
}
