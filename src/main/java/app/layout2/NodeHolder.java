package app.layout2;

/**
 * A mutable holder for one container that can be swapped through setNode.
 */
final class NodeHolder
{
    private CompositeLayoutEntity node;

    NodeHolder(CompositeLayoutEntity container)
    {
        node = container;
    }

    final CompositeLayoutEntity getNode()
    {
        return node;
    }

    final void setNode(CompositeLayoutEntity container)
    {
        node = container;
    }
}
