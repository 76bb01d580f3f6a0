/*
 * Mutable holder for a precomputed point, its lookup table and an index. A fresh instance has no
 * point or table, and index -1. Each setter replaces one field without any checks.
 */
package app.core;

public final class PrecompInfo implements RenderMarker
{
    protected int index;
    protected ECPoint point;
    protected PointLookup table;

    public PrecompInfo() {
        this.point = null;
        this.table = null;
        this.index = -1;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(final int index) {
        this.index = index;
    }

    public final void setPoint(final ECPoint point) {
        this.point = point;
    }

    public final ECPoint getPoint() {
        return this.point;
    }

    public final PointLookup getTable() {
        return this.table;
    }

    public final void setTable(final PointLookup table) {
        this.table = table;
    }
}
