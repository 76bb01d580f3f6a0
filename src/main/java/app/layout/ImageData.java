package app.layout;

/**
 * The data of an image as a picture writer produced it (PointList3.createMetrics): its size and
 * its bytes.
 */
class ImageData {

    /** The size the writer reported for the image data. */
    private int size;

    private byte[] data;

    void setSize(int size) {
        this.size = size;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    /** The image bytes. */
    byte[] getBytes() {
        return this.data;
    }
}
