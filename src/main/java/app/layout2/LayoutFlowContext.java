package app.layout2;

/**
 * The modes one document layout lays its text out in, shared by every line, box and block of
 * that layout (the {@link DocumentLayout} holds it; entities reach it through getLayoutContext).
 * The layout sets the modes up before it places the first line; a fresh context lays out in the
 * ordinary flowing mode: no fixed lines, no special or dual mode, no floats or inline blocks
 * treated apart.
 */
final class LayoutFlowContext {
    private boolean fixedMode;
    private boolean specialMode;
    private boolean dual;
    private boolean layoutFixed;
    private boolean alternateFlow;
    private boolean inlineMode;
    private boolean inBox;
    private boolean cellLayout;
    private int floatKind;
    private int flagBits;
    private int widthValue;
    private int startValue;
    private int extraValue;
    private final FloatState floatState = new FloatState();
    private final FloatManager floatManager = new FloatManager();

    /**
     * Fixed lines keep the width they were given: rows are neither trimmed nor moved past the
     * limit of their area, and a word wider than the line is broken.
     */
    final boolean isFixedMode() {
        return this.fixedMode;
    }

    final void setFixedMode(boolean value) {
        this.fixedMode = value;
    }

    /**
     * In special mode a reversed (right-to-left) row starts at its own offset and a box floats
     * only by its alignment (modes 3 and 9).
     */
    final boolean isSpecialMode() {
        return this.specialMode;
    }

    final void setSpecialMode(boolean value) {
        this.specialMode = value;
    }

    /** A dual layout doubles the extra width of a container's spans. */
    final boolean isDual() {
        return this.dual;
    }

    final void setDual(boolean value) {
        this.dual = value;
    }

    /** Containers that are neither compact nor shadowed keep a fixed width. */
    final boolean isLayoutFixed() {
        return this.layoutFixed;
    }

    final void setLayoutFixed(boolean value) {
        this.layoutFixed = value;
    }

    /** In the alternate flow, boxes of float kind 1 or 2 float (float mode 2). */
    final boolean isAlternateFlow() {
        return this.alternateFlow;
    }

    final void setAlternateFlow(boolean value) {
        this.alternateFlow = value;
    }

    /** The float kind boxes take in the alternate flow. */
    final int getFloatKind() {
        return this.floatKind;
    }

    final void setFloatKind(int value) {
        this.floatKind = value;
    }

    /**
     * In inline mode the floats of a block are taken from its top box and its border is not
     * refreshed between columns.
     */
    final boolean isInlineMode() {
        return this.inlineMode;
    }

    final void setInlineMode(boolean value) {
        this.inlineMode = value;
    }

    /** True while the text laid out is the text of a box (a text box or frame). */
    final boolean isInBox() {
        return this.inBox;
    }

    final void setInBox(boolean value) {
        this.inBox = value;
    }

    /** True while the text laid out is the text of a table cell. */
    final boolean isCellLayout() {
        return this.cellLayout;
    }

    final void setCellLayout(boolean value) {
        this.cellLayout = value;
    }

    /**
     * Layout switches; any set bit lets the last inline-like row of a page be placed whatever
     * space is left.
     */
    final int getFlagBits() {
        return this.flagBits;
    }

    final void setFlagBits(int value) {
        this.flagBits = value;
    }

    /** The base width, tab length and width limit a container's available width is built from. */
    final int getWidthValue() {
        return this.widthValue;
    }

    final int getStartValue() {
        return this.startValue;
    }

    final int getExtraValue() {
        return this.extraValue;
    }

    /** Takes the container widths from a run style (its base width, tab length and width limit). */
    final void setWidths(int widthValue, int startValue, int extraValue) {
        this.widthValue = widthValue;
        this.startValue = startValue;
        this.extraValue = extraValue;
    }
    /** The float state: the block whose nesting level and float limits are cached. */
    final FloatState getFloatState() {
        return this.floatState;
    }

    /** The float manager, holding the blocks of the layout in their layout order. */
    final FloatManager getFloatManager() {
        return this.floatManager;
    }

    /**
     * Caches for one registered block: its nesting level (computed once, then reused) and the
     * left and right limits its fixed float sides take.
     */
    static final class FloatState {
        private Object block;
        private boolean cached;
        private int cachedValue;
        private int leftLimitCache;
        private int rightLimitCache;

        /** Registers the block the caches are kept for; the cached level is dropped. */
        final void register(Object block, int leftLimit, int rightLimit) {
            this.block = block;
            this.cached = false;
            this.leftLimitCache = leftLimit;
            this.rightLimitCache = rightLimit;
        }

        final boolean contains(Object block) {
            return block != null && block == this.block;
        }

        final boolean isCached() {
            return this.cached;
        }

        final int getCachedValue() {
            return this.cachedValue;
        }

        final void setCached(int value) {
            this.cachedValue = value;
            this.cached = true;
        }

        final int getLeftLimitCache() {
            return this.leftLimitCache;
        }

        final int getRightLimitCache() {
            return this.rightLimitCache;
        }
    }

    /** Holds the blocks of the layout in their layout order, with a cursor on the current one. */
    static final class FloatManager {
        private final CursorList<Object> queue = new CursorList<Object>();

        /** The queue, typed as the blocks (BlockBox) its callers put in it. */
        @SuppressWarnings("unchecked")
        final <T> CursorList<T> getQueue() {
            return (CursorList<T>) (CursorList<?>) this.queue;
        }
    }
}
