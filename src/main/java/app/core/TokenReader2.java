package app.core;

/**
 * Cursor over the events of an XML document, as {@link XmlTextReader} walks it: the event type
 * at the cursor (the javax.xml.stream.XMLStreamConstants numbers, 10 on an attribute), the
 * element depth, and the text of the current element.
 */
public abstract class TokenReader2 {

    /** The element depth of the current event: 1 on the root element and its direct content. */
    public abstract int getIndex();

    /** The type of the current event, or 10 while the cursor is on an attribute. */
    public abstract int getType();

    /** Moves to the next event; false at the end of the document. */
    public abstract boolean hasNext();

    /** Whether the current start element is an empty tag. */
    public abstract boolean isEnd();

    /** The markup of the current element, moving the cursor to its end; "" off a start element. */
    public abstract String getText();

    /** Leaves an attribute the cursor is on; false when it was on none. */
    public abstract boolean advance();
}
