/*
 * Builds a grid model of an HTML or CSS-display table from an element tree. create() walks the
 * elements depth first, collecting rows with their cells, captions and columns. It then copies
 * rowspan cells down into later rows, trims rows to the widest span and pads every row to the
 * column count. Parse state such as the open row group, the open column group and whether the
 * table element has been seen lives in fields that the start and end handlers update. When the
 * root is not a table tag, display types from the styler take the place of tag names.
 */
package app.layout2;

import app.core.Lists;
import app.core.MathUtil;
import app.core.Pattern2;
import app.core.StringUtils2;
import java.util.ArrayList;

 final class TableLayout3
{
	private int columnCount;
	private boolean isNotTable;
	private BorderDescriptor2 startBorder;
	private BorderDescriptor2 endBorder;
	private HeaderRow currentRowGroup;
	private FormattingHolder currentColGroup;
	private boolean tableStarted;
	private boolean inNestedTable;
	private TableStyler context;
	private ArrayList<HtmlTableRow> rows;
	private ArrayList<CaptionSideState> captions;
	private ArrayList<ElementContext3> columns;
	private BorderSet3 borderModel;
	private boolean collapsed;
	private boolean implicitBody;

	private TableLayout3(TableStyler context, boolean implicitBody)
	{
		this.context = context;
		rows = new ArrayList<HtmlTableRow>();
		captions = new ArrayList<CaptionSideState>();
		columns = new ArrayList<ElementContext3>();
		ComputedStyle style = context.getBoxStyle();
		borderModel = BorderSet3.read(style, false);
		Declaration ie = style.getProperty("border-collapse");
		// Collapsed only when border-collapse is declared with the single value collapse.
		this.collapsed = ie != null && ie.getValue().matchesSingle(CssValue.COLLAPSE);
		this.implicitBody = implicitBody;
	}

	private void buildRows(HtmlElement element)
	{
		// The context is set for every element and reset afterwards, even if it is skipped.
		// Children are visited only when getZIndex returns 0 and handleStartTag accepts the
		// element.
		context.setViewState(element, false);
		if (context.getZIndex() == 0)
		{
			if (this.handleStartTag(element)) 
			{
				for(LayoutNode4 node : element.getChildNodes()) 
				{
					if (node instanceof HtmlElement) 
					{
						buildRows((HtmlElement)node);
					}
				}
				this.finishElement(element);
			}
		}
		context.resetLayout();
	}

	private void layoutTable(HtmlElement element)
	{
		this.isNotTable = !"table".equals(element.getTagName());
		this.buildRows(element);
		// Rowspans are expanded first so that rows hold their carried cells before trim and pad
		// measure them.
		this.propagateRowspan();
		this.trimRows();
		this.padRows();
		// After padding, every row has exactly this many cells.
		this.columnCount = this.getColumnCount();
	}

	static TableLayout3 create(HtmlElement element, TableStyler styler, boolean flag)
	{
		if (!"table".equals(element.getTagName()) && styler.getDisplayType() != 5)
		{
			styler.getDisplayType();
		}
		TableLayout3 layout = new TableLayout3(styler, flag);
		layout.layoutTable(element);
		return layout;
	}

	private void addEmptyCells(int row, int count, BorderSet3 border)
	{
		for (int index = 0; index < count; ++index) 
		{
			this.getRow(row).add(new TreeNode(border));
		}
	}

	// Shifts the cells from col onwards one place right, skipping occupied slots, and puts cell at col.
	private void insertCell(int row, int col, TreeNode cell)
	{
		int last;
		int index;
		HtmlTableRow group = this.getRow(row);
		// A slot is appended, then cells are moved right from the end. Cells with a non-zero size
		// belong to a rowspan and stay in place. If the scan runs below index 0, the appended slot
		// is removed and cell is not placed.
		group.add(null);
		last = group.size() - 1;
		for (index = last - 1; index >= col; index--)
		{
			while (group.getCell(index).getSize() != 0)
			{
				if (--index < 0) 
				{
					group.removeLast();
					return;
				}
			}
			group.insertAt(last, group.getCell(index));
			last = index;
		}
		group.insertAt(col, cell);
	}

