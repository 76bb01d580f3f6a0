/*
 * Holds Address pairs in insertion order; addPair builds a new Address from two ints and appends
 * it.
 */
package app.layout;


class PairList extends AbstractItemList {
    public Address pairAt(int i) {
        return (Address) items.get(i);
    }

    void addPair(int first, int second) {
        Address x = new Address();
        x.first = first;
        x.second = second;
        ListUtil.add(items, x);
    }

    @Override
    public Object get(int i) {
        return pairAt(i);
    }
}
