/*
 * For each FC table entry, reads the record it points to and passes it to the callback together
 * with the item and position.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StringUtils2;

final class ParagraphPapxWriter extends StreamHeader implements ItemVisitor
{

	ParagraphPapxWriter(DataReader source, int papxFc)
	{
		super(source);
		this.papxIndex = papxFc;
	}

	private int papxIndex;

	private IndexedListHolder callback;

	/**
	 * The callback is stored before the read because reading calls visit, which uses it.
	 */
	final void setCallback(IndexedListHolder callback)
	{
		this.callback = callback;
		PlcfReader.readFcTable(getSource(), getTypeByte(), this);
	}

	@Override
	public final void visit(DataReader source, int item, int currentPos)
	{
		ColorRecord record = new ColorRecord(source, this.papxIndex);
		ValueRecord varRec = null;
		long savedPos = source.getStream().position();
		try
		{
			if (record.value != 0)
			{
				// A nonzero value counts two-byte units from the start position: a value of 5
				// reads at start + 10.
				long papxStart = getStartPos() + 2 * record.value;
				if (debugLogging)
					StringUtils2.format("papxStart:{0}", papxStart);

				source.getStream().seek(papxStart, 0);
				varRec = ValueRecord.readVarRecord(source, true, this.papxIndex);
			}
			else
			{
				varRec = new ValueRecord();
			}

			this.callback.addRun(item, currentPos, varRec);
		}
		finally
		{
			// Puts the stream back so the table reader goes on where it was.
			source.getStream().seek(savedPos, 0);
		}
	}


	static boolean debugLogging;
}
