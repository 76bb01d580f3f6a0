package app.layout2;

import app.core.IntList;

/**
 * A table (node type 5): a sequence of rows ({@link LayoutNode}), each holding cells.
 */
public class DocumentContext3 extends ContentNode4<LayoutNode>
{
	/** Set once the table has been shrunk to the maximum width; a table is shrunk only once. */
	private boolean widthResized;
	/** The table's own properties: the grid (5103), the grid before a change (5107), ... */
	private ParseContext properties = ParseContext.createDefault();

	public DocumentContext3(DocumentNode2 document)
	{
		super(document);
	}

	final ParseContext getProperties()
	{
		return properties;
	}

	/** The first row, or null when the table has none. */
	public LayoutNode getFirstRow()
	{
		return (LayoutNode) getChild(6, 0, false);
	}

	/** The last row, or null when the table has none. */
	public LayoutNode getLastRow()
	{
		return (LayoutNode) getChild(6, -1, false);
	}

	/** The node this table continues when adjacent tables are merged: the sibling just before it. */
	public Node2 getSourceNode()
	{
		return getPreviousSibling();
	}

	/** The rows, in order. */
	public NodeCollection<LayoutNode> getRows()
	{
		return (NodeCollection<LayoutNode>) getChildNodes(6, false);
	}

	@Override
	public boolean accept(NodeVisitor9 visitor)
	{
		return acceptChildren(visitor);
	}

	/** A table holds rows, and what may stand in a row's place (row-level tags, bookmarks, ...). */
	@Override
	final boolean canInsertChild(Node2 node)
	{
		return NodeUtils2.isNodeKindThree(node);
	}

	@Override
	final int visitStart(NodeVisitor9 visitor)
	{
		return visitor.visitDocumentContextBefore(this);
	}

	@Override
	final int visitEnd(NodeVisitor9 visitor)
	{
		return visitor.visitDocumentContextAfter(this);
	}

	@Override
	public int getNodeType()
	{
		return 5;
	}

	/** A table-level property value as set, or its default. */
	private Object getProperty(int key)
	{
		return properties.getOrDefault(key);
	}

	/** Stores a length given in points as twips. */
	private void setPoints(int key, double points)
	{
		properties.setValue(key, (int) Math.round(points * 20.0));
	}

	/** A table-level length property, stored in twips, in points. */
	private double getPoints(int key)
	{
		return ((Integer) getProperty(key)) / 20.0;
	}

	/** Right-to-left table (property 4380). */
	public boolean isRightToLeft()
	{
		return (Boolean) getProperty(4380);
	}

	public void setRightToLeft(boolean value)
	{
		properties.setValue(4380, value);
	}

	/** The default left cell margin, in points (property 4020). */
	public double getPaddingLeft()
	{
		return getPoints(4020);
	}

	/** The default top cell margin, in points (property 4300). */
	public double getPaddingTop()
	{
		return getPoints(4300);
	}

	/** The default right cell margin, in points (property 4320). */
	public double getPaddingRight()
	{
		return getPoints(4320);
	}

	public void setPaddingLeft(double value)
	{
		setPoints(4020, value);
	}

	public void setPaddingTop(double value)
	{
		setPoints(4300, value);
	}

	public void setPaddingRight(double value)
	{
		setPoints(4320, value);
	}

	/** The default bottom cell margin, in points (property 4310). */
	public double getPaddingBottom()
	{
		return getPoints(4310);
	}

	/** The space between cells, in points (property 4150). */
	public double getCellSpacing()
	{
		return getPoints(4150);
	}

	final boolean hasCellSpacing()
	{
		return ((Integer) getProperty(4150)) != 0;
	}

	/** The distance from the text above the table, in points (property 4220). */
	public double getMarginTop()
	{
		return getPoints(4220);
	}

	/**
	 * How far a floating table is moved down from its vertical anchor (property 4190, w:tblpY), in
	 * points; 0 for a table in the text flow.
	 */
	final double getVerticalOffset()
	{
		return getPoints(4190);
	}

	/** The preferred width of the table (property 4230). */
	public PreferredWidth getPreferredWidth()
	{
		return (PreferredWidth) getProperty(4230);
	}

	public void setPreferredWidth(PreferredWidth value)
	{
		properties.setValue(4230, value);
	}

