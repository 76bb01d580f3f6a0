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
    private ArrayList<NodeRevisionGroup> groups;
    
    SectionGroupCollector(final DocumentNode2 document) {
        this.groups = new ArrayList<NodeRevisionGroup>();
        // The order of these passes fixes the order of the groups: end references, then range
        // starts, then bookmarks, then nested ranges of types 21, 8 and 2, then sections.
        this.collectHeaderGroups(document, 1);
        this.collectHeaderGroups(document, 0);
        this.collectTableGroups(document);
        this.collectNestedRanges(document, 21);
        this.collectNestedRanges(document, 8);
        this.collectNestedRanges(document, 2);
        this.collectSectionGroups(document);
    }
    
    /**
     * Returns the revision of the first layout node whose own revision has properties, or else of
     * the first element that has a revision. Returns null when no node has either.
     */
    private static RevisionAuthor findFirstSectionProps(final DocumentContext3 documentContext3) {
        outer:
        for (final LayoutNode layoutNode : documentContext3.getRows()) {
            CellProperties sp;
            if (layoutNode.getData().getRevision() != null && layoutNode.getData().getRevision().getRevisionProperties().getCount() > 0) {
                sp = layoutNode.getData();
            }
            else {
                final Iterator<PropertyElement> iterator2 = layoutNode.getChildNodes().iterator();
                CellProperties sp2;
                do {
                    if (!iterator2.hasNext()) {
                        // No element of this node has a revision, so the search moves on to the
                        // next layout node.
                        continue outer;
                    }
                    sp2 = iterator2.next().getProperties();
                } while (sp2.getRevision() == null);
                sp = sp2;
            }
            return sp.getRevision();
        }
        return null;
    }
    
    /**
     * Only 21, 8 and 2 are valid here; any other value throws. A null result means the node takes
     * no part in that pass.
     */
    private static CellProperties getPropsOfType(final Node2 node2, final int n) {
        switch (n) {
            default: {
                throw new IllegalStateException();
            }
            case 21: {
                final TableNode tableNode = Casts.tryCast(node2, TableNode.class);
                if (tableNode != null) {
                    return tableNode.getRunPr();
                }
                if (node2.getNodeType() == 8) {
                    return ((StyledBox)node2).getStyleProps();
                }
                return null;
            }
            case 8: {
                if (node2.getNodeType() == 8) {
                    return ((StyledBox)node2).getProps();
                }
                return null;
            }
            case 2: {
                if (node2.getNodeType() == 2) {
                    return ((FieldResult)node2).getSettings();
                }
                return null;
            }
        }
    }
    
    /**
     * Each run of matching revisions becomes one group. collectSameProps returns the first node
     * after the run, so nodes inside the run are not visited again.
     */
    private void collectNestedRanges(final DocumentNode2 documentNode2, final int n) {
        Node2 node2 = firstContentNode(documentNode2);
        while (node2 != null) {
            final CellProperties propsOfType = getPropsOfType(node2, n);
            if (propsOfType != null && propsOfType.hasRevision()) {
                node2 = this.collectSameProps(node2, propsOfType.getRevision(), n);
            }
            else {
                node2 = nextNode(node2);
            }
        }
    }
    
    /**
     * A type 13 start is closed by type 14, and anything else (type 15 from collectTableGroups) by
     * type 16. A closer only matches when its start equals this node's raw index.
     */
    private Node2 collectBookmarkGroup(final NamedEntry namedEntry) {
        final ArrayList<Node2> list = new ArrayList<Node2>();
        final int n = namedEntry.getNodeType() == 13 ? 1 : 0;
        final int n2 = (n != 0) ? 14 : 16;
        Node2 nextNode;
        boolean b;
        // walk forward until the matching end node
        for (nextNode = nextNode(namedEntry); nextNode != null && (nextNode.getNodeType() != n2 || ((BoundedNode)nextNode).getStart() != namedEntry.getRawIndex()); nextNode = nextNode(nextNode)) {
            b = false;
            if (nextNode instanceof BoundarySource) {
                final BoundarySource boundarySource = Casts.tryCast(nextNode, BoundarySource.class);
                b = (boundarySource.getCurrent() != null || boundarySource.getPrevious() != null || nextNode instanceof StyledBox);
            }
            if (!b && nextNode instanceof CellRangeHolder) {
                final CellRangeHolder cellRangeHolder = Casts.tryCast(nextNode, CellRangeHolder.class);
                b = (cellRangeHolder.getEnd() != null || cellRangeHolder.getStart() != null);
            }
            if (b) {
                Lists.addAndGetIndex(list, nextNode);
            }
        }
        // No group is made without a matching closer or without at least one qualifying node in
        // between. The walk then resumes just after the start node rather than after the end.
        if (nextNode == null || list.size() <= 0) {
            return nextNode(namedEntry);
        }
        // The first IndexedStyle argument is 1 for a type 15 start and 0 for a type 13 start.
        Lists.addAndGetIndex(this.groups, new NodeRevisionGroup(list, new IndexedStyle((n == 0) ? 1 : 0, namedEntry.getTitle(), namedEntry.getDataType()), namedEntry.getName()));
        return nextNode(nextNode);
    }
    
    private void collectHeaderGroups(final DocumentNode2 documentNode2, final int n) {
        Node2 node2 = firstContentNode(documentNode2);
        while (node2 != null) {
            final CellRangeHolder cellRangeHolder = Casts.tryCast(node2, CellRangeHolder.class);
            if (cellRangeHolder == null) {
                node2 = nextNode(node2);
            }
            else {
                final CloneableNode range = findRangeRef(cellRangeHolder, n);
                if (range == null) {
                    node2 = nextNode(node2);
                }
                else {
                    node2 = this.collectRangeGroup(node2, range);
                }
            }
        }
    }
    
    private static boolean isSkippable(final Node2 node2) {
        final int nodeType = node2.getNodeType();
        return nodeType == 9 || nodeType == 10 || nodeType == 19 || nodeType == 33 || nodeType == 34;
    }
    
    /**
     * Steps to the next non-skippable sibling, descending into it when it is composite. With
     * no such sibling it returns the parent, and a null parent ends the caller's loop.
     */
    private static Node2 nextNode(final Node2 node2) {
        Node2 previousSibling;
        for (previousSibling = node2.getNextSibling(); previousSibling != null && isSkippable(previousSibling); previousSibling = previousSibling.getNextSibling()) {}
        if (previousSibling == null) {
            return node2.getParentNode();
        }
        if (!previousSibling.isComposite()) {
            return previousSibling;
        }
        return firstContentNode(previousSibling);
    }
    
    /**
     * A holder outside the range may still join the group when it follows a type 6 node that was
     * followed by a TableNode. The next type 6 node ends that allowance, and nodes that are not
     * holders are passed over without being added.
     */
    private Node2 collectRangeGroup(Node2 nextNode, final CloneableNode range) {
        final ArrayList<Node2> list = new ArrayList<Node2>();
        boolean b = false;
        boolean pendingCheck = false;
        while (nextNode != null) {
            final CellRangeHolder cellRangeHolder = Casts.tryCast(nextNode, CellRangeHolder.class);
            if (cellRangeHolder != null) {
                final CloneableNode rangeRef = findRangeRef(cellRangeHolder, range.getIndex());
                final boolean sameRange = rangeRef != null && sameRange(rangeRef, range);
                if (!sameRange && !b) {
                    break;
                }
                if (nextNode.getNodeType() == 6) {
                    b = false;
                    pendingCheck = true;
                }
                else if (pendingCheck) {
                    b = (nextNode instanceof TableNode);
                    pendingCheck = false;
                }
                Lists.addAndGetIndex(list, nextNode);
            }
            nextNode = nextNode(nextNode);
        }
        final NodeRevisionGroup element = new NodeRevisionGroup(list, range);
        Lists.addAndGetIndex(this.groups, element);
        // Returns the first node that did not join the group, or null at the end.
        return nextNode;
    }
    
    private static boolean sameRange(final CloneableNode x, final CloneableNode node) {
        // Keys are compared with StringUtils3.startsWith, not with equality.
        return x.getIndex() == node.getIndex() && StringUtils3.startsWith(x.getName(), node.getName());
    }
    
    /**
     * Merges flag variant 128 into 0 and variant 146 into 18, then merges the first result into
     * the second. When spacing is set, a zero border removes key 1160 or 1170.
     */
    private static DocumentProperties mergeTableProps(final StyledBox styledBox) {
        final PropertySet4 propertySet4 = styledBox.createStyleWithFlags(0);
        propertySet4.mergeInto(styledBox.createStyleWithFlags(128));
        final DocumentProperties documentProperties = styledBox.createStyleWithFlags(18);
        documentProperties.mergeInto(styledBox.createStyleWithFlags(146));
        documentProperties.mergeInto(propertySet4);
        if (documentProperties.hasSpacing()) {
            if (documentProperties.getBorderA() == 0) {
                documentProperties.remove(1160);
            }
            if (documentProperties.getBorderB() == 0) {
                documentProperties.remove(1170);
            }
        }
        return documentProperties;
    }
    
    /**
     * Nodes without properties of type n neither end the run nor join it. The run ends at a typed
     * node with a different revision, or where the next node lies under a different type 6
     * ancestor.
     */
    private Node2 collectSameProps(Node2 node2, final RevisionAuthor sw1, final int n) {
        final ArrayList<Node2> list = new ArrayList<Node2>();
        while (node2 != null) {
            final CellProperties propsOfType = getPropsOfType(node2, n);
            if (propsOfType != null) {
                if (!propsOfType.hasRevision() || !sameSectionProps(sw1, propsOfType.getRevision())) {
                    break;
                }
                Lists.addAndGetIndex(list, node2);
            }
            final Node2 nextNode = nextNode(node2);
            if (hasBreakBetween(node2, nextNode)) {
                node2 = nextNode;
                break;
            }
            node2 = nextNode;
        }
        RevisionAuthor sw2;
        // For type 8 with flag 1120 set, the group gets properties merged from its first node,
        // while the author and date are kept.
        if (n == 8 && sw1.getProperties().isFlagSet(1120)) {
            sw2 = new RevisionAuthor(mergeTableProps((StyledBox)list.get(0)), sw1.getAuthor(), sw1.getDate());
        }
        else {
            sw2 = sw1;
        }
        Lists.addAndGetIndex(this.groups, new NodeRevisionGroup(list, sw2));
        return node2;
    }
    
    /**
     * A value of 1 selects the end reference and anything else the range start. While the result
     * is null, the lookup climbs to the parent holder of a PropertyElement.
     */
    private static CloneableNode findRangeRef(final CellRangeHolder cellRangeHolder, final int n) {
        CloneableNode r;
        if (n == 1) {
            r = cellRangeHolder.getEnd();
        }
        else {
            r = cellRangeHolder.getStart();
        }
        if (r == null && cellRangeHolder instanceof PropertyElement) {
            return findRangeRef(((PropertyElement)cellRangeHolder).getParentLayoutNode(), n);
        }
        return r;
    }
    
    /**
     * Authors are compared by prefix, and properties are compared in bulk without skippedKeys. The
     * keys in comparedKeys are then checked by flag only.
     */
    private static boolean sameSectionProps(final RevisionAuthor sw1, final RevisionAuthor sw2) {
        if (!StringUtils3.startsWith(sw1.getAuthor(), sw2.getAuthor())) {
            return false;
        }
        if (!sw1.getProperties().equalsExcept(sw2.getProperties(), skippedKeys)) {
            return false;
        }
        for (final int key : comparedKeys) {
            if (sw1.getProperties().isFlagSet(key) != sw2.getProperties().isFlagSet(key)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * True only when both nodes sit under type 6 ancestors and those ancestors differ. A null
     * node, or a next node that is itself type 6, never counts as a break.
     */
    private static boolean hasBreakBetween(final Node2 node2, Node2 parentNode) {
        if (node2 == null || parentNode == null) {
            return false;
        }
        Node2 ancestorOfType = node2;
        if (ancestorOfType.getNodeType() != 6) {
            ancestorOfType = node2.getAncestorOfType(6);
        }
        if (ancestorOfType == null) {
            return false;
        }
        if (parentNode.getNodeType() == 6) {
            return false;
        }
        parentNode = parentNode.getAncestorOfType(6);
        return parentNode != null && !ObjectUtils.isSameObject(ancestorOfType, parentNode);
    }
    
    private void collectSectionGroups(final DocumentNode2 documentNode2) {
        // Each type 5 descendant with a revision becomes a group of its own; those without one are
        // skipped.
        for (final DocumentContext3 documentContext3 : (NodeCollection<DocumentContext3>) documentNode2.getChildNodes(5, true)) {
            final RevisionAuthor firstSectionProps = findFirstSectionProps(documentContext3);
            if (firstSectionProps == null) {
                continue;
            }
            final ArrayList<Node2> list = new ArrayList<Node2>();
            Lists.addAndGetIndex(list, documentContext3);
            Lists.addAndGetIndex(this.groups, new NodeRevisionGroup(list, firstSectionProps));
        }
    }
    
    private void collectTableGroups(final DocumentNode2 documentNode2) {
        Node2 node2 = firstContentNode(documentNode2);
        while (node2 != null) {
            // Only nodes of types 13 and 15 open a bookmark group.
            if (node2.getNodeType() != 13 && node2.getNodeType() != 15) {
                node2 = nextNode(node2);
            }
            else {
                node2 = this.collectBookmarkGroup((NamedEntry)node2);
            }
        }
    }
    
    private static Node2 firstContentNode(final Node2 node2) {
        Node2 node3;
        // Stops at the first node that is not composite or has no children, so an empty composite
        // returns itself.
        for (node3 = node2; node3.isComposite(); node3 = ((ContentNode4)node3).getFirstChild()) {
            if (!((ContentNode4)node3).hasChildNodes()) {
                break;
            }
        }
        return node3;
    }
    
    public final NodeRevisionGroup getGroup(final int n) {
        return this.groups.get(n);
    }
    
    public final int getCount() {
        return this.groups.size();
    }
    
    @Override
    public final Iterator<NodeRevisionGroup> iterator() {
        return this.groups.iterator();
    }
}
