package app.layout2;

abstract class StyleResolver4 {
    /**
     * There is no per-document style cache, so every lookup is a miss: it calls onNotFound first
     * and then searches outward from the field start's ancestor of type 2, skipping that ancestor
     * itself. The result can still be null.
     */
    protected final StyledBox resolveStyle(FieldBase writer) {
        StyledBox style = null;
        if (style == null) {
            onNotFound();
            style = findStyle(writer.getStartNode().getAncestorOfType(2), true, true);
        }
        return style;
    }

    abstract StyledBox adaptStyle(StyledBox style);

    /**
     * The cursor starts at the end when exactly one of excludeNode and initial is set. With
     * initial set, the starting node is tested before the cursor first moves.
     */
    protected final StyledBox findStyle(Node2 node, boolean excludeNode, boolean initial) {
        NodeCursor2 cursor;
        Node2 styleNode;
        if (excludeNode ^ initial) {
            cursor = NodeCursor2.createAtEnd(node);
        } else {
            cursor = NodeCursor2.createAtStart(node);
        }
        while (initial ||
                cursor.moveTo(null, excludeNode, true, true, false, true)) {
            initial = false;
            styleNode = cursor.getNode();
            StyledBox style;
            if ((style = toStyleOrNull(styleNode)) != null) {
                return style;
            }
        }
        return null;
    }

    /**
     * Only nodes of type 8 are adapted. Null and every other type yield null.
     */
    final StyledBox toStyleOrNull(Node2 node) {
        StyledBox style;
        if (node != null && node.getNodeType() == 8) {
            style = adaptStyle((StyledBox) node);
        } else {
            style = null;
        }
        return style;
    }

    abstract boolean matches();

    protected void onNotFound() {
    }

    protected void onReset() {
    }

    final void reset() {
        onReset();
    }

    boolean accepts(StyledBox style) {
        return false;
    }
}
