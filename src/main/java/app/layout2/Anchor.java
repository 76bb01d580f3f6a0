package app.layout2;

/**
 * Layout span of a bookmark start or end (node types 9 and 10). It takes no room on the line; page
 * reference fields find it by bookmark name and ask it for the node it stands for.
 */
class Anchor extends TypedRun {
    private final Node2 targetNode;

    Anchor(Node2 targetNode) {
        super(0);
        this.targetNode = targetNode;
    }

    /**
     * The bookmark start or end node this span was built for.
     */
    final Node2 getTargetNode() {
        return this.targetNode;
    }

    /**
     * The bookmark name, by which the layout registers the span and page references find it; null
     * for a node that is not a bookmark start or end.
     */
    final String getKey() {
        if (this.targetNode instanceof BookmarkField) {
            return ((BookmarkField) this.targetNode).getName();
        }
        if (this.targetNode instanceof NamedOption2) {
            return ((NamedOption2) this.targetNode).getName();
        }
        return null;
    }

    /** The kind of the field code this span anchors (FieldCodeNode shows kind 2 only); 0, none, unless set. */
    private int kind;

    /** The code of the field this span anchors (FieldCodeNode.getFieldCode); null, none, unless set. */
    private String fieldText;

    final int getKind() {
        return this.kind;
    }

    final String getFieldText() {
        return this.fieldText;
    }

    @Override
    final boolean isHidden() {
        return true;
    }

    /**
     * The copy stands for the same node and takes over the layout data of this span.
     */
    @Override
    final Span getParentSpanCopy() {
        Anchor copy = new Anchor(this.targetNode);
        this.copyLayoutTo(copy);
        return copy;
    }
}