	// A row with a height that holds only empty td cells and has no element after it.
	private static boolean isSpacerRow(HtmlElement element, ComputedStyle style)
	{
		if (!"tr".equals(element.getTagName()))
		{
			return false;
		}
		Declaration ie = style.getProperty("height");
		// A missing or zero height means the row is not a spacer.
		if (ie == null || MathUtil.isZero(CssConverter.getFontSizeValue(ie.getValue()))
)
		{
			return false;
		}
		// The row must be the last sibling, or be followed only by one non-block text node that is
		// itself last.
		if (element.getNextSibling() != null && (!(element.getNextSibling() instanceof HtmlTextNode) || element.getNextSibling().isBlock() || element.getNextSibling().getNextSibling() != null))
		{
			return false;
		}
		int cellCount = 0;
		for (LayoutNode4 node : element.getChildNodes()) 
		{
			if (node instanceof HtmlElement)
			{
				HtmlElement cell = (HtmlElement)node;
				// Each td may hold at most one child, which must be a non-block text node; any
				// other element child, th included, rejects the row.
				if ("td".equals(cell.getTagName()) && cell.getChildNodes().getCount() <= 1)
				{
					if (cell.getChildNodes().getCount() == 1 && (!(cell.getChildNodes().getNode(0) instanceof HtmlTextNode) || cell.getChildNodes().getNode(0).isBlock())) 
					{
						return false;
					}
					cellCount++;
					continue;
				}
				return false;
			}
			if (node.isBlock()) 
			{
				return false;
			}
		}
		if (cellCount > 0)
		{
			return true;
		}
		return false;
	}

	private HtmlTableRow currentRow()
	{
		// Needs at least one row; addCell returns early when there is none.
		return rows.get(rows.size() - 1);
	}

	// Repeats cells that span several rows into the following rows of the same row group.
	private void propagateRowspan()
	{
		// Despite the names, row walks column positions and col walks row indices.
		int total = getColumnCount();
		for (int row = 0; row < total; row++) 
		{
			for (int col = 0; col < rows.size(); col++)
			{
				HtmlTableRow group = getRow(col);
				if (group.size() > row)
				{
					TreeNode cell = group.getCell(row);
					// A cell in row 2 with rowspan 3 covers rows 3 and 4, capped at the row count.
					// The loop also stops at the first row whose group depth differs.
					int min = Math.min(cell.getHeight() + col, rows.size());
					for (int req = col + 1; req < min && (this.getRow(req).getDepth() == group.getDepth()); req++) 
					{
						// Size 1 marks a rowspan origin.
						cell.setSize(1);
						if (row + 1 > getRow(req).size())
						{
							// Short rows get empty cells up to this column, so the carried cell
							// has a slot. For example, a row of 2 cells at column 4 gets 3 more.
							int v5 = row - getRow(req).size() + 1;
							BorderSet3 context = cell.getContext();
							addEmptyCells(req, v5, context);
						}
						else if (getRow(req).getCell(row).getHighIndex() != 2)
						{
							// Unless the slot already holds a colspan continuation (high index 2),
							// a new cell is inserted there.
							TreeNode node2 = new TreeNode(cell.getContext());
							insertCell(req, row, node2);
						}
						TreeNode node3 = getRow(req).getCell(row);
						// Size 2 marks a carried slot that links back to its origin through
						// setNext. Non-continuation slots also copy the origin's high index and
						// parent, so colspan links hold across rows.
						node3.setSize(2);
						node3.setNext(cell);
						if (node3.getHighIndex() != 2) 
						{
							node3.setHighIndex(cell.getHighIndex());
							node3.setParent(cell.getParent());
						}
					}
				}
			}
		}
	}

	private void trimRows()
	{
		// max is the largest getMaxSpan of any row. Each longer row loses trailing cells, and a
		// dropped cell's parent with weight above 1 loses one weight per removed cell.
		int max = 0;
		for (HtmlTableRow group : rows)
		{
			max = Math.max(max, group.getMaxSpan());
		}
		for (HtmlTableRow group : rows) 
		{
			while (group.size() > max)
			{
				TreeNode cell = (group.getCell(group.size() - 1).getParent());
				if (cell != null && cell.getWeight() > 1)
				{
					cell.setWeight(cell.getWeight() - 1);
				}
				group.removeLast();
			}
		}
	}

	private void padRows()
	{
		// Rows shorter than the widest one get cells with empty borders.
		int total = getColumnCount();
		for (HtmlTableRow group : rows)
		{
			while (group.size() < total) 
			{
				group.add( new TreeNode(BorderSet3.createEmpty()));
			}
		}
	}

