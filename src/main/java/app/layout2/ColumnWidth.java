package app.layout2;

/**
 * One text column of a section (w:col): its width and the space after it, both in twips. The
 * column list of a section is an ItemList13.
 */
final class ColumnWidth implements Cloneable {
    private int width;
    private int spaceAfter;
    /** Set by the setters, so a list knows that a column was changed after it was read. */
    private boolean modified;

    ColumnWidth() {
    }

    ColumnWidth(int width, int spaceAfter) {
        this.width = width;
        this.spaceAfter = spaceAfter;
    }

    final int getWidth() {
        return this.width;
    }

    final void setWidth(int value) {
        this.width = value;
        this.modified = true;
    }

    /** The width in points (the twips width over 20). */
    final double getValue() {
        return this.width / 20.0;
    }

    final int getSpaceAfter() {
        return this.spaceAfter;
    }

    final void setSpaceAfter(int value) {
        this.spaceAfter = value;
        this.modified = true;
    }

    /** The space after the column; the same value as getSpaceAfter. */
    final int getSpacing() {
        return this.spaceAfter;
    }

    final void setSpacing(int value) {
        setSpaceAfter(value);
    }

    /** The space after the column, the offset of the next column from this one's end. */
    final int getOffset() {
        return this.spaceAfter;
    }

    /** The width as the hash key of ItemList13. */
    final int getWidthKey() {
        return this.width;
    }

    /** The space after as the hash key of ItemList13. */
    final int getOffsetKey() {
        return this.spaceAfter;
    }

    final boolean isModified() {
        return this.modified;
    }

    final ColumnWidth copy() {
        try {
            return (ColumnWidth) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
