/*
 * Holds a list of non-negative page indices and serves them to callers through a PageIndexIterator
 * that starts at a given offset.
 */
package app.layout2;

final class PageSet extends ValueSource
{
    private int[] pageIndices;
    
    PageSet(final int... pages) {
        // Checked before cloning, so a negative entry throws and no instance is built.
        validatePageIndices(pages);
        // Cloning the array means later changes to the caller's array do not reach this set.
        this.pageIndices = (int[])pages.clone();
    }
    
    @Override
    public final IterableBase openIterator(final int offset) {
        return new PageIndexIterator(this.pageIndices, offset);
    }
    
    private static void validatePageIndices(final int[] pages) {
        for (int i = 0; i < pages.length; ++i) {
            if (pages[i] < 0) {
                throw new IllegalArgumentException("Negative page index specified.\r\nParameter name: pages");
            }
        }
    }
}
