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

		PreferredWidth result = (PreferredWidth)getDirectAttribute(4290);
		if (result == null) {
			// Walk up the table style chain until a style defines the value.
			for (ElementNode n = getRootNode().getTableStyle(); Casts.tryCast(n, TableStyleNode.class) != null; n = ((TableStyleNode)Casts
					.tryCast(n, TableStyleNode.class)).getBaseStyle()) {
				PreferredWidth width = (PreferredWidth)((TableStyleNode)Casts
						.tryCast(n, TableStyleNode.class)).getDirectAttribute(4290);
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

	final void releaseAll() {
		Iterator iterator = getChildNodes(8, true).iterator();
		while (iterator.hasNext()) {
			((StyledBox)iterator.next()).getProps().release();
		}
	}

	final void detachChildren() {

		DocumentContext3 rootNode = getRootNode();
		DocumentContext3 body = new DocumentContext3(rootNode.getDocument());
		rootNode.getParent().insertBefore(body, rootNode);
		for (Node2 node = this; node != null;) {
			Node2 previousSibling = node.getPreviousSibling();

			node.remove();
			body.prependChild(node);
			node = previousSibling;
		}
	}

	final void checkFlag() {

		if (data.contains(4005)) {
			ElementNode cachedContainer = getDocument()
					.getAttachments().lookup(data.getReferenceKey(), false);
			if (cachedContainer == null || cachedContainer.getKind() != 3) {
				data.clearKey(11);
			}
		}
	}

	final int getFlagValue() {

		if (hasActiveFlags()) {
			int flagValue = findFlags().getValue();

			return flagValue >= 0 ? flagValue : 0;
		}

		return 0;
	}

	final boolean hasActiveFlags() {

		PreferredWidth fixedWidth = findFlags();

		return fixedWidth != null && fixedWidth.isFixed();
	}

	final LayoutNode getParentNode() {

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
	public void clearStyles() {

		data.remove(13);
		data.remove(15);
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
			PropertySet4 propertySet = getStyles().nodeAt(i).getPropertySet();
			if (propertySet != null) {
				collection.nodeAt(i)
						.setShapeProps((ShapeProps)propertySet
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
	public IndexedStyle getFirstStyle() {
		return this.data.firstStyle();
	}

	final void setWidth(int width) {
		this.width = width;
	}

	final boolean isSameAs(LayoutNode node) {

		if (data.matches(node.data) == false) {
			return false;
		}

		if (data.isDefault() || getRootNode().isSimple()) {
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
				ShapeProps currentProps = currentStyles
						.createStyleWithFlags(265);
				ShapeProps nodeProps = nodeStyles
						.createStyleWithFlags(265);
				return currentProps.isEquivalent(nodeProps);
			}
		}

		return true;
	}

	@Deprecated
	public CloneableNode getSecondCloneable() {
		return this.data.secondCloneable();
	}

	@Deprecated
	public Object getInheritedAttribute(int id) {

		if (getRootNode() != null) {
			if (Casts.tryCast(getRootNode().getTableStyle(), TableStyleNode.class) != null) {
				return Casts.tryCast(getRootNode().getTableStyle(), TableStyleNode.class)
						.removeItem(id);
			}
		}
		return ParseContext.getDefault(id);
	}

	@Deprecated
	public void setSecondStyle(IndexedStyle style) {
		this.data.put(15, style);
	}

	@Deprecated
	public void setDirectAttribute(int id, Object property) {
		this.data.put(id, property);
	}

	final String getTerminator() {
		return ControlChars.charBel;
	}

	@Deprecated
	public CloneableNode getFirstCloneable() {
		return this.data.firstCloneable();
	}

	@Deprecated
	public void setFirstCloneable(CloneableNode node) {
		this.data.put(12, node);
	}

	@Deprecated
	public void clearAttributes() {
		this.data.clear();
	}

	@Deprecated
	public void setSecondCloneable(CloneableNode node) {
		this.data.put(14, node);
	}

	@Deprecated
	public IndexedStyle getSecondStyle() {
		return this.data.secondStyle();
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

	@Deprecated
	public Object getDirectAttribute(int id) {
		return this.data.getDirect(id);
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
	public void setFirstStyle(IndexedStyle style) {
		this.data.put(13, style);
	}

	@Override
	public String getText() {
		return super.getText();
	}

	@Deprecated
	public void resetAttributes() {
		this.data.resetToDefaults();
	}

	public RecordCollection getStyles() {
		if (this.styles == null) {
			this.styles = new RecordCollection(this);
		}
		return this.styles;
	}

	public PropertyElement getPrevSibling() {
		return (PropertyElement)getFirstChildNode();
	}

	public DocumentContext3 getRootNode() {
		return (DocumentContext3)getParentContainer();
	}

	@Override
	@Deprecated
	public Object removeItem(int id) {

		Object r = data.find(id);

		return r != null ? r : getInheritedAttribute(id);
	}

	public DocumentSettings getHelper() {

		return helper == null ? (helper = new DocumentSettings(this))
				: helper;
	}

	final int indexInParent() {
		DocumentContext3 rootNode = getRootNode();
		return rootNode != null ? ((ContentNode4)rootNode)
				.indexOf(this) : -1;
	}

	/** Whether the row repeats as a header row at the top of each page (w:tblHeader, key 4040). */
	final boolean isHeader() {
		return ((Boolean) getInheritedAttribute(4040)).booleanValue();
	}

	public boolean isRootChild() {
		return this == getRootNode().getFirstEntry();
	}

	public boolean isRootFlagged() {
		return this == getRootNode().getLastEntry();
	}
}
