package app.core;

/**
 * A value still to be read from a parser: {@link #openStream()} reads it (declaring the
 * IOException), {@link #create()} reads it and reports a failure unchecked.
 */
public interface PrimitiveSource extends StreamSource2, ResultFactory {
}
