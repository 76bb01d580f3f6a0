/*
 * Serializes one SheetModel into output as a flat run of records, driven by write(), which emits
 * the sections in a fixed order. Most sections share one shape: an opening record with a count, a
 * group of records per entry each ended by its own closing record, and a closing record for the
 * section. A section whose list is null or empty writes nothing at all. Format rules are split by
 * their row's isExtended flag: writeFieldGroups writes the non-extended ones in the main body, and
 * writeFieldGroupBlocks writes the extended ones inside the trailer with a parallel set of record
 * ids.
 */
package app.layout;

import java.util.ArrayList;

class ContentWriter extends BaseWriter
{	
	private SheetModel document;
	/**
	 * Passed unchanged to SheetInfo; no other method reads it.
	 */
	private int index;

    ContentWriter(SheetModel document, int index)
	{
		this.document = document;
		this.index = index;
	}

	/**
	 * Counts the item records writeEntries emits for a field: its items whose id is not -1, plus one for the default
	 * item or one per selected subtotal bit. With 5 items and mask 0x0006, it returns 7.
	 */
	private int countItems(PivotField field)
	{
		int count = 0;
		for (int i = 0; i < field.items.getCount(); i++)
		{
			if (field.items.get(i).getId() != -1)
			{
				count++;
			}
		}
		if (field.hasDefault())
		{
			count++;
		}
		else if (!field.hasSubtotal(0))
		{
			int subtotals = field.subtotalMask;
			for (int i = 1; i < 14; i++)
			{
				// each set bit of the low 16 bits adds one subtotal item
				if (((0xffff & subtotals) >> i & 1) != 0)
				{
					count++;
				}
			}
		}

		return count;
	}

	private void writeTrailingHeaders(ByteBuffer2 stream)
	{
		HeaderList headers = document.getTrailingHeaders();
		if (headers.getCount() == 0)
		{
			return;
		}

		new SeriesIndexPacket(311, headers).write(stream);
		new BaseRecord(312).write(stream);
	}

	/**
	 * Writes one range. RangeRecord is always written. PackedIntRecord and record 389 follow
	 * unless the range has exactly four values with range[2] equal to range[0]. Record 298 always
	 * ends it. For {3, 0, 3, 5} only the range record and 298 are written; for {3, 0, 4, 5}, or
	 * any array whose length is not four, the packed pair is included.
	 */
	private void writeRange(ByteBuffer2 stream, int[] range)
	{
		new RangeRecord(range).write(stream);
		if (range.length == 4 && (range[2] - range[0]) == 0)
		{
			// nothing more to write for this range
		}
		else
		{
			new PackedIntRecord(range).write(stream);
			new BaseRecord(389).write(stream);
		}

		new BaseRecord(298).write(stream);
	}

	// --- Writers ---

	void writeLateRecords(ByteBuffer2 stream)
	{
		ArrayList records = document.lateRecords;
		if (records != null)
		{
			int size = records.size();
			for (int i = 0; i < size; i++)
			{
				((BaseRecord)document.lateRecords.get(i)).write(stream);
			}
		}
	}

	void writeLeadingHeaders(ByteBuffer2 stream)
	{
		HeaderList headers = document.getLeadingHeaders();
		if (headers.getCount() == 0)
		{
			return;
		}

		new SeriesIndexPacket(309, headers).write(stream);
		new BaseRecord(310).write(stream);
	}

	void writeRangeEntries(ByteBuffer2 stream)
	{
		ArrayList ranges = document.rangeEntries;
		if (ranges == null)
		{
			return;
		}

		int size = ranges.size();
		if (size == 0)
		{
			return;
		}

		// The count record carries the number of ranges. writeExtraRanges uses the same per-range
		// layout under a different pair of section ids.
		new BaseRecord(299, size).write(stream);
		for (int i = 0; i < size; i++)
		{
			writeRange(stream, (int[])ranges.get(i));
		}

		new BaseRecord(300).write(stream);
	}

	void writeExtraRanges(ByteBuffer2 stream)
	{
		ArrayList ranges = document.extraRanges;
		if (ranges == null)
		{
			return;
		}

		int size = ranges.size();
		if (size == 0)
		{
			return;
		}

		new BaseRecord(301, size).write(stream);
		for (int i = 0; i < size; i++)
		{
			writeRange(stream, (int[])ranges.get(i));
		}

		new BaseRecord(302).write(stream);
	}

