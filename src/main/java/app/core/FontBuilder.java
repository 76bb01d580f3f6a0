package app.core;

/**
 * Receives the problems found while reading a DTD: where, of which category, the message
 * pattern and up to two arguments for its {0} and {1}.
 */
interface FontBuilder {

    void addError(FontMetrics location, String category, String message, Object firstArg, Object secondArg);
}
