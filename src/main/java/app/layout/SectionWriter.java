/*
 * Writes a sheet's record stream between opening record 1075 and closing records 1078 and 1076.
 * With sections, a chart sheet gets a print-setup block framed by BeginBlock and 36, while other
 * sheets get size records. Chart parts follow in their own frame. Without sections, the sheet
 * parts are written in list order.
 */
package app.layout;

class SectionWriter extends BaseWriter
{
	private SlicerCache document;

	SectionWriter(SlicerCache document)
	{
		this.document = document;
	}

	@Override
	void write()
	{
		// Returns before the opening record, so no closing records are written either.
		if (document.workbook().styleSheet().defaults.isEmpty())
			return;

		(new BaseRecord(1075)).write(output);
		(new SheetInfoRecord(document)).write(output);

		(new EntryListBlock(document.entries())).write(output);

		if (document.hasSections())
		{
			if (document.chartSheet)
			{
				(new BeginBlock()).write(output);
				(new PrintSetup(document)).write(output);
				(new BaseRecord(2078)).write(output);
				(new BaseRecord(36)).write(output);
			}
			else
			{
				(new NumberUtil2(document)).write(output);
				(new SizeHeaderPacket(document.sizeInfo())).write(output);
				(new BaseRecord(1101)).write(output);
			}

			// The null and size checks leave out the empty BeginBlock and 36 pair when there are
			// no chart parts.
			if (document.chartParts != null && document.chartParts.size() > 0)
			{
				(new BeginBlock()).write(output);
				for (int i = 0, len = document.chartParts.size(); i < len; i++)
					((BaseRecord)document.chartParts.get(i)).write(output);
				(new BaseRecord(36)).write(output);
			}
		}
		else if (document.sheetParts != null &&
			document.sheetParts.size() > 0)
		{
			for (int i = 0, len = document.sheetParts.size(); i < len; i++)
				((BaseRecord)document.sheetParts.get(i)).write(output);
		}

		(new BaseRecord(1078)).write(output);
		(new BaseRecord(1076)).write(output);
	}
}
