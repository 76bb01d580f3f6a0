/*
 * Table cell node (node type 7) whose own formatting lives in a ShapeProps collection and whose
 * parent is a LayoutNode row. Values that are missing resolve through getItem: first the table's
 * TableStyleNode, then, for the eight keys 3070 to 3140, a row key chosen by the position of the
 * cell or row, then the ShapeProps default. getRaw and buildProperties both rely on that chain.
 * copyNode gives a copy its own deep-cloned collection and fresh lazily built helpers.
 */
package app.layout2;

import app.core.Casts;

public class PropertyElement extends ContentNode4<Node2> implements CellRangeHolder, ObjectTable {
    /**
     * Built on first use by getSiblingView around this instance and cleared in copies, so a copy
     * never shares it.
     */
    private SettingsAccessor siblingView;

    private BoundedList layoutHelper;

    private CharacterProperties contentHelper;

    /**
     * This cell's own values; the deprecated key accessors read and write it directly, using keys
     * 12 to 15 for start, previous, end and current.
     */
    private ShapeProps properties;

    public PropertyElement(DocumentNode2 doc) {
        this(doc, new ShapeProps());
    }

    PropertyElement(DocumentNode2 doc, ShapeProps coll) {
        super(doc);
        properties = coll;
    }

    /**
     * Returns the table style's value when the cell sits in a row of a table whose style is a
     * TableStyleNode, and null otherwise, which getItem treats as "keep looking".
     */
    private Object lookupProperty(int propertyId) {
        if (getParentLayoutNode() != null && getParentLayoutNode().getParentTable() != null) {
            TableStyleNode tableProps = Casts.tryCast(getParentLayoutNode().getParentTable().getTableStyle(), TableStyleNode.class);
            if (tableProps != null) {
                return tableProps.findTableAttr(propertyId, this);
            }
        }
        return null;
    }

    /**
     * Stores the value resolved by getItem rather than the stored one, so table and row fallbacks
     * end up in the copy.
     */
    private void copyProperty(int propertyId, ShapeProps coll) {
        Object value = getItem(propertyId);
        coll.setValue2(propertyId, value);
    }

    public boolean isFirstInRow() {
        // Compares identity with the row's first cell; a detached cell is neither first nor last.
        return getParentLayoutNode() != null && this == getParentLayoutNode().getFirstCell();
    }

    public boolean isLastInRow() {
        return getParentLayoutNode() != null && this == getParentLayoutNode().getLastCell();
    }

    /** Removes all the content (paragraphs and tables) of the cell. */
    final void clearContent() {
        this.removeAllChildren();
    }

    final ShapeProps getProperties() {
        return properties;
    }

    /**
     * The outermost cell this cell sits in: itself for a cell of a top-level table, else the cell
     * of the top-level table that holds its table.
     */
    final PropertyElement getRootNode() {
        PropertyElement root = this;
        for (Node2 node = getParentNode(); node != null; node = node.getParentNode()) {
            // The loop does not stop at the first cell it meets, so the last type 7 ancestor
            // found, the outermost one, wins.
            if (node.getNodeType() == 7) {
                root = (PropertyElement) node;
            }
        }
        return root;
    }

    /**
     * Fills a new collection with the resolved values of the eight keys 3070 to 3140, then the
     * table style's paragraph overrides, then copies this cell's own collection into it. With
     * includeTableStyle true the cell must be in a row of a table, since that path reads the
     * parent table without a null check.
     */
    final ShapeProps buildProperties(boolean includeTableStyle) {
        ShapeProps coll = new ShapeProps();
        copyProperty(3120, coll);
        copyProperty(3140, coll);
        copyProperty(3110, coll);
        copyProperty(3130, coll);
        copyProperty(3090, coll);
        copyProperty(3100, coll);
        copyProperty(3070, coll);
        copyProperty(3080, coll);
        if (includeTableStyle) {
            TableStyleNode tableProps = Casts.tryCast(getParentLayoutNode().getParentTable().getTableStyle(), TableStyleNode.class);
            if (tableProps != null) {
                tableProps.applyParaOverrides(this, coll);
            }
        }
        properties.copyTo(coll);
        return coll;
    }

    final void setProperties(ShapeProps coll) {
        properties = coll;
    }

    @Override
    @Deprecated
    public void clearAll() {
        // 15 and 13 are the keys that setCurrent and setPrevious write.
        properties.delete(13);
        properties.delete(15);
    }

    @Override
    @Deprecated
    public IndexedStyle getCurrent() {
        return (IndexedStyle) properties.get(15);
    }

    @Override
    @Deprecated
    public CloneableNode getStart() {
        return (CloneableNode) properties.get(12);
    }

