package app.font.cff;

/**
 * The output settings of a drawing: the highest resolution raster images keep (dots per inch; 0
 * or less keeps every image as it is), the image mode a resampled image is written in, and how
 * metafile images are played.
 */
public class GlyphSubset {
    private int maxResolution;
    private int imageMode;
    private final PlaybackSettings options = new PlaybackSettings();

    public int getMaxResolution() {
        return this.maxResolution;
    }

    public void setMaxResolution(int maxResolution) {
        this.maxResolution = maxResolution;
    }

    /**
     * The image format code images are written in once resampled (5 JPEG), 0 until set.
     */
    public int getImageMode() {
        return this.imageMode;
    }

    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    /**
     * How metafile images are played when they are turned into drawing layers.
     */
    public PlaybackSettings getOptions() {
        return this.options;
    }
}
