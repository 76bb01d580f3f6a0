package app.layout;

class SectionWriter extends BaseWriter
{
	private SheetRef document;

	SectionWriter(SheetRef document)
	{
		this.document = document;
	}

	@Override
	void writeContent()
	{
		// With no defaults, nothing is written, not even the opening and closing records.
		if (document.workbook().styleSheet().defaults.isEmpty())
			return;

		(new BaseRecord(1075)).write(out);
		(new SheetInfoRecord(document)).write(out);

		(new EntryListBlock(document.entries())).write(out);

		// Sections and sheet parts are exclusive. Chart sheets and others write different section
		// records; chart parts then follow in a block opened by BeginBlock and closed by record
		// 36.
		if (document.hasSections())
		{
			if (document.chartSheet)
			{
				(new BeginBlock()).write(out);
				(new PrintSetup(document)).write(out);
				(new BaseRecord(2078)).write(out);
				(new BaseRecord(36)).write(out);
			}
			else
			{
				(new NumberUtil2(document)).write(out);
				(new SizeHeaderPacket(document.sizeInfo())).write(out);
				(new BaseRecord(1101)).write(out);
			}

			if (document.chartParts != null && document.chartParts.size() > 0)
			{
				(new BeginBlock()).write(out);
				for (int i = 0, len = document.chartParts.size(); i < len; i++)
					((BaseRecord)document.chartParts.get(i)).write(out);
				(new BaseRecord(36)).write(out);
			}
		}
		else if (document.sheetParts != null &&
			document.sheetParts.size() > 0)
		{
			for (int i = 0, len = document.sheetParts.size(); i < len; i++)
				((BaseRecord)document.sheetParts.get(i)).write(out);
		}

		(new BaseRecord(1078)).write(out);
		(new BaseRecord(1076)).write(out);
	}
}
