/*
 * An abstract StreamWriterBase that passes the writer, field name and config straight to its
 * parent constructor.
 */
package app.core;

public abstract class AbstractNamedEntry extends StreamWriterBase
{
    protected AbstractNamedEntry(
            final BaseXmlWriter writer,
            final String        fieldName,
            final WriterConfig instance)
    {
        super(writer, fieldName, instance);
    }
}
