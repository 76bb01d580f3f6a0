package app.layout2;

/**
 * A mutable holder for one container that can be swapped through setNode.
 */
final class NodeHolder
{
    private LayoutContainer node;

    NodeHolder(LayoutContainer container)
    {
        node = container;
    }

    final LayoutContainer getNode()
    {
        return node;
    }

    final void setNode(LayoutContainer container)
    {
        node = container;
    }
}
