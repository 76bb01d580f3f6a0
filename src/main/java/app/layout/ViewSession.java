/*
 * Chart view that wraps a ViewModel and two SeriesList layers built for the owning
 * ImageChartBuilder, exposing the top layer through getElementCollection. Its metrics (offset,
 * indent, spacing, padding, shift) depend on the model's text font and scale, and the level on the
 * base font. dispose releases the model and every item of both layers once, guarded by the
 * disposed flag. release does this and then calls ViewUtil.suppressFinalize, while finalize
 * disposes without releasing children. Legend position, orientation and two layout flags are also
 * kept here.
 */
package app.layout;

import java.util.ArrayList;
import app.core.MathUtil;
import java.util.Iterator;

class ViewSession extends ChartView {

    private ViewModel model;
    private SeriesList bottomLayer;
    private SeriesList topLayer;
    boolean hasPendingChanges;
    private ImageChartBuilder owner;
    private boolean visible;
    private boolean disposed;

    ViewSession(ImageChartBuilder chartBuilder, Object label, int viewType) {
        new ArrayList<>();
        this.hasPendingChanges = false;
        this.visible = true;
        this.disposed = false;
        this.model = new ViewModel(chartBuilder, label, viewType);
        this.owner = chartBuilder;
        this.viewKind = 4;
        this.topLayer = new SeriesList(chartBuilder);
        this.bottomLayer = new SeriesList(chartBuilder);
    }

    private boolean hasActiveChildren() {
        // Returns true at the first non-deleted bottom-layer entry with a fill type other than 0.
        // Kind-1 entries are judged by their DataPoint layer, which must also be shown, and all
        // other entries by their listener's format; a null layer or listener skips the entry.
        for (CachedPaintSource point : (Iterable<CachedPaintSource>) this.getBottomLayer()) {
            if (point.getKind() == 1) {
                DataPoint layer = point.getLayer();
                if (layer != null && !point.isDeleted() && layer.isShown() && layer.getFormat().getFill().getFillType() != 0) {
                    return true;
                }
                continue;
            }
            PaintListener listener = point.getListener();
            if (listener != null && !point.isDeleted() && listener.getFormat().getFill().getFillType() != 0) {
                return true;
            }
        }
        return false;
    }

    void clearSelection() {
        this.getModel().deselect();
        this.getBottomLayer().deselectAll();
    }

