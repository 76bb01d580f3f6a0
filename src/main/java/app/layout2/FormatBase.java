package app.layout2;

import app.core.ChildList;

public class FormatBase implements ItemHolder, Cloneable {
    private ChildList<DocumentPart> entries;

    private SectionState2 extras;

    private int level;
    private boolean dirty;

    FormatBase() {
    }

    /**
	 * Sets the items.
	 */
    @Override
    @Deprecated
    public void setItems(ChildList<DocumentPart> value) {
        entries = value;
    }

    /**
	 * Gets the items.
	 */
    @Override
    @Deprecated
    public ChildList<DocumentPart> getItems() {
        return entries;
    }

    /** Gets nesting level. */
    final int getLevel() {
        return level;
    }

    /** Sets the dirty flag. */
    public void setDirty(boolean b) {
        this.dirty = b;
    }

    /** Returns the dirty flag. */
    public boolean isDirty() {
        return this.dirty;
    }

    /** Creates a new object that is a copy of the current instance. */
    protected Object cloneInternal() {
        try {
            // FormatBase implements Cloneable, so the checked exception is wrapped rather than
            // expected.
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Sets nesting level. */
    final void setLevel(int value) {
        level = value;
    }

    /** Indicates whether this object has any content. */
    final boolean hasContent() {
        // A dirty object counts as having content even with no entries. Extras created by
        // getExtras count only once they are non-empty.
        if (this.isDirty()) {
            return true;
        }

        var help = extras;
        if (help != null && !help.isEmpty2()) {
            return true;
        }

        return entries != null && entries.size() > 0;
    }

    /** Creates a deep copy of the current {@link FormatBase}. */
    final FormatBase deepCopy() {
        // clone copies fields shallowly. Extras and entries are replaced so the copy shares
        // neither, while level and dirty carry over as they are.
        var copy = (FormatBase) cloneInternal();
        if (extras != null) {
            copy.extras = extras.copy();
        }

        if (entries != null) {
            copy.entries = ListHolder.copyItems(entries);
        }

        return copy;
    }

    /** Gets the extras, creating them on first use. */
    final SectionState2 getExtras() {
        if (extras == null) {
            extras = new SectionState2();
        }
        return extras;
    }

    final void applyTo(ChartElement dest) {
        // Intentionally blank
    }
}
