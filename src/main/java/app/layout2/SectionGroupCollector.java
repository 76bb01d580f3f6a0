/*
 * Scans a document tree and records runs of nodes as NodeRevisionGroup entries in one list, built
 * entirely in the constructor. Each pass walks the tree with firstContentNode and nextNode, which
 * reach leaves in order and a composite only after its children. Each pass hands a starting node
 * to a collector, which consumes a run and returns the node where the walk resumes. Because the
 * passes run in a fixed order, getGroup indexes follow it: end-reference ranges, start-reference
 * ranges, bookmark-style spans, revisions of types 21, 8 and 2, and then type 5 nodes.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.ObjectUtils;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collects groups of nodes that share a range reference, bookmark bounds or a revision. Each
 * collected run becomes one NodeRevisionGroup.
 */
public final class SectionGroupCollector implements Iterable<NodeRevisionGroup>
{
    // Properties compared one by one between neighbouring ranges
    private static int[] comparedKeys = { 810, 815, 820, 825, 830, 835, 840 };
    // Properties left out of the bulk comparison
    private static int[] skippedKeys = { 30, 40, 810, 815, 820, 825, 830, 835, 840, 1580 };
    /**
     * Only the constructor's passes add to this list; the public members read it.
     */
    private ArrayList<NodeRevisionGroup> groups;
    
    SectionGroupCollector(final DocumentNode2 document) {
        this.groups = new ArrayList<NodeRevisionGroup>();
        this.collectHeaderGroups(document, 1);
        this.collectHeaderGroups(document, 0);
        this.collectTableGroups(document);
        this.collectNestedRanges(document, 21);
        this.collectNestedRanges(document, 8);
        this.collectNestedRanges(document, 2);
        this.collectSectionGroups(document);
    }
    
    /**
     * For each row, takes the row's own revision when it has at least one revision property, and
     * otherwise the revision of the first child element that has one. A row with neither is
     * skipped by the labelled continue, and null is returned when no row yields a revision.
     */
    private static RevisionAuthor findFirstSectionProps(final DocumentContext3 table) {
        outer:
        for (final LayoutNode layoutNode : table.getRows()) {
            CellProperties props;
            if (layoutNode.getData().getRevision() != null && layoutNode.getData().getRevision().getRevisionProperties().getCount() > 0) {
                props = layoutNode.getData();
            }
            else {
                final Iterator<PropertyElement> it = layoutNode.getChildNodes().iterator();
                CellProperties elementProps;
                do {
                    if (!it.hasNext()) {
                        continue outer;
                    }
                    elementProps = it.next().getProperties();
                } while (elementProps.getRevision() == null);
                props = elementProps;
            }
            return props.getRevision();
        }
        return null;
    }
    
    /**
     * The type selects which property set is inspected. The constructor passes only 21, 8 and 2,
     * and any other value throws IllegalStateException. A node of an unrelated kind gives null, so
     * it takes no part in the run.
     */
    private static CellProperties getPropsOfType(final Node2 node, final int type) {
        switch (type) {
            default: {
                throw new IllegalStateException();
            }
            case 21: {
                final TableNode tableNode = Casts.tryCast(node, TableNode.class);
                if (tableNode != null) {
                    return tableNode.getRunPr();
                }
                if (node.getNodeType() == 8) {
                    return ((StyledBox)node).getStyleProps();
                }
                return null;
            }
            case 8: {
                if (node.getNodeType() == 8) {
                    return ((StyledBox)node).getProps();
                }
                return null;
            }
            case 2: {
                if (node.getNodeType() == 2) {
                    return ((FieldResult)node).getSettings();
                }
                return null;
            }
        }
    }
    
    /**
     * A node whose selected properties carry a revision starts a run. collectSameProps returns the
     * node where that run stopped, and the walk resumes there, so that node can start the next
     * run.
     */
    private void collectNestedRanges(final DocumentNode2 document, final int type) {
        Node2 node = firstContentNode(document);
        while (node != null) {
            final CellProperties propsOfType = getPropsOfType(node, type);
            if (propsOfType != null && propsOfType.hasRevision()) {
                node = this.collectSameProps(node, propsOfType.getRevision(), type);
            }
            else {
                node = nextNode(node);
            }
        }
    }
    
