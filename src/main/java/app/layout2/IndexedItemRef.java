/*
 * Refers to one chart cell by the index stored in setting 2, and reports type 1.
 */
package app.layout2;

final class IndexedItemRef extends RowAccessor implements ContentProvider2
{
    private int readIndex() {
        final Object raw = this.getSettings().get(2);
        // An absent setting gives -1, which is passed to getCell unchanged.
        return (raw != null) ? ((int)raw) : -1;
    }
    
    @Override
    final int getType() {
        return 1;
    }
    
    @Override
    public final ChartSeries2 getContent() {
        return this.getChart().getCell(this.readIndex());
    }
}
