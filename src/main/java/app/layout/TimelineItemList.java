/*
 * Stores pairs in insertion order. addItem returns the index the new pair got, starting at 0.
 */
package app.layout;


public class TimelineItemList extends AbstractItemList
{
    int addItem(final Pair pair) {
        ListUtil.add(this.items, pair);
        return this.items.size() - 1;
    }
    
    @Override
    public Pair get(final int index) {
        return (Pair)this.items.get(index);
    }
}
