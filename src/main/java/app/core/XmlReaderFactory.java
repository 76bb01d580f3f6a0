package app.core;

/**
 * Makes the XML readers the importers read a stream with.
 */
public final class XmlReaderFactory {
    private XmlReaderFactory() {
    }

    /** A reader over the stream, without namespaces, that leaves entities to the parser. */
    public static XmlTextReader create(ByteSink2 input) {
        return new XmlTextReader(input, false);
    }

    /** A reader over the stream, without namespaces, whose entities the evaluator resolves. */
    public static XmlTextReader create(ByteSink2 input, ScriptEvaluator entityResolver) {
        return new XmlTextReader(input, entityResolver);
    }
}
