/*
 * Scales indices by a zoom factor: offsets and last indices pass through unchanged, lengthAt
 * truncates (index + 1) × zoom, rankAt truncates offset / zoom, and doubleAt divides by 20 × zoom.
 * At zoom 1.5, lengthAt(3) is 6 and rankAt(7) is 4.
 */
package app.layout;

class ZoomMapper implements IndexedStore {
    private double zoom;
    private double zoomTimes20;

    ZoomMapper(double zoom) {
        this.zoom = zoom;
        this.zoomTimes20 = zoom * 20;
    }

    @Override
    public int offsetAt(int index) {
        return index;
    }

    @Override
    public int lengthAt(int index) {
        return (int)((index + 1) * zoom);
    }

    @Override
    public double doubleAt(int index) {
        return index / zoomTimes20;
    }

    @Override
    public int rankAt(int offset) {
        return (int)(offset / zoom);
    }

    @Override
    public int lastIndexAt(int index) {
        return index;
    }

    @Override
    public void setScale(double scale) {
        zoom = scale;
        zoomTimes20 = zoom * 20;
    }
}
