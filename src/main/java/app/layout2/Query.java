package app.layout2;

import java.util.LinkedHashMap;

/**
 * The constraint values of one diagram layout item, one ShadingLimit per constraint type, made
 * on first use. The operations logged in the context's frame handler set them: reset clears every
 * value and replays the operations that target this item, so the values always follow the
 * current log. The two pending flags say whether the item's primary (type 61) or secondary (type
 * 16) extent was set by an operation since the last pass that handled it.
 */
final class Query {
    private final LayoutItem2 owner;
    private final DocumentContext6 context;
    private final LinkedHashMap<Integer, ShadingLimit> limits = new LinkedHashMap<Integer, ShadingLimit>();
    private boolean primaryHandled;
    private boolean secondaryHandled;
    private final java.util.ArrayList<GlyphPosition> positions = new java.util.ArrayList<GlyphPosition>();

    Query(LayoutItem2 owner, DocumentContext6 context) {
        this.owner = owner;
        this.context = context;
    }

    /** The value of the given constraint type, made when first asked for. */
    final ShadingLimit getLimit(int type) {
        ShadingLimit limit = this.limits.get(type);
        if (limit == null) {
            limit = new ShadingLimit(type, this.owner);
            this.limits.put(type, limit);
        }
        return limit;
    }

    /** Same as {@link #getLimit(int)}. */
    final ShadingLimit get(int type) {
        return getLimit(type);
    }

    /** Same as {@link #getLimit(int)}. */
    final ShadingLimit getProperty(int type) {
        return getLimit(type);
    }

    /** The rules (dgm:rule) that may relax this item's values, in the order autofit tries them. */
    final java.util.ArrayList<GlyphPosition> getPositions() {
        return this.positions;
    }

    /** Makes sure the item keeps a value for the given constraint type. */
    final void setLimit(int type) {
        getLimit(type);
    }

    /** Same as {@link #setLimit(int)}. */
    final void registerKey(int type) {
        getLimit(type);
    }

    /** Clears every value, then replays the logged operations that target this item. */
    final void reset() {
        for (ShadingLimit limit : this.limits.values()) {
            limit.reset();
        }
        for (AbstractShape operation : this.context.getFrameHandler().getItems()) {
            if (operation.getBounds() != null && operation.getBounds().getSelection() == this.owner) {
                operation.apply();
            }
        }
    }

    /** Lays the item out again with the operations logged so far. */
    final void applyLayout() {
        this.owner.relayout();
    }

    /** Forgets which extents were handled, so a new pass sees every set extent as pending. */
    final void clearState() {
        this.primaryHandled = false;
        this.secondaryHandled = false;
    }

    /**
     * True when the secondary (true) or primary (false) extent was set by an operation and no
     * pass has handled it yet.
     */
    final boolean takeFlag(boolean secondary) {
        ShadingLimit limit = getLimit(secondary ? 16 : 61);
        return limit.isFlagged() && !(secondary ? this.secondaryHandled : this.primaryHandled);
    }

    /** Marks the secondary (true) or primary (false) extent as handled. */
    final void setFlag(boolean secondary) {
        if (secondary) {
            this.secondaryHandled = true;
        } else {
            this.primaryHandled = true;
        }
    }
}
