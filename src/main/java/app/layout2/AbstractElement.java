/*
 * Base for NodeSource elements: stores a node count set at construction (zero for the no-argument
 * constructor) and exposes an owner event handler.
 */
package app.layout2;

import app.core.NodeSource;

public abstract class AbstractElement
    implements NodeSource
{
    private EventHandler owner;
    private int count;

    protected AbstractElement()
    {
        this(0);
    }

    protected AbstractElement(int nodeCount)
    {
        this.count = nodeCount;
    }

    @Override
    @Deprecated
    public int count()
    {
        return this.count;
    }

    public EventHandler getOwner()
    {
        return this.owner;
    }

}
