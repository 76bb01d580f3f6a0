package app.core;

/**
 * Adds nothing to WriterEntry; it only passes the constructor arguments through.
 */
public abstract class AbstractNamedEntry extends WriterEntry
{
    protected AbstractNamedEntry(
            final BaseXmlWriter writer,
            final String        fieldName,
            final EntryInstance instance)
    {
        super(writer, fieldName, instance);
    }
}
