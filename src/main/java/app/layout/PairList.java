package app.layout;

import app.layout.common.core.CollectionUtils;

class PairList extends AbstractItemList {
    public Address pairAt(int i) {
        return items.get(i);
    }

    /**
     * Appends in call order; duplicate pairs are kept.
     */
    void addPair(int first, int second) {
        Address x = new Address();
        x.first = first;
        x.second = second;
        CollectionUtils.ListUtil.add(items, x);
    }

    @Override
    public Object get(int i) {
        return pairAt(i);
    }
}