    private Node2 collectBookmarkGroup(final NamedEntry namedEntry) {
        final ArrayList<Node2> list = new ArrayList<Node2>();
        // n is 1 for a type 13 start, whose end marker has type 14; any other start, such as type
        // 15 from collectTableGroups, ends at type 16.
        final int n = namedEntry.getNodeType() == 13 ? 1 : 0;
        final int endType = (n != 0) ? 14 : 16;
        Node2 nextNode;
        boolean qualifies;
        // walk forward until the matching end node
        for (nextNode = nextNode(namedEntry); nextNode != null && (nextNode.getNodeType() != endType || ((BoundedNode)nextNode).getStart() != namedEntry.getRawIndex()); nextNode = nextNode(nextNode)) {
            qualifies = false;
            if (nextNode instanceof BoundarySource) {
                final BoundarySource boundarySource = Casts.tryCast(nextNode, BoundarySource.class);
                qualifies = (boundarySource.getCurrent() != null || boundarySource.getPrevious() != null || nextNode instanceof StyledBox);
            }
            if (!qualifies && nextNode instanceof CellRangeHolder) {
                final CellRangeHolder cellRangeHolder = Casts.tryCast(nextNode, CellRangeHolder.class);
                qualifies = (cellRangeHolder.getEnd() != null || cellRangeHolder.getStart() != null);
            }
            if (qualifies) {
                Lists.addAndGetIndex(list, nextNode);
            }
        }
        // With no matching end marker or no qualifying node, no group is made and the walk resumes
        // just after the start entry, so the nodes inside the span are scanned again.
        if (nextNode == null || list.size() <= 0) {
            return nextNode(namedEntry);
        }
        // The first IndexedStyle argument inverts n: a type 13 start gives 0 and a type 15 start
        // gives 1. Returning the node after the end marker skips the whole span.
        Lists.addAndGetIndex(this.groups, new NodeRevisionGroup(list, new IndexedStyle((n == 0) ? 1 : 0, namedEntry.getTitle(), namedEntry.getDataType()), namedEntry.getName()));
        return nextNode(nextNode);
    }
    
    private void collectHeaderGroups(final DocumentNode2 document, final int refKind) {
        Node2 node = firstContentNode(document);
        while (node != null) {
            final CellRangeHolder cellRangeHolder = Casts.tryCast(node, CellRangeHolder.class);
            if (cellRangeHolder == null) {
                node = nextNode(node);
            }
            else {
                final CloneableNode range = findRangeRef(cellRangeHolder, refKind);
                if (range == null) {
                    node = nextNode(node);
                }
                else {
                    node = this.collectRangeGroup(node, range);
                }
            }
        }
    }
    
    private static boolean isSkippable(final Node2 node) {
        final int nodeType = node.getNodeType();
        return nodeType == 9 || nodeType == 10 || nodeType == 19 || nodeType == 33 || nodeType == 34;
    }
    
    /**
     * Steps to the next non-skippable sibling, descending into it when it is composite. With
     * no such sibling it returns the parent, and a null parent ends the caller's loop.
     */
    private static Node2 nextNode(final Node2 node) {
        Node2 sibling;
        for (sibling = node.getNextSibling(); sibling != null && isSkippable(sibling); sibling = sibling.getNextSibling()) {}
        if (sibling == null) {
            // Returning the parent means a composite is reached after all its children, and the
            // caller then processes that composite too.
            return node.getParentNode();
        }
        if (!sibling.isComposite()) {
            return sibling;
        }
        // A composite sibling is entered down to its deepest first descendant, which
        // firstContentNode does not check against isSkippable.
        return firstContentNode(sibling);
    }
    
