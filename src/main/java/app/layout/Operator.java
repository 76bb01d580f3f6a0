package app.layout;

/**
 * Base of the writers of one XML part of a workbook package (document properties, calculation
 * chain, comments, threaded comments, diagram drawings, task panes, timelines, web extensions):
 * the package writer hands each its XmlWriter2 and the writer emits the whole part.
 */
abstract class Operator {

    /** Writes the part's XML document with writer. */
    abstract void write(XmlWriter2 writer);
}
