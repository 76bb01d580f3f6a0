/*
 * Imports one ODF table-row: exportTableContent reads the row's attributes into a new StyleGroup,
 * copies the named row style's properties into it, adds it to the grid and then hands each
 * table-cell or covered-table-cell child to TableCellImporter. ROW_ATTRIBUTES serves both
 * attribute names (indices 0 to 3) and child element names (4 and 5).
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.StringIndexMap2;
import app.core.TokenReader;

final class TableExporter
{
	static void exportTable(OdtImportContext state, TableGrid tableInfo)
	{
	
		exportTableContent(state, tableInfo, false);
	}
	private static final StringIndexMap2 ROW_ATTRIBUTES;
	static
	{
		ROW_ATTRIBUTES = new StringIndexMap2(
				"number-rows-repeated",
				"default-cell-style-name",
				"visibility",
				"id",
				"table-cell",
				"covered-table-cell");
	}
	private static void exportRows(OdtImportContext state,
			TableGrid tableInfo,
			StyleGroup stack)
	{
	
		TokenReader reader1 = state.getCurrentElement();
		while (reader1.readChildOf("table-row"))
		{
	
			String name = reader1.getName();
			int token = ROW_ATTRIBUTES.indexOf(name);
			boolean covered = false;
			switch (token)
			{
				case 4:
					break;
				case 5:
					covered = true;
					break;
				default:
					// Any other child is skipped whole and the loop moves on.
					reader1.skip();
					continue;
			}
	
			TableCellImporter.importTableCell(state, tableInfo, stack, covered);
		}
	}
	static void exportTableContent(OdtImportContext state,
			TableGrid tableInfo,
			boolean inherited)
	{
	
		StyleGroup ts = new StyleGroup();
		// Cleared first so the style lookup uses only a style name found on this row.
		state.setStyleName(null);
		TableExporter.readRowAttributes(state, ts);
		StyledItem style = (StyledItem) state.getStyleContainer().lookupScoped(state.getStyleName(), 
				"table-row", 
				state.isFirstPageFlag(), 
				true);
		// Row style properties are copied in before the cells are imported with ts as their stack;
		// the indent and the inherited flag are set only afterwards.
		if (style != null && style.getStyleRef() != null)
			style.getStyleRef().copyAllInto(ts.getProperties());
		ts.setParent(style);
		tableInfo.addRow(ts);
		TableExporter.exportRows(state, tableInfo, ts);

		if (tableInfo.getTableStyle() != null)
			ts.getProperties().setIndent(CoordinateCodec.encode(tableInfo.getTableStyle().getOptions().getStyles().getFirstValue()));
		if (inherited)
			ts.getProperties().setProperty(4040, true);
	}
	private static void readRowAttributes(OdtImportContext state, StyleGroup ts)
	{
	
		ValueReader ar = state.getCurrentElement();
		while (ar.moveToNextAttribute())
		{
	
			// The style-name attribute is taken by parseStyleNameAttr before the name table is
			// consulted.
			if (state.parseStyleNameAttr(ar))
				continue;
			String name = ar.getName();
			int token = ROW_ATTRIBUTES.indexOf(name);
			switch (token)
			{
				case 0:
					ts.setLevel(ar.getIntValue());
					break;
				case 1:
					ts.setName(ar.getValue());
					break;
				case 2:
				case 3:
					state.reportUnsupportedNode(256, false, "table:table-row");
					break;
				default:
					state.reportUnexpectedAttribute("table:table-row", ar.getName());
	
					break;
			}
		}
	
	}
}
