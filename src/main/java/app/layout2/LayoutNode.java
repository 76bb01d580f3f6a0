package app.layout2;

import app.core.Casts;
import app.core.Preconditions;
import java.util.Iterator;

public class LayoutNode extends ContentNode4<PropertyElement>
		implements
			CellRangeHolder,
			ObjectStack {

	private int width;
	private int height;
	private RecordCollection styles;
	private ParseContext data;
	private DocumentSettings helper;

	public LayoutNode(DocumentNode2 document) {

		this(document, ParseContext.createDefault());
	}

	LayoutNode(DocumentNode2 document, ParseContext data) {

		super(document);
		this.data = data;
	}

	private PreferredWidth findFlags() {

		PreferredWidth result = (PreferredWidth)peekItem(4290);
		if (result == null) {
			// Walk up the table style chain until a style defines the value.
			for (ElementNode n = getParentTable().getTableStyle(); Casts.tryCast(n, TableStyleNode.class) != null; n = ((TableStyleNode)Casts
					.tryCast(n, TableStyleNode.class)).getBaseStyle()) {
				PreferredWidth width = (PreferredWidth)((TableStyleNode)Casts
						.tryCast(n, TableStyleNode.class)).getLocalItem(4290);
				if (width != null) {
					result = width;
					break;
				}
			}
		}
		return result;
	}

	final ParseContext getData() {

		return data;
	}

	/** Same as {@link #getData()}: the row formatting. */
	final ParseContext getFormat() {

		return data;
	}

	/**
	 * For a right-to-left row read from RTF: the row alignment (key 4010, from \trql/\trqc/\trqr)
	 * was written mirrored (TableRowWriter2 mirrors it for bidi rows), so it is mirrored back here,
	 * left and right swap, centre stays. Does nothing when the row has no alignment of its own.
	 */
	final void applyBidi() {
		Object align = data.getValue(4010);
		if (align != null) {
			data.setProperty(4010, Integer.valueOf(ParseContext.mirrorAlignment((Integer) align)));
		}
	}

	final void releaseAll() {
		Iterator iterator = getChildNodes(8, true).iterator();
		while (iterator.hasNext()) {
			((StyledBox)iterator.next()).getProps().releasePictureData();
		}
	}

	final void detachChildren() {

		DocumentContext3 rootNode = getParentTable();
		DocumentContext3 body = new DocumentContext3(rootNode.getDocument());
		rootNode.getParentNode().insertBefore(body, rootNode);
		for (Node2 node = this; node != null;) {
			Node2 previousSibling = node.getPreviousSibling();

			node.remove();
			body.prependChild(node);
			node = previousSibling;
		}
	}

	final void checkFlag() {

		if (data.containsKey(4005)) {
			ElementNode cachedContainer = getDocument()
					.getAttachments().findStyleByStyleId(data.getStyleIndex(), false);
			if (cachedContainer == null || cachedContainer.getStyleType() != 3) {
				data.removeAttribute(11);
			}
		}
	}

	final int getFlagValue() {

		if (hasActiveFlags()) {
			int flagValue = (int) findFlags().getValue();

			return flagValue >= 0 ? flagValue : 0;
		}

		return 0;
	}

	final boolean hasActiveFlags() {

		PreferredWidth fixedWidth = findFlags();

		return fixedWidth != null && fixedWidth.isAbsolute();
	}

	/** Same as {@link #getPreviousRow()}. */
	final LayoutNode getPreviousItem() {

		return getPreviousRow();
	}

	/**
	 * Gives each of the cells a copy of the formatting of the cell at the same position in this
	 * row; the cells must not outnumber this row's cells.
	 */
	final void copyCellFormatsTo(RecordCollection cells) {

		for (int i = 0; i < cells.getCount(); i++) {
			ShapeProps source = getChildNodes().get(i).getProperties();
			cells.get(i).setProperties(source == null ? new ShapeProps() : (ShapeProps) source.deepClone());
		}
	}

	final LayoutNode getPreviousRow() {

		return (LayoutNode)getPreviousBlock();
	}

	/** The first cell of the row, or null for a row without cells. */
	final PropertyElement getFirstCell() {
		return getFirstChild();
	}

	/** The last cell of the row, or null for a row without cells. */
	final PropertyElement getLastCell() {
		return getLastChild();
	}

	final boolean isDescendantOfRoot() {
		LayoutNode next;
		if (getHelper().isEnabled()) {
			if (isRootChild()) {
				return true;
			}
			next = (LayoutNode)getNextBlock();
			return next.isDescendantOfRoot();
		}
		return false;
	}

	@Deprecated
	public void clearAll() {

		data.delete(13);
		data.delete(15);
	}

	final int getHeight() {
		return this.height;
	}

	final int getWidth() {
		return this.width;
	}

	final void applyStyles(RecordCollection collection) {
		getStyles().getCount();
		collection.getCount();
		for (int i = 0; i < collection.getCount(); i++) {
			PropertySet4 propertySet = getStyles().nodeAt(i).getProperties();
			if (propertySet != null) {
				collection.nodeAt(i)
						.setProperties((ShapeProps)propertySet
								.deepClone());
			}
		}
	}

	final void setData(ParseContext newData) {
		this.data = newData;
	}

	final void setHeight(int height) {
		this.height = height;
	}

	@Deprecated
	public IndexedStyle getPrevious() {
		return (IndexedStyle) this.data.getLocal(13);
	}

	final void setWidth(int width) {
		this.width = width;
	}

	final boolean isSameAs(LayoutNode node) {

		if (PropertySet4.compareSets(data, node.data, null) == false) {
			return false;
		}

		// A table of one row with one cell has no other row to differ from.
		if (data.getCount() == 0 || getParentTable().isTransparent()) {
			return true;
		}

		PropertyElement previousSibling = getPrevSibling();
		PropertyElement previousSibling2 = node.getPrevSibling();
		if (Preconditions.bothNonNull(previousSibling, previousSibling2)) {
			StyledBox currentStyles = (StyledBox)previousSibling
					.getChild(8, 0, true);
			StyledBox nodeStyles = (StyledBox)previousSibling2
					.getChild(8, 0, true);
			if (Preconditions.bothNonNull(currentStyles, nodeStyles)) {
				DocumentProperties currentProps = currentStyles
						.createStyleWithFlags(265);
				DocumentProperties nodeProps = nodeStyles
						.createStyleWithFlags(265);
				return PropertySet4.compareSets(currentProps, nodeProps, null);
			}
		}

		return true;
	}

	@Override
	@Deprecated
	public CloneableNode getStart() {
		return (CloneableNode) this.data.getLocal(14);
	}

	@Override
	@Deprecated
	public Object getItem3(int id) {

		if (getParentTable() != null) {
			if (Casts.tryCast(getParentTable().getTableStyle(), TableStyleNode.class) != null) {
				Object styled = Casts.tryCast(getParentTable().getTableStyle(), TableStyleNode.class)
						.removeItem(id);
				// A table style that does not set the property leaves the default.
				if (styled != null)
					return styled;
			}
		}
		return ParseContext.resolve(id);
	}

	@Deprecated
	public void setCurrent(IndexedStyle style) {
		this.data.put(15, style);
	}

	@Override
	@Deprecated
	public void setItem3(int id, Object property) {
		this.data.put(id, property);
	}

	final String getTerminator() {
		return ControlChars.charBel;
	}

	@Override
	@Deprecated
	public CloneableNode getEnd() {
		return (CloneableNode) this.data.getLocal(12);
	}

	@Override
	@Deprecated
	public void setEnd(CloneableNode node) {
		this.data.put(12, node);
	}

	@Override
	@Deprecated
	public void clearAll2() {
		this.data.clear();
	}

	@Override
	@Deprecated
	public void setStart(CloneableNode node) {
		this.data.put(14, node);
	}

	@Deprecated
	public IndexedStyle getCurrent() {
		return (IndexedStyle) this.data.getLocal(15);
	}

	@Override
	public boolean accept(NodeVisitor9 visitor) {

		return acceptChildren(visitor);
	}

	@Override
	final boolean canInsertChild(Node2 node2) {
		return NodeUtils2.isNodeKindFour(node2);
	}

	@Override
	final int visitStart(NodeVisitor9 visitor) {
		return visitor.visitLayoutNodeBefore(this);
	}

	@Override
	final int visitEnd(NodeVisitor9 visitor) {
		return visitor.visitLayoutNodeAfter(this);
	}

	@Override
	@Deprecated
	public Object peekItem(int id) {
		return this.data.getLocal(id);
	}

	@Override
	public int getNodeType() {
		return 6;
	}

	@Override
	final Node2 copyNode(boolean deep, PairVisitor visitor) {

		LayoutNode clone = (LayoutNode)super.copyNode(deep, visitor);
		clone.data = (ParseContext)this.data.copy();
		clone.helper = null;
		clone.styles = null;
		return clone;
	}

	@Deprecated
	public void setPrevious(IndexedStyle style) {
		this.data.put(13, style);
	}

	@Override
	public String getText() {
		return super.getText();
	}

	@Override
	@Deprecated
	public void reset() {
		this.data.clear();
	}

	public RecordCollection getStyles() {
		if (this.styles == null) {
			this.styles = new RecordCollection(this);
		}
		return this.styles;
	}

	public PropertyElement getPrevSibling() {
		return getFirstChild();
	}

	public DocumentContext3 getParentTable() {
		return (DocumentContext3)super.getParentNode();
	}

	/** The table of the row; same as {@link #getParentTable()}. */
	@Override
	final DocumentContext3 getRootNode() {
		return getParentTable();
	}

	@Override
	@Deprecated
	public Object removeItem(int id) {

		Object r = data.getLocal(id);

		return r != null ? r : getItem3(id);
	}

	public DocumentSettings getHelper() {

		return helper == null ? (helper = new DocumentSettings(this))
				: helper;
	}

	final int indexInParent() {
		DocumentContext3 rootNode = getParentTable();
		return rootNode != null ? ((ContentNode4)rootNode)
				.indexOf(this) : -1;
	}

	/** Whether the row repeats as a header row at the top of each page (w:tblHeader, key 4040). */
	final boolean isHeader() {
		return ((Boolean) removeItem(4040)).booleanValue();
	}

	public boolean isRootChild() {
		return this == getParentTable().getFirstRow();
	}

	public boolean isRootFlagged() {
		return this == getParentTable().getLastRow();
	}
}
