/*
 * Tests and performs exchanges between two layout nodes. isSwappable accepts a pair when either
 * isDetachable or isRotatable holds for it. swapNodes then exchanges the NodeHolder wrappers of
 * two entities and points each wrapper back at its new node.
 */
package app.layout2;

final class ListNodeUtil {
    /**
     * True only when target heads an empty group and is itself a group-head sibling, and target
     * appears among node's BlockNode2 ancestors. Every ancestor visited on that walk must also be
     * empty; the first non-empty one ends the test with false.
     */
    private static boolean isRotatable(BlockNode2 node, BlockNode2 target) {
        if (!target.isGroupHead()) {
            return false;
        } else if (!target.isGroupEmpty()) {
            return false;
        } else if (!target.isGroupHeadSibling()) {
            return false;
        } else {
            boolean found = false;

            // Only column ancestors count: a column's own parent is its page block (BlockBox).
            for(CompositeLayoutEntity ancestor = node.getParent(); ancestor instanceof BlockNode2; ancestor = ancestor.getParent()) {
                if (!ancestor.isEmpty()) {
                    return false;
                }

                if (ancestor == target) {
                    found = true;
                }
            }

            return found;
        }
    }

    /**
     * True when parent is an empty, non-head node that is node's direct parent, and node is a
     * group-head sibling that is not last in its group.
     */
    private static boolean isDetachable(BlockNode2 node, BlockNode2 parent) {
        if (!parent.isEmpty()) {
            return false;
        } else if (parent.isGroupHead()) {
            return false;
        } else if (node.getParent() != parent) {
            return false;
        } else if (node.isLastInGroup()) {
            return false;
        } else {
            return node.isGroupHeadSibling();
        }
    }

    static void swapNodes(CompositeLayoutEntity first, CompositeLayoutEntity second) {
        second.getWrapper();
        first.getWrapper();
        // The first wrapper is saved before first takes second's wrapper; otherwise second could
        // not receive first's old one. Each setNode call keeps a wrapper pointing back at the
        // entity that now holds it.
        NodeHolder firstWrapper = first.getWrapper();
        first.setWrapper(second.getWrapper());
        first.getWrapper().setNode(first);
        second.setWrapper(firstWrapper);
        second.getWrapper().setNode(second);
    }

    static boolean isSwappable(BlockNode2 node, BlockNode2 other) {
        return isDetachable(node, other) || isRotatable(node, other);
    }
}
