package app.core;

/**
 * A validation schema: it creates the validator (a {@link KeyValueStore}) that checks a document
 * in the given validation context.
 */
public interface PdfElement {

    KeyValueStore createEntityReader(ConfigSource context);
}
