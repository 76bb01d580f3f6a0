package app.layout2;

import app.core.Color2;
import app.core.ObjectUtils;

/**
 * Picture fill (a:blipFill, fill type 0): the picture itself (a:blip, kept as a Style payload), the
 * source rectangle cropped out of it (a:srcRect), how it fills the shape (a:stretch or a:tile), its
 * resolution (dpi) and whether it turns with the shape (rotWithShape).
 */
final class PictureChart extends LayoutBox3 {
    private Style seriesData;
    private Rectangle manualLayout;
    private Drawable2 fillSpec;
    /** The dpi attribute; 0 when absent. */
    private int padding;
    /** rotWithShape; true unless the file says otherwise. */
    private boolean hasBorder = true;
    /**
     * Set while DrawingMlImageRenderer builds the picture's clip path: the fill is then made
     * without the default picture settings.
     */
    private boolean noDefaults;

    final boolean isNoDefaults() {
        return this.noDefaults;
    }

    final void setNoDefaults(boolean value) {
        this.noDefaults = value;
    }

    @Override
    final int getType() {
        return 0;
    }

    /** The tile's horizontal scale (a:tile sx) for a tiled picture, else 1. */
    @Override
    final double getScaleX() {
        return this.fillSpec instanceof TypedValue ? ((TypedValue) this.fillSpec).getScaleX() : 1.0;
    }

    /** The tile's vertical scale (a:tile sy) for a tiled picture, else 1. */
    @Override
    final double getScaleY() {
        return this.fillSpec instanceof TypedValue ? ((TypedValue) this.fillSpec).getScaleY() : 1.0;
    }

    /**
     * A picture has no single colour, so the shape is drawn transparent.
     */
    @Override
    final Color2 buildShape(ListContext context) {
        return Color2.TRANSPARENT;
    }

    /**
     * A picture cannot be written as shading, so there is none.
     */
    @Override
    public final BorderDescriptor createLayer(ListContext context) {
        return null;
    }

    /**
     * A deep copy: the picture payload, the source rectangle and the fill mode are copied too.
     */
    @Override
    final LayoutBox3 getContainer() {
        PictureChart copy = new PictureChart();
        copy.padding = this.padding;
        copy.hasBorder = this.hasBorder;
        copy.seriesData = this.seriesData != null ? this.seriesData.deepCopy() : null;
        copy.manualLayout = this.manualLayout != null ? this.manualLayout.copy() : null;
        copy.fillSpec = this.fillSpec != null ? this.fillSpec.duplicate() : null;
        return copy;
    }

    /**
     * The picture; created empty on first access.
     */
    final Style getSeriesData() {
        if (this.seriesData == null) {
            this.seriesData = new Style();
        }
        return this.seriesData;
    }

    final void setSeriesData(Style value) {
        this.seriesData = value;
    }

    /** The picture's bytes: the data of its blip (LayoutBox3.setData stores them there), or null. */
    @Override
    public final byte[] getData() {
        return this.seriesData != null ? this.seriesData.getData() : null;
    }

    /**
     * The source rectangle (left, top, right, bottom insets as x, y, width, height); created empty,
     * meaning no crop, on first access.
     */
    final Rectangle getManualLayout() {
        if (this.manualLayout == null) {
            this.manualLayout = new Rectangle();
        }
        return this.manualLayout;
    }

    final void setManualLayout(Rectangle value) {
        this.manualLayout = value;
    }

    /**
     * The fill mode: a TypedValue tiles the picture, a StretchFillPainter stretches it. A picture
     * with neither is stretched.
     */
    final Drawable2 getFillSpec() {
        if (this.fillSpec == null) {
            this.fillSpec = new StretchFillPainter();
        }
        return this.fillSpec;
    }

    final void setFillSpec(Drawable2 value) {
        this.fillSpec = value;
    }

    final int getPadding() {
        return this.padding;
    }

    final void setPadding(int value) {
        this.padding = value;
    }

    final boolean hasBorder() {
        return this.hasBorder;
    }

    final void setHasBorder(boolean value) {
        this.hasBorder = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        PictureChart other = (PictureChart) obj;
        return this.padding == other.padding && this.hasBorder == other.hasBorder
                && ObjectUtils.equalsNullSafe(this.getSeriesData(), other.getSeriesData())
                && ObjectUtils.equalsNullSafe(this.getManualLayout(), other.getManualLayout())
                && ObjectUtils.equalsNullSafe(this.getFillSpec(), other.getFillSpec());
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ this.padding ^ (this.hasBorder ? 1 : 0) ^ this.getSeriesData().hashCode()
                ^ this.getManualLayout().hashCode() ^ this.getFillSpec().hashCode();
    }
}
