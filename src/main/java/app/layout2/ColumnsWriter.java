/*
 * Writes a section's column layout as ODF style:section-properties. readColumnProperties scans a
 * property list into a new StyleOptions kept in the state field, and write and writeColumns emit
 * the columns element and one style:column per column entry from that shared state, so they must
 * run only after it has been filled.
 */
package app.layout2;

import app.core.StringUtils2;

final class ColumnsWriter
{
	private DocumentContext5 writer;
	ColumnsWriter(DocumentContext5 w)
	{
		writer = w;
	}
	private StyleOptions state;
	/**
	 * Each gap is split between its neighbours: the middle of three columns with width 4000,
	 * previous spacing 720 and own spacing 360 gets left 360, right 180 and rel-width "4540*"; the
	 * first column has no left part and the last no right part.
	 */
	private void writeColumn(ColumnWidth column, int g)
	{
	
		// half of the spacing on each side of the column is added to its relative width
		int left = g > 0 ? state.styleSet.getItem(g - 1).getSpacing() / 2 : 0;
		int right = g < state.styleSet.size() - 1 ? column.getSpacing() / 2 : 0;
		int total = column.getWidth() + left + right;
	
		writer.getXmlWriter().writeEmptyElement("style:column",
				"style:rel-width", (total > 0 ? StringUtils2.format("{0}*", total) : ""),
				"fo:start-indent", formatGap(left),
				"fo:end-indent", formatGap(right));
	}
	/**
	 * A zero indent gives null instead of a formatted length.
	 */
	private String formatGap(int indent)
	{
		String gap = indent != 0 ?  writer.formatLength(indent): null;
		return gap;
	}
	final void write(FieldResult section)
	{
		OdfXmlWriter w = writer.getXmlWriter();
		this.readColumnProperties(section.getSettings());
		RevisionAuthor revision = state.colorSpec;
		// When key 10010 holds a revision, a second scan replaces state entirely, so only the
		// revision's values are written.
		if (revision!=null)
			this.readColumnProperties(revision.getRevisionProperties());
		if (state.indentLevel <= 0)
			return;
		w.startElement("style:section-properties");
		w.writeAttribute("text:dont-balance-text-columns", state.label);
		this.writeColumns();
	
		w.endElement();
	}
	final StyleOptions readColumnProperties(CellProperties nl)
	{
		state = new StyleOptions();
	
		state.visible = false;
		// indentLevel counts the non-null entries with a recognised key; the default branch undoes
		// the increment for all others.
		for (int token = 0; token < nl.getCount(); token++)
		{
			int index = nl.keyAt(token);
			Object prop = nl.valueAt(token);
	
			if (prop == null)
				continue;
			state.indentLevel++;
			switch (index)
			{
				case 2020:
				case 2070:
				case 2080:
				case 2090:
				case 2100:
				case 2170:
				case 2190:
				case 2220:
				case 2230:
				case 2312:
				case 2340:
				case 2410:
				case 2420:
				case 2430:
				case 2600:
				case 2610:
				case 2620:
				case 2630:
					writer.recordSectionProperty(index, "section", true, false);
					break;
	
				case 2250:
					writer.recordSectionProperty(index, "section", false, true);
					break;
	
				case 2350:
					state.spacing = (Integer) prop;
					break;
	
				case 2360:
					state.visible = (Boolean) prop;
	
					break;
				case 2370:
					state.name = writer.formatLength((Integer) prop);
					break;
	
				case 2380:
					state.styleSet = (ItemList13) prop;
					break;
	
				case 10010:
					state.colorSpec = (RevisionAuthor) prop;
	
					break;
	
				case 2060:
					state.enabled = (Boolean) prop;
					break;
				default:
					state.indentLevel--;
					break;
			}
		}
		// Without key 2370 the gap comes from the default setting for that same key.
		if (state.name == null)
		{
			state.name = writer.formatLength((Integer) ColumnInfo.getSetting(2370));
			state.indentLevel++;
		}
	
		state.label = writer.getDocument().getRangeSet().balanceColumns ? "false" : "true";
		state.indentLevel++;
		return state;
	}
	final void writeColumns()
	{
		OdfXmlWriter w = writer.getXmlWriter();
	
		ItemList13 columns = state.styleSet;
		w.startElement("style:columns");
		w.writeAttribute("fo:column-count", Integer.toString(state.spacing));
	
		// The shared gap is written when there are no column entries or key 2360 set the flag.
		if (columns == null || columns.size() == 0 || state.visible)
			w.writeAttribute("fo:column-gap", state.name);
		if (state.enabled)
			w.writeEmptyElement("style:column-sep", null);
		if (columns != null)
			for (int g = 0; g < state.styleSet.size(); g++)
			{
				this.writeColumn(state.styleSet.getItem(g), g);
			}
		w.endElement();
	}
}
