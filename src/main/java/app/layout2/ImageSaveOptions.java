/*
 * Holds image rendering options and turns the stored integer choices into the codes used
 * elsewhere. The constructor validates the save format and sets the metrics' end indent to 2. Each
 * code getter maps its choice through a switch and throws IllegalArgumentException on any value
 * outside it. createRenderer combines these options with font sources and an event listener into a
 * PageOptions.
 */
package app.layout2;

import app.core.Color2;
import app.core.FontSource;
import app.core.PageOptions;

public class ImageSaveOptions extends ElementBase implements Cloneable
{
    private Color2 backgroundColor = Color2.WHITE;
    /**
     * Defaults to 5, and getPaletteCode accepts only 0 to 10.
     */
    private int paletteIndex = 5;
    /**
     * Both DPI fields start at 96, and setResolution always writes them together.
     */
    private float horizontalDpi = 96.0f;
    private float verticalDpi = 96.0f;
    /**
     * Defaults to 2, which getCompressionCode maps to 5.
     */
    private int compressionType = 2;
    /**
     * getRotationCode accepts 0, 1 and 2 and returns them unchanged.
     */
    private int rotation = 0;
    private float leftMargin = 0.5f;
    private float topMargin = 0.5f;
    private float scale = 1.0f;
    /**
     * On by default, and only a package-level setter changes it.
     */
    private boolean includeMetadata = true;
    private boolean highQualityRendering;
    private boolean antiAliasing;
    /**
     * Only 0 and 1 pass getSheetCode.
     */
    private int sheetIndex = 0;
    /**
     * Starts at Byte.MIN_VALUE and has no setter in this class.
     */
    private byte transparency = Byte.MIN_VALUE;
    private int saveFormat;
    /** Whether hidden text is drawn, as in the document export the image is made for. */
    private boolean hidden;
    /** The save format of the document export the image is made for (0 for a plain image save). */
    private int palette;

    final void clearCache() {
    }

    @Override
    public int getQuality() {
        return super.getQuality();
    }

    @Override
    public CalendarModel getMetrics() {
        return super.getMetrics();
    }

    @Override
    public ColumnSpec getPaintMode() {
        return super.getPaintMode();
    }

    @Override
    public void setQuality(int value) {
        super.setQuality(value);
    }

    @Override
    public void setPaintMode(ColumnSpec value) {
        super.setPaintMode(value);
    }

    @Override
    final boolean isInline() {
        return false;
    }

    public float getHorizontalDpi() {
        return this.horizontalDpi;
    }

    public float getLeftMargin() {
        return this.leftMargin;
    }

    public float getTopMargin() {
        return this.topMargin;
    }

    public int getPaletteIndex() {
        return this.paletteIndex;
    }

    final boolean isIncludeMetadata() {
        return this.includeMetadata;
    }

    final void setIncludeMetadata(boolean value) {
        this.includeMetadata = value;
    }

    /**
     * Whether images are drawn with the slower, higher-quality rendering settings; off by default.
     */
    public boolean isHighQualityRendering() {
        return this.highQualityRendering;
    }

    public void setHighQualityRendering(boolean value) {
        this.highQualityRendering = value;
    }

    /**
     * Whether edges of shapes and text are anti-aliased; off by default.
     */
    public boolean isAntiAliasing() {
        return this.antiAliasing;
    }

    public void setAntiAliasing(boolean value) {
        this.antiAliasing = value;
    }

    /**
     * Passes 0 and 1 through unchanged; any other index throws.
     */
    final int getSheetCode() {
        switch (this.sheetIndex) {
            default: {
                throw new IllegalArgumentException();
            }
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
        }
    }

    /**
     * Maps 0→1, 1→2, 2→5, 3→3 and 4→4; the default 2 yields 5, and anything else throws.
     */
    final int getCompressionCode() {
        switch (this.compressionType) {
            default: {
                throw new IllegalArgumentException();
            }
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 5;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
        }
    }

