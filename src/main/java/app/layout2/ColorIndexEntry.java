/*
 * Pairs an index with a fill; copy clones the entry and then replaces the fill with its own copy
 * so the duplicate does not share it.
 */
package app.layout2;

final class ColorIndexEntry implements Cloneable {
    private int index;
    private FormatState2 fill;

    ColorIndexEntry(int index, FormatState2 fill) {
        this.index = index;
        this.fill = fill;
    }

    /**
     * The class is Cloneable, so clone should not throw here; the checked exception is rethrown
     * unchecked.
     */
    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final int getIndex() {
        return this.index;
    }

    final FormatState2 getFill() {
        return this.fill;
    }

    final ColorIndexEntry copy() {
        ColorIndexEntry cie = (ColorIndexEntry) cloneObject();
        if (this.fill != null)
            cie.fill = this.fill.copy();
        return cie;
    }
}
