/*
 * Copyable property holding a list of Scaling2 items, with one shared instance whose list starts
 * empty. copy clones the object through Object.clone, then gives the clone a new list filled from
 * the original's elements.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ItemList8 extends CopyableProperty implements Cloneable
{
    private static ItemList8 instance = new ItemList8();
    private ArrayList<Scaling2> items3;

    static
    {
        instance.items3 = new ArrayList<>();
    }

    public static ItemList8 getInstance()
    {
        return instance;
    }

    @Override
    protected final Object cloneCopy()
    {
        try
        {
            return clone();
        }
        catch(CloneNotSupportedException ex)
        {
            // Cannot happen while the class implements Cloneable; the checked exception becomes an
            // unchecked one so callers need not handle it.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    final void applyValue(NodeVisitor7 adapter)
    {
        adapter.visit(this);
    }

    @Override
    final CopyableProperty copy()
    {
        ItemList8 clone = (ItemList8)cloneCopy();

        // Without this line the clone would hold the original's list, because Object.clone copies
        // fields shallowly.
        clone.items3 = new ArrayList<>();

        for(Scaling2 e: items3)
        {
            Lists.addAndGetIndex(clone.items3, e);
        }

        return clone;
    }

    @Override
    final int getCount()
    {
        return 2;
    }

    final void setItems(ArrayList<Scaling2> items)
    {
        this.items3 = items;
    }

    final ArrayList<Scaling2> getItems3()
    {
        return items3;
    }
}
