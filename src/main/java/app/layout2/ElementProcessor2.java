package app.layout2;

/**
 * Produces a result value for one piece of content in the given document.
 */
interface ElementProcessor2
{
    /** The value of the field for its arguments (switches and parameters) in the document. */
    AbstractEncoding createProcessor(Document document, NameTable2 arguments);
}
