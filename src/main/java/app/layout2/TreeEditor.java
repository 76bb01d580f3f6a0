/*
 * Edits a node tree while marking changes with the owning Document's protection reference (name
 * and date). moveNode leaves the original node in place, inserts a deep copy at the target and
 * gives the two different link marks; when the document allows children it first tries tryMove,
 * which reuses neighbouring marker pairs or creates new ones through insertMove. canTransform
 * removes nodes whose holders already carry a matching link. tryMove, moveNode and canTransform
 * each hold a ScopedIndexLock around their insertions and removals and finish it in a finally
 * block.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.Casts;
import app.core.NumberFormatter;
import app.core.StringUtils2;
import app.core.UniqueSet;
import java.util.UUID;

final class TreeEditor {
    
    /**
     * Either argument null gives false; otherwise both resolve to named entries and must agree in
     * name, and the first must carry the protection name and a date matching the protection
     * reference.
     */
    private static boolean matchesRef(Node2 node, Node2 basis2) {
        if (node == null || basis2 == null) {
            return false;
        }
        else {
            // A type 16 node is resolved through findCell(node, true); any other node must be a
            // TextBoxField. The second argument works the same way with type 14, findCell(…,
            // false) and TextNode2.
            NamedEntry ref1 =
                    node.getNodeType() == 16 ?
                            CellFinder.findCell(node, true) :
                            (TextBoxField) node;
            NamedEntry ref2 =
                    basis2.getNodeType() == 14 ?
                            CellFinder.findCell(basis2, false) :
                            (TextNode2) basis2;
            Document doc = (Document) node.getDocument();
            return StringUtils2.equalsNullSafe(ref1.getName(), ref2.getName()) &&
                    StringUtils2.equalsNullSafe(ref1.getTitle(), doc.getProtection().getName()) &&
                    CalendarDate.matchesDate(
                            ref1.getDataType(),
                            doc.getProtection().getReference());
        }
    }
    
    // Scope 1 marks the moved original, scope 0 the inserted copy
    private static void applyRecursive(Node2 from, int key) {
        // Descent stops at ExcludedCompositeNode and type 19 nodes, but the node itself can still
        // be styled below.
        if (from.isComposite() && !(from instanceof ExcludedCompositeNode) && from.getNodeType() != 19) {
            ContentNode4<?> parent = (ContentNode4<?>) from;
            for (var child: parent.getChildNodes()) {
                // Children of a StatefulNode2 are not recursed: scope 1 strips them with
                // clearLinksDeep and any other scope marks them with clearLinks.
                if (parent instanceof StatefulNode2) {
                    if (key == 1) {
                        clearLinksDeep(child);
                    }
                    else {
                        clearLinks(child);
                    }
                }
                else {
                    applyRecursive(child, key);
                }
            }
        }
        // The node's own style is set after its children, with the same scope.
        CellRangeHolder target = Casts.cast(from, CellRangeHolder.class);
        if (target != null) {
            setLinkStyle(target, ((Document) from.getDocument()).getProtection(), key);
        }
    }
    
    private static void insertBefore(Node2 node, Node2 before, boolean addAtStart) {
        // A null anchor is a no-op, which tryMove depends on when no copy was made.
        if (before == null) {
            return;
        }
        ContentNode4 parent = before.getParentNode();
        // When the anchor is composite and the node is not among its parent's children, the node
        // goes inside the anchor: descend until a container already holds the node or has a
        // non-composite child on the insertion side, then insert at its start or end.
        if (!parent.getChildNodes().contains(node) && before.isComposite()) {
            
            var state = (ContentNode4) before;
            while (!state.getChildNodes().contains(node) &&
                    (addAtStart ? state.getFirstChild() : state.getLastChild()).isComposite()) {
                if (addAtStart) {
                    before = state.getFirstChild();
                }
                else {
                    before = state.getLastChild();
                }
                state = (ContentNode4) before;
            }
            // Inside the container the reference node is null and the start/end flag is inverted.
            state.insertChild(node, null, !addAtStart);
        }
        else {
            parent.insertChild(node, before, addAtStart);
        }
    }
    
    private static boolean hasMatchingLink(CellRangeHolder range, NamedRef ref) {
        // the link addLink writes (the range end)
        NamedValueRef value = range.getEnd();
        // A holder with no end value never matches.
        if (value == null) {
            return false;
        }
        else {
            return StringUtils2.equalsNullSafe(
                    ref.getName(),
                    value.getName());
        }
    }
    
    /**
     * Writes only the end value, with kind 1; removeLink writes only the start value, with kind 0.
     */
    static void addLink(CellRangeHolder range, NamedRef ref) {
        CloneableNode value = new CloneableNode(
                1,
                ref.getName(),
                ref.getReference());
        range.setEnd(value);
    }
    
    /**
     * True only for a BoundarySource that has a previous or a current style.
     */
    private static boolean hasPendingEdit(Node2 off) {
        BoundarySource off2 = Casts.cast(off, BoundarySource.class);
        return off2 != null && (off2.getPrevious() != null || off2.getCurrent() != null);
    }
    
    /**
     * Descends through last children to the deepest last descendant; for A with children B and C,
     * and C with child D, the result is D. A childless or non-composite node is returned as is.
     */
    private static Node2 skipToStop(Node2 elem) {
        while (elem.isComposite() &&
                ((ContentNode4) elem).hasChildNodes()) {
            var elem2 = (ContentNode4) elem;
            elem = elem2.getLastChild();
        }
        return elem;
    }
    
    /**
     * Walks up to the root and removes every ancestor from the set; the node itself stays.
     */
    private static void removeAncestors(Node2 child, UniqueSet<Node2> done) {
        while (child.getParentNode() != null) {
            child = child.getParentNode();
            done.remove(child);
        }
    }
    
    static void removeLink(CellRangeHolder range, NamedRef ref) {
        CloneableNode value = new CloneableNode(
                0,
                ref.getName(),
                ref.getReference());
        range.setStart(value);
    }
    
    /**
     * One step backward in document order: the deepest last descendant of the previous sibling, or
     * the parent when there is none.
     */
    private static Node2 prevNode(Node2 at) {
        Node2 before = at.getPreviousSibling();
        if (before != null) {
            return skipToStop(before);
        }
        else {
            return at.getParentNode();
        }
    }
    
    /**
     * One step forward in pre-order: the first child, else the next sibling of the nearest node
     * upward that has one; null after the last node.
     */
    private static Node2 nextNode(Node2 at) {
        if (at.isComposite() && ((ContentNode4) at).hasChildNodes()) {
            return ((ContentNode4) at).getFirstChild();
        }
        while (at.getNextSibling() == null && at.getParentNode() != null) {
            at = at.getParentNode();
        }
        return at.getNextSibling();
    }

    /**
     * Post-order: every CellRangeHolder in the subtree gets addLink, children before their parent.
     */
    private static void clearLinks(Node2 parent) {
        if (parent.isComposite()) {
            for (Node2 node: ((ContentNode4<?>) parent).getChildNodes()) {
                clearLinks(node);
            }
        }
        CellRangeHolder range =
                Casts.cast(parent, CellRangeHolder.class);
        if (range != null) {
            
            addLink(range, ((Document) parent.getDocument()).getProtection());
        }
    }
    
    /**
     * Post-order: every holder in the subtree loses all its data through clearAll and then gets
     * removeLink.
     */
    private static void clearLinksDeep(Node2 node) {
        if (node.isComposite()) {
            for (Node2 child: ((ContentNode4<?>) node).getChildNodes()) {
                clearLinksDeep(child);
            }
        }
        CellRangeHolder range = Casts.cast(node, CellRangeHolder.class);
        if (range == null) {
            return;
        }
        range.clearAll();
        removeLink(range, ((Document) node.getDocument()).getProtection());
    }
    
    /**
     * Returns false for nodes under a type 19 ancestor, type 7 nodes, or a node that is itself
     * collected; otherwise removes every collected node and returns true.
     */
    static boolean canTransform(Node2 node) {
        if (node.getAncestorOfType(19) != null) {
            return false;
        }
        if (node.getNodeType() == 7) {
            return false;
        }
        UniqueSet<Node2> nodes = new UniqueSet<>();
        // collectTargets runs before the check below, so holders without a matching link already
        // have addLink applied even when false is returned.
        collectTargets(node, nodes);
        if (nodes.contains(node)) {
            
            return false;
        }
        ScopedIndexLock lock = new ScopedIndexLock(node.getDocument());
        try {
            for (Node2 child: nodes) {
                child.remove();
            }
        } finally {
            
            lock.finish();
        }
        
        return true;
    }
    
    private static void collectTargets(Node2 node, UniqueSet<Node2> out) {
        if (node.getAncestorOfType(19) != null) {
            return;
        }
        // The node must have a parent. Subtrees directly under a type 18 parent are skipped.
        if (node.getParentNode().getNodeType() == 18) {
            return;
        }
        CellRangeHolder target = Casts.cast(node, CellRangeHolder.class);
        if (target != null) {
            NamedRef ref = ((Document) node.getDocument()).getProtection();
            // Ancestors are visited before their children, so removeAncestors takes back any
            // ancestor already added. A node therefore stays collected only if no holder beneath
            // it lacked the link.
            if (hasMatchingLink(target, ref)) {
                out.add(node);
            }
            else {
                
                addLink(target, ref);
                removeAncestors(node, out);
            }
        }
        if (node.isComposite()) {
            for (Node2 child : ((ContentNode4<?>) node).getChildNodes()) {
                collectTargets(child, out);
            }
        }
    }
    
    /**
     * Returns false without touching the tree when no case below applies; otherwise inserts the
     * copy and marks both sides under one lock.
     */
    private static boolean tryMove(Node2 node, ContentNode4 parent, Node2 before) {
        Node2 anchor = before;
        // nodeAtStart is searched forward from just after the node's subtree, and nodeAtEnd
        // backward from the node's predecessor.
        Node2 nodeAtStart = findLeaf(node, false);
        Node2 nodeAtEnd = findTarget(node, false);
        if (before == null) {
            anchor = parent;
        }
        Node2 otherAtStart;
        // With no anchor the forward search starts at the parent's first child itself; otherwise
        // it starts after the anchor's subtree. otherAtEnd searches backward from the anchor's
        // deepest last descendant.
        if (before == null && parent.getFirstChild() != null) {
            otherAtStart = findLeaf(parent.getFirstChild(), true);
        }
        else {
            otherAtStart = findLeaf(anchor, false);
        }
        Node2 otherAtEnd = findTarget(anchor, true);
        // Nodes of these types are not copied, so copy stays null below.
        boolean protectedSource = node instanceof Dimensional ||
                node instanceof NamedElement;
        boolean isEndCell;
        boolean isStartCell;
        boolean isEndBoundary;
        boolean isStartBoundary;
        boolean isGeneric;
        // Each candidate is taken from the forward neighbour first and the backward one second.
        TextBoxField endRef = Casts.cast(nodeAtStart, TextBoxField.class);
        if (endRef == null) {
            endRef = Casts.cast(nodeAtEnd, TextBoxField.class);
        }
        TextNode2 startRef = Casts.cast(otherAtStart, TextNode2.class);
        if (startRef == null) {
            startRef = Casts.cast(otherAtEnd, TextNode2.class);
        }
        TextBoxEnd endBoundary = Casts.cast(nodeAtStart, TextBoxEnd.class);
        if (endBoundary == null) {
            endBoundary = Casts.cast(nodeAtEnd, TextBoxEnd.class);
        }
        FloatingShapeNode startBoundary = Casts.cast(otherAtStart, FloatingShapeNode.class);
        if (startBoundary == null) {
            startBoundary = Casts.cast(otherAtEnd, FloatingShapeNode.class);
        }
        // The node side is checked for TextBoxField/TextBoxEnd and the anchor side for
        // TextNode2/FloatingShapeNode, the same layout insertMove produces with the original as
        // "to" and the copy as "from".
        if (matchesRef(endRef, startRef)) {
            isEndCell = nodeAtEnd == endRef;
            isStartCell = otherAtEnd == (startRef);
            isEndBoundary = false;
            isStartBoundary = false;
            isGeneric = false;
        }
        else if (matchesRef(endBoundary, startBoundary)) {
            isStartBoundary = nodeAtStart == (endBoundary);
            isEndCell = false;
            isGeneric = false;
            isStartCell = false;
            isEndBoundary = otherAtStart == (startBoundary);
        }
        else if (!isMoveTarget(nodeAtStart, nodeAtEnd) && !isMoveTarget(otherAtStart, otherAtEnd)) {
            if (node.isComposite() || node instanceof BoundarySource) {
                isGeneric = true;
                isEndCell = false;
                isStartCell = false;
                isEndBoundary = false;
                isStartBoundary = false;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
        Document doc = (Document) node.getDocument();
        ScopedIndexLock lock = new ScopedIndexLock(doc);
        try {
            Node2 copy = null;
            if (!protectedSource) {
                copy = node.copy(true);
                parent.insertBefore(copy, before);
                applyRecursive(copy, 0);
            }
            applyRecursive(node, 1);
            // Existing markers are moved next to the original or the copy; with copy null the
            // copy-side inserts do nothing.
            if (isEndCell) {
                insertBefore(endRef, node, false);
            }
            if (isStartBoundary) {
                insertBefore(endBoundary, node, true);
            }
            if (isStartCell) {
                insertBefore(startRef, copy, false);
            }
            if (isEndBoundary) {
                insertBefore(startBoundary, copy, true);
            }
            if (isGeneric) {
                NodeRange to = new NodeRange(node, node);
                NodeRange from = new NodeRange(copy, copy);
                insertMove(
                        to,
                        from,
                        doc.getProtection().getName(),
                        doc.getProtection().getReference());
            }
        } finally {
            lock.finish();
        }
        return true;
    }

    /**
     * A null parent or a parent in another document only strips the original; nothing is inserted.
     */
    static void moveNode(Node2 from, ContentNode4 parent, Node2 before) {
        if (parent == null || parent.getDocument() != from.getDocument()) {
            clearLinksDeep(from);
            return;
        }
        boolean allowsMove = from.getDocument().allowsChildren();
        if (allowsMove && tryMove(from, parent, before)) {
            return;
        }
        // Fallback copies only holders and composites; any other node is still stripped below, and
        // the original always stays in the tree.
        if (from instanceof CellRangeHolder || from.isComposite()) {
            Node2 elem = from.copy(true);
            ScopedIndexLock lock = new ScopedIndexLock(from.getDocument());
            try {
                parent.insertBefore(elem, before);
            } finally {
                lock.finish();
            }
            // The copy is marked after the lock is finished; clearLinks changes marks only, not
            // tree structure.
            clearLinks(elem);
        }
        clearLinksDeep(from);
    }

    /**
     * Surrounds from with a TextNode2/FloatingShapeNode pair and to with a TextBoxField/TextBoxEnd
     * pair; to's parent must be a Document.
     */
    static void insertMove(
            NodeRange to,
            NodeRange from,
            String title,
            CalendarDate viewId) {
        DocumentNode2 doc = (Document) to.getParentNode();
        // Both marker pairs share one randomly generated name
        String innerId = "move" +
                NumberFormatter.formatInt(UUID.randomUUID().hashCode(), "X8") +
                NumberFormatter.formatInt(UUID.randomUUID().hashCode(), "X8");

        // Each pair shares one node id, so two ids are taken in total.
        int id = doc.nextNodeId();
        
        TextNode2 startRef = new TextNode2(
                doc,
                id,
                title,
                innerId,
                viewId,
                2);
        FloatingShapeNode startElem = new FloatingShapeNode(
                doc,
                id,
                2);
        // The start marker is placed at the range's start node and the end marker at its end node;
        // the boolean flag is passed on to insertBefore.
        insertBefore(startRef, from.getStartPos().getNode(), false);
        insertBefore(startElem, from.getEndPos().getNode(), true);
        
        id = doc.nextNodeId();
        TextBoxField endRef = new TextBoxField(
                doc,
                id,
                title,
                innerId,
                viewId,
                2);
        TextBoxEnd endElem = new TextBoxEnd(
                doc,
                id,
                2);
        insertBefore(endRef, to.getStartPos().getNode(), false);
        insertBefore(endElem, to.getEndPos().getNode(), true);
    }
    
    private static void setLinkStyle(
            BoundarySource elem,
            NamedRef ref,
            int scope) {
        // Scope 1 is stored as the current style, and every other scope as the previous style.
        IndexedStyle style = new IndexedStyle(
                scope,
                ref.getName(),
                ref.getReference());
        if (scope == 1) {
            elem.setCurrent(style);
        }
        else {
            elem.setPrevious(style);
        }
    }
    
    /**
     * True when the forward neighbour is a start-type marker, the backward one is an end-type
     * marker, or either has a pending edit.
     */
    private static boolean isMoveTarget(Node2 startTarget, Node2 endTarget) {
        
        return startTarget instanceof TextBoxField || startTarget instanceof TextNode2 ||
                endTarget instanceof TextBoxEnd || endTarget instanceof FloatingShapeNode ||
                hasPendingEdit(startTarget) || hasPendingEdit(endTarget);
    }
    
    /**
     * Walks backward to the first node of type 13 to 16 or any CellRangeHolder, returning null if
     * none is found. With atOfNode the search starts inside the node at its deepest last
     * descendant; otherwise it starts just before the node.
     */
    private static Node2 findTarget(Node2 node, boolean atOfNode) {
        Node2 target = atOfNode ? skipToStop(node) : prevNode(node);
        while (target != null) {
            if (target.getNodeType() == 13 ||
                    target.getNodeType() == 14 ||
                    target.getNodeType() == 15 ||
                    target.getNodeType() == 16 ||
                    target instanceof CellRangeHolder) {
                return target;
            }
            target = prevNode(target);
        }
        return null;
    }
    
    /**
     * Walks forward to the first node of type 13 to 16 or any CellRangeHolder, returning null if
     * none is found. With atOfNode the search starts at the node itself; otherwise it starts after
     * its whole subtree.
     */
    private static Node2 findLeaf(Node2 node, boolean atOfNode) {
        Node2 start = atOfNode ? node : nextNode(skipToStop(node));
        while (start != null) {
            if (start.getNodeType() == 13 ||
                    start.getNodeType() == 14 ||
                    start.getNodeType() == 15 ||
                    start.getNodeType() == 16 ||
                    start instanceof CellRangeHolder) {
                return start;
            }
            start = nextNode(start);
        }
        return null;
    }
}
