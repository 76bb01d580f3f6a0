/*
 * Keeps the chart's DataPoint nodes in insertion order and answers lookups by group index and
 * group id: counts, first matches, and positions within a group. Nodes come in through addNode,
 * which keeps an owner the node already has, or through createChild, which builds the node itself.
 * Some queries walk the list in insertion order, while others walk a NodeOrder-sorted copy from
 * sortedNodes, so the two kinds can disagree about which node comes first. The row and column
 * coordinate sources and the row, column and extra lists are held here for other code to read and
 * replace through the accessors.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DataPointList extends AbstractItemList implements TreeHost, ElementContainer {

    private ImageChartBuilder chartBuilder;

    private WrappedList rowCoords;

    private WrappedList colCoords;

    private ArrayList listA;

    private ArrayList listB;

    private ArrayList[] rowLists;

    private ArrayList[] colLists;

    private ArrayList extraNodes;

    boolean dirty;

    boolean locked;

    DataPointList(ImageChartBuilder builder) {
        this.dirty = false;
        this.locked = false;
        this.extraNodes = new ArrayList();
        this.chartBuilder = builder;
        this.rowCoords = new WrappedList(null);
        this.colCoords = new WrappedList(null);
        this.listA = new ArrayList();
        this.listB = new ArrayList();
    }

    // Inserts each node before the first node of the same kind with a higher order, otherwise appends it.
    private ArrayList orderByGroup(ArrayList nodes) {
        ArrayList sorted = new ArrayList();
        if (nodes.size() > 0) {
            ListUtil.add(sorted, nodes.get(0));
        }
        // Example with orders and kinds [3 primary, 1 secondary, 2 primary]: 3p starts the result;
        // 1s meets only 3p, a different kind, so it is appended, giving [3p, 1s]; 2p is lower than
        // 3p of the same kind, so it goes in front, giving [2p, 3p, 1s].
        for (int i = 1; i < nodes.size(); i++) {
            DataPoint node = (DataPoint) nodes.get(i);
            boolean inserted = false;
            for (int j = 0; j < sorted.size(); j++) {
                DataPoint other = (DataPoint) sorted.get(j);
                if (node.isSecondary() != other.isSecondary() || node.getOrder() >= other.getOrder()) continue;
                sorted.add(j, node);
                inserted = true;
                break;
            }
            if (inserted) continue;
            ListUtil.add(sorted, node);
        }
        return sorted;
    }

    int addNode(DataPoint node) {
        this.items.size();
        // An owner the node already has is kept, but the builder is always replaced by this list's
        // builder; the return value is the node's index in items.
        if (node.getOwner() == null) {
            node.setOwner(this);
        }
        node.setBuilder(this.chartBuilder);
        ListUtil.add(this.items, node);
        return this.items.size() - 1;
    }

    /**
     * Sorts the nodes matching both groupIndex and groupId with NodeOrder and returns where target
     * falls among them, comparing with equals; -1 when target is not among the matches.
     */
    int indexInGroup(DataPoint target, int groupIndex, int groupId) {
        ArrayList matches = new ArrayList();
        for (DataPoint node : (Iterable<DataPoint>) this) {
            if (node.getGroupIndex() != groupIndex || node.getGroupId() != groupId || node.getGroupIndex() != groupIndex) continue;
            ListUtil.add(matches, node);
        }
        if (matches.size() > 0) {
            Collections.sort(matches, new NodeOrder());
            for (int i = 0; i < matches.size(); i++) {
                if (!target.equals(matches.get(i))) continue;
                return i;
            }
        }
        return -1;
    }

    /**
     * Same as indexInGroup, but a node matches when its group id is any entry of groupIds.
     */
    int indexInSet(DataPoint target, int groupIndex, int[] groupIds) {
        ArrayList matches = new ArrayList();
        for (DataPoint node : (Iterable<DataPoint>) this) {
            if (node.getGroupIndex() != groupIndex) continue;
            int[] targetGroup = groupIds;
            int count = targetGroup.length;
            for (int k = 0; k < count; k++) {
                if (node.getGroupId() != targetGroup[k] || node.getGroupIndex() != groupIndex) continue;
                ListUtil.add(matches, node);
                // The break adds a node only once, even when groupIds lists its id twice.
                break;
            }
        }
        if (matches.size() > 0) {
            Collections.sort(matches, new NodeOrder());
            for (int j = 0; j < matches.size(); j++) {
                if (!target.equals(matches.get(j))) continue;
                return j;
            }
        }
        return -1;
    }

    /**
     * Searches in insertion order rather than NodeOrder, so with several matches it returns the
     * one added first; null when none match.
     */
    DataPoint findNode(int groupIndex, int groupId) {
        for (DataPoint node : (Iterable<DataPoint>) this) {
            if (node.getGroupId() != groupId || groupIndex != node.getGroupIndex()) continue;
            return node;
        }
        return null;
    }

    /**
     * Indexes into the NodeOrder-sorted members of the group; an index past the end gives null,
     * while a negative index makes get throw.
     */
    DataPoint getNodeAt(int index, int groupIndex, int groupId) {
        List nodes = this.collectNodesByGroup(groupIndex, groupId);
        if (nodes.size() > index) {
            return (DataPoint)nodes.get(index);
        }
        return null;
    }

    /**
     * Result follows NodeOrder, filtered to nodes whose group index matches and whose id is any of
     * groupIds.
     */
    List collectNodes(int groupIndex, int[] groupIds) {
        Iterable nodes = this.sortedNodes();
        ArrayList collected = new ArrayList();
        for (DataPoint node : (Iterable<DataPoint>) nodes) {
            if (!node.hasAnyGroupId(groupIds) || node.getGroupIndex() != groupIndex) continue;
            ListUtil.add(collected, node);
        }
        return collected;
    }

    public void setListA(ArrayList value) {
        this.listA = value;
    }

    public void setRowLists(ArrayList[] value) {
        this.rowLists = value;
    }

    int countNodes(int groupIndex, int groupId) {
        int count = 0;
        for (DataPoint node : (Iterable<DataPoint>) this) {
            if (node.getGroupId() != groupId || groupIndex != node.getGroupIndex()) continue;
            ++count;
        }
        return count;
    }

    public void setListB(ArrayList value) {
        this.listB = value;
    }

    public void setColLists(ArrayList[] value) {
        this.colLists = value;
    }

    DataPoint getNode(int index) {
        return (DataPoint)this.items.get(index);
    }

    public ArrayList getListA() {
        return this.listA;
    }

    List collectNodesByGroup(int groupIndex, int groupId) {
        Iterable nodes = this.sortedNodes();
        ArrayList collected = new ArrayList();
        for (DataPoint node : (Iterable<DataPoint>) nodes) {
            if (!node.hasGroupId(groupId) || node.getGroupIndex() != groupIndex) continue;
            ListUtil.add(collected, node);
        }
        return collected;
    }

    /**
     * First node without entries in insertion order whose group index matches; null when there is
     * none.
     */
    DataPoint findLeaf(int groupIndex) {
        for (DataPoint node : (Iterable<DataPoint>) this) {
            if (!node.isLeaf() || node.getGroupIndex() != groupIndex) continue;
            return node;
        }
        return null;
    }

    @Override
    public CoordSource getRowCoords() {
        return this.rowCoords;
    }

    public ArrayList getListB() {
        return this.listB;
    }

    @Override
    public CoordSource getColCoords() {
        return this.colCoords;
    }

    int countLeaves(int groupIndex) {
        int count = 0;
        for (DataPoint node : (Iterable<DataPoint>) this) {
            if (!node.isLeaf() || groupIndex != node.getGroupIndex()) continue;
            ++count;
        }
        return count;
    }

    @Override
    public Axis getChild(int index) {
        return (DataPoint)this.items.get(index);
    }

    public ArrayList[] getRowLists() {
        return this.rowLists;
    }

    /**
     * The index argument becomes the node's type. Group index, id and position are all set to the
     * current count before the node is appended, so they equal the node's own index in items; in a
     * list of two nodes, the new one gets 2 for each.
     */
    @Override
    public Axis createChild(int index) {
        DataPoint axis = new DataPoint(this.chartBuilder, this, index);
        axis.setIndex(this.getCount());
        axis.setId(this.getCount());
        axis.setPosition(this.getCount());
        ListUtil.add(this.items, axis);
        return axis;
    }

    public ArrayList getExtraNodes() {
        return this.extraNodes;
    }

    public ArrayList[] getColLists() {
        return this.colLists;
    }

    /**
     * Gathers every node's entry count, sorts them ascending and returns the last, i.e. the
     * largest. It needs at least one node, since with none get(-1) throws.
     */
    int maxChildCount() {
        ArrayList counts = new ArrayList();
        for (int i = 0; i < this.getCount(); ++i) {
            ListUtil.add(counts, this.getNode(i).getEntries().getCount());
        }
        Collections.sort(counts);
        return (Integer)counts.get(counts.size() - 1);
    }

    ArrayList getNodes() {
        return this.items;
    }

    @Override
    public Object get(int index) {
        return this.getChild(index);
    }

    /**
     * Sorts a copy, so items itself keeps insertion order for index-based access.
     */
    ArrayList sortedNodes() {
        ArrayList sorted = new ArrayList();
        ListUtil.addAll(sorted, this.items);
        Collections.sort(sorted, new NodeOrder());
        return sorted;
    }

    /**
     * NodeOrder sort first, then orderByGroup moves each node in front of the first node of its
     * kind with a higher order.
     */
    ArrayList sortedRoots() {
        return this.orderByGroup(this.sortedNodes());
    }

    ArrayList collectOwnerNodes() {
        ArrayList collected = new ArrayList();
        // Reads the builder's child views, not this list, and gathers the entry members of each of
        // those nodes in their NodeOrder order.
        ArrayList owners = this.chartBuilder.getChildViews().sortedNodes();
        for (int i = 0; i < owners.size(); ++i) {
            ListUtil.addAll(collected, ((DataPoint)owners.get(i)).getEntries().getMembers());
        }
        return collected;
    }

    /**
     * Entries of the primary-axis nodes only, node by node in insertion order;
     * collectChildrenOfLeaf below takes the secondary ones.
     */
    ArrayList collectChildrenOfBranch() {
        ArrayList children = new ArrayList();
        for (int i = 0; i < this.items.size(); ++i) {
            DataPoint node = this.getNode(i);
            if (node.isSecondary()) continue;
            for (int j = 0; j < node.getEntries().getCount(); ++j) {
                ListUtil.add(children, node.getEntries().getEntry(j));
            }
        }
        return children;
    }

    ArrayList collectChildrenOfLeaf() {
        ArrayList children = new ArrayList();
        for (int i = 0; i < this.items.size(); ++i) {
            DataPoint node = this.getNode(i);
            if (!node.isSecondary()) continue;
            for (int j = 0; j < node.getEntries().getCount(); ++j) {
                ListUtil.add(children, node.getEntries().getEntry(j));
            }
        }
        return children;
    }

    boolean hasOwnerNodes() {
        // Builds the full member list just to see whether it is empty.
        return this.collectOwnerNodes().size() != 0;
    }

    void resetAll() {
        // Clears each node's layout, its data label's and its entries' geometry, so the next paint
        // lays them out again.
        for (DataPoint node : (Iterable<DataPoint>) this.items) {
            node.reset();
        }
    }

    /** The nodes, in list order (the elements of the sheet view's chart). */
    @Override
    public List getElements() {
        return this.items;
    }
}
