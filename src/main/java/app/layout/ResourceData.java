package app.layout;

/**
 * A resource an SVG document refers to (a style sheet, an image, a font), as a ResourceLoader
 * read it: its bytes and, when the reference said so (a data: URI), its media type.
 */
final class ResourceData {

    private final byte[] data;

    private final String mediaType;

    ResourceData(byte[] data, String mediaType) {
        this.data = data != null ? data : new byte[0];
        this.mediaType = mediaType;
    }

    /** The resource's bytes; empty when it could not be read. */
    byte[] getData() {
        return this.data;
    }

    /** The media type the reference gave ("image/png" ...); null when it gave none. */
    String getMediaType() {
        return this.mediaType;
    }
}
