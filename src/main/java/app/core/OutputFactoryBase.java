package app.core;

import java.io.OutputStream;
import java.io.Writer;

/**
 * A factory of streaming XML writers: it opens writers on a byte stream or on a character
 * writer, with the options set on the factory.
 */
public abstract class OutputFactoryBase {
    /** A writer of XML into the byte stream. */
    public abstract XmlWriter openStream(OutputStream out);

    /** A writer of XML into the character writer. */
    public abstract XmlWriter openWriter(Writer chars);

    /** Sets a factory option by name; writers opened later use it. */
    public abstract void setOption(String name, Object value);
}
