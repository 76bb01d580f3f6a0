package app.layout2;

import java.util.ArrayList;

/**
 * A mutable holder for one container that can be swapped through setNode. Nodes that are laid
 * out as one group share a holder and are listed in it (addChild), so a walk over siblings can
 * jump from the first to the last node of the group.
 */
final class NodeHolder
{
    private CompositeLayoutEntity node;
    private final ArrayList<LayoutEntity> members = new ArrayList<LayoutEntity>();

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

    /**
     * Adds a node to the group that shares this holder; a node already listed is not added again.
     */
    final void addChild(LayoutEntity child)
    {
        if (!members.contains(child))
        {
            members.add(child);
        }
    }

    /**
     * The first node of the group, or the held container when no node was added.
     */
    final LayoutEntity getFirstNode()
    {
        return members.isEmpty() ? node : members.get(0);
    }

    /**
     * The last node of the group, or the held container when no node was added.
     */
    final LayoutEntity getLastNode()
    {
        return members.isEmpty() ? node : members.get(members.size() - 1);
    }
}
