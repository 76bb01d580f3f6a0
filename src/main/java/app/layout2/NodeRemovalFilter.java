/*
 * Decides which nodes are dropped when nodes are combined. combine ignores its first node and its
 * options and passes the second node to removeNode. removeNode records dropped nodes in a set and
 * returns null for any node that must be kept.
 */
package app.layout2;

import java.util.HashSet;

final class NodeRemovalFilter implements Combiner
{
    private boolean keepFields;
    private HashSet<Node2> removed;
    
    NodeRemovalFilter(final boolean keepFields) {
        this.removed = new HashSet<Node2>();
        this.keepFields = keepFields;
    }
    
    private boolean isProtectedType(final int nodeType) {
        switch (nodeType) {
            case 19:
            case 20:
            case 33:
            case 34: {
                // These four types count as protected only when keepFields is false; with
                // keepFields true they are not protected at all, not even by the inline check.
                return !this.keepFields;
            }
            default: {
                return NodeUtils2.isInlineType(nodeType);
            }
        }
    }
    
    private Node2 removeNode(final Node2 node, final boolean recursive) {
        Node2 result = null;
        if (!this.isKeeper(node)) {
            result = node;
            if (recursive && node.isComposite()) {
                Node2 next;
                // The sibling is taken before the child may be removed.
                for (Node2 child = ((ContentNode4)node).getFirstChild(); child != null; child = next) {
                    next = child.getNextSibling();
                    final Node2 removed = this.removeNode(child, true);
                    // A child that isKeeper accepts comes back as null and is detached with
                    // remove(); other children stay under the node and are recorded by the
                    // recursive call.
                    if (removed == null) {
                        child.remove();
                    }
                }
            }
            this.removed.add(node);
        }
        return result;
    }
    
    private boolean isKeeper(Node2 candidate) {
        if (this.isProtectedType(candidate.getNodeType())) {
            return true;
        }
        if (!NodeUtils2.isPairType(candidate)) {
            return false;
        }
        // Climb to the outermost paired ancestor.
        for (; candidate.getParentNode() != null && NodeUtils2.isPairType(candidate.getParentNode()); candidate = candidate.getParentNode()) {}
        // For example, a pair inside a pair inside a top-level pair climbs to that top-level pair,
        // so the node is not kept.
        return !((ShapeBase)candidate).isTopLevel();
    }
    
    @Override
    public final Node2 combine(final Node2 n1, final Node2 n2, final boolean recursive, final PairVisitor options) {
        return this.removeNode(n2, recursive);
    }
}