	/** Sets the alignment of the table (property 4010, w:jc of the table). */
	final void setAlignment(int value)
	{
		properties.setValue(4010, value);
	}

	/** The alignment of the table (property 4010): 0 left, 1 center, 2 right. */
	final int getAlignment()
	{
		return (Integer) getProperty(4010);
	}

	/** Sets the space between cells, in points (property 4150). */
	final void setCellSpacing(double value)
	{
		setPoints(4150, value);
	}

	/**
	 * Turns on table look flags (4140, in the stored form of ParseContext.mapValue: 32 first row,
	 * 64 last row, 128 first column, 256 last column, 512 row bands, 1024 column bands) on the
	 * table and on each of its rows, keeping the flags already set.
	 */
	final void addFlags(int flags)
	{
		properties.setValue(4140, properties.getLookFlags() | flags);
		for (LayoutNode row : getRows())
		{
			row.getData().setProperty(4140, row.getData().getLookFlags() | flags);
		}
	}

	/**
	 * Sets how text wraps around the table (a CSS float on an imported table): 1 (around) makes the
	 * table float where its alignment puts it (the float alignment 4180, w:tblpXSpec: 1 left,
	 * 2 center, 3 right, from the alignment 4010: 0 left, 1 center, 2 right); 0 (none) drops the
	 * float alignment again, so the table stays in the text.
	 */
	final void setTextWrapping(int value)
	{
		if (value == 1)
		{
			int alignment = properties.getTableAlignment();
			properties.setValue(4180, alignment >= 0 && alignment <= 2 ? alignment + 1 : 1);
		}
		else
		{
			properties.removeAttribute(4180);
		}
	}

	/** Whether the columns may be resized to fit their contents (property 4240). */
	public boolean getAllowAutoFit()
	{
		return (Boolean) getProperty(4240);
	}

	public void setAllowAutoFit(boolean value)
	{
		properties.setValue(4240, value);
	}

	/** A fixed layout is one whose columns are not fitted to their contents. */
	final boolean isFixed()
	{
		return !getAllowAutoFit();
	}

	final void setFixed(boolean value)
	{
		setAllowAutoFit(!value);
	}

	final void setAttribute(int key, int value)
	{
		properties.setValue(key, value);
	}

	final void setIntAttribute(int key, int value)
	{
		setAttribute(key, value);
	}

	final void removeAttribute(int key)
	{
		properties.delete(key);
	}

	/** Recomputes the grid (5103) from the rows: one column between each pair of cell edges. */
	final void updateGrid()
	{
		int[] widths = new ColumnWidths(this).getColumnWidths();
		IntList grid = new IntList(widths.length);
		for (int width : widths)
		{
			grid.add(width);
		}
		properties.setProperty(5103, grid);
	}

	/**
	 * The table style: the istd (4005) the rows carry, read from the first row; the Normal Table
	 * style (istd 11) when that one is missing, null for a table without rows.
	 */
	final ElementNode getTableStyle()
	{
		LayoutNode first = getFirstRow();
		if (first == null)
		{
			return null;
		}
		return getDocument().getStyleCollection().getStyleOrDefault(first.getData().getStyleIndex(), 11);
	}

	/** Sets the table style on every row. */
	final void setTableStyle(ElementNode style)
	{
		for (LayoutNode row : getRows())
		{
			row.getData().setStyleIndex(style.getStyleId());
		}
	}

	/** The cell at a zero-based column and row. */
	final PropertyElement getCellAt(int column, int row)
	{
		return getRows().get(row).getStyles().nodeAt(column);
	}

	/** True when this table sits inside another table's cell. */
	final boolean isNested()
	{
		return getAncestorOfType(5) != null;
	}

	/**
	 * How deep the table is nested: 0 for a table in the body, 1 for a table in a cell of such a
	 * table, and so on (the number of tables, node type 5, it stands in).
	 */
	final int getPosition()
	{
		int depth = 0;
		for (Node2 node = getAncestorOfType(5); node != null; node = node.getAncestorOfType(5))
		{
			depth++;
		}
		return depth;
	}

