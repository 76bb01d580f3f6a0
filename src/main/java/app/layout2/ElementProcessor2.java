package app.layout2;

/**
 * Produces a result value for one piece of content in the given document.
 */
interface ElementProcessor2
{
    SequenceTail process(final Document document, final ContentBase content);
}
