/*
 * Builds a table into a DocumentBuilder as a state machine: 0 is outside a table, 1 in a table, 2
 * in a row and 3 in a cell. Each start requires one state, and endRow and endTable first close
 * whatever open cell or row lies inside them, so callers may skip those ends.
 */
package app.layout2;

final class TableBuilder
{
	private int state;

	private DocumentBuilder builder;
	private DocumentContext3 table;
	private LayoutNode row;

	TableBuilder(DocumentBuilder builder)
	{
		if (builder == null)
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: builder");
		}
		this.builder = builder;
	}

	final LayoutNode endRow()
	{
		if (state == 3)
		{
			endCell();
		}
		if (state != 2)
		{
			throw new IllegalStateException("Cannot end a row in this state.");
		}
		state = 1;
		LayoutNode ret = row;
		row = null;
		return ret;
	}

	final DocumentContext3 endTable()
	{
		if (state == 3)
		{
			endCell();
		}
		if (state == 2)
		{
			endRow();
		}
		if (state != 1)
		{
			throw new IllegalStateException("Cannot end a table in this state.");
		}

		// The node right after the table must be a StyledBox, or this cast throws.
		StyledBox box = (StyledBox)table.getNextSibling();
		this.builder.insertParagraphAt(box, 0);
		// The builder's cell format leaves the table unmerged: horizontal (3040) and vertical (3030).
		this.builder.getFieldHandler().setInt3040(0);
		this.builder.getFieldHandler().setInt3030(0);

		state = 0;

		DocumentContext3 ret = table;
		table = null;
		return ret;
	}

	final DocumentContext3 startTable()
	{
		if (state != 0)
		{
			throw new IllegalStateException("Cannot start a table in this state.");
		}
		// When the builder is not at a block start, a paragraph is inserted first, so the table
		// begins at a block start.
		if (!builder.isAtBlockStart())
		{
			builder.insertParagraph();
		}
		table = new DocumentContext3(builder.getDocument());
		builder.insertNodeAfterCursor(table);
		state = 1;
		return table;
	}

	final int getState()
	{
		return state;
	}

	final void endCell()
	{
		if (state != 3)
		{
			throw new IllegalStateException("Cannot end a cell in this state.");
		}

		state = 2;
		builder.applySettingsToDefault();
	}

	final PropertyElement startCell()
	{
		if (state != 2)
		{
			throw new IllegalStateException("Cannot start a cell in this state.");
		}
		// Each cell gets a copied character format and one paragraph box with copied paragraph and
		// other formats; insertParagraphAt then targets that paragraph at offset 0.
		PropertyElement ret = new PropertyElement(builder.getDocument(), builder.getCharacterFormatCopy());
		row.appendChild(ret);

		StyledBox box = new StyledBox(builder.getDocument(), builder.getParagraphFormatCopy(), builder.getFormatCopy());
		ret.appendChild(box);

		builder.insertParagraphAt(box, 0);

		state = 3;
		return ret;
	}

	final LayoutNode startRow()
	{
		if (state != 1)
		{
			throw new IllegalStateException("Cannot start a row in this state.");
		}

		ParseContext pfs;
		// A later row reuses the last row's parse context and also writes it into the builder's
		// row format. The first row takes a copy of the builder's row format.
		LayoutNode cp = this.table.getLastRow();
		if (cp != null)
		{
			pfs = (ParseContext)( (cp).getData().copy() );
			pfs.copyTo(builder.getCursorFormat(), null);
		}
		else
		{
			pfs = this.builder.getCursorFormat().copy();
		}

		// The row is appended to the table, and the next startRow reads getLastRow for its parse
		// context.
		this.row = new LayoutNode(builder.getDocument(), pfs);
		this.table.appendChild(this.row);

		state = 2;

		return row;
	}
}
