/*
 * Hands out sequential integer ids from a counter starting at 0, and keeps tables of tag entries,
 * streams and reference collectors. Each createReference call and each registerStream call
 * consumes one id, so after one of each, getIdCount is 2.
 */
package app.core;

import java.util.ArrayList;

final class ObjectRegistry {
    private int idCounter = 0;
    private IntKeyDictionary<TagEntry> objectTable = new IntKeyDictionary<TagEntry>();
    private ArrayList<ElementCollector> references = new ArrayList<ElementCollector>();
    private IntKeyDictionary<NamedHandler> streamTable = new IntKeyDictionary<NamedHandler>();

    private int allocateId() {
        int i = this.idCounter;
        this.idCounter = i + 1;
        return i;
    }

    public final NamedHandler getStream(int id) {
        return this.streamTable.get(id);
    }

    public final TagEntry getObject(int id) {
        return this.objectTable.get(id);
    }

    public final ElementCollector createReference(String name) {
        // The collector gets the next id and a link back to this registry, and is kept in creation
        // order.
        ElementCollector references = new ElementCollector(name, allocateId(), this);
        Lists.addAndGetIndex(this.references, references);
        return references;
    }

    public final void registerObject(TagEntry object) {
        // Entries are keyed by their getWidth value, not by an id from this registry.
        this.objectTable.add(object.getWidth(), object);
    }

    public final void registerStream(NamedHandler stream) {
        // The stream is stored under its own index, while the newly allocated id goes to its
        // parent.
        this.streamTable.add(stream.getIndex(), stream);
        stream.getParent().setIndex(allocateId());
    }

    public final IntKeyDictionary<NamedHandler> getStreams() {
        return this.streamTable;
    }

    public final int getIdCount() {
        return this.idCounter;
    }

    /**
     * Returns the live list itself, so changes made through it affect this registry.
     */
    public final ArrayList<ElementCollector> getReferences() {
        return this.references;
    }
}
