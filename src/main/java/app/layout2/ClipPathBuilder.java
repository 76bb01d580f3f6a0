/*
 * Copies the part of a node tree between the start and end of a field's range into a detached
 * clone, and keeps the clone's matching start and end nodes as a new range. The two ancestor
 * chains up to their common ancestor steer the copy. Nothing before the start chain is copied,
 * whole subtrees between the chains are copied, and copying stops after the end chain. A
 * NodeMapper passed to each shallow copy records which copies stand for the original start and end
 * nodes.
 */
package app.layout2;

final class ClipPathBuilder {
    private NodeRange region;

    private ClipPathBuilder(FieldBase base) {
        NodeRange range = base.getRangeFor(1);
        NodeRange result;
        // An invalid source range yields the empty range, and nothing is copied.
        if (range.isInvalid()) {
            result = NodeRange.EMPTY;
        } else {
            Node2 startNode = range.getStartPos().getNode();
            Node2 endNode = range.getEndPos().getNode();
            NodeMapper mapper = new NodeMapper(startNode, endNode);
            buildClip(startNode, endNode, mapper);
            result = new NodeRange(mapper.getMappedOrigin(), false, mapper.getMappedTarget(), false);
        }
        region = result;
    }

    static ClipPathBuilder create(FieldBase base) { return new ClipPathBuilder(base); }

    private static app.core.TypedCollection<Node2> collectPath(Node2 node, Node2 stop) {
        app.core.UniqueSet<Node2> set = new app.core.UniqueSet<>();
        while (node != null) {
            set.add(node);
            // The stop node is included, so each path ends at the common ancestor.
            if (node == stop) break;
            node = node.getParentNode();
        }
        return set;
    }

    private static Node2 buildClip(Node2 start, Node2 end, PairVisitor options) {
        Node2 common = Node2.findCommonAncestor(start, end);
        return copyNodes(common, collectPath(start, common), collectPath(end, common), options);
    }

    /**
     * startPath is non-null only along the branch to the start node, and endPath only along the
     * branch to the end node; a null startPath means copying begins at the first child. Example:
     * with children A, B, C, the start under A and the end under C, this copies A partly, B whole
     * and C partly, then returns.
     */
    private static Node2 copyNodes(Node2 node, app.core.TypedCollection<Node2> startPath, app.core.TypedCollection<Node2> endPath, PairVisitor options) {
        int flag = 0;
        Node2 copy = node.copyNode(false, options);
        if (node.isComposite()) {
            ContentNode4 source = (ContentNode4) node;
            ContentNode4 target = (ContentNode4) copy;
            if (startPath == null) flag = 1;
            for (Node2 child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (flag != 0) {
                    if (endPath != null && endPath.contains(child)) {
                        target.appendChild(copyNodes(child, null, endPath, options));
                        return copy;
                    }
                    target.appendChild(child.copy(true));
                } else if (startPath.contains(child)) {
                    target.appendChild(copyNodes(child, startPath, null, options));
                    flag = 1;
                }
            }
        }
        return copy;
    }

    final NodeRange getRegion() { return region; }

    private static final class NodeMapper implements PairVisitor {
        private Node2 mappedOrigin;
        private Node2 mappedTarget;
        private Node2 origin;
        private Node2 target;

        public NodeMapper(Node2 origin, Node2 target) {
            this.origin = origin;
            this.target = target;
        }

        @Override
        public final void visitPair(Node2 node, Node2 mapped) {
            if (node == origin) mappedOrigin = mapped;
            if (node == target) mappedTarget = mapped;
        }

        final Node2 getMappedTarget() { return mappedTarget; }

        final Node2 getMappedOrigin() { return mappedOrigin; }
    }
}
