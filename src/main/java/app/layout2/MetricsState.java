/*
 * Holds six integer layout measures that can be shared between users. intern swaps an unfrozen
 * state that has an owner for an equal one already kept in the owner's metricsTable, storing it
 * there when none exists. Reference states are frozen in the constructor, and every setter calls
 * checkNotFrozen before writing. equals and computeHash cover the same six fields, so equal states
 * land on the same table entry.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;

final class MetricsState extends HashableModel {
    /**
     * Defaults read once from the document property defaults when the class loads; the constructor
     * starts top, right and bottom from them, while left, extent and margin start at zero.
     */
    private static int defaultTop = (Integer)DocumentProperties.getDefaultProperty(1120);
    private static int defaultBottom = 0;
    private static int defaultRight = (Integer)DocumentProperties.getDefaultProperty(1110);
    private int top;
    private int right;
    private int bottom;
    private int left;
    private int extent;
    private int margin;

    public MetricsState(DocumentContext doc, boolean reference) {
        super(doc);
        this.top = defaultTop;
        this.right = defaultRight;
        this.bottom = defaultBottom;
        this.margin = 0;
        if (reference) {
            this.freeze();
        }

    }

    /**
     * Callers must use the returned object. A null argument becomes a new frozen reference state;
     * a state with no owner or already frozen comes back unchanged; otherwise the first equal
     * state stored in the owner's table wins, and a new one is stored under itself.
     */
    static MetricsState intern(MetricsState context) {
        if (context == null) {
            context = new MetricsState(null, true);
        }

        if (context.getOwner() == null) {
            return context;
        } else if (context.isFrozen()) {
            return context;
        } else {
            MetricsState duplicate = MapUtils.mapGetOrNull(context.getOwner().metricsTable, context);
            if (duplicate == null) {
                MapUtil.add(context.getOwner().metricsTable, context, context);
            } else {
                context = duplicate;
            }

            return context;
        }
    }

    final void setTop(int top) {
        this.checkNotFrozen();
        this.top = top;
    }

    final int getBottom() {
        return this.bottom;
    }

    final void setRight(int right) {
        this.checkNotFrozen();
        this.right = right;
    }

    final void setExtent(int extent) {
        this.checkNotFrozen();
        this.extent = extent;
    }

    final int getTop() {
        return this.top;
    }

    final int getRight() {
        return this.right;
    }

    final int getExtent() {
        return this.extent;
    }

    final void setLeft(int left) {
        this.checkNotFrozen();
        this.left = left;
    }

    final int getMargin() {
        return this.margin;
    }

    final int getLeft() {
        return this.left;
    }

    /**
     * The label alignment of the list level (lvlJc, kept in bottom by PropertyApplier2): 0 left,
     * 1 centred, 2 right. A centred label moves by half its shift, a right one by all of it.
     */
    final int getMode() {
        return this.bottom;
    }

    /**
     * The legacy space of the list level in thousandths of a point (kept in margin): the gap the
     * label keeps before the text.
     */
    final int getOffset() {
        return this.margin;
    }

    final void setMargin(int margin) {
        this.checkNotFrozen();
        this.margin = margin;
    }

    /**
     * isSameKind guards the cast, and all six fields must match.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!this.isSameKind(other)) {
            return false;
        } else {
            MetricsState v = (MetricsState)other;
            return this.top == v.top && this.right == v.right && this.bottom == v.bottom && this.left == v.left && this.margin == v.margin && this.extent == v.extent;
        }
    }

    @Override
    protected final void computeHash() {
        this.hashIntValue(this.top);
        this.hashIntValue(this.right);
        this.hashIntValue(this.bottom);
        this.hashIntValue(this.left);
        this.hashIntValue(this.margin);
        this.hashInt(this.extent);
    }

    final void setBottom(int bottom) {
        this.checkNotFrozen();
        this.bottom = bottom;
    }
}
