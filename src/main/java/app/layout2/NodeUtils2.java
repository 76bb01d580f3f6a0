/*
 * Static helpers over the Node2 tree that classify nodes by their integer node type and walk
 * parent and sibling links. The type predicates (isInlineType, isBoundaryType, isInlineBoundary
 * and the isNodeKind checks) drive the walkers. fixupSiblingLinks uses hasBoundaryAlongChain to
 * decide where applyToSiblings sets state 2 on AdjustableNode siblings. findNodeWithType8 climbs
 * parents while isBoundaryCandidate accepts them, and matchesKind dispatches a Sized kind to one
 * of the kind checks. Type-28 nodes are cast to Section2, whose section type refines several
 * predicates, and no state is kept between calls.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringUtils3;
import java.util.Iterator;

final class NodeUtils2 {
    static boolean isNotBoundary(Node2 node) {
        // True only when getChildOrSelf returns a different node, that is, when getAncestorOfType
        // found a type-28 node other than node itself; with no such ancestor node comes back and
        // the result is false.
        return node != getChildOrSelf(node, 28);
    }

    static int getTextLength(Node2 node) {
        // A non-text node counts as one position unless isInlineBoundary marks it, in which case
        // it counts as zero; for example a type-8 node gives 1 and a type-13 node gives 0, while a
        // type-21 node gives the length of its text.
        if (node.getNodeType() != 21) return !isInlineBoundary(node) ? 1 : 0;
        node.getText();
        return node.getText().length();
    }

    /**
     * Depth-first pre-order search: the node is tested before its children, and children are
     * searched in iterator order, so the first match in document order wins; null when nothing in
     * the subtree matches.
     */
    static Node2 findFirstMatch(Node2 node, ValueTest test) {
        if (test.matches(node)) return node;
        if (!node.isComposite()) return null;
        // Composite nodes are cast to ContentNode4 to reach their children.
        Iterator iterator = ((ContentNode4) node).iterator();
        while (iterator.hasNext()) {
            Node2 match = NodeUtils2.findFirstMatch((Node2) iterator.next(), test);
            if (match == null) continue;
            return match;
        }
        return null;
    }

    /**
     * Walks from node in one direction and stops at the first node whose type isInlineType
     * rejects, setting state 2 on each AdjustableNode along the way whose value equals value;
     * other inline nodes are passed over.
     */
    private static void applyToSiblings(Node2 node, int value, boolean backward) {
        while (node != null) {
            if (!NodeUtils2.isInlineType(node.getNodeType())) return;
            AdjustableNode adjustable = Casts.cast(node, AdjustableNode.class);
            if (adjustable != null && adjustable.getValue() == value) {
                adjustable.setState(2);
            }
            node = backward ? node.getPreviousSibling() : node.getNextSibling();
        }
    }

    /**
     * Decides whether findNodeWithType8 climbs another level: only while nothing has been found
     * and the new parent exists and passes kind two, four or three.
     */
    private static boolean isBoundaryCandidate(Node2 found, Node2 node) {
        if (found != null) return false;
        if (node == null) return false;
        if (NodeUtils2.isNodeKindTwo(node)) return true;
        if (NodeUtils2.isNodeKindFour(node)) return true;
        if (NodeUtils2.isNodeKindThree(node)) return true;
        return false;
    }

    static void reparentBefore(Node2 child, Node2 anchor) {
        // Climbs until the anchor's parent accepts child, so if the anchor's parent refuses but
        // the grandparent accepts, child is inserted just before the anchor's parent.
        while (anchor.getParentNode() != null && !anchor.getParentNode().canInsertChild(child)) {
            anchor = anchor.getParentNode();
        }
        // Reached when the climb hits a node with no parent, including when anchor itself has
        // none.
        if (anchor.getParentNode() == null) throw new IllegalStateException("Parent cannot be null.");
        anchor.getParentNode().insertBefore(child, anchor);
    }

    static boolean haveSameSlot0(Node2 first, Node2 second) {
        // Identity comparison of the nearest type-0 parents; two nodes that both lack such a
        // parent also count as the same.
        if (first.findParentOfType(0) != second.findParentOfType(0)) return false;
        return true;
    }

    static boolean isSameOrContains(Node2 node, Node2 other) {
        if (node == other) return true;
        // Containment is tested in one direction only: node must lie below other.
        return node.isDescendantOf(other);
    }

    /**
     * Types 27 and 28 are the wrapper types used by isWrapper and isContentType.
     */
    private static boolean isWrapperType(int type) {
        if (type == 28) return true;
        if (type != 27) return false;
        return true;
    }

    static boolean isContentType(int type) {
        // Every type except 0 and the two wrapper types counts as content.
        if (type == 0) return false;
        if (NodeUtils2.isWrapperType(type)) return false;
        return true;
    }

    static boolean isInlineType(int type) {
        // Inline types are 9 to 16, 29, 30, 33 and 34; every other type reaches the default branch
        // and returns false.
        if (type != 29 && type != 30 && type != 33) {
            if (type != 34) {
                switch (type) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    break;
                    default:
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks siblings in one direction from node: true as soon as a type 28, 29 or 30 node appears,
     * false at the first other non-inline node or at the end of the chain. The boundary test runs
     * first, so a type-28 node, which is not inline, still counts.
     */
    private static boolean hasBoundaryAlongChain(Node2 node, boolean backward) {
        while (node != null) {
            if (NodeUtils2.isBoundaryType(node)) return true;
            if (!NodeUtils2.isInlineType(node.getNodeType())) return false;
            node = backward ? node.getPreviousSibling() : node.getNextSibling();
        }
        return false;
    }

    static void fixupSiblingLinks(Node2 node, boolean useContent) {
        NodeUtils2.isBoundaryType(node);
        ContentNode4 container = Casts.cast(node, ContentNode4.class);
        // For a container with useContent set, the chains are taken from its own first and last
        // children instead of its neighbours.
        Node2 start = container != null && useContent ? container.getFirstChild() : node.getPreviousSibling();
        // With no boundary behind the starting point, the following inline siblings whose value is
        // 0 get state 2.
        if (!NodeUtils2.hasBoundaryAlongChain(start, true)) {
            NodeUtils2.applyToSiblings(node.getNextSibling(), 0, false);
        }
        Node2 end = container != null && useContent ? container.getLastChild() : node.getNextSibling();
        // Mirror step: with no boundary ahead of the end point, the preceding inline siblings
        // whose value is 1 get state 2, walking backward.
        if (!NodeUtils2.hasBoundaryAlongChain(end, false)) {
            NodeUtils2.applyToSiblings(node.getPreviousSibling(), 1, true);
        }
        // The remaining steps apply only to ContentNode4 nodes and mark the container's own
        // children from its edges.
        if (container == null) return;
        // Runs when nothing after the container leads to a boundary and the container has a
        // leading marker or a parent that is not type 28; the walk starts at its first child with
        // value 1.
        if (!NodeUtils2.hasBoundaryAlongChain(container.getNextSibling(), false) && (container.getLeadingMarker() != null || container.getParentNode().getNodeType() != 28)) {
            NodeUtils2.applyToSiblings(container.getFirstChild(), 1, true);
        }
        // A boundary before the container ends the method; otherwise a trailing marker or a
        // type-28 parent lets the walk from the last child with value 0 go ahead.
        if (NodeUtils2.hasBoundaryAlongChain(container.getPreviousSibling(), true)) return;
        if (container.getTrailingMarker() == null) {
            if (container.getParentNode().getNodeType() != 28) return;
        }
        NodeUtils2.applyToSiblings(container.getLastChild(), 0, false);
    }

    /**
     * previous picks getPreviousBlock and passes direction -1 (the last type-8 node of a composite
     * block) to getChild; otherwise getNextBlock with 0 (the first). When the scan at one level
     * finds nothing, the search climbs to the parent, skipping markers, and repeats while
     * isBoundaryCandidate allows.
     */
    private static StyledBox findNodeWithType8(Node2 node, boolean previous) {
        int direction = 0;
        Node2 found = null;
        if (previous) direction = -1;
        do {
            ContentNode4 block;
            if (previous) {
                block = node.getPreviousBlock();
            } else {
                block = node.getNextBlock();
            }
            // Scans sibling blocks at the current level in the chosen direction until one is type
            // 8 or is a composite block holding a type-8 child.
            while (found == null && block != null) {
                if (block.getNodeType() == 8) {
                    found = block;
                } else if (block.isComposite()) {
                    found = block.getChild(8, direction, true);
                }
                block = !previous ? block.getNextBlock() : block.getPreviousBlock();
            }
        } while (NodeUtils2.isBoundaryCandidate(found, node = node.getParentSkippingMarkers()));
        // Null when the climb ran out without a match; a match is returned as a StyledBox.
        return (StyledBox) found;
    }

    /**
     * Scans forward from node through its following siblings and returns the first usable start: a
     * wrapper delegates to getFirstInFlow, and any other node is taken as it is unless
     * compositeOnly rejects it for not being composite. Null when the siblings run out.
     */
    static Node2 findStartNode(Node2 node, boolean compositeOnly) {
        Node2 result = null;
        while (node != null && result == null) {
            if (NodeUtils2.isWrapper(node)) {
                ContentNode4 container = (ContentNode4) node;
                if (compositeOnly) {
                    result = container.getFirstInFlow(true);
                } else {
                    result = container.getFirstInFlow(false);
                }
            } else {
                if (compositeOnly && !node.isComposite()) {
                    result = null;
                } else {
                    result = node;
                }
            }
            node = node.getNextSibling();
        }
        return result;
    }

    /**
     * Mirror of findStartNode: scans backward through previous siblings and asks wrappers for
     * getLastInFlow.
     */
    static Node2 findEndNode(Node2 node, boolean compositeOnly) {
        Node2 result = null;
        while (node != null && result == null) {
            if (NodeUtils2.isWrapper(node)) {
                ContentNode4 container = (ContentNode4) node;
                if (compositeOnly) {
                    result = container.getLastInFlow(true);
                } else {
                    result = container.getLastInFlow(false);
                }
            } else {
                if (compositeOnly && !node.isComposite()) {
                    result = null;
                } else {
                    result = node;
                }
            }
            node = node.getPreviousSibling();
        }
        return result;
    }

    /**
     * Climbs up to levels parents; zero or negative levels return node, and climbing past the root
     * returns null, e.g. two levels from a root's child.
     */
    static Node2 getAncestor(Node2 node, int levels) {
        while (levels > 0) {
            if (node == null) break;
            --levels;
            node = node.getParentNode();
        }
        return node;
    }

    /**
     * Nearest ancestor of the given type per getAncestorOfType, or node itself when there is none.
     */
    static Node2 getChildOrSelf(Node2 node, int type) {
        ContentNode4 ancestor = node.getAncestorOfType(type);
        Node2 result = ancestor != null ? ((Node2) ancestor) : node;
        return (Node2) result;
    }

    static StyledBox findPrevTypeEight(Node2 node) {
        return NodeUtils2.findNodeWithType8(node, true);
    }

    static StyledBox findNextTypeEight(Node2 node) {
        return NodeUtils2.findNodeWithType8(node, false);
    }

    /**
     * A type-18 ancestor decides the angle by itself; otherwise a type-8 ancestor is needed, and
     * with neither the result is 0.
     */
    static float getRotationAngle(Node2 node) {
        ChartPart options = (ChartPart) node.getAncestorOfType(18);
        if (options != null) return TextFrame.computeRotation(options);
        StyledBox field = (StyledBox) node.getAncestorOfType(8);
        if (field == null) return 0.0f;
        // The text direction of a framed paragraph (key 1480), else that of its cell (3050).
        int orientation = field.getProps().getShadowStyle();
        // Without special formatting on the paragraph, the cell's orientation replaces the
        // paragraph's, and a node with no type-7 ancestor gives 0.
        if (!PropertyChecks.hasSpecialFormatting(field.getProps())) {
            PropertyElement cell = (PropertyElement) node.getAncestorOfType(7);
            if (cell == null) return 0f;
            orientation = cell.getProperties().getOrientation();
        }
        // Orientation 1 maps to 90 degrees, 3 to 270, and any other value to 0.
        if (orientation == 1) return 90.0f;
        if (orientation != 3) return 0f;
        return 270.0f;
    }

    /**
     * Counts node and each of its ancestors: null gives 0, a root gives 1, and a child of the root
     * gives 2.
     */
    static int getDepth(Node2 node) {
        int depth;
        for (depth = 0; node != null; ++depth) {
           node = node.getParentNode();
        }
        return depth;
    }

    static DocumentContext3 getBlockOrSelf(Node2 node) {
        // Returns node itself when it is type 5, otherwise its nearest type-5 parent, which may be
        // null.
        DocumentContext3 context = node.getNodeType() != 5 ? (DocumentContext3) node.findParentOfType(5) : (DocumentContext3) node;
        return context;
    }

    static boolean isMarker(Node2 node) {
        if (node == null) return false;
        if (node.getNodeType() != 35) return false;
        return true;
    }

    /**
     * True for types 28, 29 and 30; false for null.
     */
    static boolean isBoundaryType(Node2 node) {
        boolean result = false;
        if (node == null) return result;
        if (node.getNodeType() == 28) return true;
        if (node.getNodeType() == 29) return true;
        if (node.getNodeType() != 30) return result;
        return true;
    }

    /**
     * Null-safe form of isWrapperType.
     */
    static boolean isWrapper(Node2 node) {
        if (node == null) return false;
        if (!NodeUtils2.isWrapperType(node.getNodeType())) return false;
        return true;
    }

    static boolean isPairType(Node2 node) {
        int type = node.getNodeType();
        if (type == 17) return true;
        if (type != 18) return false;
        return true;
    }

    static boolean isInlineContent(Node2 node) {
        // Types 9 to 27 and 33 to 36 are inline content, while 29 to 32 and all others are not. A
        // type-28 node leaves the switch and counts only when its Section2 section type is 1.
        switch (node.getNodeType()) {
            default:
            return false;
            case 35:
            case 36:
            return true;
            case 33:
            case 34:
            return true;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            return true;
            case 17:
            case 18:
            case 19:
            case 20:
            return true;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            return true;
            case 28:
        }
        if (((Section2) node).getSectionType() != 1) return false;
        return true;
    }

    /**
     * Block-level content: paragraphs (8), tables (5), type-28 sections of section type 2, and
     * the range markers (9 to 16, 33 and 34) that may stand at any level.
     */
    static boolean isBlockLevel(Node2 node) {
        int type = node.getNodeType();
        if (type == 8 || type == 5) return true;
        if (type == 28) return ((Section2) node).getSectionType() == 2;
        if (type == 33 || type == 34) return true;
        return type >= 9 && type <= 16;
    }

    /**
     * True for type 7, for type-28 sections whose section type is 4, and for types 9 to 16, 33 and
     * 34.
     */
    static boolean isNodeKindFour(Node2 node) {
        int type = node.getNodeType();
        if (type == 7) return true;
        if (type == 28) return ((Section2) node).getSectionType() == 4;
        if (type == 33) return true;
        if (type == 34) return true;
        switch (type) {
            case 9:
            return true;
            case 10:
            return true;
            case 11:
            return true;
            case 12:
            return true;
            case 13:
            return true;
            case 14:
            return true;
            case 15:
            return true;
            case 16:
            return true;
        }
        return false;
    }

    /**
     * Same shape as isNodeKindFour, with type 6 and section type 3.
     */
    static boolean isNodeKindThree(Node2 node) {
        int type = node.getNodeType();
        if (type == 6) return true;
        if (type == 28) return ((Section2) node).getSectionType() == 3;
        if (type == 33) return true;
        if (type == 34) return true;
        switch (type) {
            case 9:
            return true;
            case 10:
            return true;
            case 11:
            return true;
            case 12:
            return true;
            case 13:
            return true;
            case 14:
            return true;
            case 15:
            return true;
            case 16:
            return true;
        }
        return false;
    }

    /**
     * Accepts exactly the types isBlockLevel accepts: 5, 8, 9 to 16, 33, 34, and type-28 sections
     * whose section type is 2.
     */
    static boolean isNodeKindTwo(Node2 node) {
        int type = node.getNodeType();
        if (type == 5) return true;
        if (type == 28) return ((Section2) node).getSectionType() == 2;
        if (type == 37) return false;
        if (type == 33) return true;
        if (type == 34) return true;
        switch (type) {
            case 9:
            return true;
            case 10:
            return true;
            case 11:
            return true;
            case 12:
            return true;
            case 13:
            return true;
            case 14:
            return true;
            case 15:
            return true;
            case 16:
            return true;
            case 8:
            return true;
        }
        return false;
    }

    /**
     * True for types 1, 4, 31 and 17 to 20.
     */
    static boolean isSpecialType(Node2 node) {
        int type = node.getNodeType();
        if (type == 1) return true;
        if (type == 4) return true;
        if (type == 31) return true;
        switch (type) {
            case 17:
            return true;
            case 18:
            return true;
            case 19:
            return true;
            case 20:
            return true;
        }
        return false;
    }

    /**
     * True for types 9 and 10 only.
     */
    static boolean isPairedEdge(Node2 node) {
        if (node.getNodeType() == 9) return true;
        if (node.getNodeType() != 10) return false;
        return true;
    }

    static boolean isNotEmptyContent(Node2 node) {
        return !NodeUtils2.isEmptyContent(node);
    }

    /**
     * A type-21 node returns true when its text is not blank; any other node returns true unless
     * isInlineBoundary marks it.
     */
    static boolean isEmptyContent(Node2 node) {
        if (node.getNodeType() == 21) return !StringUtils3.isBlank(node.getText());
        return !NodeUtils2.isInlineBoundary(node);
    }

    /**
     * Types 29 and 30 never match, and a node that is itself Sized matches on equal size.
     * Otherwise kind.size() picks the test: size 3 with a type-6 node goes to isNodeKindThree and
     * matches, size 1 goes to isInlineContent, and any size outside 1 to 4 gives false.
     */
    static boolean matchesKind(Sized kind, Node2 node) {
        if (node.getNodeType() == 29) return false;
        if (node.getNodeType() == 30) return false;
        boolean sized = node instanceof Sized;
        int size = kind.size();
        if (sized) {
            return size == ((Sized) node).size();
        }
        switch (size) {
            default:
            return false;
            case 4:
            return NodeUtils2.isNodeKindFour(node);
            case 3:
            return NodeUtils2.isNodeKindThree(node);
            case 2:
            return NodeUtils2.isNodeKindTwo(node);
            case 1:
        }
        return NodeUtils2.isInlineContent(node);
    }

    /**
     * True for types 27, 28, 9 to 16, 33 and 34; these nodes count as zero in getTextLength.
     */
    static boolean isInlineBoundary(Node2 node) {
        int type = node.getNodeType();
        if (type == 27) return true;
        if (type == 28) return true;
        if (type == 33) return true;
        if (type == 34) return true;
        switch (type) {
            case 9:
            return true;
            case 10:
            return true;
            case 11:
            return true;
            case 12:
            return true;
            case 13:
            return true;
            case 14:
            return true;
            case 15:
            return true;
            case 16:
            return true;
        }
        return false;
    }

    /**
     * Counts type-5 nodes from node upward, node included, and stops after reaching a parent of
     * type 17 to 20, which is not counted. For example, a type-5 node in a type-5 parent under a
     * type-17 node gives 2.
     */
    static int countBlockAncestors(Node2 node) {
        int count = 0;
        while (node != null) {
            if (5 == node.getNodeType()) {
                ++count;
            }
            // A null parent skips the switch, and the loop condition then ends the climb.
            if ((node = node.getParentNode()) == null) continue;
            switch (node.getNodeType()) {
                default: break;
                case 17: 
                case 18: 
                case 19: 
                case 20: { 
                    node = null;
                }
            }
        }
        return count;
    }
}