    /**
     * Starts at a node that holds the reference, and non-holder nodes are passed over without
     * ending the group. Later holders are looked up with range.getIndex() as the reference kind.
     */
    private Node2 collectRangeGroup(Node2 nextNode, final CloneableNode range) {
        final ArrayList<Node2> list = new ArrayList<Node2>();
        boolean allowOutside = false;
        boolean pendingCheck = false;
        while (nextNode != null) {
            final CellRangeHolder cellRangeHolder = Casts.tryCast(nextNode, CellRangeHolder.class);
            if (cellRangeHolder != null) {
                final CloneableNode rangeRef = findRangeRef(cellRangeHolder, range.getIndex());
                final boolean sameRange = rangeRef != null && sameRange(rangeRef, range);
                if (!sameRange && !allowOutside) {
                    break;
                }
                // A type 6 holder clears allowOutside and arms pendingCheck. The next matching
                // holder then sets allowOutside if it is a TableNode, and from then on mismatching
                // holders also join until another type 6 holder clears it. For example type 6,
                // then TableNode, then a foreign holder: all three join.
                if (nextNode.getNodeType() == 6) {
                    allowOutside = false;
                    pendingCheck = true;
                }
                else if (pendingCheck) {
                    allowOutside = (nextNode instanceof TableNode);
                    pendingCheck = false;
                }
                Lists.addAndGetIndex(list, nextNode);
            }
            nextNode = nextNode(nextNode);
        }
        final NodeRevisionGroup element = new NodeRevisionGroup(list, range);
        Lists.addAndGetIndex(this.groups, element);
        // The node that stopped the loop is returned without being consumed, so the caller looks
        // at it again and may start a new group there.
        return nextNode;
    }
    
    private static boolean sameRange(final CloneableNode candidate, final CloneableNode range) {
        return candidate.getIndex() == range.getIndex() && StringUtils3.startsWith(candidate.getName(), range.getName());
    }
    
    /**
     * Combines the styles built with flags 0 and 128 into one set, and those with 18 and 146 (18
     * plus the 128 bit) into another. It then folds the first set into the second and returns the
     * second, dropping 1160 or 1170 when spacing is present and the matching border value is 0.
     */
    private static DocumentProperties mergeTableProps(final StyledBox paragraph) {
        final PropertySet4 first = paragraph.createStyleWithFlags(0);
        first.mergeInto(paragraph.createStyleWithFlags(128));
        final DocumentProperties second = paragraph.createStyleWithFlags(18);
        second.mergeInto(paragraph.createStyleWithFlags(146));
        second.mergeInto(first);
        if (second.hasSpacing()) {
            if (second.getBorderA() == 0) {
                second.remove(1160);
            }
            if (second.getBorderB() == 0) {
                second.remove(1170);
            }
        }
        return second;
    }
    
    /**
     * Nodes without properties of the given type neither end the run nor join it. The run ends at a typed
     * node with a different revision, or where the next node lies under a different type 6
     * ancestor.
     */
    private Node2 collectSameProps(Node2 node, final RevisionAuthor revision, final int type) {
        final ArrayList<Node2> list = new ArrayList<Node2>();
        while (node != null) {
            final CellProperties propsOfType = getPropsOfType(node, type);
            if (propsOfType != null) {
                // A typed node without a revision, or with a different one, is not consumed and is
                // returned so the caller can start a new run at it.
                if (!propsOfType.hasRevision() || !sameSectionProps(revision, propsOfType.getRevision())) {
                    break;
                }
                Lists.addAndGetIndex(list, node);
            }
            final Node2 nextNode = nextNode(node);
            // When the next node lies under a different type 6 ancestor, it becomes the resume
            // point and the run ends before that node is checked.
            if (hasBreakBetween(node, nextNode)) {
                node = nextNode;
                break;
            }
            node = nextNode;
        }
        RevisionAuthor groupRevision;
        // For type 8 with flag 1120 set, the group gets a new RevisionAuthor built from the first
        // collected node's merged properties, keeping the author and date; that node is cast to
        // StyledBox.
        if (type == 8 && revision.getProperties().isFlagSet(1120)) {
            groupRevision = new RevisionAuthor(mergeTableProps((StyledBox)list.get(0)), revision.getAuthor(), revision.getDate());
        }
        else {
            groupRevision = revision;
        }
        Lists.addAndGetIndex(this.groups, new NodeRevisionGroup(list, groupRevision));
        return node;
    }
    