	private int getColumnCount()
	{
		// Returns 0 when there are no rows.
		int max = 0;
		for (HtmlTableRow group : rows) 
		{
			max = Math.max(max, group.size());
		}
		return max;
	}

	private void createColGroup()
	{
		currentColGroup = new FormattingHolder(context.getBoxStyle());
	}

	private void finishElement(HtmlElement element)
	{
		// Closing a row group clears currentRowGroup, so later rows get no group, or an implicit
		// tbody when implicitBody is set.
		if ((this.inNestedTable && (this.context.getDisplayType() == 8 || this.context.getDisplayType() == 14 || this.context.getDisplayType() == 11)) || "thead".equals(element.getTagName()) || "tbody".equals(element.getTagName()) || "tfoot".equals(element.getTagName()))
		{
			currentRowGroup = null;
			return;
		}
		if ((this.inNestedTable && this.context.getDisplayType() == 9) || "colgroup".equals(element.getTagName()))
		{
			ArrayList<ElementContext3> cols;
			// A colgroup adds columns from its own span only if no col inside it already added
			// columns owned by this group.
			if (this.columns.size() == 0 || ((ElementContext3)(cols = this.columns).get(cols.size() - 1)).getContext() != currentColGroup)
			{
				int span = element.getAttributes().getIntAttribute("span", 1000);
				for (int i = 0; i < span; i++)
				{
					ElementContext3 unit = new ElementContext3(currentColGroup.getStyleDefinition(), currentColGroup);
					Lists.addAndGetIndex(this.columns, unit);
				}
			}
			currentColGroup = null;
		}
	}

	private boolean addRow(HtmlElement element)
	{
		// Spacer rows are dropped, and the false result stops their cells being visited.
		if (isSpacerRow(element, context.getBoxStyle()))
		{
			return false;
		}
		HeaderRow rowGroup = this.currentRowGroup;
		// When implicitBody is set, each row outside any group gets its own new synthetic tbody
		// group.
		if (this.currentRowGroup == null && implicitBody) 
		{
			rowGroup = new HeaderRow(new HtmlElement("tbody", false), new ComputedStyle());
		}
		Lists.addAndGetIndex(rows, new HtmlTableRow(element, context.getBoxStyle(), rowGroup));
		return true;
	}

	private void addCell(HtmlElement element)
	{
		String style = element.getAttributes().getValueOrDefault("style", "");
		Pattern2 pattern = new Pattern2("width:0pt; height:\\d+(\\.\\d+)?pt; border:none");
		// Empty zero-width borderless placeholder cells are skipped.
		if (StringUtils2.equalsNullSafe(element.getValue(), "") && pattern.matches(style)) 
		{
			return;
		}
		// Cells that come before any row are dropped.
		if (this.rows.size() == 0) 
		{
			return;
		}
		int colspan = element.getAttributes().getIntAttribute("colspan", 1000);
		int rowspan = element.getAttributes().getIntAttribute("rowspan", 65534);
		TreeNode cell = new TreeNode(element, BorderSet3.read(context.getBoxStyle(), true));
		// Weight and low index start at the colspan. With colspan 3 the origin takes 3 and high
		// index 1, and two continuation cells follow with 2 and 1, high index 2 and the origin as
		// parent.
		cell.setWeight(colspan);
		cell.setLowIndex(colspan);
		cell.setHeight(rowspan);
		currentRow().add(cell);
		if (colspan > 1)
		{
			cell.setHighIndex(1);
			int i = colspan - 1;
			while (i > 0)
			{
				TreeNode spanCell = new TreeNode(cell.getContext());
				spanCell.setHighIndex(2);
				spanCell.setParent(cell);
				spanCell.setWeight(i);
				spanCell.setLowIndex(i);
				spanCell.setHeight(rowspan);
				currentRow().add(spanCell);
				--i;
			}
		}
		// Only single-row cells raise the row height, which keeps the tallest numeric value seen.
		if (rowspan == 1)
		{
			Declaration heightDecl = context.getBoxStyle().getProperty("height");
			if (heightDecl != null)
			{
				double v1 = CssConverter.getFontSizeValue(heightDecl.getValue());
				if (!MathUtil.isNaN(v1) && v1 > currentRow().getHeight())
				{
					currentRow().setHeight(v1);
				}
			}
		}
	}

