/*
 * Holds the working state for one cell being laid out: its column, source field, value, type and
 * resolved style. Each setter calls reset first. setValue and setType then ask Cell for a style
 * index, and updateIndex fetches that style from the workbook's shared pool. makeWritable swaps in
 * a private copy before a caller edits the style.
 */
package app.layout;

import java.util.HashMap;

class CellState
{
	final StylePool settings;
	final CellFactory context;
	boolean dirty;
	HashMap cache;

	int columnIndex, type, index, fieldIndex;
	ChunkReader field;
	CellValue3 value;
	CellStyle2 expr, lastExpr = null;

	public CellState(CellFactory context)
	{
		this.context = context;
		this.settings = context.getWorkbook().getStyles();
	}

	private void reset()
	{
		dirty = true;
		expr = null;
		cache = null;
		lastExpr = null;
	}

	public String format(FormatContext2 fc)
	{
		if (value == null)
			return "";
		return Cell.format(value.value, fc, expr, context, false);
	}

	public void makeWritable()
	{
		// dirty means expr may still be the pooled style, so it is copied once; later calls keep
		// that copy until a setter marks it dirty again.
		if (dirty)
		{
			dirty = false;
			CellStyle2 f = new CellStyle2(expr.getWorkbook());
			f.copyFrom(expr);
			expr = f;
		}
	}

	public void setColumn(int cidx)
	{
		reset();
		columnIndex = cidx;
		fieldIndex = -1;
		field = null;
	}

	public void loadFrom(Cell s)
	{
		setField(s.row.reader);
		setValue(s.value);
	}

	public void setField(ChunkReader qf)
	{
		reset();
		columnIndex = qf.getIndex();
		// A field index at or past the pool's count is stored as -1.
		if ((fieldIndex = CellRef.getIndex(qf)) >= settings.getCount())
			fieldIndex = -1;
		field = qf;
	}

	public void setValue(CellValue3 v)
	{
		reset();
		type = v.type;
		value = v;
		updateIndex(Cell.getStyleIndex(context, fieldIndex, value));
	}

	public void setType(int type)
	{
		reset();
		this.type = type;
		value = null;
		updateIndex(Cell.getTypeStyleIndex(context, fieldIndex, type));
	}

	public void updateIndex(int si)
	{
		// Out-of-range indexes fall back to style 15; e.g. si = -1 or si = settings.getCount()
		// both give 15.
		index = (si < 0 || si >= settings.getCount()) ? 15 : si;
		expr = settings.get(index);
		dirty = true;
	}
}