	/** Whether the table has already been shrunk to fit the maximum width. */
	final boolean isWidthResized()
	{
		return widthResized;
	}
	/** Marks the table as shrunk, so it is not resized again. */
	final void markProcessed()
	{
		widthResized = true;
	}
	/** Whether the table has a preferred width of its own (not auto and not zero). */
	final boolean hasExplicitWidth()
	{
		return !getPreferredWidth().isAutoOrZero();
	}
	/**
	 * Whether the whole table is hidden text: it has paragraphs and the mark of every one of them
	 * is hidden (vanish, run property 130).
	 */
	final boolean isHidden()
	{
		boolean any = false;
		for (Object node : getChildNodes(8, true))
		{
			any = true;
			if (((StyledBox) node).getStyleProps().getFlagsAt130() != BoolExpr.TRUE)
			{
				return false;
			}
		}
		return any;
	}

	/** Whether the table may be joined with a neighbouring table: it has rows and does not float. */
	final boolean isMergeable()
	{
		LayoutNode first = getFirstRow();
		return first != null && !first.getData().isFloating();
	}

	/** Whether the table stands in the body rather than in another table's cell. */
	final boolean isTopLevel()
	{
		return !isNested();
	}

	/** The indent of the table from the margin (tblInd), in twips, as its first row holds it. */
	final int getIndent()
	{
		LayoutNode first = getFirstRow();
		return first != null ? first.getData().getIndent() : 0;
	}

	/**
	 * Whether the columns of the table are fitted to their contents (autofit layout, the
	 * "secondary" layout pass of the table width solver) rather than fixed.
	 */
	final boolean isSecondary()
	{
		return getAllowAutoFit();
	}

	/**
	 * A table that only wraps content: one row with one cell. Layout looks through such a table
	 * to the block that holds it.
	 */
	final boolean isTransparent()
	{
		LayoutNode first = getFirstRow();
		return getRows().getCount() == 1 && first != null && first.getStyles().getCount() == 1;
	}

	/** The preferred width of the table, which the width solver starts from. */
	final PreferredWidth getFormat()
	{
		return getPreferredWidth();
	}

	/** Whether the first row starts after grid columns (gridBefore), binding the solver to a column. */
	final boolean isColumnBound()
	{
		LayoutNode first = getFirstRow();
		return first != null && first.getData().getGridBefore() > 0;
	}

	/** Whether some row carries a tracked change of its formatting; the table layout is kept then. */
	final boolean isLocked()
	{
		for (LayoutNode row : getRows())
		{
			if (row.getData().isTrackedChange())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The left edge of the table's container from the margin, in twips: 0 for a table in the
	 * body; for a nested table the left edge of its cell (the outer row's indent plus the widths of
	 * the cells before it, from the outer table's own offset).
	 */
	final int getLeftOffset()
	{
		Node2 cell = getParentNode();
		if (!(cell instanceof PropertyElement) || !(cell.getParentNode() instanceof LayoutNode))
		{
			return 0;
		}

		DocumentContext3 outer = (DocumentContext3) cell.getAncestorOfType(5);
		int offset = (outer != null ? outer.getLeftOffset() : 0) + ((LayoutNode) cell.getParentNode()).getData().getIndent();
		for (Node2 before = cell.getPreviousSibling(); before != null; before = before.getPreviousSibling())
		{
			if (before instanceof PropertyElement)
			{
				offset += ((PropertyElement) before).getProperties().getStyleH();
			}
		}
		return offset;
	}

	/** The document the table belongs to, as the main document. */
	final Document getOwnerNode()
	{
		return (Document) getDocument();
	}

	/** Lays the document out again when it already has a layout, so the rewritten widths are measured afresh. */
	final void refreshLayout()
	{
		Document owner = getOwnerNode();
		if (owner.hasLayout())
		{
			owner.getLayoutState().refreshLayout();
		}
	}

	/** The table's six borders, resolved from the first row and the table style. */
	final BorderedTable getOwnerContext()
	{
		return new BorderedTable(this);
	}

	/** The width of the widest row: the sum of its cells' widths, in twips. */
	final int getTableWidth()
	{
		int width = 0;
		for (LayoutNode row : getRows())
		{
			int rowWidth = 0;
			for (PropertyElement cell : row.getStyles())
			{
				rowWidth += cell.getProperties().getStyleH();
			}
			width = Math.max(width, rowWidth);
		}
		return width;
	}

}
