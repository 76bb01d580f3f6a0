package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the field nodes of one kind in a document to their fields: after indexDocument, each field
 * start (node type 22), separator (23) or end (24), as chosen by the key type, leads to the field
 * (FieldBase) it belongs to. Writers use it to find a field's data from the node they stand on.
 */
final class NodeIndex extends NodeVisitor8 {
    private final int keyType;
    private final HashMap<Node2, FieldBase> nodeMap = new HashMap<>();
    /** The open fields, innermost last: start, separator (null until reached). */
    private final ArrayList<Node2[]> open = new ArrayList<>();
    private Node2 pendingKey;

    /**
     * keyType is the node type that keys the map: 22 field starts, 23 separators, 24 field ends.
     */
    NodeIndex(int keyType) {
        this.keyType = keyType;
    }

    /** Walks the whole document and records every field. */
    final void indexDocument(Node2 document) {
        walk(document);
    }

    final Map<Node2, FieldBase> getNodeMap() {
        return this.nodeMap;
    }

    @Override
    public int onOpenNode(GroupNode2 fieldStart) {
        this.open.add(new Node2[] { fieldStart, null });
        return super.onOpenNode(fieldStart);
    }

    @Override
    public int onExitRange(ElementNode2 separator) {
        if (!this.open.isEmpty()) {
            this.open.get(this.open.size() - 1)[1] = separator;
        }
        return super.onExitRange(separator);
    }

    @Override
    public int onEnterRange(FlaggedShape fieldEnd) {
        if (!this.open.isEmpty()) {
            Node2[] field = this.open.remove(this.open.size() - 1);
            this.pendingKey = this.keyType == 22 ? field[0] : this.keyType == 23 ? field[1] : fieldEnd;
        }
        try {
            return super.onEnterRange(fieldEnd);
        } finally {
            this.pendingKey = null;
        }
    }

    /** A field without the keyed node (a field with no separator) is not recorded. */
    @Override
    protected void dispatch() {
        if (this.pendingKey != null) {
            this.nodeMap.put(this.pendingKey, getCurrentNode());
        }
    }
}
