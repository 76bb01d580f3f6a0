/*
 * Keeps declarations keyed by name, plus an optional map of int flag bits per name that is created
 * only when a non-zero value is first stored. Every mutating method first calls checkWritable, so
 * after freeze any change throws IllegalStateException while reads keep working. copy gives an
 * unfrozen set that shares the Declaration objects but has its own declaration list and flag map.
 */
package app.layout2;

import java.util.Iterator;

final class PropertySet implements Iterable<Declaration> {
    private app.core.ChildList<Declaration> entries;
    /**
     * Flag bits per name. It stays null until the first non-zero put.
     */
    private app.core.StringIndexMap index;
    /**
     * Set only by freeze, and nothing shown clears it.
     */
    private boolean frozen;

    PropertySet() {
        this(new app.core.ChildList<>(), null);
    }

    private PropertySet(app.core.ChildList<Declaration> entries, app.core.StringIndexMap index) {
        this.entries = entries;
        this.index = index;
    }

    private void insert(Declaration property) {
        // Keyed by the declaration's own name through add, whereas putEntry goes through set.
        this.entries.add(property.getName(), property);
    }

    private void checkWritable() {
        if (this.frozen) {
            throw new IllegalStateException();
        }
    }

    final boolean isFrozen() {
        return this.frozen;
    }

    final void remove(String name) {
        app.core.StringUtils3.isNotEmpty(name);
        app.core.StringUtils2.equalsNullSafe(name, app.core.StringUtils2.toUpperAscii(name));
        this.checkWritable();
        // Removes both the declaration and any flags stored for the name.
        this.entries.remove(name);
        if (this.index != null) {
            this.index.remove(name);
        }

    }

    final void put(String key, int value) {
        app.core.StringUtils3.isNotEmpty(key);
        app.core.StringUtils2.equalsNullSafe(key, app.core.StringUtils2.toUpperAscii(key));
        this.checkWritable();
        // Putting 0 while no map exists does nothing, since reading returns 0 anyway. Once the map
        // exists, a 0 is stored explicitly.
        if (value != 0 || this.index != null) {
            this.entries.requireKey(key);
            if (this.index == null) {
                // The map's initial capacity is the current number of declarations.
                this.index = new app.core.StringIndexMap(this.entries.size());
            }

            this.index.put(key, value);
        }
    }

    final void addAll(Iterable<Declaration> properties) {
        this.checkWritable();
        Iterator it = properties.iterator();

        while (it.hasNext()) {
            Declaration property = (Declaration) it.next();
            this.insert(property);
        }

    }

    final void markFlag(String name) {
        // Sets bit 1 and keeps the other bits, so flags 4 become 5.
        this.put(name, this.getFlags(name) | 1);
    }

    final boolean hasFlag(String name) {
        return (this.getFlags(name) & 1) != 0;
    }

    final Declaration get(String name) {
        app.core.StringUtils3.isNotEmpty(name);
        app.core.StringUtils2.equalsNullSafe(name, app.core.StringUtils2.toUpperAscii(name));
        return this.entries.get(name);
    }

    final int getCount() {
        return this.entries.size();
    }

    final int getFlags(String name) {
        app.core.StringUtils3.isNotEmpty(name);
        app.core.StringUtils2.equalsNullSafe(name, app.core.StringUtils2.toUpperAscii(name));
        // Names never flagged read as 0, with or without a map.
        return this.index == null ? 0 : (this.index.containsKey(name) ? this.index.get(name) : 0);
    }

    @Override
    public final Iterator<Declaration> iterator() {
        return this.entries.values().iterator();
    }

    final void add(Declaration property) {
        this.checkWritable();
        this.insert(property);
    }

    final void putEntry(String key, Declaration value) {
        app.core.StringUtils2.equalsNullSafe(value.getName(), key);
        this.checkWritable();
        // Stores under the value's own name, replacing any declaration already there; key itself
        // is not used for storage.
        this.entries.set(value.getName(), value);
    }

    final void addAll(Declaration[] properties) {
        this.checkWritable();
        Declaration[] items = properties;
        int count = properties.length;

        for (int i = 0; i < count; ++i) {
            Declaration property = items[i];
            this.insert(property);
        }

    }

    final void freeze() {
        this.frozen = true;
    }

    final PropertySet copy() {
        // The declarations are copied in their order; the Declaration objects are shared.
        app.core.ChildList<Declaration> entriesCopy = new app.core.ChildList<Declaration>();
        for (String key : this.entries.keySet()) {
            entriesCopy.put(key, this.entries.get(key));
        }
        // An empty flag map is not copied, so the copy starts without one.
        return new PropertySet(entriesCopy, this.index != null && this.index.size() > 0 ? new app.core.StringIndexMap(this.index) : null);
    }
}
