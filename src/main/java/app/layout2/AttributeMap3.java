package app.layout2;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Integer-keyed attribute store, the IndexedCollection every property holder keeps its values in.
 * It has three layers: its own values (getAt, setAt, hasIndex, remove, getCount, clear), an
 * optional inherited collection (addAll sets it, copy returns it) and an optional chain link to
 * the defaults (addItem sets it, getIterator returns it). removeAt is the resolving read: the own
 * value, else the inherited one, else the value the chain resolves.
 */
class AttributeMap3 implements IndexedCollection {
    private TreeMap<Integer, Object> values = new TreeMap<>();
    private IndexedCollection inherited;
    private Chainable chain;

    AttributeMap3() {
    }

    @Override
    public Object getAt(int index) {
        return values.get(index);
    }

    @Override
    public void setAt(int index, Object value) {
        values.put(index, value);
    }

    /**
     * Same as setAt; the default tables fill themselves through it.
     */
    final void put(int index, Object value) {
        setAt(index, value);
    }

    /**
     * Same as setAt.
     */
    final void set(int index, Object value) {
        setAt(index, value);
    }

    /**
     * Same as setAt.
     */
    final void putValue(int index, Object value) {
        setAt(index, value);
    }

    @Override
    public boolean hasIndex(int index) {
        return values.containsKey(index);
    }

    @Override
    public void remove(int index) {
        values.remove(index);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public void addItem(Chainable item) {
        chain = item;
    }

    @Override
    public Chainable getIterator() {
        return chain;
    }

    @Override
    public void addAll(IndexedCollection other) {
        inherited = other;
    }

    @Override
    public IndexedCollection copy() {
        return inherited;
    }

    /**
     * The own value if the key is set here, else the inherited collection's value, else what the
     * chained defaults resolve; null when no layer has the key.
     */
    @Override
    public Object removeAt(int index) {
        if (values.containsKey(index)) {
            return values.get(index);
        }
        if (inherited != null && inherited.hasIndex(index)) {
            return inherited.getAt(index);
        }
        if (chain != null) {
            IndexedCollection parent = chain.getResult();
            if (parent != null) {
                return parent.removeAt(index);
            }
        }
        return null;
    }

    /**
     * True when an own key outside the given keys has a value that other lacks or holds
     * differently; with a null other, any such own key counts.
     */
    @Override
    public boolean matchKeys(int[] keys, IndexedCollection other) {
        for (Map.Entry<Integer, Object> entry : values.entrySet()) {
            int key = entry.getKey();
            boolean skipped = false;
            for (int k : keys) {
                if (k == key) {
                    skipped = true;
                    break;
                }
            }
            if (skipped) {
                continue;
            }
            if (other == null || !other.hasIndex(key) || !Objects.equals(entry.getValue(), other.getAt(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy to change independently: the own values are copied, the inherited collection is
     * copied the same way, and the chain link is replaced by the copy its getParent hands out.
     */
    @Override
    public IndexedCollection reverse() {
        AttributeMap3 copy = new AttributeMap3();
        copy.values.putAll(values);
        copy.inherited = inherited != null ? inherited.reverse() : null;
        copy.chain = chain != null ? chain.getParent() : null;
        return copy;
    }
}
