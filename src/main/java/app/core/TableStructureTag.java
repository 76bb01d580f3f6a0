/*
 * Tags a table cell in the PDF structure tree. Its /A attribute dictionary, owned by /Table, is
 * written only for header cells or cells that span more than one row or column. getScopeName maps
 * the header flags to /Both, /Column or /Row, and returns null for data cells.
 */
package app.core;

final class TableStructureTag extends ObjectRef
{
	private TableCellNode node;
	
	public TableStructureTag(PdfDocument structureManager, TableCellNode node)
	{
		super(structureManager, StructRoleNames.cellRole(node), "");
		this.node = node;
	}
	
	private String getScopeName()
	{
		String scopeName = null;
		if (node.isColumnHeader() && node.isRowHeader())
		{
			scopeName = "/Both";
		}
		else if (node.isColumnHeader())
		{
			scopeName = "/Column";
		}
		else if (node.isRowHeader())
		{
			scopeName = "/Row";
		}
		return scopeName;
	}
	
	@Override protected final void writeTableAttributes(PdfWriter writer)
	{
		String scopeName = getScopeName();
		// A plain 1x1 data cell writes nothing. A row header spanning 2 columns writes /Scope /Row
		// and /ColSpan 2.
		if (scopeName != null || node.getColumnSpan() != 1 || node.getRowSpan() != 1)
		{
			writer.writeRaw("/A ");
			writer.writeRaw("<<");
			writer.writeEntry("/O", "/Table");
			if (scopeName != null)
			{
				writer.writeEntry("/Scope", scopeName);
			}
			if (node.getColumnSpan() != 1)
			{
				writer.writeIntEntry("/ColSpan", node.getColumnSpan());
			}
			if (node.getRowSpan() != 1)
			{
				writer.writeIntEntry("/RowSpan", node.getRowSpan());
			}
			writer.writeRaw(">>");
		}
	}
}
