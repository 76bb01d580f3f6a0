package app.core;

/**
 * Quality defaults to 1 and rotated and smooth to false; no setter checks its value.
 */
public final class PageOptions extends ElementLayout {
    public PageOptions(FontSource colorMap){
        super(colorMap);
    }
    public final boolean getRotated() {
        return rotated;
    }
    public final int getQuality() {
        return quality;
    }
    public final void setRotated(boolean value) {
        rotated = value;
    }
    public final void setQuality(int value) {
        quality = value;
    }
    private boolean rotated;
    /**
     * Starts at 1 rather than 0.
     */
    private int quality = 1;
    private boolean smooth;

    public final void setSmooth(boolean value) {
        this.smooth = value;
    }

    public final boolean getSmooth() {
        return this.smooth;
    }
}
