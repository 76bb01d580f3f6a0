package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The custom (user-defined) properties of a document, in the order they were added. Names are
 * matched without regard to case, as Word does.
 */
final class TextRunStyle implements Iterable<NamedProperty> {
    private Document sourceDoc;
    private ArrayList<NamedProperty> items = new ArrayList<NamedProperty>();

    TextRunStyle(Document sourceDoc) {
        this.sourceDoc = sourceDoc;
    }

    final void setSourceDoc(Document sourceDoc) {
        this.sourceDoc = sourceDoc;
    }

    final int size() {
        return items.size();
    }

    /** The property with the name, or null. */
    final NamedProperty find(String name) {
        for (NamedProperty item : items) {
            if (item.getName().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    final boolean contains(String name) {
        return find(name) != null;
    }

    /** Adds a property, replacing one of the same name, and returns it. */
    final NamedProperty addProperty(String name, Object value) {
        NamedProperty property = new NamedProperty(name, value);
        NamedProperty existing = find(name);
        if (existing != null) {
            items.set(items.indexOf(existing), property);
        } else {
            items.add(property);
        }
        return property;
    }

    /** Removes every property. */
    final void clear() {
        items.clear();
    }

    /** A copy with copies of the properties, still bound to the same document until set again. */
    final TextRunStyle duplicate() {
        TextRunStyle copy = new TextRunStyle(sourceDoc);
        for (NamedProperty item : items) {
            copy.items.add(item.copy());
        }
        return copy;
    }

    @Override
    public final Iterator<NamedProperty> iterator() {
        return items.iterator();
    }
}
