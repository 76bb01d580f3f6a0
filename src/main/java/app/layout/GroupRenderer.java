/*
 * Writes a revision-info record for the worksheet, then one serialized record per item it
 * iterates, and ends with an empty record of type 403.
 */
package app.layout;

import java.util.Iterator;

class GroupRenderer extends BaseWriter
{
    private Worksheet items;
    
    GroupRenderer(final Worksheet items) {
        this.items = items;
    }
    
    @Override
    void write() {
        new RevisionInfoRecord(this.items).write(this.output);
        final Iterator<ResourceHolder> iterator = ((Iterable<ResourceHolder>) this.items).iterator();
        while (iterator.hasNext()) {
            new SerializedRecord(iterator.next()).write(this.output);
        }
        BaseRecord.writeEmpty(403, this.output);
    }
    
    @Override
    int getRecordType() {
        return 91;
    }
}
