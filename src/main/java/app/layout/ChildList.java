package app.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * The series nodes (ElementNode2) of a PageView chart, in the inherited items list: the chart's
 * TreeHost (its axes' category/series nodes by index, a new node at an index, the row and column
 * category lists) and the ElementContainer its nodes belong to. It is the PageView family's twin
 * of ImageChartBuilder's DataPointList.
 */
class ChildList extends AbstractItemList implements TreeHost, ElementContainer {

    private final PageView page;

    private final WrappedList rowCoords;

    private final WrappedList colCoords;

    ChildList(PageView page) {
        this.page = page;
        this.rowCoords = new WrappedList(null);
        this.colCoords = new WrappedList(null);
    }

    PageView getPage() {
        return this.page;
    }

    @Override
    public ElementNode2 getChild(int index) {
        return (ElementNode2) this.items.get(index);
    }

    @Override
    public Object get(int index) {
        return this.getChild(index);
    }

    /** Makes the node for index (ElementNode2's third constructor argument) and appends it. */
    @Override
    public Axis createChild(int index) {
        ElementNode2 node = new ElementNode2(this.page, this, index);
        ListUtil.add(this.items, node);
        return node;
    }

    @Override
    public CoordSource getRowCoords() {
        return this.rowCoords;
    }

    @Override
    public CoordSource getColCoords() {
        return this.colCoords;
    }

    /** The nodes, in order (the backing list itself). */
    @Override
    public List getElements() {
        return this.items;
    }

    /** The backing list itself, so changes to it change this object. */
    ArrayList getNodes() {
        return this.items;
    }

    ElementNode2 getNode(int index) {
        return (ElementNode2) this.items.get(index);
    }

    /** Resets every node (the chart's reset of its cached layout state). */
    void reset() {
        for (int i = 0; i < this.items.size(); i++) {
            ((ElementNode2) this.items.get(i)).resetAll();
        }
    }

    /** The series nodes, in list order (the backing list). */
    ArrayList getItems() {
        return this.items;
    }

    /** Set once a data label has applied the horizontal (type 0) axis scale; cleared by commit(). */
    boolean horizontalScaled;

    /** Set once a data label has applied a vertical axis scale; cleared by commit(). */
    boolean verticalScaled;

    /** Records that the horizontal axis scale is applied (DataLabelLayout reads the flag first). */
    void applyHorizontalScale() {
        this.horizontalScaled = true;
    }

    /** Records that the vertical axis scale is applied (DataLabelLayout reads the flag first). */
    void applyVerticalScale() {
        this.verticalScaled = true;
    }

    /** Commits the applied scales: the next label starts a new round with both flags clear. */
    void commit() {
        this.horizontalScaled = false;
        this.verticalScaled = false;
    }
}
