package app.layout;

import java.util.Iterator;

class GroupRenderer extends BaseWriter
{
    private SeriesCollection items;
    
    GroupRenderer(final SeriesCollection items) {
        this.items = items;
    }
    
    /**
     * Order is fixed: the channel record for the whole collection, then one record per item, then
     * marker 403 after the last item.
     */
    @Override
    void renderItems() {
        new ChannelRecord(this.items).write(this.stream);
        final Iterator<SeriesItem> iterator = ((Iterable<SeriesItem>) this.items).iterator();
        while (iterator.hasNext()) {
            new SerializedRecord(iterator.next()).write(this.stream);
        }
        BaseRecord.writeEmpty(403, this.stream);
    }
    
    @Override
    int getTypeCode() {
        return 91;
    }
}
