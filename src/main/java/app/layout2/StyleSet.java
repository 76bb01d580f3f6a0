/*
 * Groups four optional style parts: a ChildWalker, a NumberingLevel, an IndexedContainer and a
 * ListLevelStyle. Getters create a missing part on first use, and the resolve methods go through
 * them, so resolving also fills in that part. copy deep-copies each present part, while a set
 * counted as empty copies to a fresh instance.
 */
package app.layout2;

final class StyleSet
implements Cloneable {
    private ChildWalker fillStyle;
    private NumberingLevel lineStyle;
    private IndexedContainer effectStyle;
    private ListLevelStyle textStyle;

    /**
     * Object.clone does not throw here because the class implements Cloneable; the checked
     * exception is rethrown unchecked.
     */
    private Object cloneObject() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the fields directly, not the getters, so checking emptiness creates no part. A part
     * counts as absent when null or detached.
     */
    final boolean isEmpty() {
        boolean res;
        res = (this.fillStyle == null || this.fillStyle.isDetached()) && (this.lineStyle == null || this.lineStyle.isDetached()) && (this.effectStyle == null || this.effectStyle.isDetached()) && (this.textStyle == null || this.textStyle.isDetached());
        return res;
    }

    /**
     * Reads from the ListLevelStyle part, creating it if absent.
     */
    final ChartProperties resolveFill(ListContext context) {
        ChartProperties res;
        res = this.getText().obtainStyle(context);
        return res;
    }

    final LayoutBox3 resolveLine(ListContext context) {
        LayoutBox3 res;
        res = this.getLine().createLevel(context);
        return res;
    }

    final ResourceSnapshot resolveEffect(ColumnSource source) {
        ResourceSnapshot res;
        // Reads from the ChildWalker part, the one setFill stores, creating it if absent.
        res = this.getFill().previousChild(source);
        return res;
    }

    final void setText(ListLevelStyle value) {
        this.textStyle = value;
    }

    final void setEffect(IndexedContainer value) {
        this.effectStyle = value;
    }

    final void setLine(NumberingLevel value) {
        this.lineStyle = value;
    }

    final void setFill(ChildWalker value) {
        this.fillStyle = value;
    }

    /**
     * Lazy creation: once a getter runs, the field stays non-null for isEmpty and copy.
     */
    final ListLevelStyle getText() {
        ListLevelStyle res;
        if (this.textStyle == null) {
            this.textStyle = new ListLevelStyle();
        }
        res = this.textStyle;
        return res;
    }

    final IndexedContainer getEffect() {
        IndexedContainer res;
        if (this.effectStyle == null) {
            this.effectStyle = new IndexedContainer();
        }
        res = this.effectStyle;
        return res;
    }

    final NumberingLevel getLine() {
        NumberingLevel res;
        if (this.lineStyle == null) {
            this.lineStyle = new NumberingLevel();
        }
        res = this.lineStyle;
        return res;
    }

    final ChildWalker getFill() {
        ChildWalker res;
        if (this.fillStyle == null) {
            this.fillStyle = new ChildWalker();
        }
        res = this.fillStyle;
        return res;
    }

    /**
     * An empty set yields a fresh instance, dropping detached parts. Otherwise clone() copies the
     * references, and each non-null part is replaced by its own copy so the two sets share none.
     */
    final StyleSet copy() {
        StyleSet res;
        if (this.isEmpty()) {
            res = new StyleSet();
        }
        else {
            res = (StyleSet)this.cloneObject();
            if (this.fillStyle != null) {
                res.fillStyle = (ChildWalker)this.fillStyle.copy();
            }
            if (this.lineStyle != null) {
                res.lineStyle = (NumberingLevel)this.lineStyle.copy();
            }
            if (this.effectStyle != null) {
                res.effectStyle = (IndexedContainer)this.effectStyle.copy();
            }
            if (this.textStyle != null) {
                res.textStyle = (ListLevelStyle)this.textStyle.copy();
            }
        }
        return res;
    }
}
