/*
 * Handles a table column element during ODT import. It reads the current element's attributes to
 * find how many columns the element stands for. It then appends one AttributeHandler per column to
 * the target list, taken from the style container lookup for the current style name, or created
 * new when the lookup finds none. The style name is cleared before the attributes are read, so no
 * earlier element's name carries over.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;

final class TableColumnConverter
{
	private static final StringIndexMap2 attributeIndex = new StringIndexMap2("number-columns-repeated", "default-cell-style-name", "visibility", "id");

	private static int countColumns(OdtImportContext sc)
	{
		ValueReader di = sc.getCurrentElement();
		int columns = 1;
		// Attributes taken by parseStyleNameAttr are skipped. number-columns-repeated replaces the
		// default of 1, the other three known names are reported as unsupported, and any other
		// name is reported as unexpected.
		while (di.moveToNextAttribute())
		{
			if (sc.parseStyleNameAttr(di))
			{
				continue;
			}
			switch (attributeIndex.indexOf(di.getName()))
			{
				default:
				{
					sc.reportUnexpectedAttribute("handle", di.getName());
					break;
				}
				case 0: // number-columns-repeated
				{
					// A repeat count of zero or less makes writeColumns add nothing.
					columns = di.getIntValue();
					break;
				}
				// ignore
				case 1: // default-cell-style-name
				case 2: // visibility
				case 3: // id
				{
					sc.reportUnsupportedNode(256, false, "table:table-column");
					break;
				}
			}
		}
		return columns;
	}

	static void writeTableColumns(OdtImportContext sc, PointList tables)
	{
		sc.setStyleName(null);
		writeColumns(sc, tables, countColumns(sc));
	}

	private static void writeColumns(OdtImportContext sc, PointList tables, int columns)
	{
		// A null target list skips the lookups, but the attributes have already been read and
		// reported by then.
		if (tables == null)
		{
			return;
		}
		for (; columns > 0; columns--)
		{
			// The lookup runs again for each column with the same arguments. tryCast gives null
			// when the result is not an AttributeHandler, and that case falls back to a fresh
			// handler.
			AttributeHandler table = Casts.tryCast(sc.getStyleContainer().lookupScoped(sc.getStyleName(), "table-column", sc.isFirstPageFlag(), true), AttributeHandler.class);
			if (table == null)
			{
				table = new AttributeHandler();
			}
			tables.add(table);
		}
	}
}
