/*
 * Reads the records that follow a pivot table's view record and turns them into a new SheetModel,
 * which is added to the sheet's pivot table collection before any record is read. parse calls
 * readView first; it binds the pivot cache and saves the row, column and data field counts and the
 * line item counts that readFieldOrder and readLineItems later need. parse then sends each record
 * type to its reader until a type it does not handle, which it pushes back by rewinding the stream
 * two bytes. All readers share data (the current payload), recordType and the header scratch
 * buffer. A reader that looks ahead for a follow-on record rewinds when the type does not match,
 * so parse sees that record next.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.IdFormatter;
import java.util.ArrayList;

class SheetRecordParser
{
	private BiffRecordReader reader;
	private RecordStream stream;
	private Workbook2 workbook;
	private Sheet session;
	private SheetModel model;
	private byte[] data;
	/**
	 * Type of the last record read from the stream; refreshBuffer and copyRemainingRecords write
	 * it back into the rebuilt record headers.
	 */
	private int recordType;
	/**
	 * The five counts below are set by readView and only read after it, so readView must run
	 * before any other reader.
	 */
	private int rowItemCount;
	private int rowFieldCount;
	private int dataFieldCount;
	private int columnFieldCount;
	private int columnItemCount;
	private int sourceType;
	/**
	 * pendingText and pendingParts are set by beginTextParts and used by appendTextPart;
	 * pendingParts stays -1 until a begin record is seen.
	 */
	private StringBuilder pendingText = null;
	private int pendingParts = -1;
	/**
	 * Synthetic field with index -2, created only when the view has more than one data field;
	 * readFieldOrder places it wherever a negative index appears, and readDataItem adds one choice
	 * to it for each data item.
	 */
	private PivotField dataField;
	/**
	 * Two-byte scratch buffer that every stream.readShort call uses to read a record type.
	 */
	private byte[] header = new byte[2];

	/**
	 * Reads a style block made of a 32-bit mask, a 16-bit flag word, then optional sections in a
	 * fixed order: number format (mask bit 0x2000000), font (0x4000000), alignment (0x8000000),
	 * border (0x10000000), fill (0x20000000) and protection (0x40000000). position moves only past
	 * the sections that are present, so this order must not change. Inside a section, a clear low
	 * mask bit means the matching attribute is applied. Returns the offset just past everything
	 * read.
	 */
	private int applyXf(byte[] bytes, int offset, CellStyle2 cellStyle) {

		boolean customFormat = false;
		long cellMask = ByteEncoder.readUInt32(bytes, offset);
		int flagsOffset = offset + 4;
		int flags = ByteEncoder.readUInt16(bytes, flagsOffset);
		// Bit 0 of the flags' low byte chooses a custom format string instead of a format index.
		if ((bytes[flagsOffset] & 0xff & 0x1) != 0) {
			customFormat = true;
		}
		int position = flagsOffset + 2;
		long lCellMask = cellMask & 0xffffffffL;
		// A zero mask means there are no sections, so the method returns offset + 6.
		if (lCellMask != 0L) {
			if ((lCellMask & 0x2000000L) != 0L) {
				if (!customFormat) {
					// The format index is the second byte of a 2-byte section. The index is stored
					// even when no workbook format matches it.
					int cellFormat = bytes[position + 1] & 0xff;
					for (int formatIndex = 0; formatIndex < workbook.getFormats().size(); formatIndex++) {
						DefinedName definedName = (DefinedName) workbook.getFormats().get(formatIndex);
						if (definedName.getIndex() == cellFormat) {
							if (definedName.getFormatCode() != null && !"".equals(definedName.getFormatCode())) {
								cellStyle.setNumberFormat(definedName.getFormatCode());
							}
							break;
						}
					}
					cellStyle.setNumberFormatIndex(cellFormat);
					// Index 10 always ends up as "0.00%", which replaces any format string found
					// by the lookup above.
					if (cellStyle.getNumberFormatIndex() == 10) {
						cellStyle.setNumberFormat("0.00%");
					}
					position += 2;
				}
				else {
					// A custom format holds a block length, then a character count, then a flagged
					// string; a zero length consumes only the length words read so far.
					int blockLength = ByteEncoder.readShort(this.data, position);
					position += 2;
					if (blockLength > 0) {
						int textLength = ByteEncoder.readShort(this.data, position);
						position += 2;
						if (textLength > 0) {
							int[] textCursor = {position};
							cellStyle.setNumberFormat(readFlaggedString(textCursor, textLength));
							position = textCursor[0];
						}
					}
				}
			}
			if ((lCellMask & 0x4000000L) != 0L) {
				// The font section is a fixed 118 bytes; its fields sit at fixed offsets from the
				// section start, whatever the length of the name.
				int nameLength = bytes[position] & 0xff;
				if (nameLength > 0) {
					int[] nameCursor = {position + 1};
					cellStyle.getFont().setName(readFlaggedString(nameCursor, nameLength));
					int nameEnd = nameCursor[0];
				}
				// These four words and bits act as "specified" markers: a zero word or a clear bit
				// means the attribute below is applied, and any other value keeps the font's
				// current value.
				boolean scriptSet = ByteEncoder.readInt(bytes, position + 92) == 0;
				boolean underlineSet = ByteEncoder.readInt(bytes, position + 96) == 0;
				boolean weightSet = ByteEncoder.readInt(bytes, position + 100) == 0;
				boolean italicSet = (bytes[position + 88] & 0xff & 0x2) == 0;
				boolean strikeoutSet = (bytes[position + 88] & 0xff & 0x80) == 0;
				// Height is stored in twentieths of a point, so 220 becomes 11; -1 leaves the
				// height unchanged.
				int height = ByteEncoder.readInt(bytes, position + 64);
				if (height != -1) {
					cellStyle.getFont().setHeight((short) (height / 20));
				}
				if (italicSet) {
					cellStyle.getFont().setItalic((bytes[position + 68] & 0xff & 0x2) != 0);
				}
				if (weightSet) {
					cellStyle.getFont().setWeight(ByteEncoder.readUInt16(bytes, position + 72) & 65535);
				}
				if (strikeoutSet) {
					cellStyle.getFont().setStrikeout((bytes[position + 68] & 0xff & 0x80) != 0);
				}
				if (scriptSet) {
					short script = ByteEncoder.readShort(bytes, position + 74);
					// Script 0 and any unknown code leave both superscript and subscript
					// untouched.
					switch (script) {
						case 0:
							break;
						case 1:
							cellStyle.getFont().setSuperscript(true);
							break;
						case 2:
							cellStyle.getFont().setSubscript(true);
							break;
					}
				}
				if (underlineSet) {
					// Codes 33 and 34 map to underline 3 and 4; any other unknown code keeps the
					// current underline.
					switch (bytes[position + 76]) {
						case 0:
							cellStyle.getFont().setUnderline(0);
							break;
						case 1:
							cellStyle.getFont().setUnderline(1);
							break;
						case 2:
							cellStyle.getFont().setUnderline(2);
							break;
						case 33:
							cellStyle.getFont().setUnderline(3);
							break;
						case 34:
							cellStyle.getFont().setUnderline(4);
							break;
					}
				}
				// A color index of -1 means no color is given; any other index is looked up in the
				// workbook palette.
				int colorIndex = ByteEncoder.readInt(bytes, position + 80);
				if (colorIndex != -1) {
					cellStyle.getFont().setColor(workbook.getPalette().getColor(colorIndex));
				}
				position += 118;
			}
			if ((lCellMask & 0x8000000L) != 0L) {
				if ((lCellMask & 0x1L) == 0L) {
					// Alignment is an 8-byte section: byte 0 holds horizontal alignment in bits
					// 0-2, wrap in bit 3 and vertical alignment in bits 4-6; byte 1 holds
					// rotation.
					cellStyle.setHorizontalAlignment(BorderStyle.fromCode(bytes[position] & 0xff & 7, false));
				}
				if ((lCellMask & 0x2L) == 0L) {
					cellStyle.setVerticalAlignment(BorderStyle.fromCode((bytes[position] & 0xff & 112) >> 4, true));
				}
				if ((lCellMask & 0x4L) == 0L) {
					cellStyle.setWrapText((bytes[position] & 0xff & 8) != 0);
				}
				if ((lCellMask & 0x8L) == 0L) {
					cellStyle.setRotation(bytes[position + 1]);
				}
				if ((lCellMask & 0x20L) == 0L) {
					// The indent byte at +4 is used unless it is 255; then the low 4 bits of byte
					// +2 are used instead. For example, byte 4 = 255 and byte 2 = 0x23 give indent
					// 3.
					int indentBits = bytes[position + 2] & 255 & 15;
					int indent = bytes[position + 4] & 255;
					if (indent != 255) {
						cellStyle.setIndent(indent);
					}
					else {
						cellStyle.setIndent(indentBits);
					}
				}
				if ((lCellMask & 0x40L) == 0L) {
					cellStyle.setShrinkToFit((bytes[position + 2] & 0xff & 16) != 0);
				}
				if ((lCellMask & 0x80000000L) == 0L) {
					// Reading order is the top two bits of byte +2; the value 3 is ignored.
					int readingOrder = (bytes[position + 2] & 255 & 192) >> 6;
					switch (readingOrder) {
						case 0:
							cellStyle.setReadingOrder(0);
							break;
						case 1:
							cellStyle.setReadingOrder(1);
							break;
						case 2:
							cellStyle.setReadingOrder(2);
							break;
					}
				}
				position += 8;
			}
			if ((lCellMask & 0x10000000L) != 0L) {
				// Flag bit 2 marks the borders as present, whichever border mask bits are set.
				if ((flags & 65535 & 0x4) != 0) {
					cellStyle.getBorders().present = true;
				}
				int borderStyles = ByteEncoder.readUInt16(bytes, position);
				long borderColors = ByteEncoder.readUInt16(bytes, position + 2) & 0xffff;
				if ((lCellMask & 0x400L) == 0L) {
					// The style word holds four 4-bit line styles: border 1 in the low nibble,
					// then 2, 4 and 8. For example, 0x1234 gives border 1 style 4, 2 style 3, 4
					// style 2 and 8 style 1. The color word holds two 7-bit palette indexes (bits
					// 0-6 and 7-13).
					cellStyle.getBorders().get(1).setLineStyle(borderStyles & '\uffff' & 0xf);
					cellStyle.getBorders().get(1).setColor(workbook.getPalette().getColor((int) (borderColors & 0xffffffffL & 127L)));
				}
				if ((lCellMask & 0x800L) == 0L) {
					cellStyle.getBorders().get(2).setLineStyle((borderStyles & 65535 & 0xf0) >> 4);
					cellStyle.getBorders().get(2).setColor(workbook.getPalette().getColor((int) ((borderColors & 0xffffffffL & 0x3f80L) >> 7)));
				}
				// Bits 14 and 15 of the color word say whether the down and up diagonals exist;
				// without them the diagonal borders are skipped even when the mask allows them.
				boolean hasDiagonalDown = (borderColors & 0xffffffffL & 0x4000L) != 0L;
				boolean hasDiagonalUp = (borderColors & 0xffffffffL & 0x8000L) != 0L;
				// The second 32-bit word holds the colors of borders 4 and 8 in bits 0-6 and 7-13.
				// Both diagonals share one color (bits 14-20) and one style (bits 21-24).
				long diagonalInfo = ByteEncoder.readUInt32(bytes, position + 4);
				if ((lCellMask & 0x1000L) == 0L) {
					cellStyle.getBorders().get(4).setLineStyle((borderStyles & '\uffff' & 3840) >> 8);
					cellStyle.getBorders().get(4).setColor(workbook.getPalette().getColor((int) (diagonalInfo & 0xffffffffL & 127L)));
				}
				if ((lCellMask & 0x2000L) == 0L) {
					cellStyle.getBorders().get(8).setLineStyle((borderStyles & 65535 & 61440) >> 12);
					cellStyle.getBorders().get(8).setColor(workbook.getPalette().getColor((int) ((diagonalInfo & 0xffffffffL & 0x3f80L) >> 7)));
				}
				if ((lCellMask & 0x4000L) == 0L && hasDiagonalDown) {
					cellStyle.getBorders().get(16).setLineStyle((int) ((diagonalInfo & 0xffffffffL & 31457280L) >> 21));
					cellStyle.getBorders().get(16).setColor(workbook.getPalette().getColor((int) ((diagonalInfo & 0xffffffffL & 0x1fc000L) >> 14)));
				}
				if ((lCellMask & 0x8000L) == 0L && hasDiagonalUp) {
					cellStyle.getBorders().get(32).setLineStyle((int) ((diagonalInfo & 0xffffffffL & 31457280L) >> 21));
					cellStyle.getBorders().get(32).setColor(workbook.getPalette().getColor((int) ((diagonalInfo & 0xffffffffL & 0x1fc000L) >> 14)));
				}
				position += 8;
			}
			if ((lCellMask & 0x20000000L) != 0L) {
				if ((lCellMask & 0x10000L) == 0L) {
					// Fill is a 4-byte section: the pattern is the top 6 bits of byte +1, the
					// foreground is the low 7 bits of byte +2, and the background is bits 7-13 of
					// the word at +2. For example, word 0x0A85 gives foreground 5 and background
					// 21.
					cellStyle.setFillPattern((bytes[position + 1] & 0xff) >> 2);
				}
				if ((lCellMask & 0x20000L) == 0L) {
					int argb = bytes[position + 2] & 255 & 127;
					cellStyle.setForegroundColor(workbook.getPalette().getColor(argb));
				}
				if ((lCellMask & 0x40000L) == 0L) {
					int argb = (ByteEncoder.readUInt16(bytes, position + 2) & 65535 & 16256) >> 7;

					cellStyle.setBackgroundColor(workbook.getPalette().getColor(argb));
				}
				position += 4;
			}
			if ((lCellMask & 0x40000000L) != 0L) {
				if ((lCellMask & 256L) == 0L) {
					// Protection is a 2-byte section: bit 0 is locked and bit 1 is hidden.
					cellStyle.setLocked((bytes[position] & 0xff & 1) != 0);
				}
				if ((lCellMask & 512L) == 0L) {
					cellStyle.setHidden((bytes[position] & 0xff & 2) != 0);
				}
				position += 2;
			}
			// When more than 8 bytes follow the sections, 6 are skipped, a 16-bit length is read,
			// and that many formula bytes go to reader.readRecords; the style then receives what
			// was read, and the returned position is used.
			if (position + 8 < bytes.length) {
				position += 6;
				int cchFormula = ByteEncoder.readUInt16(bytes, position);
				FormulaCache rgce = new FormulaCache();
				position = reader.readRecords(rgce, bytes, position + 2, cchFormula & 65535);
				rgce.apply(cellStyle, reader.getTitle(), reader.getSubject());
				return position;
			}
		}
		return position;
	}

	/**
	 * Reads a character total at offset 8 of a record rebuilt with its header, then joins bounded
	 * string pieces read from offset 10 on, taking each piece's length off the total until nothing
	 * remains.
	 */
	private String readContinuedText(byte[] bytes) {
		int[] cursor = new int[1];
		cursor[0] = 8;
		int remaining = ByteEncoder.readShort(bytes, cursor[0]);
		StringBuilder sb = new StringBuilder();
		while (remaining > 0) {
			String part = ByteWriter.readStringBounded(bytes, cursor);
			remaining -= part.length();
			sb.append(part);
		}
		return BuilderResults.asString(sb);
	}

	/**
	 * Reads from the current payload in data. A flag byte of 0 means one byte per character
	 * (Latin-1); any other value means two bytes per character (UTF-16). The cursor moves past the
	 * flag and the characters, so length 5 uses 6 or 11 bytes.
	 */
	private String readFlaggedString(int[] cursor, int length)
	{
		String sg;
		if (this.data[cursor[0]] == 0) {
			sg = TextDecoder.latin1().decode(this.data, cursor[0] + 1, length);
			cursor[0] += length + 1;
		}
		else {
			sg = TextDecoder.unicode().decode(this.data, cursor[0] + 1, length * 2);
			cursor[0] += length * 2 + 1;
		}
		return sg;
	}

	/**
	 * Starts a multi-part text: the record, rebuilt with its header, is kept in stringBuffer, and
	 * the part count at offset 10 is saved. A count of zero or less clears pendingText, so
	 * appendTextPart ignores the parts that follow.
	 */
	private void beginTextParts()
	{
		refreshBuffer();
		ListUtil.add(this.model.stringBuffer, this.data);
		int[] cursor = new int[1];
		cursor[0] = 10;
		int parts = ByteEncoder.readShort(this.data, cursor[0]);
		this.pendingParts = parts;
		if (parts > 0) {
			this.pendingText = new StringBuilder();
		}
		else {
			this.pendingText = null;
		}
	}

	/**
	 * Reads the body of the record at the stream's current position into data; the caller must
	 * already have read its type.
	 */
	private void loadRecord(int size)
	{
		reader.readRecord(stream, 0);
		this.data = reader.getData();
		reader.getLength();
	}

	/**
	 * Removes the cache's stream from the "_SX_DB_CUR" storage, or from "_SX_DB" when the first is
	 * missing; the entry name comes from the part index. The method returns without change when
	 * the storage or the entry is missing.
	 */
	private void removePivotCacheStream(AbstractPart item)
	{
		app.core.BlockContainer storage = reader.oleStorage;
		app.core.StorageDirectory directory = storage.getRoot().findStorage("_SX_DB_CUR");
		if (directory == null) {
			directory = storage.getRoot().findStorage("_SX_DB");
		}
		if (directory == null) {
			return;
		}

		String cacheId = IdFormatter.format(item.index);
		if (directory.getEntry(cacheId) == null) {
			return;
		}

		directory.removeEntry(cacheId);
	}

	/**
	 * Links the view to the pivot cache its SXVIEW iCache names (the table's part and cacheId); when
	 * load is set the cache's stream is parsed first, so its fields (part.items) are there for the
	 * SXVD records that follow. A cache of a kind that is not read is only linked.
	 */
	private void bindCache(AbstractPart part, boolean load)
	{
		if (load) {
			part.ensureLoaded(5);
		}
		this.model.part = part;
		this.model.cacheId = part.index;
	}

	/**
	 * Each line holds width 16-bit values (the field count plus 4). The first call (from parse)
	 * fills row lines; later calls fill column lines. For example, 2 row fields give width 6, or
	 * 12 bytes, so a 100-byte payload holds 8 whole lines, and the 9th takes 2 values here and 4
	 * from the continuation record.
	 */
	private void readLineItems(boolean rows)
	{
		ArrayList<int[]> list;
		loadRecord(0);
		int count;
		int width;
		if (rows) {
			count = this.rowItemCount;
			list = new ArrayList<>(count);
			this.model.rowLayouts = list;
			width = this.rowFieldCount + 4;
		}
		else {
			count = this.columnItemCount;
			list = new ArrayList<>(count);
			this.model.columnLayouts = list;
			width = this.columnFieldCount + 4;
		}
		int pos = 0;
		for (int line = 0; line < count; line++) {
			// the line is split and continues in a CONTINUE record
			if (width * 2 + pos > this.data.length) {
				int[] values = new int[width];
				ListUtil.add(list, values);
				int filled = 0;
				while (filled < width && pos + 1 < this.data.length) {
					values[filled] = ByteEncoder.readShort(this.data, pos);
					pos += 2;
					filled++;
				}
				this.recordType = stream.readShort(header);
				// When no continuation follows, the type is pushed back and the method returns, so
				// the list can hold fewer than count lines.
				if ((this.recordType & 65535) != 60) {
					stream.skip(-2);
					return;
				}
				else {
					loadRecord(0);
					pos = 0;
					while (filled < width && pos + 1 < this.data.length) {
						values[filled] = ByteEncoder.readShort(this.data, pos);
						pos += 2;
						filled++;
					}
					// When the continuation is used up exactly and another line record (type 181)
					// follows, the method stops so that parse handles that record.
					if (pos == this.data.length) {
						boolean nextIsLines = (stream.readShort(header) & 65535) == 181;
						stream.skip(-2);
						if (nextIsLines) {
							return;
						}
					}
				}
				continue;
			}
			int[] lineValues = new int[width];
			ListUtil.add(list, lineValues);
			// The guard pos + 1 < length stops a short payload from overflowing; any values it
			// does not reach stay zero.
			for (int column = 0; column < width && pos + 1 < this.data.length; column++) {
				lineValues[column] = ByteEncoder.readShort(this.data, pos);
				pos += 2;
			}
		}
	}

	/**
	 * Reads length UTF-16 characters with no flag byte, so the cursor moves 2 * length bytes.
	 */
	private String readUnicodeString(int[] cursor, int length)
	{
		String text = TextDecoder.unicode().decode(this.data, cursor[0], length * 2);
		cursor[0] += length * 2;
		return text;
	}

	/**
	 * Keeps the record with its header in stringBuffer and reads the word at offset 8 of that
	 * buffer; appendTextPart only applies text when this value is 1 or 5.
	 */
	private void readSourceType()
	{
		refreshBuffer();
		ListUtil.add(this.model.stringBuffer, this.data);
		int[] repeatArr = { 8 };
		this.sourceType = ByteEncoder.readShort(this.data, repeatArr[0]);
	}

	/**
	 * Each 16-bit entry is a field index; a negative entry places the synthetic data field and
	 * saves its position. The first such record fills row fields unless there are no row fields;
	 * every later record fills column fields.
	 */
	private void readFieldOrder(boolean first)
	{
		int pos = 0;
		loadRecord(0);
		ElementSource pivotData = (first && this.rowFieldCount != 0) ? this.model.getRowFields() : this.model.getColumnFields();
		for (; pos < this.data.length; pos += 2) {
			int idx = ByteEncoder.readShort(this.data, pos);
			if (idx < 0) {
				pivotData.addField(this.dataField);
				this.dataField.setPosition(pivotData.activeIndex);
			}
			else {
				PivotField fieldItem = this.model.getFields().getField(idx);
				pivotData.addField(fieldItem);
			}
		}
	}

	/**
	 * Adds one part to pendingText. When the count reaches zero and the cache source has kind 2,
	 * the joined text and the source hint go to the first ValueSymbol style whose index matches
	 * the source, and only when sourceType is 1 or 5.
	 */
	private void appendTextPart()
	{
		refreshBuffer();
		ListUtil.add(this.model.stringBuffer, this.data);
		String text = readContinuedText(this.data);
		if (this.pendingText != null) {
			this.pendingText.append(text);
			this.pendingParts--;
		}
		boolean done = (this.pendingParts == 0) && (this.pendingText != null)
				&& (this.model.part.getSource().getKind() == 2);
		if (!done) {
			return;
		}
		int index = ((TagNode) this.model.part.getSource()).index;
		ConnectionList owner = reader.context.getSettings().getStyles();
		int ownerCount = owner.getCount();
		for (int elementIndex = 0; elementIndex < ownerCount; elementIndex++) {
			RecordBase rb = owner.get(elementIndex);
			if (rb.getIndex() == index && rb instanceof ValueSymbol) {
				if (this.sourceType == 1 || this.sourceType == 5) {
					ValueSymbol vs = (ValueSymbol) rb;
					vs.setText(BuilderResults.asString(this.pendingText));
					vs.setHint(((TagNode) this.model.part.getSource()).hint);
					return;
				}
			}
		}
	}

	/**
	 * Reads a chain of records: this one (action in the low 4 bits of byte 0), then type 240 with
	 * a filter count, then one type 242 per filter, each optionally followed by a type 245 record
	 * of 16-bit values, and finally type 244 with the style. The node is appended to rowTable only
	 * when the whole chain is present; a missing link rewinds and drops it.
	 */
	private void readFormat()
	{
		loadRecord(4);
		OpNode node = new OpNode(this.model.rowTable);
		node.action = (byte) (this.data[0] & '\uffff' & 15);
		ByteEncoder.readUInt16(this.data, 2);
		this.recordType = stream.readShort(header);
		if ((recordType & 65535) != 240) {
			stream.skip(-2);
			return;
		}
		loadRecord(8);
		CellFormat4 format = new CellFormat4();
		node.format = format;
		format.secondaryValue = this.data[0];
		format.id = this.data[1];
		format.options = ByteEncoder.readUInt16(this.data, 2);
		int filterCount = ByteEncoder.readUInt16(this.data, 6) & 0xffff;
		// The four extra bytes are read only for an area format whose payload is exactly 12 bytes.
		if (format.hasArea() && this.data.length == 12) {
			format.extraFirst = this.data[8];
			format.extraSecond = this.data[9];
			format.extraThird = this.data[10];
			format.extraFourth = this.data[11];
		}
		for (int filterIndex = 0; filterIndex < filterCount; filterIndex = filterIndex + 1) {
			this.recordType = stream.readShort(header);
			if ((this.recordType & 65535) != 242) {
				stream.skip(-2);
				return;
			}
			loadRecord(8);
			AxisItem axisItem = new AxisItem();
			format.items.setItem(axisItem);
			axisItem.flags = ByteEncoder.readUInt16(this.data, 0);
			axisItem.fieldIndex = ByteEncoder.readUInt16(this.data, 2);
			axisItem.setOptions(ByteEncoder.readUInt16(this.data, 4));
			int valueCount = ByteEncoder.readUInt16(this.data, 6) & 0xffff;
			if (valueCount > 0) {
				this.recordType = stream.readShort(header);
				if ((this.recordType & 65535) != 245) {
					stream.skip(-2);
					return;
				}
				loadRecord(0);
				int valueIndex = 0;
				int valuePos = 0;
				for (; valueIndex < valueCount && valuePos < this.data.length; valueIndex++) {
					ListUtil.add(axisItem.values, ByteEncoder.readUInt16(this.data, valuePos) & 0xffff);
					valuePos += 2;
				}
			}
		}
		this.recordType = stream.readShort(header);
		if ((this.recordType & 65535) != 244) {
			stream.skip(-2);
			return;
		}
		loadRecord(0);
		CellStyle2 cellStyle = new CellStyle2(workbook);
		if (this.data != null) {
			this.applyXf(this.data, 0, cellStyle);
			node.setStyle(cellStyle);
		}
		this.model.rowTable.append(node);
	}

	/**
	 * The payload after a 4-byte prefix is always kept in extensionRecords; bytes 4 and 5 choose
	 * the variant. Variant 29/56 selects activeField by index, and a later 29/60 stores its filter
	 * value, so 56 must come before 60 for the value to be kept.
	 */
	private void readExtension()
	{
		loadRecord(4);
		byte[] payload = new byte[this.data.length - 4];
		System.arraycopy(this.data, 4, payload, 0, this.data.length - 4);
		ListUtil.add(this.model.extensionRecords, payload);
		// Variant 0/30 holds a UTF-16 style name whose length is at 14 and text at 16; variant 0/2
		// hides the header when bit 4 of byte 7 is set.
		if (this.data[4] == 0) {
			if (this.data[5] == 30) {
				int styleLength = ByteEncoder.readShort(this.data, 14);
				if (styleLength > 0) {
					int[] cursor = { 16 };
					String styleName = readUnicodeString(cursor, styleLength);
					this.model.setStyleName(styleName);
				}
			}
			else if (this.data[5] == 2) {
				int flags = this.data[7] & 0xff;
				if ((flags & 4) != 0) {
					this.model.setHeaderVisible(false);
				}
				else {
					this.model.setHeaderVisible(true);
				}
			}
		}
		else if (this.data[4] == 23) {
			PivotField pivotField = null;
			// Variant 23/0 names a field, and the very next record must be another 2148 record;
			// when its variant is 25, bit 32 turns compact off and bit 8 turns outline on.
			if (this.data[5] == 0) {
				int fieldNameLength = ByteEncoder.readShort(this.data, 12);
				if (fieldNameLength > 0) {
					this.reader.cursor[0] = 14;
					String fieldName = this.reader.readStringWithOffset(this.data, this.reader.cursor, fieldNameLength);
					pivotField = this.model.getFields().findField(fieldName);
				}
				this.recordType = stream.readShort(header);
				if (this.recordType != 2148) {
					stream.skip(-2);
					return;
				}
				else {
					loadRecord(4);
					payload = new byte[this.data.length - 4];
					System.arraycopy(this.data, 4, payload, 0, this.data.length - 4);
					ListUtil.add(this.model.extensionRecords, payload);
					if (this.data[5] == 25 && pivotField != null) {
						int flags = this.data[6] & 0xff;
						if ((flags & 32) != 0) {
							pivotField.setCompact(false);
						}
						else {
							pivotField.setCompact(true);
						}
						if ((flags & 8) != 0) {
							pivotField.setOutline(true);
						}
						else {
							pivotField.setOutline(false);
						}
					}
				}
			}
		}
		else if (this.data[4] == 29) {
			if (this.data[5] == 56) {
				int fieldIndex = ByteEncoder.readInt(this.data, 6);
				// An index out of range clears activeField, so a later value record is dropped.
				if (fieldIndex >= 0 && fieldIndex < this.model.getFields().getCount()) {
					this.model.activeField = this.model.getFields().getField(fieldIndex);
				}
				else {
					this.model.activeField = null;
				}
			}
			else if (this.data[5] == 60) {
				double value = ByteEncoder.readDouble(this.data, 26);
				if (this.model.activeField != null) {
					this.model.activeField.filterValue = value;
				}
			}
		}
	}

	/**
	 * Copies 14 bytes from offset 2, then reads a compressed string from offset 16 and a 16-bit
	 * count right after it, using the reader's shared cursor.
	 */
	private void readAdditionalInfo()
	{
		loadRecord(16);
		this.model.extraInfo = new AdditionalInfo();
		this.model.extraInfo.data = new byte[14];
		System.arraycopy(this.data, 2, this.model.extraInfo.data, 0, 14);
		this.reader.cursor[0] = 16;
		this.model.extraInfo.name = this.reader.readCompressedString(this.data, this.reader.cursor);
		this.model.extraInfo.count = ByteEncoder.readUInt16(this.data, this.reader.cursor[0]);
	}

	private void readViewExtra()
	{
		loadRecord(16);
		// Reads a 32-bit flag word at 8, a color format word at 12 and an optional label whose
		// length is at 14 and text at 16.
		this.model.viewEx9Flags = ByteEncoder.readInt(this.data, 8);

		this.model.setColorFormat(ColorFormat.formatShort((short) ByteEncoder.readUInt16(this.data, 12)));
		int length = ByteEncoder.readShort(this.data, 14);
		if (length > 0) {
			this.reader.cursor[0] = 16;
			this.model.setGrandTotalLabel(this.reader.readStringWithOffset(this.data, this.reader.cursor, length));
		}
	}

	/**
	 * Stores the view record, rebuilt with a 4-byte header (type from recordType, then length), as
	 * the first chunk. It then keeps every following record with its header until type 10, 176 or
	 * 574, which is pushed back. parse sets recordType to 176 before calling this.
	 */
	private void copyRemainingRecords()
	{
		byte[] chunk = new byte[this.data.length + 4];
		byte[] recordHeader = ByteEncoder.toBytes(this.recordType);
		System.arraycopy(recordHeader, 0, chunk, 0, 2);
		byte[] leadBytes = ByteEncoder.toBytes((short) this.data.length);
		System.arraycopy(leadBytes, 0, chunk, 2, 2);
		System.arraycopy(this.data, 0, chunk, 4, this.data.length);
		ArrayList<byte[]> barr = new ArrayList<>();
		ListUtil.add(barr, chunk);
		this.model.pendingChunks = barr;
		int rec = stream.readShort(header);
		this.recordType = rec;
		while (this.recordType != 10 && this.recordType != 176 && this.recordType != 574) {
			refreshBuffer();
			ListUtil.add(barr, this.data);
			this.recordType = stream.readShort(header);
		}
		stream.skip(-2);
	}

	private boolean readView()
	{
		loadRecord(44);
		AbstractPart customSheetPart = null;
		boolean name = false;
		// The word at 14 picks the cache part. Kinds 1, 2 and 4 are loaded; any other kind is only
		// linked, its stream is removed, and false is returned so parse copies the records raw.
		// With no sheets in the book model, no cache is bound and true is returned.
		int nameIndex = ByteEncoder.readUInt16(this.data, 14) & 0xffff;
		int sheetCount = this.workbook.getBookModel().getCount();
		if (sheetCount > 0) {
			customSheetPart = this.workbook.getBookModel().getSheet(nameIndex);
			switch (customSheetPart.getKind()) {
				case 1:
				case 4:
					bindCache(customSheetPart, true);
					break;
				case 2:
					bindCache(customSheetPart, true);
					if (this.model.stringBuffer == null) {
						this.model.stringBuffer = new ArrayList<>();
					}
					break;
				default:
					bindCache(customSheetPart, false);
					removePivotCacheStream(customSheetPart);
					name = true;
					break;
			}
		}
		this.model.flagA = true;
		this.model.flagB = true;
		this.model.flagC = false;
		this.model.flagD = false;
		int viewLeft = ByteEncoder.readUInt16(this.data, 0) & 0xffff;
		this.model.firstRow = viewLeft;
		int viewTop = ByteEncoder.readUInt16(this.data, 2) & 0xffff;
		this.model.lastRow = viewTop;
		int rowSelect = this.data[4] & 0xff;
		this.model.firstCol = rowSelect;
		int colSelect = this.data[6] & 0xff;
		this.model.lastCol = colSelect;
		int layoutCount = ByteEncoder.readUInt16(this.data, 8) & 0xffff;
		this.model.labelRow = layoutCount;
		int dataFieldCount = ByteEncoder.readUInt16(this.data, 10) & 0xffff;
		this.model.dataFirstRow = dataFieldCount;
		int rowFieldCount = this.data[12] & 0xff;
		this.model.dataFirstCol = rowFieldCount;
		// The words at 24, 26, 30, 32 and 34 fill the row field, column field and data field
		// counts and the row and column line counts used by later readers.
		int fieldCount = ByteEncoder.readUInt16(this.data, 24) & 0xffff;
		this.rowFieldCount = fieldCount;
		int rowCount = ByteEncoder.readUInt16(this.data, 26) & 0xffff;
		this.columnFieldCount = rowCount;
		int reserved = ByteEncoder.readUInt16(this.data, 28);
		int colCount = ByteEncoder.readUInt16(this.data, 30) & 0xffff;
		this.dataFieldCount = colCount;
		int dataCount = ByteEncoder.readUInt16(this.data, 32) & 0xffff;
		this.rowItemCount = dataCount;
		int cacheCount = ByteEncoder.readUInt16(this.data, 34) & 0xffff;
		this.columnItemCount = cacheCount;
		int firstRow = ByteEncoder.readUInt16(this.data, 36);
		this.model.viewFlags = firstRow;
		// Bits 0 and 1 of the flag word at 36 turn on the row and column grand totals.
		this.model.setRowGrandTotal((firstRow & 1) != 0);
		this.model.setColumnGrandTotal((firstRow & 2) != 0);
		int firstCol = ByteEncoder.readShort(this.data, 38);
		this.model.setColorFormat(ColorFormat.formatShort((short) firstCol));
		int titleALength = ByteEncoder.readUInt16(this.data, 40);
		int titleBLength = ByteEncoder.readUInt16(this.data, 42);
		// The two titles are read one after the other from offset 44 with the shared cursor, so
		// the second starts where the first ends.
		this.reader.cursor[0] = 44;
		String str = this.reader.readStringWithOffset(this.data, this.reader.cursor, titleALength & 65535);
		this.model.titles.primary = str;
		this.model.setName(str);
		str = this.reader.readStringWithOffset(this.data, this.reader.cursor, titleBLength & 65535);
		this.model.titles.secondary = str;
		// The synthetic data field exists only with two or more data fields; it is its own source
		// field, and its index -2 keeps it apart from real field indexes.
		if (this.dataFieldCount > 1) {
			this.dataField = new PivotField();
			this.dataField.index = -2;
			this.dataField.container = (this.dataField.owner = this.model).getFields();
			this.dataField.sourceField = this.dataField;
			this.model.valuesField = this.dataField;
		}
		return !name;
	}

	private void readViewEx()
	{
		loadRecord(24);
		SheetLayout layout = this.model.layout;
		layout.version = ByteEncoder.readShort(this.data, 0);
		short nameB = ByteEncoder.readShort(this.data, 2);
		short nameC = ByteEncoder.readShort(this.data, 4);
		short nameD = ByteEncoder.readShort(this.data, 6);
		layout.count = ByteEncoder.readShort(this.data, 8);
		layout.offsetA = ByteEncoder.readUInt16(this.data, 14);
		layout.offsetB = ByteEncoder.readUInt16(this.data, 16);
		short nameE = ByteEncoder.readShort(this.data, 18);
		short nameF = ByteEncoder.readShort(this.data, 20);
		short nameG = ByteEncoder.readShort(this.data, 22);
		this.reader.cursor[0] = 24;
		// A length of -1 means the string is missing; the strings are read one after another from
		// 24, so a missing one is not skipped over.
		if (nameB != -1) {
			String str3 = this.reader.readStringWithOffset(this.data, this.reader.cursor, nameB);
			layout.nameA = str3;
		}
		if (nameC != -1) {
			String str4 = this.reader.readStringWithOffset(this.data, this.reader.cursor, nameC);
			layout.nameB = str4;
		}
		if (nameD != -1) {
			String str5 = this.reader.readStringWithOffset(this.data, this.reader.cursor, nameD);
			layout.nameC = str5;
		}
		if (nameE != -1) {
			String str6 = this.reader.readStringWithOffset(this.data, this.reader.cursor, nameE);
			layout.nameD = str6;
		}
		if (nameF != -1) {
			String str7 = this.reader.readStringWithOffset(this.data, this.reader.cursor, nameF);
			layout.nameE = str7;
		}
		if (nameG != -1) {
			String str8 = this.reader.readStringWithOffset(this.data, this.reader.cursor, nameG);
			layout.nameF = str8;
		}
		// When version + count is not zero, the following records are gathered into entries until
		// type 10, 176, 574 or 2050, which is pushed back; format records (251) are parsed by
		// readFormat instead of stored.
		if (layout.version + layout.count != 0) {
			layout.entries = new ArrayList<>();
			while (true) {
				this.recordType = stream.readShort(header);
				int type = this.recordType;
				if (type == 10 || type == 176) {
					break;
				}
				if (type == 251) {
					readFormat();
					continue;
				}
				if (type == 574 || type == 2050) {
					break;
				}
				refreshBuffer();
				ListUtil.add(layout.entries, this.data);
			}
			stream.skip(-2);
		}
	}

	private void readPageFields()
	{
		loadRecord(0);
		// Each 6-byte entry holds a field index, a signed choice index and an item index; a
		// 12-byte payload gives 2 page fields.
		for (int pos = 0; pos < this.data.length; pos += 6) {
			int fieldIdx = ByteEncoder.readUInt16(this.data, pos) & 0xffff;
			PivotField fieldItem = this.model.getFields().getField(fieldIdx);
			this.model.getPageFields().addField(fieldItem);
			fieldItem.cellInfo = new ChoiceState(fieldItem);
			int src = ByteEncoder.readShort(this.data, pos + 2);
			fieldItem.cellInfo.choiceIndex = (short) src;
			int itemIndex = ByteEncoder.readUInt16(this.data, pos + 4) & 0xffff;
			fieldItem.cellInfo.value = itemIndex;
		}
	}

	/**
	 * Appends a new data field whose source is the field at index 0 of the payload. Kind codes 0
	 * to 10 are copied; other codes keep the default. A name length of 65535 means there is no
	 * name.
	 */
	private void readDataItem()
	{
		loadRecord(0);
		ElementSource source = this.model.getDataFields();
		PivotField item = new PivotField();
		item.container = source;
		item.setPosition(source.getCount());
		source.addField(item);
		int parentIndex = ByteEncoder.readUInt16(this.data, 0) & 0xffff;
		item.sourceField = this.model.getFields().getField(parentIndex);
		LabelNamer labelNamer = new LabelNamer();
		item.dataInfo = labelNamer;
		item.dataInfo.source = item;
		byte kindCode = this.data[2];
		if (kindCode == 0) {
			labelNamer.kind = 0;
		} else if (kindCode == 1) {
			labelNamer.kind = 1;
		} else if (kindCode == 2) {
			labelNamer.kind = 2;
		} else if (kindCode == 3) {
			labelNamer.kind = 3;
		} else if (kindCode == 4) {
			labelNamer.kind = 4;
		} else if (kindCode == 5) {
			labelNamer.kind = 5;
		} else if (kindCode == 6) {
			labelNamer.kind = 6;
		} else if (kindCode == 7) {
			labelNamer.kind = 7;
		} else if (kindCode == 8) {
			labelNamer.kind = 8;
		} else if (kindCode == 9) {
			labelNamer.kind = 9;
		} else if (kindCode == 10) {
			labelNamer.kind = 10;
		}
		labelNamer.staff = this.data[4] & 0xff;
		labelNamer.measure = ByteEncoder.readShort(this.data, 6);
		labelNamer.tick = ByteEncoder.readShort(this.data, 8);
		labelNamer.slot = ByteEncoder.readShort(this.data, 10);
		labelNamer.prefix = workbook.getNumberFormat(labelNamer.slot);
		int nameLength = ByteEncoder.readUInt16(this.data, 12);
		if (nameLength != 65535) {
			this.reader.cursor[0] = 14;
			labelNamer.baseName = this.reader.readStringWithOffset(this.data, this.reader.cursor, nameLength & 65535);
		}
		// When the synthetic data field exists, one choice is added to it for each data item, so
		// it lists every data field in order.
		if (this.dataField != null) {
			ChoiceList choices = this.dataField.items;
			Choice other = new Choice(choices);
			choices.add(other);
			other.setIndex(item.getIndex());
			other.field = item;
		}
	}

	private void readField()
	{
		// The new field's index is the current field count; its cache column comes from the same
		// index in the cache items, and hasUnresolvedItems is set when those items are missing.
		PivotField pivot = new PivotField(this.model.getFields());
		pivot.index = (pivot.owner = this.model).getFields().getCount();
		if (this.model.part == null || this.model.part.items == null || pivot.index >= this.model.part.items.size()) {
			this.model.hasUnresolvedItems = true;
		}
		else {
			pivot.columnInfo = (ColumnInfo) this.model.part.items.get(this.model.getFields().getCount());
		}
		this.model.getFields().addField(pivot);
		loadRecord(4);
		ByteEncoder.readUInt16(this.data, 2);
		pivot.setCollapsed((this.data[0] & 0xff & 8) != 0);
		int levelBits = this.data[0] & 0xff & 15;
		// The lowest set bit of the low nibble chooses the axis, so 0x6 gives axis 2; a zero
		// nibble leaves the axis unchanged.
		if ((levelBits & 1) != 0) {
			pivot.axis = 1;
		}
		else if ((levelBits & 2) != 0) {
			pivot.axis = 2;
		}
		else if ((levelBits & 4) != 0) {
			pivot.axis = 4;
		}
		else if ((levelBits & 8) != 0) {
			pivot.axis = 8;
		}
		pivot.subtotalMask = ByteEncoder.readUInt16(this.data, 4);
		int choiceCount = ByteEncoder.readUInt16(this.data, 6) & 0xffff;
		int captionLength = ByteEncoder.readUInt16(this.data, 8) & 0xffff;
		if (captionLength != 65535) {
			this.reader.cursor[0] = 10;
			pivot.setName(this.reader.readStringWithOffset(this.data, this.reader.cursor, captionLength));
		}
		int inactiveCount = 0;

		// Reads up to choiceCount item records of type 178, stopping and rewinding at any other
		// type; only items whose first byte is 0 are kept.
		for (int choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
			this.recordType = stream.readShort(header);
			if ((this.recordType & 65535) != 178) {
				stream.skip(-2);
				break;
			}
			loadRecord(4);
			if (this.data[0] == 0) {
				Choice other = new Choice(pivot.getItems());
				pivot.getItems().add(other);
				other.code = ByteEncoder.readUInt16(this.data, 2);
				other.setIndex(ByteEncoder.readUInt16(this.data, 4));
				if ((other.code & 1) != 0) {
					inactiveCount++;
				}
				if (other.isDefault() && this.model.part != null && this.model.part.items != null) {
					ColumnInfo columnInfoItem = (ColumnInfo) this.model.part.items.get(pivot.getIndex());
					Stream startupOption = (Stream) columnInfoItem.grid.get(other.getIndex());
					startupOption.selected = true;
				}
				if (other.isHidden() && pivot.columnInfo != null) {
					ColumnInfo columnInfoItem = pivot.columnInfo;
					Stream startupOption = (Stream) columnInfoItem.grid.get(other.getIndex());
					startupOption.hidden = true;
				}
				int labelLength = ByteEncoder.readUInt16(this.data, 6) & 0xffff;
				if (labelLength != 65535) {
					this.reader.cursor[0] = 8;
					other.label = this.reader.readStringWithOffset(this.data, this.reader.cursor, labelLength);
				}
			}
		}
		// Multi-select is set when more than one item, but not every item, has code bit 0.
		if (inactiveCount > 1 && inactiveCount < choiceCount) {
			pivot.setMultiSelect(true);
		}
		this.recordType = stream.readShort(header);
		if ((this.recordType & 0xffff) == 256) {
			loadRecord(12);
			Display df = pivot.display;
			df.mask = ByteEncoder.readUInt16(this.data, 0);
			df.kind = this.data[2];
			df.level = this.data[3];
			df.lenA = ByteEncoder.readShort(this.data, 4);
			df.lenB = ByteEncoder.readShort(this.data, 6);
			df.code = ByteEncoder.readShort(this.data, 8);
			df.style = df.code; // the SXVDEX ifmt is the workbook's number format id (FORMAT ifmt / built-in), as setNumberFormatIndex takes it
			if (this.data.length <= 10) {
				return;
			}
			short textLength = ByteEncoder.readShort(this.data, 10);
			if (textLength < 0) {
				return;
			}
			// When the text does not fit as one byte per character from 21, it is read as UTF-16
			// from 20 if it fits there, and skipped otherwise.
			if (textLength + 21 > this.data.length) {
				if (20 + textLength * 2 > this.data.length) {
					return;
				}
				df.text = TextDecoder.unicode().decode(this.data, 20, textLength * 2);
				return;
			}
			// Each byte from 21 is put into an even slot, so the high bytes stay zero and the text
			// decodes as one character per byte.
			byte[] textBytes = new byte[textLength * 2];
			for (int charIndex = 0; charIndex < textLength; charIndex++) {
				textBytes[charIndex * 2] = this.data[charIndex + 21];
			}
			df.text = TextDecoder.unicode().decode(textBytes, 0, textBytes.length);
			// A leading '?' is replaced by the field's name.
			if (!df.text.isEmpty() && df.text.charAt(0) == '?') {
				df.text = pivot.getName() + df.text.substring(1);
			}
		}
		else {
			stream.skip(-2);
		}
	}

	/**
	 * Rebuilds the current record with its 4-byte header from recordType, so the buffers kept this
	 * way can be written back as they are; payload offsets in that buffer move up by 4.
	 */
	private void refreshBuffer()
	{
		reader.prependRecordHeader(stream, this.recordType & 65535);
		this.data = reader.getData();
	}

	void parse(Workbook2 workbookModel, Sheet sheetSession, BiffRecordReader reader, RecordStream stream)
	{
		this.session = sheetSession;
		this.workbook = workbookModel;
		this.stream = stream;
		this.reader = reader;
		this.model = new SheetModel(sheetSession.getPivotTables());
		this.model.loaded = true;
		sheetSession.getPivotTables().addTable(this.model);
		// The first field order record and the first line record go to rows; each later one goes
		// to columns.
		boolean isFirst181 = true;
		boolean isFirst180 = true;
		boolean customSheet = !readView();
		if (customSheet) {
			this.recordType = 176;
			copyRemainingRecords();
		}
		else {
			this.recordType = stream.readShort(header);
			while (true) {
				switch (this.recordType) {
					case 180: {
						readFieldOrder(isFirst180);
						isFirst180 = false;
						this.recordType = stream.readShort(header);
						continue;
					}
					case 177: {
						readField();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 181: {
						readLineItems(isFirst181);
						isFirst181 = false;
						this.recordType = stream.readShort(header);
						continue;
					}
					case 241: {
						readViewEx();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 2058: {
						beginTextParts();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 2050: {
						readAdditionalInfo();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 2051: {
						readSourceType();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 2052: {
						appendTextPart();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 2148: {
						readExtension();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 2064: {
						readViewExtra();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 197: {
						readDataItem();
						this.recordType = stream.readShort(header);
						continue;
					}
					case 182: {
						readPageFields();
						this.recordType = stream.readShort(header);
						continue;
					}
					// Any type that has no reader ends the parse, and the stream is rewound so the
					// caller reads that type again.
					default: {
						stream.skip(-2);
						return;
					}
				}
			}
		}
	}

}