    /**
     * refKind 1 reads getEnd() and any other value reads getStart(). A PropertyElement without its
     * own reference defers to its parent layout node, recursively.
     */
    private static CloneableNode findRangeRef(final CellRangeHolder cellRangeHolder, final int refKind) {
        CloneableNode ref;
        if (refKind == 1) {
            ref = cellRangeHolder.getEnd();
        }
        else {
            ref = cellRangeHolder.getStart();
        }
        if (ref == null && cellRangeHolder instanceof PropertyElement) {
            return findRangeRef(((PropertyElement)cellRangeHolder).getParentLayoutNode(), refKind);
        }
        return ref;
    }
    
    /**
     * Authors are compared with StringUtils3.startsWith, then the properties are compared ignoring
     * skippedKeys. Every comparedKeys entry is also in skippedKeys, so for those keys only the
     * isFlagSet state must agree, while 30, 40 and 1580 are ignored entirely.
     */
    private static boolean sameSectionProps(final RevisionAuthor first, final RevisionAuthor second) {
        if (!StringUtils3.startsWith(first.getAuthor(), second.getAuthor())) {
            return false;
        }
        if (!first.getProperties().equalsExcept(second.getProperties(), skippedKeys)) {
            return false;
        }
        for (final int key : comparedKeys) {
            if (first.getProperties().isFlagSet(key) != second.getProperties().isFlagSet(key)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * True only when node is, or lies under, a type 6 node, next is not itself type 6, and next's
     * nearest type 6 ancestor is a different object. Stepping onto a type 6 node therefore never
     * counts as a break.
     */
    private static boolean hasBreakBetween(final Node2 node, Node2 next) {
        if (node == null || next == null) {
            return false;
        }
        Node2 ancestor = node;
        if (ancestor.getNodeType() != 6) {
            ancestor = node.getAncestorOfType(6);
        }
        if (ancestor == null) {
            return false;
        }
        if (next.getNodeType() == 6) {
            return false;
        }
        next = next.getAncestorOfType(6);
        return next != null && !ObjectUtils.isSameObject(ancestor, next);
    }
    
    private void collectSectionGroups(final DocumentNode2 document) {
        // Each type 5 descendant, found by a deep search, becomes a single-node group carrying the
        // first revision found in its rows; nodes without one are skipped.
        for (final DocumentContext3 table : (NodeCollection<DocumentContext3>) document.getChildNodes(5, true)) {
            final RevisionAuthor revision = findFirstSectionProps(table);
            if (revision == null) {
                continue;
            }
            final ArrayList<Node2> list = new ArrayList<Node2>();
            Lists.addAndGetIndex(list, table);
            Lists.addAndGetIndex(this.groups, new NodeRevisionGroup(list, revision));
        }
    }
    
    /**
     * Hands each type 13 or 15 node to collectBookmarkGroup, which returns where the walk resumes.
     */
    private void collectTableGroups(final DocumentNode2 document) {
        Node2 node = firstContentNode(document);
        while (node != null) {
            if (node.getNodeType() != 13 && node.getNodeType() != 15) {
                node = nextNode(node);
            }
            else {
                node = this.collectBookmarkGroup((NamedEntry)node);
            }
        }
    }
    
    /**
     * Follows first children while the node is composite and has children. A non-composite input,
     * or an empty composite, is returned as it is.
     */
    private static Node2 firstContentNode(final Node2 node) {
        Node2 current;
        for (current = node; current.isComposite(); current = ((ContentNode4)current).getFirstChild()) {
            if (!((ContentNode4)current).hasChildNodes()) {
                break;
            }
        }
        return current;
    }
    
    /**
     * index must lie in 0 to getCount() - 1, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public final NodeRevisionGroup getGroup(final int index) {
        return this.groups.get(index);
    }
    
    public final int getCount() {
        return this.groups.size();
    }
    
    @Override
    public final Iterator<NodeRevisionGroup> iterator() {
        return this.groups.iterator();
    }
}
