/*
 * Queues nodes and later dispatches them in insertion order. Types 9 and 10 go to the state
 * handler, and types 33 and 34 go to the content handler.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Lists;

final class NodeBatch {
    private ShapeVisitor contentHandler;
    private NodeVisitor2 stateHandler;
    private ArrayList<Node2> pending = new ArrayList<>();

    NodeBatch(ShapeVisitor contentHandler, NodeVisitor2 stateHandler) {
        this.contentHandler = contentHandler;
        this.stateHandler = stateHandler;
    }

    final void add(Node2 node) {
        Lists.addAndGetIndex(pending, node);
    }

    final void flush() {
        for (Node2 node : pending) {
            switch (node.getNodeType()) {
                case 9:
                    stateHandler.visitLink((BookmarkField) node);
                    break;
                case 10:
                    stateHandler.visitNode((NamedOption2) node);
                    break;
                case 33:
                    contentHandler.visitPageNode((TextGroup) node);
                    break;
                case 34:
                    contentHandler.visitSection((Section) node);
                    break;
                default:
                    // An unexpected type throws partway through the loop, before the clear, so the
                    // queue keeps every node, including those already dispatched.
                    throw new IllegalStateException("Unexpected node type.");
            }
        }
        // The queue is cleared only after the whole loop succeeds, so each node is dispatched once
        // per completed flush.
        pending.clear();
    }
}
