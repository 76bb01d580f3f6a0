/*
 * A CloneableValue with type id 4 that owns a mutable, ordered list of child values and adds that
 * list to the base equality and hash.
 */
package app.layout2;

import java.util.ArrayList;

final class CompositeNode extends CloneableValue
{
    private ArrayList<CloneableValue> children = new ArrayList();

    @Override
    final int typeId()
    {
        return 4;
    }

    final ArrayList<CloneableValue> getChildren()
    {
        return this.children;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!super.equals(obj))
        {
            return false;
        }
        else
        {
            CompositeNode other = (CompositeNode)obj;
            return other.children.equals(this.children);
        }
    }

    @Override
    public final int hashCode()
    {
        int result = super.hashCode();

        // XOR ignores order and cancels pairs, so reordered or doubled children can hash alike
        // while equals still tells them apart.
        for (CloneableValue child : this.children)
        {
            result ^= child.hashCode();
        }

        return result;
    }
}
