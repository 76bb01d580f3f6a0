/*
 * Stores a named group of RtfElement children with optional ElementNode3 properties, and can be
 * copied and visited as a single property.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class GroupElement extends CopyableProperty implements Cloneable
{
    private String name;
    private ArrayList<RtfElement> children;
    private ElementNode3 properties;

    @Override
    protected final Object cloneCopy()  {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // The checked clone exception is rethrown unchecked, so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    final void applyValue(   NodeVisitor7 visitor  ){
        visitor.visit(this);
    }

    @Override
    final CopyableProperty copy() {
        // The copy starts as a field-by-field clone. Its children list and properties are then
        // replaced, so the copy shares neither with the original. children must be non-null.
        GroupElement copy = (GroupElement) cloneCopy();
        copy.children = new ArrayList<RtfElement>(children.size());

        for (RtfElement e: children)
        {
            Lists.addAndGetIndex(copy.children, e.copy());
        }

        if (properties != null)
        {
            copy.properties = properties.deepCopy();
        }

        return copy;
    }

    @Override
    final int getCount(  ) {
        // The whole group counts as a single item.
        return 1;
    }

    final String getName()
    {
        return name;
    }

    final void setName(String s)
    {
        name = s;
    }

    final void setProperties(ElementNode3 newNode)
    {
        properties = newNode;
    }

    final ElementNode3 getProperties()
    {
        return properties;
    }

    final ArrayList<RtfElement> getChildren()
    {
        return children;
    }

    final void setChildren(ArrayList<RtfElement> e)
    {
        children = e;
    }

}
