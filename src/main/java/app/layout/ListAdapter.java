/*
 * Gives positional insert, get, remove and move over the inherited items list, and wraps raw
 * objects as ItemNode children of owner.
 */
package app.layout;

import java.util.Collection;

class ListAdapter extends AbstractItemList implements CoordSource
{
    private ItemNode owner;

    ListAdapter(ItemNode owner)
    {
        this.owner = owner;
    }

    public void insert(int index, TreeNode2 node)
    {
        items.add(index, node);
    }

    public TreeNode2 at(int index)
    {
        return items.get(index);
    }

    public void removeAt(int index)
    {
        items.remove(index);
    }

    public void move(int from, int to)
    {
        ListUtil.move(items, from, to);
    }

    public Object get(int index)
    {
        return at(index);
    } // get

    public TreeNode2 wrap(Object object)
    {
        ItemNode wrapper = new ItemNode(owner, object);

        // The new node gets the index that ListUtil.indexFor computes against the current items,
        // but it is not added to them; callers insert it themselves.
        wrapper.setIndex(ListUtil.indexFor(items, wrapper));

        return wrapper;
    } // wrap

    public void addAllAt(int index, Collection collection)
    {
        items.addAll(index, collection);
    }
} // ListAdapter
