package app.core;

/**
 * The brush of an EMF+ drawing record: a solid colour given in the record or a brush object
 * from the table, as the paint to fill with.
 */
interface BrushSource {

    Template getBrush();
}
