package app.layout;

/**
 * The transition of a drawing object (BorderStyle2.getTransition / setTransition): kept with the
 * object and handed on as it is; the drawing code reads nothing from it.
 */
class SelectionRegion {
}
