package app.core;

/**
 * Base of a metafile font object read from its record: {@link #readFrom} hands over the record's
 * parameters and lets the object build its font properties in {@link #buildContent()}.
 */
abstract class LayoutBase {
    private StreamReader input;
    private FontProperties properties;

    protected LayoutBase() {
    }

    /** Reads the object from the record parameters, starting at the reader's position. */
    final void readFrom(StreamReader input) {
        this.input = input;
        buildContent();
    }

    /** Builds the object's properties from {@link #getInput()}. */
    protected abstract void buildContent();

    protected final StreamReader getInput() {
        return input;
    }

    protected final void setProperties(FontProperties properties) {
        this.properties = properties;
    }

    /** The font properties the record described. */
    final FontProperties getProperties() {
        return properties;
    }
}