	@Override
	void write()
	{
		// When the root options are empty nothing at all is written, not even the start records.
		if (document.getRoot().options.isEmpty())
		{
			return;
		}

		// The order of the calls below is the record order in the stream, and moving a call moves
		// its section. Non-extended field groups come before the flags, and the trailer, which
		// holds the extended field groups, comes after the chart entries. Closing record 315 ends
		// the whole run.
		writeStartRecords(output);
		new SheetInfo(document, index).write(output);

		new SheetInfoRecord2(document).write(output);
		new BaseRecord(313).write(output);

		writePivotFields(output);

		writeLeadingHeaders(output);
		writeRangeEntries(output);
		writeTrailingHeaders(output);
		writeExtraRanges(output);

		writeColumnFields(output);
		writeRowFields(output);
		writeMidRecords(output);

		writeRowTable(output);

		writeFieldGroups(output);

		writeBoolFlags(output);
		writeEndRecords(output);
		writeLateRecords(output);

		writeChartEntries(output);
		writeTrailer(output);

		writeTopBlocks(output);
		writeBottomBlocks(output);
		new BaseRecord(315).write(output);
	}

	void writeRowFields(ByteBuffer2 stream)
	{
		// Row fields
		HeaderList headers = document.getRowFields();
		int count = headers.getCount();
		if (count == 0)
		{
			return;
		}

		new BaseRecord(295, count).write(stream);
		for (int i = 0; i < count; i++)
		{
			PivotField field = headers.get(i);
            	
			new EntryHeader(field).write(stream);
			new BaseRecord(294).write(stream);
		}

		new BaseRecord(296).write(stream);
	}

	void writeColumnFields(ByteBuffer2 stream)
	{
		// Column fields
		HeaderList headers = document.getColumnFields();
		int count = headers.getCount();
		if (count == 0)
		{
			return;
		}

		new BaseRecord(291, count).write(stream);
		for (int i = 0; i < count; i++)
		{
			PivotField field = headers.get(i);
			new FilterRecord(field).write(stream);
			new BaseRecord(290).write(stream);
		}

		new BaseRecord(292).write(stream);
	}

	void writeRowTable(ByteBuffer2 stream)
	{
		RowTable table = document.rowTable;
		if (table == null || table.getCount() == 0)
		{
			return;
		}

		new BaseRecord(305, table.getCount()).write(stream);
		for (int i = 0; i < table.getCount(); i++)
		{
			OpNode node = table.get(i);
			// Nodes without a format write nothing. Each formatted node writes its StyleRecord,
			// its cell format and a closing 304.
			if (node.format != null)
			{
				new StyleRecord(node).write(stream);

				writeCellFormat(node.format, stream);

				new BaseRecord(304).write(stream);
			}
		}

		new BaseRecord(306).write(stream);
	}

	/**
	 * Same shape as writeCellFormat, but with the record ids used by the trailer's extended
	 * blocks. The items part is written only when the block has items, and record 1162 always
	 * closes the block. Each key of an item must be an Integer and becomes an IntegerRecord
	 * followed by 1168.
	 */
	void writeCellBlock(CellFormat4 block, ByteBuffer2 stream)
	{
		new CellFormatRecord(block).write(stream);
		if (block.items != null && block.items.getCount() > 0)
		{
			new IntPacket(block.items.getCount()).write(stream);

			for (int i = 0; i < block.items.getCount(); i++)
			{
				AxisItem item = block.items.getItem(i);
				new AxisRecord(item).write(stream);

				ArrayList keys = item.values;
				for (int keyIndex = 0; keyIndex < keys.size(); keyIndex++)
				{
					new IntegerRecord((Integer)keys.get(keyIndex)).write(stream);
					new BaseRecord(1168).write(stream);
				}

				new BaseRecord(1166).write(stream);
			}

			new BaseRecord(1164).write(stream);
		}

		new BaseRecord(1162).write(stream);
	}

	void writeFieldGroups(ByteBuffer2 stream)
	{
		ClassBuilderList headers = document.getFormatRules();
		if (headers == null || headers.getCount() == 0)
		{
			return;
		}

		// Counts only the rules not marked extended, as the total minus countExtended. For
		// example, 5 rules with 2 extended gives 3. Fewer than one writes no section.
		int count = headers.countExtended();
		count = headers.getCount() - count;
		if (count < 1)
		{
			return;
		}

		new BaseRecord(560, count).write(stream);
		for (int i = 0; i < headers.getCount(); i++)
		{
			ClassBuilder field = headers.get(i);
			ConditionalFormat row = field.getRow();

			if (row != null && !row.isExtended())
			{
				new HeaderBlock2(field).write(stream);
				// A rule with no formats writes only its HeaderBlock2, skipping the 641 count and
				// its 642 and 559 closing records.
				if (field.formats == null || field.formats.size() == 0)
				{
					continue;
				}

				new BaseRecord(641, field.formats.size()).write(stream);
				for (int j = 0; j < field.formats.size(); j++)
				{
					// Null entries in formats write nothing.
					if (((CellFormat4)field.formats.get(j)) != null)
					{
						writeCellFormat((CellFormat4)field.formats.get(j), stream);
					}
				}

				new BaseRecord(642).write(stream);
				new BaseRecord(559).write(stream);
			}
		}

		new BaseRecord(561).write(stream);
	}

