/*
 * Holds ResourceHolder items and a FontTable, with display and format settings given defaults in
 * the constructor. writeTo saves each item's view through a version 1 StreamWriter. populate adds
 * one holder and one Cell2 that share a date object, based on the owning context's sheet count.
 */
package app.layout;

import java.util.Iterator;


public class Worksheet extends AbstractItemList
{
    Context2 owner;
    String name;
    boolean compressed;
    boolean enabled;
    boolean visibleGrid;
    boolean visible;
    int zoom;
    boolean selected;
    boolean autoScale;
    boolean autoFit;
    int offset;
    byte[] dataBytes;
    int version;
    int precision;
    String creator;
    boolean built;
    FontTable options;
    byte[] cachedBytes;
    boolean dirty;
    long timestamp;
    int count;
    
    /**
     * built starts true, so writeTo does nothing until built is cleared.
     */
    Worksheet(final Context2 owner) {
        this.compressed = false;
        this.enabled = true;
        this.visibleGrid = true;
        this.zoom = 30;
        this.autoScale = true;
        this.autoFit = true;
        this.offset = 0;
        this.version = 1;
        this.precision = 6;
        this.creator = "Acme";
        this.built = true;
        this.options = new FontTable();
        this.owner = owner;
    }
    
    /**
     * Returns the new item's position: 0 for the first item, 1 for the next.
     */
    int addItem(final ResourceHolder element) {
        ListUtil.add(this.items, element);
        return this.items.size() - 1;
    }
    
    void writeTo(final ByteBuffer2 matrix2) {
        // A built worksheet is not written twice. The flag is set only after every item is saved,
        // so a save that throws leaves it false.
        if (this.built) {
            return;
        }
        final StreamWriter streamWriter = new StreamWriter(matrix2);
        streamWriter.setVersion(1);
        final Iterator<ResourceHolder> iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next().view.save(streamWriter);
        }
        this.built = true;
    }
    
    @Override
    public ResourceHolder get(final int n) {
        return (ResourceHolder) this.items.get(n);
    }
    
    void populate() {
        this.cachedBytes = Guid.newGuid().toByteArray();
        final ResourceHolder resourceHolder = new ResourceHolder((SeriesCollection) null);
        this.addItem(resourceHolder);
        resourceHolder.store.data = Guid.newGuid().toByteArray();
        resourceHolder.store.owner = new CalendarDate();
        // The store version is one past the sheet count, and its indexes list every sheet number:
        // 3 sheets give version 4 and indexes {1, 2, 3}, while 0 sheets give version 1 and an
        // empty array.
        final int count = this.owner.getSheets().getCount();
        final PageConfig store = resourceHolder.store;
        store.version = count + 1;
        store.name = "Administrator";
        store.indexes = new int[count];
        for (int i = 1; i <= count; ++i) {
            resourceHolder.store.indexes[i - 1] = i;
        }
        final Cell2 cell2 = new Cell2();
        this.options.add(cell2);
        cell2.data = Guid.newGuid().toByteArray();
        cell2.name = "Administrator";
        cell2.code = -524803953;
        // The cell holds the same CalendarDate object as the store, assigned by reference.
        cell2.owner = resourceHolder.store.owner;
    }
}