	private void startRowGroup(HtmlElement element)
	{
		currentRowGroup = new HeaderRow(element, context.getBoxStyle());
	}

	private boolean handleStartTag(HtmlElement element)
	{
		// Returns whether the element's children should be visited. A row reached by display type
		// rather than a tr tag also opens its own row group.
		if ((this.inNestedTable && this.context.getDisplayType() == 12) || "tr".equals(element.getTagName())) 
		{
			if (!"tr".equals(element.getTagName())) 
			{
				this.startRowGroup(element);
			}
			return this.addRow(element);
		}
		if ((this.inNestedTable && this.context.getDisplayType() == 13) || "td".equals(element.getTagName()) || "th".equals(element.getTagName())) 
		{
			// In a display-type table, a cell seen before any row opens a group and a row from the
			// cell element itself, so addCell has a row to fill.
			if (this.inNestedTable && this.rows.size() == 0 && (!"td".equals(element.getTagName()) || !"th".equals(element.getTagName()))) 
			{
				this.startRowGroup(element);
				this.addRow(element);
			}
			this.addCell(element);
			return true;
		}
		if (this.context.getDisplayType() == 5 || this.context.getDisplayType() == 6 || "table".equals(element.getTagName())) 
		{
			// Only the first table-level element is accepted; a later one returns false, so its
			// contents are not walked.
			if (this.tableStarted) 
			{
				return false;
			}
			this.tableStarted = true;
			// Set when the root is not a table tag, which turns on the display-type checks for
			// every later element.
			this.inNestedTable = !"table".equals(element.getTagName());
			return true;
		}
		if ((this.inNestedTable && this.context.getDisplayType() == 7) || "caption".equals(element.getTagName())) 
		{
			// Captions are recorded, but their children are not walked.
			Lists.addAndGetIndex(captions, new CaptionSideState(element, context.getBoxStyle()));
			return false;
		}
		if ((this.inNestedTable && (this.context.getDisplayType() == 8 || this.context.getDisplayType() == 14 || this.context.getDisplayType() == 11)) || "thead".equals(element.getTagName()) || "tbody".equals(element.getTagName()) || "tfoot".equals(element.getTagName())) 
		{
			this.startRowGroup(element);
			return true;
		}
		if ((this.inNestedTable && this.context.getDisplayType() == 9) || "colgroup".equals(element.getTagName()))
		{
			this.createColGroup();
			return true;
		}
		if ((this.inNestedTable && this.context.getDisplayType() == 10) || "col".equals(element.getTagName())) 
		{
			// A col outside any colgroup gets a shared holder without a style, and each col adds
			// span columns styled by its own box style.
			if (currentColGroup == null) 
			{
				currentColGroup = new FormattingHolder();
			}
			int span = element.getAttributes().getIntAttribute("span", 1000);
			for (int i = 0; i < span; i++)
			{
				ElementContext3 unit = new ElementContext3(context.getBoxStyle(), currentColGroup);
				Lists.addAndGetIndex(columns, unit);
			}
		}
		// Col and unrecognised elements return false, so their children are not visited.
		return false;
	}

	final HtmlTableRow getRow(int index)
	{
		return rows.get(index);
	}

	final ElementContext3 getColumn(int index)
	{
		return columns.get(index);
	}

	final CaptionSideState getCaption(int index)
	{
		return captions.get(index);
	}

	final int getColumns()
	{
		return columnCount;
	}

	final int getRowCount()
	{
		return rows.size();
	}

	final void setEndBorder(BorderDescriptor2 endBorder)
	{
		this.endBorder = endBorder;
	}

	final void setStartBorder(BorderDescriptor2 startBorder)
	{
		this.startBorder = startBorder;
	}

	final BorderDescriptor2 getEndBorder()
	{
		return endBorder;
	}

	final BorderDescriptor2 getStartBorder()
	{
		return startBorder;
	}

	final boolean isNotTable()
	{
		return isNotTable;
	}

	final boolean isCollapsed()
	{
		return collapsed;
	}

	final int getColumnGroupCount()
	{
		return columns.size();
	}

	final int getCaptionCount()
	{
		return captions.size();
	}

	final BorderSet3 getBorderModel()
	{
		return borderModel;
	}
}