	void writeOptionalPart(PivotField field, ByteBuffer2 stream)
	{
		if (!field.isExpanded())
		{
			return;
		}

		new PrefixedBytes().write(stream);
		new PivotFieldRecord(field).write(stream);
		new BaseRecord(36).write(stream);
	}

	/**
	 * Wraps the document's top blocks between record 35, which gets a fixed four-byte payload, and
	 * a closing 36. writeBottomBlocks does the same with a payload that differs only in its second
	 * byte. A null or empty list writes no wrapper.
	 */
	void writeTopBlocks(ByteBuffer2 stream)
	{
		ArrayList records = document.topBlocks;
		if (records != null)
		{
			int size = records.size();
			if (size > 0)
			{
                BaseRecord record = new BaseRecord(35);
			    record.data = new byte[]{0x03, 0x0F, 0x00, 0x00};
			    record.write(stream);

				for (int i = 0; i < size; i++)
				{
					((BaseRecord)document.topBlocks.get(i)).write(stream);
				}

				new BaseRecord(36).write(stream);
			}
		}
	}

	void writeBoolFlags(ByteBuffer2 stream)
	{
		new BoolFlagsRecord(document).write(stream);
	}

	void writeChartEntries(ByteBuffer2 stream)
	{
		if (document.getChartEntries() == null || document.getChartEntries().getCount() == 0)
		{
			return;
		}

		// write header
		new BaseRecord(599, document.getChartEntries().getCount()).write(stream);

		// write entries
		for (int i = 0; i < document.getChartEntries().getCount(); i++)
		{
			ChartEntry chart = document.getChartEntries().get(i);
			new ChartHeaderRecord(chart).write(stream);

			// A chart without a body still writes its header and closing 602.
			if (chart.getBody() != null)
			{
				SheetStreamWriter.writeFormulaTokens(chart.getBody(), stream);
			}

			new BaseRecord(602).write(stream);
		}

		// write trailer
		new BaseRecord(600).write(stream);
	}

	/**
	 * Always written, even when there are no extended rules. The extended field groups sit between
	 * the ByteUtil record and the closing 1063 and 36.
	 */
	void writeTrailer(ByteBuffer2 stream)
	{
		new PrefixedBytes().write(stream);
		new ByteUtil(document).write(stream);

		writeFieldGroupBlocks(stream);

		new BaseRecord(1063).write(stream);
		new BaseRecord(36).write(stream);
	}

	void writeFieldGroupBlocks(ByteBuffer2 stream)
	{
		ClassBuilderList headers = document.getFormatRules();
		if (headers == null || headers.getCount() == 0)
		{
			return;
		}

		// Here the count is the number of extended rules only, the complement of the count in
		// writeFieldGroups.
		int count = headers.countExtended();
		if (count < 1)
		{
			return;
		}

		new HeaderCountRecord(count).write(stream);
		for (int i = 0; i < headers.getCount(); i++)
		{
			ClassBuilder field = headers.get(i);
			ConditionalFormat row = field.getRow();

			// only entries whose row passes the check are written here
			if (row != null && row.isExtended())
			{
				new HeaderPacket(field).write(stream);
				// As in writeFieldGroups, a rule without formats writes only its HeaderPacket,
				// with no IntRecord and no closing 1160 and 1148.
				if (field.formats == null || field.formats.size() == 0)
				{
					continue;
				}

				new IntRecord(field.formats.size()).write(stream);
				for (int j = 0; j < field.formats.size(); j++)
				{
					if (((CellFormat4)field.formats.get(j)) != null)
					{
						writeCellBlock((CellFormat4)field.formats.get(j), stream);
					}
				}

				new BaseRecord(1160).write(stream);
				new BaseRecord(1148).write(stream);
			}
		}

		new BaseRecord(1150).write(stream);
	}

	/**
	 * Unlike most sections, this one is written even when there are no fields, as an opening 287
	 * with count 0 and a closing 288. For each field the order is item record, its items, its page
	 * field, its optional part, then 286.
	 */
	void writePivotFields(ByteBuffer2 stream)
	{
		new BaseRecord(287, document.getPivotFields().getCount()).write(stream);
		for (Object item0 : document.getPivotFields().items)
		{
			PivotField item = (PivotField)item0;

			new PivotItemRecord(item).write(stream);
			writeEntries(item, stream);
			writePageField(item, stream);
			writeOptionalPart(item, stream);
			new BaseRecord(286).write(stream);
		}

		new BaseRecord(288).write(stream);
	}

