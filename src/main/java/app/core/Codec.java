package app.core;

/**
 * A transform applied to the colors and embedded images of brushes and shapes, such as a grayscale
 * or threshold filter: each brush hands its colors to convert and its image bytes to encode, and
 * keeps what comes back.
 */
public interface Codec {
    Color2 convert(Color2 color);

    byte[] encode(byte[] data);
}