    float computeOffset() {
        float result;
        if (this.model.getTextFont() != null) {
            // Fonts of size 6 or less give 0; otherwise 0.02 per point plus 0.01, times scale,
            // capped at 10 and negated, so size 10 at scale 2 gives (0.2 + 0.01) * 2 = 0.42,
            // returned as -0.42.
            float factor = this.model.getTextFont().getSize() <= 6.0F ? 0.0F : this.model.getTextFont().getSize() * 0.02F + 0.01F;
            factor *= this.model.getScale();
            result = -(factor > 10.0F ? 10.0F : factor);
        } else {
            result = 0.0F;
        }

        return result;
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    int computeIndent() {
        // The rounded scale when a text font is set, else 0.
        return this.model.getTextFont() != null ? MathUtil.round(this.model.getScale()) : 0;
    }

    ViewModel getModel() {
        return this.model;
    }

    SeriesList getBottomLayer() {
        return this.bottomLayer;
    }

    SeriesList getTopLayer() {
        return this.topLayer;
    }

    boolean isVisible() {
        return this.visible;
    }

    int computeMinSpacing() {
        int spacing;
        if (this.model.getTextFont() != null) {
            // A quarter of the scale rounded with a floor of 3: scale 8 gives 2, raised to 3, and
            // scale 20 gives 5.
            if ((spacing = MathUtil.round(this.model.getScale() * 0.25F)) < 3) {
                spacing = 3;
            }

            return spacing;
        } else {
            return 0;
        }
    }

    @Override
    protected void finalize() {
        // The finalizer path marks the view disposed without releasing the model or any layer
        // item.
        this.dispose(false);
    }

    @Override
    public ChartComponent getComponent() {
        return this.model;
    }

    int computeMinPadding() {
        int padding;
        if (this.model.getTextFont() != null) {
            // A fifth of the scale rounded with a floor of 2, so scale 20 gives 4; without a text
            // font the result is 0.
            if ((padding = MathUtil.round(this.model.getScale() * 0.2F)) < 2) {
                padding = 2;
            }

            return padding;
        } else {
            return 0;
        }
    }

    @Override
    public void release() {
        // Children are released first, then ViewUtil.suppressFinalize is called on this view.
        this.dispose(true);
        ViewUtil.suppressFinalize(this);
    }

    int computeLevel() {
        // Base font sizes up to 8 map to fixed levels (up to 1 gives 1, 3 gives 2, 4 gives 3, 6
        // gives 4, 7 gives 5, 8 gives 6); larger sizes use scale times 0.465 with a floor of 3, so
        // scale 20 gives 9.3, rounded to 9.
        float size = this.model.getBaseFont().getSize();
        if (size <= 1.0F) {
            return 1;
        }
        if (size <= 3.0F) {
            return 2;
        }
        if (size <= 4.0F) {
            return 3;
        }
        if (size <= 6.0F) {
            return 4;
        }
        if (size <= 7.0F) {
            return 5;
        }
        if (size <= 8.0F) {
            return 6;
        }
        int level;
        if ((level = MathUtil.round(this.model.getScale() * 0.465F)) < 3) {
            level = 3;
        }

        return level;
    }

    int computeRowCount() {
        byte count;
        // Walks the whole bottom layer on each call: 36 when a filled entry exists, else 27.
        if (this.hasActiveChildren()) {
            count = 36;
        } else {
            count = 27;
        }

        return count;
    }

    Size createRange() {
        return new Size(this.computeRowCount(), this.model.getScale());
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    float computeShift() {
        float shift = 0.0F;
        if (this.model.getTextFont() != null) {
            // A quarter of the scale, at least 2, negated: scale 4 gives -2 and scale 12 gives -3;
            // without a text font the result is 0.
            shift = this.model.getScale() * 0.25F;
            shift = -(shift < 2.0F ? 2.0F : shift);
        }

        return shift;
    }

    @Override
    public AbstractItemList getElementCollection() {
        return this.topLayer;
    }

    protected void dispose(boolean releaseChildren) {
        // Only the first call acts: a first call with releaseChildren false sets disposed and
        // leaves the model and the layer items unreleased for good, and later calls do nothing.
        if (!this.disposed) {
            SeriesList layer;
            Iterator iterator;
            if (releaseChildren) {
                if (this.model != null) {
                    this.model.release();
                }

                if ((layer = this.bottomLayer) != null) {
                    iterator = layer.iterator();

                    while(iterator.hasNext()) {
                        ((CachedPaintSource)iterator.next()).release();
                    }
                }

                if ((layer = this.topLayer) != null) {
                    iterator = layer.iterator();

                    while(iterator.hasNext()) {
                        ((CachedPaintSource)iterator.next()).release();
                    }
                }
            }

            this.disposed = true;
        }

    }

    /** Drops the laid-out bounds of the legend's model, so the legend is laid out again. */
    void reset() {
        this.model.reset();
    }

    /** Where the legend sits: 0 bottom, 1 corner, 2 left, 3 custom, 4 right (the default), 5 top. */
    private int position = 4;

    /** Whether a legend at a custom position lists its entries one below the other. */
    private boolean vertical = true;

    /** Whether the layout put the entries in one column (set by the legend layout). */
    private boolean columnLayout;

    /** Whether the entries need more room than the legend box has (set by the legend layout). */
    private boolean overflow;

    int getPosition() {
        return this.position;
    }

    boolean isVertical() {
        return this.vertical;
    }

    boolean isColumnLayout() {
        return this.columnLayout;
    }

    void setColumnLayout(boolean columnLayout) {
        this.columnLayout = columnLayout;
    }

    boolean isOverflow() {
        return this.overflow;
    }

    void setOverflow(boolean overflow) {
        this.overflow = overflow;
    }
}
