/*
 * Serializes a table, or a single-cell query mapping, into one record buffer and writes it to an
 * output sink. The build methods first measure the record with the compute*Size methods and
 * allocate data to exactly that size. They then fill fixed header offsets and append the name
 * strings and one 36-byte descriptor per column. The table field and blobCache are shared by both
 * passes, so writeTable sets table before measuring. computeColumnSize must run for a column
 * before writeColumn reads its cached calculation record.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.HashMap;

class TableWriter extends BiffRecord
{
	int	dataSize	= 0;
	HashMap blobCache;
	private ByteUtils table = null;

	TableWriter(int type)
	{
		setType((short) type);
	}

	/**
	 * Size of a style entry as writeEntry lays it out: the writer's bytes, plus an 8-byte prefix
	 * and the packet body when indexes exist; both null gives 0.
	 */
	static int measureEntry(RecordWriter2 rw, FormulaCache ia)
	{
		int size = 0;

		if (rw != null)
			size += rw.getLength();

		if (ia != null)
			size += 8 + SerializedTablePacket.computeSize(ia);

		return size;
	}

	static int writeEntry(RecordWriter2 rw, FormulaCache ia, byte[] buf, int bufpos)
	{
		if (rw != null)
		{
			System.arraycopy(rw.data, 0, buf, bufpos, rw.getLength());
			bufpos += rw.getLength();
		}
		if (ia != null)
		{
			// The first 6 prefix bytes are skipped, so they keep whatever the buffer holds (zero
			// in a newly allocated one), then a 2-byte count precedes the entries.
			bufpos += 6;
			System.arraycopy(ByteEncoder.toBytes(ia.getCount()), 0, buf, bufpos,2);
			bufpos += 2;
			bufpos = SerializedTablePacket.writeEntries(ia, buf, bufpos);
		}
		return bufpos;
	}

	private int writeString(String s, int bufpos)
	{
		System.arraycopy(ByteEncoder.toBytes(s.length()), 0, data, bufpos,2);
		bufpos += 2;
		byte[] ub = ByteWriter.encode(s);
		// After the 2-byte character count comes a flag byte: 0 when the encoded byte length
		// equals the character count, 1 otherwise.
		data[bufpos++] = (byte) ((ub.length == s.length()) ? 0 : 1);
		System.arraycopy(ub, 0, data, bufpos, ub.length);
		bufpos += ub.length;
		return bufpos;
	}

	@Override
	void write(OutputSink os)
	{
		// records larger than 8224 bytes are split into continuation records
		if (dataSize > 8224)
		{
			// The first chunk keeps the record's own type, with a 4-byte header declaring 8224
			// bytes.
			byte[] rbuf = new byte[4];
			System.arraycopy(ByteEncoder.toBytes(getType()), 0, rbuf, 0, 2);
			System.arraycopy(ByteEncoder.toBytes((short) 8224), 0, rbuf, 2, 2);
			os.writeBytes(rbuf);
			os.writeBytesRange(data, 0, 8224);

			// Continuation headers are 16 bytes: the same type bytes sit at 0-1 and 4-5, the
			// length at 2-3, and the rest stay zero.
			rbuf = new byte[8 + 8];
			rbuf[0] = (byte) 0x75;
			rbuf[4] = (byte) 0x75;
			rbuf[1] = (byte) 0x8;
			rbuf[5] = (byte) 0x8;
			int bufpos = 8224;
			int remBytes;
			// Each full continuation carries 8212 data bytes; its length of 8224 counts the 12
			// header bytes after the first four plus that data. E.g. 20000 bytes: 8224 in the
			// first record, one 8212 continuation, then a last one with 3564 bytes and length
			// 3576.
			while ((remBytes = data.length - bufpos) > 8212)
			{
				System.arraycopy(ByteEncoder.toBytes((short) 8224), 0, rbuf, 2, 2);
				os.writeBytes(rbuf);
				os.writeBytesRange(data, bufpos, 8212);
				bufpos += 8212;
			}
			System.arraycopy(ByteEncoder.toBytes(12 + remBytes), 0, rbuf, 2, 2);
			os.writeBytes(rbuf);
			os.writeBytesRange(data, bufpos, remBytes);
		} else
		{
			// Small records get a plain 4-byte type-and-length header followed by the whole
			// buffer.
			byte[] rbuf = new byte[4];
			System.arraycopy(ByteEncoder.toBytes(getType()), 0, rbuf, 0, 2);
			System.arraycopy(ByteEncoder.toBytes(dataSize), 0, rbuf, 2, 2);
			os.writeBytes(rbuf);
			os.writeBytes(data);
		}
	}

	/**
	 * A fixed 101 bytes plus the name, the id as text and every column descriptor; this sizes the
	 * buffer writeTable fills, so any byte a write method adds needs a matching term here.
	 */
	int computeTableSize(int fnum, ByteUtils w)
	{
		int compsize = 8 + 1 + 32 + 60;

		compsize += stringSize(w.getName());
		compsize += stringSize(IntParser.toText(w.getId()));

		for (int i = 0; i < w.getColumns().getCount(); i++)
			compsize += computeColumnSize(w.getColumns().get(i), i);

		return compsize;
	}

	int computeQuerySize(int fnum, SingleXmlCell sn)
	{
		int compsize = 8 + 1 + 32 + 60;

		compsize += stringSize("Table" + sn.getId());
		compsize += stringSize(IntParser.toText(sn.getId()));

		compsize += computeQueryFieldSize(sn, 0);
		return compsize;
	}

	/**
	 * Mirrors writeColumn: descriptor, name (or a generated column name), label, header and totals
	 * entries, the optional data entry, calculation record, link, extra bytes and a 4-byte id for
	 * kind 3 tables.
	 */
	int computeColumnSize(Property f, int fnum)
	{
		int compsize = 36;

		String name = f.getName();
		if (name == null)
			name = LabelFormatter.columnName(f.id);

		compsize += stringSize(name);
		compsize += stringSize(f.getLabel());

		CellStyle2 fstyle = f.getHeaderStyle();
		if (fstyle != null)
			compsize += measureEntry(new RecordWriter2(fstyle, false), f.getIndexes(fstyle));

		fstyle = f.getTotalsStyle();
		if (fstyle != null)
			compsize += measureEntry(new RecordWriter2(fstyle, false), f.getIndexes(fstyle));

		CellStyle2 err = f.getDataStyle();

		if (!table.hasHeaderRow()
				&& !table.isReadOnly())
		{
			// 4 bytes for the size prefix writeColumn puts before the data-style entry.
			compsize += 4;

			if (err != null)
				compsize += measureEntry(new RecordWriter2(err, false), f.getIndexes(err));
		}

		if (f.isCalculated())
		{
			compsize += 6;
			ObjectDef poc = f.getCalculation();
			if (poc != null)
			{
				// The calculation record is built here and cached by column, so writeColumn copies
				// the same bytes whose length was counted.
				CellRecord x = new CellRecord();
				x.setSource(poc);
				blobCache.put(f, x);
				compsize += x.getLength();
			}
		}

		LinkNode hl = f.getLink();
		if (hl != null)
			compsize += 12 + ByteWriter.encodedLength(hl.getAddress());

		byte[] misc = f.extraData;
		if (misc != null)
			compsize += misc.length;

		if (table.kind == 3)
			compsize += 4;

		return compsize;
	}

	int writeColumn(Property f, int fnum, int offset)
	{
		// 36-byte descriptor template; bytes 20-23 and 32-35 stay 0xff, and byte 24 starts at
		// 0x01.
		byte[] desc = { 0, // 0 id
			0, 0, 0, // 1-3
			0x00, 0x00, 0x00, 0x00, // 4-7 flags
			0x00, 0x00, 0x00, 0x00, // 8-11 link index
			0x00, 0x00, 0x00, 0x00, // 12-15 style index
			0x00, 0x00, 0x00, 0x00, // 16-19 header style size
			(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, // 20-23
			0x01, // 24 flags
			0x00, // 25
			0x00, 0x00, // 26-27
			0x00, 0x00, 0x00, 0x00, // 28-31 totals style size
			(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff // 32-35
		};

		desc[0] = (byte) (f.id);
		System.arraycopy(ByteEncoder.toBytes(f.flags), 0, desc, 4, 4);
		LinkNode hl = f.getLink();
		if (hl != null)
			System.arraycopy(ByteEncoder.toBytes(LinkTable.indexOf(hl.getTarget())), 0, desc, 8, 4);
		desc[12] = (byte) (f.getTotalsFunction());

		byte[] errDesc = desc;
		CellStyle2 fstyle = f.getHeaderStyle();
		RecordWriter2 frw = null;
		FormulaCache fia = null;
		RecordWriter2 srw = null;
		FormulaCache sia = null;
		RecordWriter2 rw = null;
		FormulaCache ia = null;
		if (fstyle != null)
		{
			frw = new RecordWriter2(fstyle, false);
			fia = f.getIndexes(fstyle);

			// Bytes 16-19 and 28-31 record the sizes of the header and totals entries appended
			// after the strings.
			System.arraycopy(ByteEncoder.toBytes(measureEntry(frw, fia)), 0, desc, 16, 4);
		}

		fstyle = f.getTotalsStyle();
		if (fstyle != null)
		{
			srw = new RecordWriter2(fstyle, false);
			sia = f.getIndexes(fstyle);

			System.arraycopy(ByteEncoder.toBytes(measureEntry(srw, sia)), 0, desc, 28, 4);
		}

		fstyle = f.getDataStyle();
		if (fstyle != null)
		{
			rw = new RecordWriter2(fstyle, false);
			ia = f.getIndexes(fstyle);
		}

		// Bit 0x01 of byte 24 stays set only for calculated columns; 0x04 marks a link, 0x80 extra
		// data, and byte 25 bit 0x01 an array totals formula.
		if (!f.isCalculated())
			desc[24] = 0x00;

		if (hl != null)
		{
			desc[24] |= 0x04;
		}

		byte[] x = f.extraData;
		if (x != null)
		{
			desc[24] |= (byte) (0x80);
			if (f.totalsIsArray)
			{
				desc[25] |= (byte) (0x01);
			}
		}

		System.arraycopy(desc, 0, data, offset, 36);

		String name = f.getName();
		offset += 36;

		if (name == null)
			name = LabelFormatter.columnName(f.id);
		offset = writeString(name, offset);
		offset = writeString(f.getLabel(), offset);

		if (frw != null)
			offset = writeEntry(frw, fia, data, offset);
		if (srw != null)
			offset = writeEntry(srw, sia, data, offset);

		// Calculated layout: a 2-byte record length (left untouched without a record), 2 skipped
		// bytes, two 0xff bytes, then the record: 6 bytes plus its length.
		if (f.isCalculated())
		{
			CellRecord x2 = (CellRecord) blobCache.get(f);
			if (x2 != null)
			{
				System.arraycopy(ByteEncoder.toBytes(x2.getLength()), 0, data, offset, 2);
			}
			offset += 4;
			data[offset] = data[offset + 1] = (byte) 0xff;
			offset += 2;
			if (x2 != null)
			{
				System.arraycopy(x2.getBytes(), 0, data, offset, x2.getLength());
				offset += x2.getLength();
			}
		}

		if (hl != null)
		{
			// Link layout: a 1 byte and one skipped byte, a 0x06 (absolute) or 0x02 type byte plus
			// 3 skipped bytes, 4 flag bytes, then the encoded address.
			data[offset] = 1;
			offset += 2;
			data[offset] = (byte) ((hl.absolute) ? 0x06 : 0x02);
			offset += 4;
			System.arraycopy(ByteEncoder.toBytes(hl.getFlags()), 0, data,
					offset, 4);
			offset += 4;
			int sz = ByteWriter
					.write(data, offset, hl.getAddress());
			offset += sz;
		}

		if (x != null)
		{
			System.arraycopy(x, 0, data, offset, x.length);
			offset += x.length;
		}

		if (table.kind == 3)
		{
			System.arraycopy(ByteEncoder.toBytes(f.getSharePointId()), 0, data, offset, 4);
			offset += 4;
		}

		// The data-style entry and its 4-byte size go out only when the table has no header row
		// and is not read-only; a null data style writes a size of 0 and no entry.
		if (!table.hasHeaderRow()
				&& !table.isReadOnly())
		{
			errDesc[25] |= (byte) (0x02);
			System.arraycopy(ByteEncoder.toBytes(measureEntry(rw, ia)), 0, data, offset, 4);
			offset += 4;

			offset = writeEntry(rw, ia, data, offset);
		}

		return offset;
	}

	/**
	 * Uses the same descriptor, name and link terms as computeColumnSize, with no label, style or
	 * calculation parts.
	 */
	int computeQueryFieldSize(SingleXmlCell sn, int fnum)
	{
		int compsize = 36;
		String name = sn.getField().getName();
		if (name == null)
			name = LabelFormatter.columnName(sn.getId());
		compsize += stringSize(name);

		Hyperlink hl = sn.getField().getHyperlink();
		if (hl != null)
			compsize += 12 + ByteWriter.encodedLength(hl.getAddress());

		return compsize;
	}

	int stringSize(String s)
	{
		return 2 + ByteWriter.encodedLength(s);
	}

	int writeQueryField(SingleXmlCell sn, int offset)
	{
		byte[] desc = { (byte) (0), // 0 id
			0, 0, 0, // 1-3
			0x00, 0x00, 0x00, 0x00, // 4-7 flags
			0x00, 0x00, 0x00, 0x00, // 8-11 link index
			0x00, 0x00, 0x00, 0x00, // 12-15 style index
			0x00, 0x00, 0x00, 0x00, // 16-19 header style size
			(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, // 20-23
			0x01, // 24 flags
			0x00, // 25
			0x00, 0x00, // 26-27
			0x00, 0x00, 0x00, 0x00, // 28-31 totals style size
			(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff // 32-35
		};

		desc[0] = (byte) (sn.getField().getId());

		// Byte 24 is fixed at 0x04, and the link index is filled only when the field has a
		// hyperlink.
		desc[24] = 0x04;
		Hyperlink hl = sn.getField().getHyperlink();
		if (hl != null)
		{
			System.arraycopy(ByteEncoder.toBytes(LinkTable.indexOf(hl.getTarget())),
					0, desc, 8, 4);
		}

		System.arraycopy(desc, 0, data, offset, 36);

		String name = sn.getField().getName();
		offset += 36;

		if (name == null)
			name = LabelFormatter.columnName(sn.getId());

		offset = writeString(name, offset);

		hl = sn.getField().getHyperlink();
		if (hl != null)
		{
			data[offset] = 1;
			offset += 2;
			data[offset] = (byte) ((hl.absolute) ? 0x06 : 0x02);
			offset += 4;
			System.arraycopy(ByteEncoder.toBytes(hl.getFlags()), 0, data,
					offset, 4);
			offset += 4;
			int sz = ByteWriter
					.write(data, offset, hl.getAddress());
			offset += sz;
		}

		return offset;
	}

	void writeTable(int fnum, ByteUtils c)
	{
		table = c;
		// A table carrying raw bytes is sent back verbatim, taking its record type from the first
		// two bytes.
		byte[] raw = c.rawData;

		if (raw != null)
		{
			setType(ByteEncoder.readShort(raw, 0));
			dataSize = raw.length;
			data = raw;
			return;
		}

		// A new cache for each table, filled by the size pass below and read by writeColumn.
		blobCache = new HashMap();
		data = new byte[dataSize = (computeTableSize(fnum, c))];

		System.arraycopy(ByteEncoder.toBytes(getType()), 0, data, 0, 2);

		data[2] = (byte) ((table.kind == 3) ? 0 : 0x01);

		// The range is stored twice as 2-byte values, at 4-11 and again at 27-34.
		System.arraycopy(ByteEncoder.toBytes(c.getFirstRow()), 0, data, 4, 2);
		System.arraycopy(ByteEncoder.toBytes(c.getLastRow()), 0, data, 6, 2);
		System.arraycopy(ByteEncoder.toBytes(c.getFirstColumn()), 0, data, 8, 2);
		System.arraycopy(ByteEncoder.toBytes(c.getLastColumn()), 0, data, 10, 2);

		data[12] = (byte) ((5));

		data[19] = 1;
		System.arraycopy(ByteEncoder.toBytes(c.getFirstRow()), 0, data, 27, 2);
		System.arraycopy(ByteEncoder.toBytes(c.getLastRow()), 0, data, 29, 2);
		System.arraycopy(ByteEncoder.toBytes(c.getFirstColumn()), 0, data, 31, 2);
		System.arraycopy(ByteEncoder.toBytes(c.getLastColumn()), 0, data, 33, 2);
		data[35] = (byte) c.getSourceType();
		System.arraycopy(ByteEncoder.toBytes(c.getId()), 0, data, 39, 4);

		data[43] = (byte) (c.hasHeaderRow() ? 0x01 : 0x00);

		data[47] = (byte) (c.hasTotalsRow() ? 0x01 : 0x00);
		data[51] = (byte) (0x00);
		data[55] = (byte) (0x40);
		data[59] = (byte) (0x66);
		data[60] = (byte) (0x32);

		int flags = c.getOptions();
		// Filtering forces bits 0x806 on, and an unfiltered table has them cleared; e.g. options
		// 0x001 become 0x807 when filtered, and 0x807 becomes 0x001 when not.
		System.arraycopy(ByteEncoder.toBytes((c.isFiltered()) ? (flags | 0x806) : (flags & ~(0x806))), 0,
				data, 63, 4);
		int pos = 99;

		pos = writeString(c.getName(), pos);

		// The column count comes from the range width (columns 2 to 5 give 4), while the loop
		// below writes one descriptor per entry in getColumns.
		System.arraycopy(ByteEncoder.toBytes(c.getLastColumn() - c.getFirstColumn() + 1), 0, data, pos,
				2);
		pos += 2;
		pos = writeString(IntParser.toText(c.getId()), pos);

		for (int i = 0; i < c.getColumns().getCount(); i++)
			pos = writeColumn(c.getColumns().get(i), i, pos);
	}

	void writeQuery(int fnum, SingleXmlCell sn)
	{
		// Same header layout as writeTable, with source type 2, fixed flags, a "Table"+id name and
		// exactly one field descriptor; table and blobCache are not touched.
		data = new byte[dataSize = computeQuerySize(fnum, sn)];

		System.arraycopy(ByteEncoder.toBytes(getType()), 0, data, 0, 2);

		data[2] = (byte) (0x01);
		CellRange c = sn.bounds;

		System.arraycopy(ByteEncoder.toBytes(c.firstRow), 0, data, 4, 2);
		System.arraycopy(ByteEncoder.toBytes(c.lastRow), 0, data, 6, 2);
		System.arraycopy(ByteEncoder.toBytes(c.firstColumn), 0, data, 8, 2);
		System.arraycopy(ByteEncoder.toBytes(c.lastColumn), 0, data, 10, 2);

		data[12] = (byte) ((5));

		data[19] = 1;
		System.arraycopy(ByteEncoder.toBytes(c.firstRow), 0, data, 27, 2);
		System.arraycopy(ByteEncoder.toBytes(c.lastRow), 0, data, 29, 2);
		System.arraycopy(ByteEncoder.toBytes(c.firstColumn), 0, data, 31, 2);
		System.arraycopy(ByteEncoder.toBytes(c.lastColumn), 0, data, 33, 2);
		data[35] = 2;
		System.arraycopy(ByteEncoder.toBytes(sn.getId()), 0, data, 39, 4);

		data[51] = (byte) (0x00);
		data[55] = (byte) (0x40);
		data[59] = (byte) (0xdf);
		data[60] = (byte) (0x54);

		int flags = 14617088;
		System.arraycopy(ByteEncoder.toBytes(flags), 0, data, 63, 4);
		int pos = 99;

		pos = writeString("Table" + sn.getId(), pos);

		System.arraycopy(ByteEncoder.toBytes(c.lastColumn - c.firstColumn + 1), 0, data, pos, 2);
		pos += 2;
		writeQueryField(sn, writeString(IntParser.toText(sn.getId()), pos));
	}
}
