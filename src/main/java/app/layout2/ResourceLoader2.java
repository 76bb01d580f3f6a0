/*
 * Creates GridFactory images either from a name and an integer or from a name, raw bytes and a
 * width.
 */
package app.layout2;

public interface ResourceLoader2 {
    GridFactory createImageFromName(String data, int image);
    GridFactory createImage(String name, byte[] image, int width);
}
