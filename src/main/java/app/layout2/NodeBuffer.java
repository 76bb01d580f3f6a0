package app.layout2;

import java.util.ArrayList;

/**
 * One structure entry NodeStackManager opens on a content stream: the document nodes (content
 * controls) whose content follows, in the order they were added.
 */
final class NodeBuffer {
    private final ArrayList<Node2> nodes;

    NodeBuffer(int capacity) {
        this.nodes = new ArrayList<>(Math.min(capacity, 16));
    }

    final void add(Node2 node) {
        this.nodes.add(node);
    }
}
