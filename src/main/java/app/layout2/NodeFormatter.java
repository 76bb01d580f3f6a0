/*
 * Acts as a node combiner that trims text runs while nodes are merged. combine records each target
 * in an ActiveCounter and a pending-node tracker, which decide how text is trimmed, and formatText
 * trims a text run and reports whether it ended up empty. Empty runs and nodes rejected by
 * shouldAcceptNode are dropped by returning null. Non-text nodes may have their descendants
 * trimmed and can mark the trimmer as started.
 */
package app.layout2;

class NodeFormatter extends app.layout2.EscapeAwareTrimmer implements
    app.layout2.Combiner {

    private app.layout2.Node2 pendingNode;

    private app.layout2.ActiveCounter formatState;

    NodeFormatter(app.layout2.NodeRange range, boolean includeFootnotes) {
        this(range, includeFootnotes, true);
    }

    NodeFormatter(app.layout2.NodeRange range, boolean includeFootnotes,
        boolean trim) {
        // The flag derived from range goes to the private constructor's first parameter and so to
        // the ActiveCounter, while includeFootnotes and trim go to the base trimmer.
        this(app.layout2.Flags.fromRange(range), includeFootnotes, trim);
    }

    private NodeFormatter(boolean includeFootnotes, boolean trim,
        boolean skipLeadingSpaces) {

        super(trim, skipLeadingSpaces);
        this.formatState = new app.layout2.ActiveCounter(includeFootnotes);
    }

    private boolean hasPendingNode() {
        boolean result = this.pendingNode != null;
        return result;
    }

    // Returns 2 for non-text nodes, 1 when the trimmed text is empty, otherwise 0.
    private int formatText(app.layout2.Node2 node, boolean strictEscaping) {

        if (node.getNodeType() != 21) {
            return 0x2;
        }

        app.layout2.TextRun2 run = ((app.layout2.TextRun2)node);
        // The second argument is true while the counter reports a non-zero count or a type-7 node
        // is pending.
        java.lang.String text = this.trimString(run.getText(),
                this.formatState.isCountANonZero() ||
                            this.hasPendingNode());
        boolean isEmpty = app.core.StringUtils2.isEmpty(text);
        // Empty results are written back only when strictEscaping is set, as in visitNodes;
        // combine leaves an emptied run's original text in place.
        if (isEmpty == false || strictEscaping) {
            run.setText(text);
        }

        if (isEmpty) {
            return 0x1;
        } else {
            return 0;
        }
    }

    /**
     * The root is not recorded when isRoot is false, since combine has already recorded it; each
     * descendant is recorded before its own text is trimmed.
     */
    private void visitNodes(app.layout2.Node2 node, boolean isRoot) {
        if (isRoot) {
            this.recordNode(node);
        }

        if (node.isComposite()) {
            for (app.layout2.Node2 child = ((app.layout2.ContentNode4)node).getFirstChild(); child !=
                     null; child = child.getNextSibling()) {
                this.visitNodes(child, true);
            }
        } else {
            this.formatText(node, true);
        }
    }

    private void recordNode(app.layout2.Node2 node) {
        this.formatState.handleEvent(node);

        this.trackPendingNode(node);
    }

    /**
     * A pending node stays only while later nodes lie inside it; any type-7 node becomes the new
     * pending node.
     */
    private void trackPendingNode(app.layout2.Node2 node) {
        if (this.pendingNode != null) {
            if (node.isDescendantOf(this.pendingNode) == false) {
                this.pendingNode = null;
            }
        }

        if (node.getNodeType() == 7) {
            this.pendingNode = node;
        }
    }

    /**
     * Marks the trimmer started on the first non-field node that reaches here; field nodes leave
     * it unstarted.
     */
    private void finalizeNode(app.layout2.Node2 node) {
        if (this.isStarted()) {
            return;
        }

        if (node instanceof app.layout2.FieldNode2) {
            return;
        }

        this.markStarted();
    }

    @Override
    public final app.layout2.Node2
        combine(app.layout2.Node2 source, app.layout2.Node2 target,
            boolean flag, app.layout2.PairVisitor options) {

        this.recordNode(target);
        boolean result = true;
        // With the default shouldAcceptNode returning true, result starts false, and only an
        // emptied text run sets it.
        result = this.shouldAcceptNode(source, target) == false;

        int state = this.formatText(target, false);
        switch (state) {
        case 0x0:
            break;
        case 0x1:
            result = true;
            break;
        case 0x2: {
            if (target.isComposite() && flag) {
                this.visitNodes(target, false);
            }
            this.resetEscape(false);
            this.finalizeNode(target);
        } break;
        default:
            throw new java.lang.IllegalArgumentException();
        }

        if (result) {
            return null;
        }
        return target;
    }

    @Override
    protected final boolean isSkippingChars() {
        return this.formatState.hasPending();
    }

    protected final boolean isFormatPending() {
        return this.formatState.hasPending();
    }

    /**
     * Subclasses override this to reject nodes; a false result makes combine return null.
     */
    protected boolean shouldAcceptNode(app.layout2.Node2 source,
        app.layout2.Node2 target) {
        return true;
    }
}
