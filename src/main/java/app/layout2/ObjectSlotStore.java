/*
 * Stores objects by integer slot, with get, put and remove per slot, plus a sorted map of integer
 * counts.
 */
package app.layout2;

import app.core.SortedArrayMap;

interface ObjectSlotStore {
    Object get(int slot);

    void put(int slot, Object value);

    Object remove(int slot);

    SortedArrayMap<Integer, Integer> getCounts();
}
