package app.layout2;

import java.util.ArrayList;
import java.util.Map;

/**
 * A visitor that keeps track of the fields it walks through. Each field start is kept until its
 * end is reached; at the end the field (built from its start, separator and end) is handed to
 * {@link #dispatch()}, where {@link #getCurrentNode()} and {@link #getCurrentKind()} describe it.
 * Fields nest, so the innermost field is dispatched first. When field kinds are given, only fields
 * of those kinds are dispatched.
 */
abstract class NodeVisitor8 extends NodeVisitor9 {
    private final int[] fieldKinds;
    private final ArrayList<GroupNode2> openFields = new ArrayList<GroupNode2>();
    private FieldBase currentNode;
    private int currentKind;

    protected NodeVisitor8(int... fieldKinds) {
        this.fieldKinds = fieldKinds == null ? new int[0] : fieldKinds;
    }

    /**
     * Maps every field start (node type 22) of the document to its field.
     */
    static Map<Node2, FieldBase> createNodeMap(Node2 document) {
        NodeIndex index = new NodeIndex(22);
        index.indexDocument(document);
        return index.getNodeMap();
    }

    /**
     * Called once for each field reached, at its end.
     */
    protected abstract void dispatch();

    /**
     * The field being dispatched, or null outside dispatch.
     */
    final FieldBase getCurrentNode() {
        return this.currentNode;
    }

    /**
     * The kind (field type) of the field being dispatched.
     */
    final int getCurrentKind() {
        return this.currentKind;
    }

    /**
     * Walks the node and everything below it.
     */
    final void walk(Node2 node) {
        node.accept(this);
    }

    /**
     * Walks the nodes of the range, each with everything below it.
     */
    final void walkFrom(NodeRange range) {
        for (Node2 node : range) {
            node.accept(this);
        }
    }

    private boolean isDispatched(int kind) {
        if (this.fieldKinds.length == 0) {
            return true;
        }
        for (int k : this.fieldKinds) {
            if (k == kind) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int visitFlaggedShapeBefore(FlaggedShape node) {
        return onEnterRange(node);
    }

    @Override
    public final int visitGroupNode(GroupNode2 node) {
        return onOpenNode(node);
    }

    @Override
    public final int visitElementNode(ElementNode2 node) {
        return onExitRange(node);
    }

    @Override
    public int visitNamedOption(NamedOption2 node) {
        return matchPseudo(node);
    }

    @Override
    public int visitBookmarkField(BookmarkField node) {
        return markActive(node);
    }

    @Override
    public int visitStyledBoxBefore(StyledBox node) {
        return visitBlock(node);
    }

    /**
     * A field end (node type 24): the innermost open field is dispatched when its kind is wanted.
     * An end without an open start is skipped.
     */
    public int onEnterRange(FlaggedShape fieldEnd) {
        if (this.openFields.isEmpty()) {
            return 0;
        }
        GroupNode2 start = this.openFields.remove(this.openFields.size() - 1);
        if (isDispatched(start.getKind())) {
            this.currentNode = start.toRange();
            this.currentKind = start.getKind();
            try {
                dispatch();
            } finally {
                this.currentNode = null;
            }
        }
        return 0;
    }

    /**
     * A field start (node type 22): the field stays open until its end.
     */
    public int onOpenNode(GroupNode2 fieldStart) {
        this.openFields.add(fieldStart);
        return 0;
    }

    /**
     * The separator (node type 23) of the innermost open field: its result follows.
     */
    public int onExitRange(ElementNode2 separator) {
        return 0;
    }

    public int matchPseudo(NamedOption2 option) {
        return 0;
    }

    public int markActive(BookmarkField field) {
        return 0;
    }

    public int visitBlock(StyledBox block) {
        return 0;
    }
}