    @Override
    @Deprecated
    public Object getItem(int key) {
        // Table style comes first. Inside a row, each of the eight keys maps to a row key: 3120
        // asks for 4060 when isFirstChild is true and for 4100 otherwise, and 3140 uses 4080 or
        // 4100 the same way through isLastChild. For those keys the row's answer is returned as
        // is, even null, and the default is used only for other keys or when there is no row.
        Object value = lookupProperty(key);
        if (value != null) {
            return value;
        }
        if (getParentLayoutNode() != null) {
            if (key == 3070) {
                return getParentLayoutNode().removeItem(4300);
            }
            if (key == 3080) {
                return getParentLayoutNode().removeItem(4310);
            }
            if (key == 3090) {
                return getParentLayoutNode().removeItem(4020);
            }
            if (key == 3100) {
                return getParentLayoutNode().removeItem(4320);
            }
            if (key == 3110) {
                return getParentLayoutNode().removeItem(getParentLayoutNode().isRootChild() ? 4050 : 4090);
            }
            if (key == 3120) {
                return getParentLayoutNode().removeItem(isFirstChild() ? 4060 : 4100);
            }
            if (key == 3130) {
                return getParentLayoutNode().removeItem(getParentLayoutNode().isRootFlagged() ? 4070 : 4090);
            }
            if (key == 3140) {
                return getParentLayoutNode().removeItem(isLastChild() ? 4080 : 4100);
            }
        }
        return ShapeProps.getDefaultValue(key);
    }

    @Override
    @Deprecated
    public void setCurrent(IndexedStyle value) {
        properties.setValue2(15, value);
    }

    @Override
    @Deprecated
    public CloneableNode getEnd() {
        return (CloneableNode) properties.get(14);
    }

    @Override
    @Deprecated
    public void clear() {
        properties.clear();
    }

    @Override
    @Deprecated
    public Object getEntry(int key) {
        return properties.get(key);
    }

    @Override
    @Deprecated
    public void setStart(CloneableNode value) {
        properties.setValue2(12, value);
    }

    @Override
    @Deprecated
    public void setEnd(CloneableNode value) {
        properties.setValue2(14, value);
    }

    @Override
    @Deprecated
    public IndexedStyle getPrevious() {
        return (IndexedStyle) properties.get(13);
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return acceptChildren(visitor);
    }

    @Override
    final boolean canInsertChild(Node2 child) {
        return NodeUtils2.isNodeKindTwo(child);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitPropertyElementBefore(this);
    }

    @Override
    @Deprecated
    public void setItem(int key, Object value) {
        properties.setValue2(key, value);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitPropertyElementAfter(this);
    }

    @Override
    @Deprecated
    public Object getRaw(int key) {
        // A stored value wins; a missing one is resolved through getItem.
        Object value = properties.get(key);
        if (value == null) {
            return getItem(key);
        }
        // Inherited values (shading still linked to its parent slot) resolve through the table like unset ones
        BorderDescriptor inheritable = Casts.tryCast(value, BorderDescriptor.class);
        if (inheritable != null && inheritable.isInherited()) {
            return getItem(key);
        }
        return value;
    }

    @Override
    public int getNodeType() {
        return 7;
    }

    @Override
    final Node2 copyNode(boolean deep, PairVisitor visitor) {
        // Helpers are reset to null because each one is built around the original instance; the
        // copy builds its own on first use.
        PropertyElement copy = (PropertyElement)super.copyNode(deep, visitor);
        copy.properties = (ShapeProps)properties.deepClone();
        copy.siblingView = null;
        copy.layoutHelper = null;
        copy.contentHelper = null;
        return copy;
    }

    @Override
    @Deprecated
    public void setPrevious(IndexedStyle value) {
        properties.setValue2(13, value);
    }

    public void refreshLayout() {
        StructureRules.ensureLastParagraph(this);
    }

    public SettingsAccessor getSiblingView() {
        if (siblingView == null) {
            siblingView = new SettingsAccessor(this);
        }
        return siblingView;
    }

    /**
     * Position of the cell within its row, or -1 when it has no row.
     */
    final int getChildIndex() {
        ContentNode4 parent = getParentLayoutNode();
        if (parent != null) {
            return parent.indexOf(this);
        }
        return -1;
    }

    public StyledBox getFirstStyledBox() {
        return (StyledBox)getChild(8, 0, false);
    }

    public StyledBox getLastStyledBox() {
        return (StyledBox)getChild(8, -1, false);
    }

    public BoundedList getLayoutHelper() {
        if (layoutHelper == null) {
            layoutHelper = new BoundedList(this);
        }
        return layoutHelper;
    }

    /** Same as {@link #getParentLayoutNode()}: the row the cell is in. */
    final LayoutNode getParentFb() {
        return getParentLayoutNode();
    }

    public LayoutNode getParentLayoutNode() {
        return (LayoutNode)getParentNode();
    }

    /**
     * Position of the row within its own parent, or -1 without a row; the cell's own position is
     * given by getChildIndex.
     */
    final int getParentIndex() {
        if (getParentLayoutNode() != null) {
            return getParentLayoutNode().indexInParent();
        }
        return -1;
    }
}