	/**
	 * Writes CellFormatBlock first. Only when the block has items does it write a
	 * CellFormatItemsRecord and, per item, an ItemsRecord, one IntChunk plus 383 per Integer key,
	 * and a closing 252; 250 then ends the items. Record 248 always ends the block.
	 */
	void writeCellFormat(CellFormat4 block, ByteBuffer2 stream)
	{
		new CellFormatBlock(block).write(stream);
		if (block.items != null && block.items.getCount() > 0)
		{
			new CellFormatItemsRecord(block).write(stream);

			for (int i = 0; i < block.items.getCount(); i++)
			{
				AxisItem item = block.items.getItem(i);
				new ItemsRecord(item).write(stream);

				ArrayList keys = item.values;
				for (int keyIndex = 0; keyIndex < keys.size(); keyIndex++)
				{
					new IntChunk((Integer)keys.get(keyIndex)).write(stream);
					new BaseRecord(383).write(stream);
				}

				new BaseRecord(252).write(stream);
			}

			new BaseRecord(250).write(stream);
		}

		new BaseRecord(248).write(stream);
	}

	/**
	 * Fields with no page field write nothing; otherwise the block sits between 459 and 460.
	 */
	void writePageField(PivotField field, ByteBuffer2 stream)
	{
		CellFormat4 block = field.pageField;
		if (block == null)
		{
			return;
		}

		new BaseRecord(459).write(stream);
		if (block != null)
		{
			writeCellFormat(block, stream);
		}

		new BaseRecord(460).write(stream);
	}

	void writeBottomBlocks(ByteBuffer2 stream)
	{
		ArrayList records = document.bottomBlocks;
		if (records != null)
		{
			int size = records.size();
			if (size > 0)
			{
                BaseRecord record = new BaseRecord(35);
			    record.data = new byte[]{0x03, 0x11, 0x00, 0x00};
			    record.write(stream);

				for (int i = 0; i < size; i++)
				{
					((BaseRecord)document.bottomBlocks.get(i)).write(stream);
				}

				new BaseRecord(36).write(stream);
			}
		}
	}

	void writeEntries(PivotField field, ByteBuffer2 stream)
	{
		// A field with no items writes nothing, not even its default or subtotal items.
		if (field.items == null || field.items.getCount() == 0)
		{
			return;
		}

		// count items
		int visible = countItems(field);
		new BaseRecord(283, visible).write(stream);

		// Every item is visited. Items whose id is -1 write no record and are not counted in
		// visible.
		int limit = field.items.getCount();
		for (int i = 0; i < limit; i++)
		{
			Attribute item = field.items.get(i);

			if (item.getId() == -1)
			{
				continue;
			}
			else
			{
				new FieldItemRecord(item).write(stream);
				new BaseRecord(281).write(stream);
			}
		}

		// write custom item
		if (field.hasDefault())
		{
			new FieldItemRecord(field.hasDefault()).write(stream);
			new BaseRecord(281).write(stream);
		}
		else if (!field.hasSubtotal(0))
		{
			// Reached only when there is no default item and hasSubtotal(0) is false. Each set bit
			// i from 1 to 13 writes one record built from flag 1 << i, so mask 0x0006 yields flags
			// 2 and 4.
			int subtotals = field.subtotalMask;
			for (int i = 1; i < 14; i++)
			{
				if (((0xffff & subtotals) >> i & 1) != 0)
				{
					byte flag = Bytes.ofFlag(1 << i);
					new FieldItemRecord(flag).write(stream);
					new BaseRecord(281).write(stream);
				}
			}
		}

		new BaseRecord(284).write(stream);
	}

	/**
	 * writeStartRecords, writeMidRecords and writeEndRecords copy prebuilt record lists into the
	 * stream unchanged, at their fixed places in write().
	 */
	void writeStartRecords(ByteBuffer2 stream)
	{
		ArrayList records = document.startRecords;
		if (records != null)
		{
			int size = records.size();

			for (int i = 0; i < size; i++)
			{
				((BaseRecord)document.startRecords.get(i)).write(stream);
			}
		}
	}

	void writeMidRecords(ByteBuffer2 stream)
	{
		ArrayList records = document.midRecords;
		if (records != null)
		{
			int size = records.size();

			for (int i = 0; i < size; i++)
			{
				((BaseRecord)document.midRecords.get(i)).write(stream);
			}
		}
	}

	void writeEndRecords(ByteBuffer2 stream)
	{
		ArrayList records = document.endRecords;
		if (records != null)
		{
			int size = records.size();

			for (int i = 0; i < size; i++)
			{
				((BaseRecord)document.endRecords.get(i)).write(stream);
			}
		}
	}
}
