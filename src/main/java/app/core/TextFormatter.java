package app.core;

/**
 * Turns a query and a sequence of font descriptors into one string.
 */
public interface TextFormatter {
    String format(Query queryText,
                  Iterable<FontDescriptor2> desc
    );
}
