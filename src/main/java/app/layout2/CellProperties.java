package app.layout2;

/**
 * Base of the formatting property sets of runs, paragraphs and table cells and borders: a sparse
 * set of values keyed by property id, with a shared table of defaults behind it.
 */
abstract class CellProperties extends PropertySet4 {
}
