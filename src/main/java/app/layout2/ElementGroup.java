/*
 * Holds a group of StatefulNode children with lazily created properties and layout, plus the
 * ContainerNode4 it is attached to. addChild attaches each child to this group before storing it,
 * and attach binds the properties and layout to the context's format. copy builds a separate copy
 * by cloning and then replacing each mutable part, and collectText joins the text of TextPart
 * children.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.StringBuilders;
import java.util.ArrayList;

final class ElementGroup implements Cloneable
{
    ElementGroup()
    {
        children = new ArrayList<>();
    }

    ElementGroup(StyleProperties p)
    {
        children = new ArrayList<>();
        properties = null;
        layout = p;
    }

    private Object cloneObject()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private ArrayList<StatefulNode> children;

    final ArrayList<StatefulNode> getChildren()
    {
        return children;
    }

    /**
     * Call this only with a non-null context, since its getFormat is used three times;
     * getProperties and getLayout create empty objects first if none were set.
     */
    final void attach(ContainerNode4 c)
    {
        this.context = c;
        this.getProperties().bindTo(this.context.getFormat());
        this.getProperties().getExtraProps().appendRange(this, this.context.getFormat());
        this.getLayout().appendRange(this, this.context.getFormat());
    }

    final void addChild(StatefulNode p)
    {
        p.attach(this);
        Lists.addAndGetIndex(this.children, p);
    }

    private ContainerNode4 context;

    private PropertyContainer properties;
    private StyleProperties layout;

    final StyleProperties getLayout()
    {
        if (this.layout == null)
        {
            this.layout = new StyleProperties();
        }
        return this.layout;
    }

    /** Replaces the paragraph's text settings (BoxLayout gives every chart text paragraph the same). */
    final void setLayout(StyleProperties layout)
    {
        this.layout = layout;
    }

    /** Replaces the paragraph's properties (BoxLayout gives every chart text paragraph the same). */
    final void setProperties(PropertyContainer properties)
    {
        this.properties = properties;
    }

    final PropertyContainer getProperties()
    {
        if (this.properties == null)
        {
            this.properties = new PropertyContainer();
        }
        return this.properties;
    }

    /**
     * Children that are not TextPart, and null texts, are skipped; a group with no children gives
     * an empty string.
     */
    final String collectText()
    {
        StringBuilder sb = new StringBuilder();

        for (StatefulNode o : this.children)
        {
            TextPart p = Casts.cast(o, TextPart.class);
            if (p != null)
            {
                StringBuilders.appendIfNotNull(sb, p.getText());
            }
        }
        return sb.toString();
    }

    /**
     * clone copies only references, so the properties, layout and child list are replaced.
     * Children are re-added through addChild so each copy is attached to the new group, while the
     * context stays shared with the original.
     */
    final ElementGroup copy()
    {
        ElementGroup g = (ElementGroup) cloneObject();
        if (this.properties != null)
        {
            g.properties = this.properties.cloneDeep();
        }
        if (this.layout != null)
        {
            g.layout = this.layout.copy();
        }
        if (this.children != null)
        {
            g.children = new ArrayList(this.children.size());
            for (StatefulNode child : this.children)
            {
                g.addChild(child.copy());
            }
        }
        return g;
    }

    final ContainerNode4 getContext()
    {
        return context;
    }
}
