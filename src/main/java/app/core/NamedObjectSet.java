package app.core;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A collection of {@link OpcPart} objects keyed by their part names.
 */
public final class NamedObjectSet implements Iterable<OpcPart> {

    // Internal map from part name to part
    private StringKeyedMap<OpcPart> entries;

    /**
     * Constructs an empty collection.
     */
    public NamedObjectSet() {
        this.entries = new StringKeyedMap<>(false);
    }

    /**
     * Constructs an empty collection with a specific comparator for ordering.
     */
    public NamedObjectSet(Comparator<String> comparator) {
        this.entries = new StringKeyedMap<>(comparator);
    }

    /**
     * Checks if this collection contains a part with the specified name.
     *
     * @param name The part name to check
     * @return true if part exists, false otherwise
     */
    public boolean containsKey(String name) {
        // Names are matched against the key taken from getPartName() when the part was added.
        return entries.containsKey(name);
    }

    /**
     * Adds a part to this collection.
     *
     * @param part The part to add
     */
    public void add(OpcPart part) {
        // The key is read once here. Renaming a part afterwards does not move its entry.
        entries.add(part.getPartName(), part);
    }

    /**
     * Retrieves a part by its name.
     *
     * @param name The name of the part to retrieve
     * @return The found part, or null if not found
     */
    public OpcPart get(String name) {
        // A name that was never added yields null rather than throwing.
        return MapUtil.getOrNullByName(entries, name);
    }

    /**
     * Returns an iterator over all parts in this collection.
     */
    @Override
    public Iterator<OpcPart> iterator() {
        // Iteration order is the map's order, which the comparator constructor can set.
        return entries.valueList().iterator();
    }
}
