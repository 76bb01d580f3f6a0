package app.layout2;

import app.core.Casts;
import app.core.StringUtils2;

// Resolves an edit-context cursor to the paragraph that should receive edits.
final class SelectionResolver {

    // Scans one side of a node for a field-marker boundary.
    private static Node2 findBoundary(Node2 node, boolean isForward) {
        // Keeps the last type 29 or 30 marker seen, scanning only while nodes are inline. With
        // isForward set, the scan walks toward previous siblings.
        Node2 found = null;
        while (node != null && NodeUtils2.isInlineType(node.getNodeType())) {
            if (node.getNodeType() == 29
                || node.getNodeType() == 30) {
                found = node;
            }
            node = isForward ? node.getPreviousSibling() : node.getNextSibling();
        }
        return found;
    }

    // Resolves a cursor in the Forward direction, including field-skip logic.
    private static ParagraphContext2 resolveForward(Node2 node, boolean onDeleteKey) {
        Section2 bookmark = Casts.as(node.getNextSkippingMarkers(), Section2.class);
        if (bookmark == null) {
            // With no content control after the cursor, a marker among the next inline siblings
            // decides the result. afterField is true only for type 29.
            Node2 boundary = findBoundary(node.getNextSibling(), false);
            if (boundary != null) {
                return buildResult(boundary, onDeleteKey,
                    boundary.getNodeType() == 29, node, boundary.getNextSibling());
            }
        }
        boolean wasEndMarker = false;
        // A cursor inside a type 28 parent resolves to that parent's leading edge.
        if (bookmark == null && node.getParentNode() != null
            && node.getParentNode().getNodeType() == 28) {
            bookmark = (Section2) node.getParentNode();
            wasEndMarker = true;
        }
        if (bookmark == null) {
            NodeCursor2 cursor = new NodeCursor2(node);
            // Stops at the first type 28 node, labelled ContentNode4 or text run met in document
            // order.
            while (cursor.moveTo(node.getDocument(), false, true, false, false, false)) {
                Node2 candidate = cursor.getNode();
                if (candidate.getNodeType() == 28) {
                    bookmark = (Section2) candidate;
                    break;
                }
                ContentNode4 chart = Casts.as(candidate, ContentNode4.class);
                if (chart != null && !StringUtils2.equalsNullSafe(chart.getText(), "")) {
                    if (chart.getLastInFlow(false) != null) {
                        return new ParagraphContext2(chart.getLastInFlow(false), !onDeleteKey);
                    }
                    return new ParagraphContext2(chart, onDeleteKey);
                }
                TextRunBase2 run = Casts.as(candidate, TextRunBase2.class);
                if (run != null) {
                    boolean insertAfter = run.getText().length() == 1;
                    // Same as onDeleteKey == insertAfter. A one-character run gives true on delete
                    // and false otherwise; longer runs give the reverse.
                    boolean useLeading = onDeleteKey ? insertAfter : insertAfter ? false : true;
                    return new ParagraphContext2(run, useLeading);
                }
            }
        }
        if (bookmark != null) {
            return resolveContainer(bookmark, onDeleteKey, wasEndMarker, node);
        }
        return null;
    }

    // Resolves a cursor in the Backward direction, including field-skip logic.
    private static ParagraphContext2 resolveBackward(Node2 node, boolean onDeleteKey) {
        Section2 shape = Casts.as(node.getPreviousSkippingMarkers(), Section2.class);
        if (shape == null) {
            Node2 boundary = findBoundary(node.getPreviousSibling(), true);
            if (boundary != null) {
                return buildResult(boundary, onDeleteKey,
                    boundary.getNodeType() == 29, node, boundary.getPreviousSibling());
            }
        }
        // Stays true unless an enclosing type 28 ancestor supplies the content control; then its trailing
        // edge is used.
        boolean treatAsTerminal = true;
        if (shape == null) {
            shape = (Section2) node.getAncestorOfType(28);
            if (shape == null) {
                treatAsTerminal = true;
            } else {
                treatAsTerminal = false;
            }
        }
        if (shape == null) {
            NodeCursor2 cursor = new NodeCursor2(node);
            while (cursor.moveTo(node.getDocument(), true, true, false, false, false)) {
                if (cursor.getNode().getNodeType() == 28) {
                    shape = (Section2) cursor.getNode();
                    break;
                }
            }
        }
        if (shape != null) {
            return resolveContainer(shape, onDeleteKey, treatAsTerminal, node);
        }
        return null;
    }

    // Converts a raw cursor node into a resolved insertion-point context.
    static ParagraphContext2 resolveCursor(Node2 node, boolean onDeleteKey) {
        // Non-ModeMarker nodes, and modes other than 0 or 1, come back unchanged with the flag
        // false.
        ModeMarker wrapper = Casts.as(node, ModeMarker.class);
        if (wrapper == null) {
            return new ParagraphContext2(node, false);
        }
        switch (wrapper.getMode()) {
        case 0:
            return resolveBackward(node, onDeleteKey);
        case 1:
            return resolveForward(node, onDeleteKey);
        default:
            return new ParagraphContext2(node, false);
        }
    }

    // Assembles a ParagraphContext2 from a resolved boundary node and cursor state.
    private static ParagraphContext2 buildResult(Node2 node, boolean onDeleteKey,
            boolean afterField, Node2 origin, Node2 continuation) {
        Node2 resolvedAnchor = origin;
        // The anchor moves to the continuation if it is not inline, has another parent, or has
        // another marker-skipping neighbour on the key's side.
        if (continuation != null
            && (!NodeUtils2.isInlineType(continuation.getNodeType())
                || continuation.getParentNode() != origin.getParentNode()
                || (onDeleteKey
                    ? continuation.getPreviousSkippingMarkers() != origin.getPreviousSkippingMarkers()
                    : continuation.getNextSkippingMarkers() != origin.getNextSkippingMarkers()))) {
            resolvedAnchor = continuation;
        }
        // The flag is false when the anchor stays at origin. A composite anchor must be a
        // ContentNode4 for the cast.
        return new ParagraphContext2(resolvedAnchor,
            resolvedAnchor != origin
                ? onDeleteKey
                    ? afterField || resolvedAnchor.isComposite()
                    : !afterField && (!resolvedAnchor.isComposite()
                        || ((ContentNode4) resolvedAnchor).isTerminal())
                : false,
            node, origin);
    }

    // Walks into a container node and returns the nearest edge leaf in the given direction.
    static Node2 findEdgeChild(ContentNode4 shape, boolean forward) {
        ContentNode4 current = shape;
        Node2 node = current;
        while (true) {
            Node2 edgeChild = forward ? current.getFirstInFlow(false) : current.getLastInFlow(false);
            if (edgeChild != null) {
                // Descent stops at a leaf or a render type 6 child and returns that container's
                // edge node.
                if (!edgeChild.isComposite() || edgeChild.getRenderType() == 6) {
                    break;
                }
                current = (ContentNode4) edgeChild;
                node = current;
            } else {
                if (current.isTerminal()) {
                    node = forward ? current.getFirstInFlow(false) : current.getLastInFlow(false);
                }
                return node;
            }
        }
        return forward ? current.getFirstInFlow(false) : current.getLastInFlow(false);
    }

    // Delegates to buildResult after finding the nearest leaf inside a container.
    private static ParagraphContext2 resolveContainer(Section2 chart, boolean forward,
            boolean terminal, Node2 origin) {
        // terminal sets both the edge direction and afterField.
        return buildResult(chart, forward, terminal, origin, findEdgeChild(chart, terminal));
    }
}
