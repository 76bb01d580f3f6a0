/*
 * Stores up to 48 numbered style entries. A lookup with no entry at its index falls back to the
 * nearest lower index that has one.
 */
package app.layout2;

final class StyleTable3
{
    private ScaleEntry[] styles;
    
    StyleTable3() {
        // Slot 0 stays unused, so indices 1 to 48 map directly onto the array.
        this.styles = new ScaleEntry[49];
    }
    
    private static void checkStyleIndex(final int index) {
        if (index <= 0 || index > 48) {
            throw new IllegalArgumentException("Style must be in range between 1 and 48 inclusive.");
        }
    }
    
    final ScaleEntry getStyle(int index) {
        checkStyleIndex(index);
        ScaleEntry result;
        // Reads slots from index down to 1. Example: with only slot 1 set, getStyle(3) reads 3, 2,
        // then 1 and returns that entry; it returns null if none is set.
        for (result = null; index > 0 && result == null; result = this.styles[index], --index) {}
        return result;
    }
    
    final void setStyle(final int index, final ScaleEntry style) {
        checkStyleIndex(index);
        this.styles[index] = style;
    }
}
