/*
 * Base of a document node tree in which each node keeps a link to its parent and to its previous
 * and next siblings. getParentNode hides a placeholder parent link, while getDocument follows the
 * raw link. The tree is walked in several ways: a post-order step forward and back bounded by a
 * limit node, ancestor and sibling searches by type number or class, a document-order test built
 * on root-first ancestor paths, and a flow walk that looks through wrapper parents using
 * NodeUtils2 tests. copyNode makes a shallow clone cut loose from its siblings and shows each
 * original and copy pair to a PairVisitor. copy uses IdRemapper to give the comment nodes it sees
 * new ids. getRenderType sorts nodes into the numeric render kinds 0 to 7.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.ReverseStack;
import app.core.StringBuilders;
import java.util.HashMap;
import java.util.Objects;

public abstract class Node2 implements Cloneable {

    // The parent node; a node of type Null (38) stands for "no parent".
    private Node2 parent;
    /**
     * Links to the neighbours in the parent's child list, null at either end; copyNode clears both
     * on a copy.
     */
    private Node2 previousSibling;
    private Node2 nextSibling;

    protected Node2() {
    }

    protected Node2(DocumentNode2 document) {
        this();
        this.initParent(document);
    }

    /**
     * Actions 0 and 1 go on and 2 stops; any other value throws rather than being treated as
     * either.
     */
    protected static boolean isContinueAction(int action) {
        switch (action) {
        case 0:
        case 1:
            return true;
        case 2:
            return false;
        }

        throw new IllegalStateException("Unknown visitor action.");
    }

    /**
     * A linear scan over the given types; with no types passed it returns false.
     */
    private boolean matchesAnyType(int... types) {
        for (int type : types) {
            if (this.getNodeType() == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Document-order test: true only when first comes before second, and false for the same node,
     * for a null argument, or for nodes whose topmost ancestors differ.
     */
    static boolean isBefore(Node2 first, Node2 second) {
        if (first == null || second == null) {
            return false;
        }

        // Find the common ancestor of the two nodes.
        ReverseStack<Node2> ancestorsA = getAncestorStack(first);
        ReverseStack<Node2> ancestorsB = getAncestorStack(second);
        Node2 commonAncestor = findCommonPrefix(ancestorsA, ancestorsB);
        if (commonAncestor == null) {
            return false;
        }

        // When one stack is emptied, that node is the common ancestor itself; for the same node
        // both stacks empty and the result is false.
        if (ancestorsA.size() == 0 || ancestorsB.size() == 0) {
            // An ancestor comes before its descendants.
            return ancestorsB.size() > 0;
        }
        Node2 firstNodeFromMatch = ancestorsA.peek();
        Node2 secondNodeFromMatch = ancestorsB.peek();

        // The branch under the common ancestor that comes first decides the order.
        for (Node2 node : (NodeCollection<Node2>) ((ContentNode4) commonAncestor).getChildNodes()) {
            if (node == firstNodeFromMatch) {
                return true;
            } else if (node == secondNodeFromMatch) {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns the deepest node on both ancestor paths, which may be one of the two nodes when one
     * contains the other.
     */
    static Node2 findCommonAncestor(Node2 first, Node2 second) {
        if (first == second) {
            return first;
        }

        if (first == null || second == null) {
            return null;
        }

        return findCommonPrefix(getAncestorStack(first), getAncestorStack(second));
    }

    /**
     * The node is pushed first and then each parent from getParentNode, so the placeholder parent
     * link never appears in the stack.
     */
    private static ReverseStack<Node2> getAncestorStack(Node2 node) {
        ReverseStack<Node2> stack = new ReverseStack<Node2>();
        while (node != null) {
            stack.push(node);
            node = node.getParentNode();
        }

        return stack;
    }

    /**
     * Pops matching nodes from the root end while both tops are the same node; it stops when
     * either stack empties so peek is never called on an empty stack, and leaves the unshared rest
     * for isBefore.
     */
    private static Node2 findCommonPrefix(ReverseStack<Node2> stackA, ReverseStack<Node2> stackB) {
        Node2 commonAncestor = null;

        // Compare the paths and move down the stack.
        while (stackA.peek() == stackB.peek()) {
            commonAncestor = stackA.pop();
            stackB.pop();

            if (stackA.size() == 0 || stackB.size() == 0) {
                break;
            }
        }

        return commonAncestor;
    }

    /**
     * Names for the type numbers that getNodeType returns; a number outside 0 to 38 gives a
     * message instead of throwing.
     */
    public static String getNodeTypeName(int nodeType) {
        switch (nodeType) {
        case 0:
            return "Any";
        case 1:
            return "Document";
        case 2:
            return "Section";
        case 3:
            return "Body";
        case 4:
            return "HeaderFooter";
        case 5:
            return "Table";
        case 6:
            return "Row";
        case 7:
            return "Cell";
        case 8:
            return "Paragraph";
        case 9:
            return "BookmarkStart";
        case 10:
            return "BookmarkEnd";
        case 11:
            return "EditableRangeStart";
        case 12:
            return "EditableRangeEnd";
        case 13:
            return "MoveFromRangeStart";
        case 14:
            return "MoveFromRangeEnd";
        case 15:
            return "MoveToRangeStart";
        case 16:
            return "MoveToRangeEnd";
        case 17:
            return "GroupShape";
        case 18:
            return "Shape";
        case 19:
            return "Comment";
        case 20:
            return "Footnote";
        case 21:
            return "Run";
        case 22:
            return "FieldStart";
        case 23:
            return "FieldSeparator";
        case 24:
            return "FieldEnd";
        case 25:
            return "FormField";
        case 26:
            return "SpecialChar";
        case 27:
            return "SmartTag";
        case 28:
            return "StructuredDocumentTag";
        case 29:
            return "StructuredDocumentTagRangeStart";
        case 30:
            return "StructuredDocumentTagRangeEnd";
        case 31:
            return "GlossaryDocument";
        case 32:
            return "BuildingBlock";
        case 33:
            return "CommentRangeStart";
        case 34:
            return "CommentRangeEnd";
        case 35:
            return "OfficeMath";
        case 36:
            return "SubDocument";
        case 37:
            return "System";
        case 38:
            return "Null";
        default:
            return "Unknown node type.";
        }
    }

    public abstract int getNodeType();

    /**
     * Delegates along the raw parent link, which may be the document's self reference set by
     * initParent, so a node that is not yet placed in the tree still reaches its document.
     */
    public DocumentNode2 getDocument() {
        return this.parent != null ? this.parent.getDocument() : null;
    }

    public String getText() {
        return "";
    }

    int getTextLength() {
        return this.getText().length();
    }

    void appendText(StringBuilder builder) {
        StringBuilders.appendIfNotNull(builder, this.getText());
    }

    /**
     * A parent of type Null (38) reads as null here, so the upward loops in this class end at the
     * top of the tree.
     */
    public ContentNode4 getParentNode() {
        if (this.parent == null) {
            return null;
        }

        return this.parent.getNodeType() != 38 ? (ContentNode4) this.parent : null;
    }

    public Node2 getPreviousSibling() {
        return this.previousSibling;
    }

    public Node2 getNextSibling() {
        return this.nextSibling;
    }

    public ServiceRegistry createNodeIterator() {
        return new ServiceRegistry(this);
    }

    /**
     * A special ancestor (NodeUtils2.isSpecialType) that does not have the asked type ends the
     * search, because the type test runs first; unlike getAncestorOfType it does not climb past
     * such nodes.
     */
    final Node2 findParentOfType(int type) {
        for (Node2 parent = this.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (parent.getNodeType() == type) {
                return parent;
            }

            if (!NodeUtils2.isSpecialType(parent)) {
                continue;
            }

            // A special node ends the search; only type 0 (Any) matches it.
            if (type == 0) {
                return parent;
            } else {
                break;
            }
        }

        return null;
    }

    /**
     * Uses isInstance, so subclasses of the given class match; it climbs to the top without
     * stopping at special nodes.
     */
    public ContentNode4 getAncestorOfClass(Class type) {
        for (ContentNode4 parent = this.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (type.isInstance(parent)) {
                return parent;
            }
        }

        return null;
    }

    public ContentNode4 getAncestorOfType(int type) {
        for (ContentNode4 parent = this.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (parent.getNodeType() == type) {
                return parent;
            }
        }

        return null;
    }

    /**
     * The exact inverse of getNextNode. A node with children steps to its last child; otherwise it
     * climbs to the nearest node, itself included, that has a previous sibling and returns that
     * sibling. Reaching limitNode ends the walk with null.
     */
    public Node2 getPreviousNode(Node2 limitNode) {
        Node2 previousNode;
        if (this.isComposite()) {
            ContentNode4 comp = (ContentNode4) this;
            previousNode = comp.getLastChild();
        } else {
            previousNode = null;
        }

        if (previousNode == null) {
            // The climb also ends at limitNode, so the walk never leaves the range that limitNode
            // bounds.
            for (previousNode = this; previousNode != null && previousNode != limitNode; previousNode = previousNode.getParentNode()) {
                if (previousNode.getPreviousSibling() != null) {
                    break;
                }
            }

            if (previousNode != null && previousNode != limitNode) {
                previousNode = previousNode.getPreviousSibling();
            }
        }

        return previousNode != limitNode ? previousNode : null;
    }

    /**
     * A post-order step: the next sibling's deepest first descendant, or the parent when there is
     * no next sibling, so parents come after their children. For the last run of a paragraph the
     * result is the paragraph.
     */
    public Node2 getNextNode(Node2 limitNode) {
        // Descend to the deepest first child of the next sibling, else go to the parent.
        Node2 nextNode;
        for (nextNode = this.getNextSibling(); nextNode != null; nextNode = nextNode.isComposite() ? ((ContentNode4) nextNode).getFirstChild() : null) {
            Node2 firstChild = nextNode.isComposite() ? ((ContentNode4) nextNode).getFirstChild() : null;
            if (firstChild == null) {
                break;
            }
        }

        if (nextNode == null) {
            nextNode = this.getParentNode();
        }

        // Only the node found is compared with limitNode, so callers pass the container whose
        // arrival ends the walk.
        return nextNode != limitNode ? nextNode : null;
    }

    public boolean isComposite() {
        // Only composite nodes can have children. Leaf nodes cannot.
        return false;
    }

    /**
     * Removal is delegated to the parent's removeChild; a node with no real parent throws
     * IllegalStateException.
     */
    public void remove() {
        if (this.getParentNode() == null) {
            throw new IllegalStateException("Cannot remove because there is no parent.");
        } else {
            this.getParentNode().removeChild(this);
        }
    }

    public abstract boolean accept(NodeVisitor9 visitor);

    /**
     * Marks the live node collections of the node's document as stale (the document's change
     * count goes up), so that they walk the tree again on their next use.
     */
    final void refresh() {
        DocumentNode2 document = this.getDocument();
        // A node with no document has no collections to invalidate.
        if (document != null) {
            document.incrementRevision();
        }
    }

    /**
     * A node with no parent counts as both first and last child.
     */
    final boolean isFirstChild() {
        return this.getParentNode() == null || this == this.getParentNode().getFirstChild();
    }

    final boolean isLastChild() {
        return this.getParentNode() == null || this == this.getParentNode().getLastChild();
    }

    final boolean isOutermost() {
        return this.getAncestorOfType(1) == null;
    }

    /**
     * True when the node does not stand in a document tree: it is not a Document itself and no
     * Document (type 1) ancestor exists.
     */
    final boolean isDetached() {
        return this.getNodeType() != 1 && this.isOutermost();
    }

    /**
     * Strict test, so a node is not its own descendant; a null argument throws
     * NullPointerException, and the parent != this check ends the loop if the chain leads back to
     * the node.
     */
    final boolean isDescendantOf(Node2 node) {
        Objects.requireNonNull(node, "node");

        Node2 parent = this.getParentNode();
        while (parent != null && parent != this) {
            if (parent == node) {
                return true;
            }

            parent = parent.getParentNode();
        }

        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Object.clone copies fields, so the clone shares the parent and sibling references until
     * copyNode resets them.
     */
    protected Object cloneNode() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Points the parent link at the document's self reference, or null without a document, so the
     * node knows its document before it is inserted anywhere.
     */
    final void initParent(DocumentNode2 doc) {
        this.parent = doc != null ? doc.getSelfRef() : null;
    }

    /**
     * The clone keeps its document through the self reference but has no real parent and no
     * siblings; the visitor sees each original and copy pair.
     */
    Node2 copyNode(boolean deepCopy, PairVisitor visitor) {
        Node2 copy = (Node2) this.cloneNode();
        if (this.parent != null) {
            copy.parent = this.getDocument().getSelfRef();
        }
        copy.previousSibling = null;
        copy.nextSibling = null;

        if (visitor != null) {
            visitor.visitPair(this, copy);
        }

        return copy;
    }

    public Node2 copy(boolean deepCopy) {
        // A new remapper for each copy call, so ids shared by nodes within one copied tree map to
        // the same new id.
        PairVisitor visitor = new IdRemapper(this);
        return copyNode(deepCopy, visitor);
    }

    /**
     * When the node's document is not a Document, it is cast to NodeList2 and that list's
     * container is returned.
     */
    final Document getMainDocument() {
        DocumentNode2 doc = this.getDocument();
        if (doc instanceof Document) {
            return (Document) doc;
        } else {
            NodeList2 blk = (NodeList2) doc;
            return blk.getContainer();
        }
    }

    /**
     * Throws IllegalStateException when the document is not a Document, including when the node
     * has none.
     */
    final Document requireMainDocument() {
        DocumentNode2 doc = this.getDocument();
        if (!(doc instanceof Document)) {
            throw new IllegalStateException("This operation requires the node to be inside the main document.");
        }
        return (Document) doc;
    }

    /**
     * Climbs past parents that NodeUtils2 calls wrappers or markers and returns the first parent
     * that is neither, or null at the top.
     */
    final ContentNode4 getContainingBlock() {
        Node2 node = this;
        while (NodeUtils2.isWrapper(node.getParentNode()) || NodeUtils2.isMarker(node.getParentNode())) {
            node = node.getParentNode();
        }

        return node.getParentNode();
    }

    /**
     * Climbs past wrapper parents only; marker parents are returned as they are.
     */
    final ContentNode4 getParentSkippingMarkers() {
        Node2 node = this;
        ContentNode4 parent;
        do {
            parent = node.getParentNode();
            node = parent;
        } while (NodeUtils2.isWrapper(parent));

        return parent;
    }

    /**
     * True when each following sibling is an inline boundary, and also when there are none.
     */
    final boolean followingSiblingsAreSimple() {
        Node2 end = getNextSibling();

        while (end != null) {
            if (!NodeUtils2.isInlineBoundary(end))
                return false;

            end = end.getNextSibling();
        }

        return true;
    }

    /**
     * True when there are no preceding siblings. Any sibling that is not an inline boundary makes
     * it false.
     */
    final boolean precedingSiblingsAreSimple() {
        Node2 start = getPreviousSibling();

        while (start != null) {
            if (!NodeUtils2.isInlineBoundary(start))
                return false;

            start = start.getPreviousSibling();
        }

        return true;
    }

    final Node2 getPreviousOrParent() {
        return this.previousSibling != null ? this.previousSibling : this.getParentNode();
    }

    /**
     * True looks backwards to the previous sibling, false forwards to the next.
     */
    final Node2 getAdjacentSibling(boolean openerEnd) {
        return openerEnd ? this.getPreviousSibling() : this.getNextSibling();
    }

    /**
     * Takes NodeUtils2.findEndNode of the previous sibling; when that gives null and the parent is
     * a wrapper, it continues from the parent, so wrappers do not break the flow.
     */
    final Node2 getPreviousNodeInFlow() {
        Node2 previous = NodeUtils2.findEndNode(this.getPreviousSibling(), false);
        if (previous == null) {
            return NodeUtils2.isWrapper(this.getParentNode()) ? this.getParentNode().getPreviousNodeInFlow() : null;
        } else {
            return previous;
        }
    }

    /**
     * Skips earlier siblings whose type NodeUtils2.isInlineType accepts; null when all of them are
     * skipped.
     */
    final Node2 getPreviousSkippingMarkers() {
        Node2 previous = this;
        do {
            previous = previous.getPreviousSibling();
        } while (previous != null && NodeUtils2.isInlineType(previous.getNodeType()));

        return previous;
    }

    /**
     * Mirror of getPreviousNodeInFlow, using findStartNode on the next sibling.
     */
    final Node2 getNextNodeInFlow() {
        Node2 next = NodeUtils2.findStartNode(this.getNextSibling(), false);
        if (next == null) {
            return NodeUtils2.isWrapper(this.getParentNode()) ? this.getParentNode().getNextNodeInFlow() : null;
        } else {
            return next;
        }
    }

    final Node2 getNextSkippingMarkers() {
        Node2 next = this;
        do {
            next = next.getNextSibling();
        } while (next != null && NodeUtils2.isInlineType(next.getNodeType()));

        return next;
    }

    final Node2 findPreviousSiblingOfType(int nodeType) {
        Node2 node;
        for (node = this.getPreviousSibling(); node != null; node = node.getPreviousSibling()) {
            if (nodeType == node.getNodeType()) {
                return node;
            }
        }

        return null;
    }

    /**
     * Walks in getNextNode order, not counting this node, until a node of the given type appears
     * or the walk ends at endNode or the tree's end with null.
     */
    final Node2 findNodeOfType(Node2 endNode, int nodeType) {
        Node2 node = this.getNextNode(endNode);
        while (true) {
            if (node != null) {
                if (node.getNodeType() != nodeType) {
                    node = node.getNextNode(endNode);
                    continue;
                }
            }
            return node;
        }
    }

    /**
     * The backward version for type 8 (Paragraph), walking in getPreviousNode order.
     */
    final Node2 findPreviousParagraph(Node2 endNode) {
        Node2 node = this.getPreviousNode(endNode);

        while (true) {
            if (node != null) {
                if (node.getNodeType() != 8) {
                    node = node.getPreviousNode(endNode);
                    continue;
                }
            }

            return node;
        }
    }

    final Node2 findNextSiblingOfType(int nodeType) {
        Node2 node;
        for (node = this.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (nodeType == node.getNodeType()) {
                return node;
            }
        }

        return null;
    }

    /**
     * Raw link accessors that set only this node's side, so the neighbour's matching link has to
     * be kept in step by the caller.
     */
    final Node2 getNextSiblingField() {
        return nextSibling;
    }

    final void setNextSiblingField(Node2 nextSibling) {
        this.nextSibling = nextSibling;
    }

    final Node2 getPreviousSiblingField() {
        return previousSibling;
    }

    final void setPreviousSiblingField(Node2 previousSibling) {
        this.previousSibling = previousSibling;
    }

    /**
     * Null falls back to the document's self reference, so a node taken out of the tree still has
     * its document; getDocument is read before the link changes.
     */
    final void setParentNode(Node2 parent) {
        this.parent = parent != null ? parent : this.getDocument().getSelfRef();
    }

    /**
     * Repeats the flow step until a composite node appears, so leaf nodes in between are skipped;
     * null when none is found.
     */
    final ContentNode4 getPreviousBlock() {
        Node2 previous = this;
        do {
            previous = previous.getPreviousNodeInFlow();
        } while (previous != null && !previous.isComposite());

        return (ContentNode4) previous;
    }

    final ContentNode4 getNextBlock() {
        Node2 next = this;
        do {
            next = next.getNextNodeInFlow();
        } while (next != null && !next.isComposite());

        return (ContentNode4) next;
    }

    final Node2 findNextSiblingOfTypes(int... matchingTypes) {
        Node2 node;
        for (node = this.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node.matchesAnyType(matchingTypes)) {
                return node;
            }
        }

        return null;
    }

    final Node2 findPreviousSiblingOfTypes(int... matchingTypes) {
        Node2 node;
        for (node = this.getPreviousSibling(); node != null; node = node.getPreviousSibling()) {
            if (node.matchesAnyType(matchingTypes)) {
                return node;
            }
        }

        return null;
    }

    /**
     * For a detached node this is the document; otherwise it is the topmost container above the
     * node. Node kinds that always sit in one kind of parent (a story in its section, a cell in its
     * row) override it to return that parent.
     */
    Node2 getRootNode() {
        if (this.getParentNode() == null) {
            return this.getDocument();
        } else {
            Node2 last;
            // The loop body is empty; the loop only climbs to the topmost real parent.
            for (last = this; last.getParentNode() != null; last = last.getParentNode()) {
            }
            return last;
        }
    }

    /**
     * The position just before the node: the end of its previous sibling, or the start of its
     * parent when it is the first child.
     */
    final NodeCursor2 getStartPosition() {
        Node2 previous = this.getPreviousSibling();
        return previous != null ? NodeCursor2.createAtEnd(previous) : NodeCursor2.createAtStart(this.getParentNode());
    }

    /**
     * The position just after the node: the start of its next sibling, or the end of its parent
     * when it is the last child.
     */
    final NodeCursor2 getEndPosition() {
        Node2 next = this.getNextSibling();
        return next != null ? NodeCursor2.createAtStart(next) : NodeCursor2.createAtEnd(this.getParentNode());
    }

    /**
     * Document gives 0, Section 1, Body and HeaderFooter 2; other nodes are sorted by four
     * NodeUtils2 kind tests, tried in the order 4, 5, 3 and then 6 or 7.
     */
    final int getRenderType() {
        switch (this.getNodeType()) {
        case 1:
            return 0;
        case 2:
            return 1;
        case 3:
        case 4:
            return 2;
        default:
            boolean hasContent = NodeUtils2.isInlineContent(this);
            boolean canStack = NodeUtils2.isNodeKindTwo(this);
            boolean hasText = NodeUtils2.isNodeKindFour(this);
            boolean hasParts = NodeUtils2.isNodeKindThree(this);
            Node2 parent = this.getParentNode();
            // Only a structured document tag parent (28) passes its render type on.
            int parentRole = parent != null && parent.getNodeType() == 28 ? this.getParentNode().getRenderType() : 7;
            int parentType = parent != null ? parent.getNodeType() : 38;

            // For example, a node with only the parts kind gives 4, and so does one with more
            // kinds whose parent is a Table (5).
            if (hasParts) {
                boolean alreadyNested = hasContent || canStack || hasText;
                if (!alreadyNested || parentRole == 4 || parentType == 5) {
                    return 4;
                }
            }

            // For example, a node with both the text kind and inline content gives 5 when its
            // parent is a Row (6), and otherwise goes on to the later tests.
            if (hasText) {
                boolean stackable = hasContent || canStack;
                if (!stackable || parentRole == 5 || parentType == 6) {
                    return 5;
                }
            }

            if (canStack) {
                // The parent's render type is worked out recursively here, so the test climbs the
                // ancestors; SmartTag (27) and OfficeMath (35) parents keep a nested node out of
                // kind 3.
                if (!hasContent || parentRole == 3
                    || parent != null && parent.getRenderType() != 3
                    && parentRole != 6
                    && parentType != 27 && parentType != 35) {
                    return 3;
                }
            }

            if (hasContent) {
                return 6;
            } else {
                return 7;
            }
        }
    }

    public String exportAs(int format) {
        return ExporterFactory.createExporter(format).format(this);
    }

    /**
     * Gives comment nodes in a copied tree new ids, keeping a map from the value read by getSize
     * to the id handed out; the node the copy was started on is skipped.
     */
    private static final class IdRemapper implements PairVisitor {
        private Node2 owner;
        private HashMap<Integer, Integer> idMap;

        IdRemapper(Node2 owner) {
            this.owner = owner;
        }

        @Override
        public final void visitPair(Node2 source, Node2 target) {
            if (source == this.owner) {
                return;
            }

            // Only comments (19) and comment range starts (33) and ends (34) get new ids.
            if (target.getNodeType() != 19 && target.getNodeType() != 33 && target.getNodeType() != 34) {
                return;
            }

            Dimensional fg = (Dimensional) target;
            if (this.idMap == null) {
                this.idMap = new HashMap<Integer, Integer>();
            }

            Cursor2 value = new Cursor2(0);
            // The first time a key is met, the document's nextNodeId gives a new id that is stored
            // for it; later nodes with the same key reuse it. For example, two nodes with key 5
            // and a document returning 12 both get setOffset(12).
            boolean isNewId = !MapUtil.applyIntIfPresent(this.idMap, fg.getSize(), value);
            int newId = value.getValue();
            if (isNewId) {
                newId = target.getDocument().nextNodeId();
                MapUtil.add(this.idMap, fg.getSize(), newId);
            }
            fg.setOffset(newId);
            value = new Cursor2(0);
            // The value now read by getOffset is looked up in the same map, and when it is a key,
            // the id mapped to it replaces the size.
            boolean found = MapUtil.applyIntIfPresent(this.idMap, fg.getOffset(), value);
            int kept = value.getValue();
            if (found) {
                fg.setSize(kept);
            }
        }
    }
}
