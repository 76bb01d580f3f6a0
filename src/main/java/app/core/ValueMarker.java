package app.core;

/**
 * An ASN.1 string-like value that can be read as text.
 */
public interface ValueMarker {
    String getString();
}