    /**
     * Each index from 0 to 10 selects one fixed code, so the default 5 yields 2498570; any other
     * index throws.
     */
    final int getPaletteCode() {
        switch (this.paletteIndex) {
            default: {
                throw new IllegalArgumentException();
            }
            case 0: {
                return 135173;
            }
            case 1: {
                return 135174;
            }
            case 2: {
                return 397319;
            }
            case 3: {
                return 137224;
            }
            case 4: {
                return 139273;
            }
            case 5: {
                return 2498570;
            }
            case 6: {
                return 925707;
            }
            case 7: {
                return 1060876;
            }
            case 8: {
                return 3424269;
            }
            case 9: {
                return 1851406;
            }
            case 10: {
                return 196865;
            }
        }
    }

    /// <summary>
    /// Get saving format.
    /// </summary>
    @Override
    public int getSaveFormat() {
        return this.saveFormat;
    }

    final int getRotationCode() {
        switch (this.rotation) {
            default: {
                throw new IllegalArgumentException();
            }
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
        }
    }

    final Color2 getBackgroundColor() {
        return this.backgroundColor;
    }

    public ImageSaveOptions(int saveFormat) {
        // setSaveFormat runs first, so an invalid format throws before the metrics are touched.
        this.setSaveFormat(saveFormat);
        this.getMetrics().setIndentEnd(2);
    }

    /**
     * Accepts 44 and 100 to 105. Cases 100 to 105 leave the inner switch without reaching the
     * throw, and its default lets only 44 through. Any other value, such as 0, throws
     * IllegalArgumentException and leaves saveFormat unset.
     */
    private void setSaveFormat(int value) {
        switch (value) {
            default: {
                switch (value) {
                    default: {
                        if (value == 44) break;
                        throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
                    }
                    case 100: 
                    case 101: 
                    case 102: 
                    case 103: 
                    case 104: 
                    case 105: 
                }
            }
        }
        this.saveFormat = value;
    }

    /** Sets whether hidden text is drawn, taken over from the document export the image is made for. */
    final void setHidden(boolean value) {
        this.hidden = value;
    }

    /** Sets the save format of the document export (HTML, EPUB...) the image is made for. */
    final void setPalette(int saveFormat) {
        this.palette = saveFormat;
    }

    public void setEmbedFonts(boolean value) {
    }

    public float getScale() {
        return this.scale;
    }

    public byte getTransparency() {
        return this.transparency;
    }

    public float getVerticalDpi() {
        return this.verticalDpi;
    }

    /**
     * Builds a new PageOptions on each call. Errors go through an ErrorListener that wraps
     * listener, resolution is the horizontal DPI, color quality comes from getQuality, and metrics
     * are built from the sources and isExporting. Anti-aliasing on, quality 2, opaque output and
     * no rotation are fixed here rather than read from this object's fields.
     */
    final PageOptions createRenderer(FontSource sources, EventHandler listener) {
        PageOptions pg = new PageOptions(sources);
        pg.setErrorListener(new ErrorListener(listener));
        pg.setResolution(this.getResolution());
        pg.setAntiAliasing(true);
        pg.setQuality(2);
        pg.setColorQuality(this.getQuality());
        pg.setTransparent(false);
        pg.setMetrics(this.getMetrics().buildFrom(sources, this.isExporting()));
        pg.setRotated(false);
        return pg;
    }

    /** The resolution set for both axes (the horizontal one). */
    public float getResolution() {
        return this.horizontalDpi;
    }

    public void setResolution(float value) {
        // A value of 0 or below, such as 0.0f, throws, and a valid value overwrites both axes, so
        // differing DPIs cannot be set through this method.
        if (value <= 0.0f) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.horizontalDpi = this.verticalDpi = value;
    }

    public void setScale(float value) {
        // Same rule as setResolution: a zero or negative scale throws and keeps the old scale,
        // which is 1.0 by default.
        if (value <= 0.0f) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.scale = value;
    }
}
