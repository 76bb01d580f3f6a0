/*
 * Keeps smart tag entries in a map keyed by each entry's key, so adding an entry with a key
 * already present replaces the earlier one, and removal goes by key alone. copy builds a new list
 * from copies of every entry, and iteration runs over the map's values.
 */
package app.layout2;

public class ElementList3 implements Iterable<SmartTagEntry> {
    private app.core.StringKeyedMap<SmartTagEntry> elements;

    ElementList3() {
        this.elements = new app.core.StringKeyedMap<>();
    }

    public void addElement(SmartTagEntry element) {
        this.elements.put(element.getKey(), element);
    }

    final void removeElement(SmartTagEntry element) {
        this.elements.remove(element.getKey());
    }

    final ElementList3 copy() {
        ElementList3 result = new ElementList3();
        for (SmartTagEntry ste : this) {
            result.addElement(ste.copy());
        }
        return result;
    }

    public int getCount() {
        return this.elements.getCount();
    }

    @Override
    public java.util.Iterator<SmartTagEntry> iterator() {
        return this.elements.values().iterator();
    }
}
