package app.layout2;

import app.core.Color2;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;

/**
 * One border line of the layout model (a slot of StyleSlots): width and distance from the text are
 * kept in thousandths of a point, with the line style, color and flags of the document border it
 * was made from. Shared instances are frozen or interned per owner, so a copy is needed before
 * editing.
 */
final class DimensionHelper extends HashableModel {
    /** No border: style 0, width 0. Frozen, so it can be shared by every slot. */
    static final DimensionHelper DEFAULT;

    private int rawWidth;
    private int style;
    private Color2 color = Color2.TRANSPARENT;
    private int distance;
    private boolean visible;
    private boolean shadow;
    private boolean selected;
    private boolean explicitSpacing;
    private boolean fromTable;

    static {
        DEFAULT = new DimensionHelper(null);
        DEFAULT.freeze();
    }

    DimensionHelper(DocumentContext owner) {
        super(owner);
    }

    /**
     * Builds an interned border from the values of a document border. Width and distance are given
     * in points.
     */
    static DimensionHelper create(DocumentContext owner, double width, int style, Color2 color,
            double distance, boolean visible, boolean shadow, boolean selected, boolean explicitSpacing) {
        DimensionHelper border = new DimensionHelper(owner);
        border.setWidth((float) width);
        border.setStyle(style);
        border.setColor(color);
        border.setDistance((float) distance);
        border.visible = visible;
        border.shadow = shadow;
        border.selected = selected;
        border.explicitSpacing = explicitSpacing;
        return normalize(border);
    }

    /** An unfrozen copy with the same owner and values; null gives null. */
    static DimensionHelper copyOf(DimensionHelper source) {
        if (source == null) {
            return null;
        }
        DimensionHelper copy = new DimensionHelper(source.getOwner());
        copy.rawWidth = source.rawWidth;
        copy.style = source.style;
        copy.color = source.color;
        copy.distance = source.distance;
        copy.visible = source.visible;
        copy.shadow = source.shadow;
        copy.selected = source.selected;
        copy.explicitSpacing = source.explicitSpacing;
        copy.fromTable = source.fromTable;
        return copy;
    }

    /**
     * Interns into the owner's pool: an equal pooled entry is returned instead; frozen or
     * owner-less instances come back unchanged.
     */
    static DimensionHelper normalize(DimensionHelper border) {
        if (border == null) {
            throw new IllegalArgumentException("src");
        }
        if (border.getOwner() == null || border.isFrozen()) {
            return border;
        }
        DimensionHelper pooled = MapUtils.mapGetOrNull(border.getOwner().borderPool, border);
        if (pooled == null) {
            MapUtil.add(border.getOwner().borderPool, border, border);
            return border;
        }
        return pooled;
    }

    /** Width in thousandths of a point. */
    final int getRawValue() {
        return this.rawWidth;
    }

    /** Width in points. */
    final float getWidth() {
        return this.rawWidth / 1000f;
    }

    final void setWidth(float points) {
        checkNotFrozen();
        this.rawWidth = Math.round(points * 1000f);
    }

    /** True when the slot holds a border line (a style other than 0). */
    final boolean isSet() {
        return this.style != 0;
    }

    /** Removes the border: style, width and distance 0, no color, all flags off. */
    final void clear() {
        checkNotFrozen();
        this.rawWidth = 0;
        this.style = 0;
        this.color = Color2.TRANSPARENT;
        this.distance = 0;
        this.visible = false;
        this.shadow = false;
        this.selected = false;
        this.explicitSpacing = false;
        this.fromTable = false;
    }

    final int getStyle() {
        return this.style;
    }

    final void setStyle(int value) {
        checkNotFrozen();
        this.style = value;
    }

    final Color2 getColor() {
        return this.color;
    }

    final boolean hasColor() {
        return this.color != null && !this.color.isTransparent();
    }

    final void setColor(Color2 value) {
        checkNotFrozen();
        this.color = value == null ? Color2.TRANSPARENT : value;
    }

    /** Distance from the text in thousandths of a point. */
    final int getDistance() {
        return this.distance;
    }

    /** Distance from the text in points. */
    final float getSpacing() {
        return this.distance / 1000f;
    }

    final void setDistance(float points) {
        checkNotFrozen();
        this.distance = Math.round(points * 1000f);
    }

    final boolean isVisible() {
        return this.visible;
    }

    final void setVisible(boolean value) {
        checkNotFrozen();
        this.visible = value;
    }

    final boolean getShadow() {
        return this.shadow;
    }

    final void setShadow(boolean value) {
        checkNotFrozen();
        this.shadow = value;
    }

    final boolean isSelected() {
        return this.selected;
    }

    final void setSelected(boolean value) {
        checkNotFrozen();
        this.selected = value;
    }

    final boolean hasExplicitSpacing() {
        return this.explicitSpacing;
    }

    final void setExplicitSpacing(boolean value) {
        checkNotFrozen();
        this.explicitSpacing = value;
    }

    /**
     * Whether a cell border was taken from its table (the cell sets none of its own, so the table's
     * outer or inside border applies).
     */
    final boolean isFromTable() {
        return this.fromTable;
    }

    final void setFromTable(boolean value) {
        checkNotFrozen();
        this.fromTable = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!this.isSameKind(o)) {
            return false;
        }
        DimensionHelper other = (DimensionHelper) o;
        return this.rawWidth == other.rawWidth && this.style == other.style
                && ObjectUtils.equalsNullSafe(this.color, other.color) && this.distance == other.distance
                && this.visible == other.visible && this.shadow == other.shadow
                && this.selected == other.selected && this.explicitSpacing == other.explicitSpacing
                && this.fromTable == other.fromTable;
    }

    @Override
    protected final void computeHash() {
        this.hashInt(this.rawWidth);
        this.hashInt(this.style);
        this.hashPart(this.color);
        this.hashInt(this.distance);
        this.hashFlag(this.visible);
        this.hashFlag(this.shadow);
        this.hashFlag(this.selected);
        this.hashFlag(this.explicitSpacing);
        this.hashFlag(this.fromTable);
    }
}
