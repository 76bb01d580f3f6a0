/*
 * Reads a stream of tagged, length-prefixed records into a worksheet's object model. parseAll
 * reads a 16-bit tag, hands the record to a reader that loads its body into the shared data buffer
 * through readBlock and decodes fields at fixed byte offsets, and skips unknown tags by their
 * length. A 312 record creates the current section, and later node records are added to
 * section.view, so that record must come first. Tags 334 and 336 set hasMoreRecords, which makes
 * the next readBlockA or readBlockB also take in the nested records that follow. parseStream only
 * checks whether a stream holds a known section tag.
 */
package app.layout;

import java.util.ArrayList;
import app.text.codec.ByteEncoder;

class SectionParser2 {
	/**
	 * Last tag read from the stream; several readers overwrite it while looking ahead.
	 */
	private int tag;
	private RecordStream input;
	/**
	 * Two-byte scratch buffer passed to every readShort call on the stream.
	 */
	private byte[] readBuffer;
	/**
	 * Raw 16-bit record length, masked with 0xffff wherever it is used, so a length read as -32768
	 * counts as 32768.
	 */
	private int dataLength;
	/**
	 * Body of the most recent record; each readBlock replaces it, so readers must decode it before
	 * reading another record.
	 */
	private byte[] data;
	/**
	 * Set by tags 334 and 336 and cleared by the closing tag that readBlockA (335) or readBlockB
	 * (337) consumes.
	 */
	private boolean hasMoreRecords = false;
	private Workbook2 context;
	private Worksheet info;
	/**
	 * Cursor that copyRange runs over an expression to find where it ends.
	 */
	private CodeCursor writer;
	/**
	 * Current section; null until a 312 record is read, and every node reader builds on
	 * section.view.
	 */
	private ResourceHolder section;

	/**
	 * Leaves context, info and writer null, so only scanToRecord can be used on an instance built
	 * this way.
	 */
	SectionParser2(RecordStream reader) {
		this.input = reader;
		readBuffer = new byte[2];
	}

	SectionParser2(RecordStream reader, Workbook2 context) {
		this.input = reader;
		readBuffer = new byte[2];
		this.context = context;
		info = context.getWorksheet();
		writer = new ByteDecoder();
		// (a ByteDecoder always walks resolved BIFF8 tokens: isResolved() is true)
	}

	/**
	 * Fields sit at fixed offsets: a flag byte at 0, a long at 4 and a string at 12.
	 */
	private void readInfoBlock() {
		readBlock();
		info.dirty = data[0] != 0;
		info.timestamp = ByteEncoder.readLong(data, 4);
		info.creator = ByteWriter.readString(data, 12);
	}

	// Reads the length-prefixed body of the current record into data.
	private void readBlock() {
		dataLength = input.readShort(readBuffer);
		// A zero length reads no bytes and leaves data null, so readers that index data assume a
		// non-empty body.
		if ((dataLength & 0xffff) != 0) {
			data = new byte[dataLength & 0xffff];
			input.readFully(data);
		} else {
			data = null;
		}

	}

	/**
	 * Bit 4 of the byte at offset+4 sets enabled; the cell attributes are then parsed from offset,
	 * bounded by the record length, and the returned position lets callers read whatever follows.
	 */
	private int readTail(int offset, Options2 into) {
		into.enabled = (((data[offset + 4]) & 0xff) & 4) != 0;
		CellStyle2 style = new CellStyle2(context);
		int pos2 = BiffRecordReader.readCellAttributes(data, offset, style, dataLength & 0xffff);
		into.style = style;
		return pos2;
	}

	/**
	 * The count is a signed 16-bit word followed by 8-byte entries. Reading stops early if fewer
	 * than 8 bytes remain. An entry with a negative first row or column is dropped but still
	 * consumed. Example: count 2 at pos 16 gives entries at 18 and 26 and returns 34.
	 */
	private static int readEntries(byte[] buf, int pos, ArrayList into) {
		short count = ByteEncoder.readShort(buf, pos);
		pos += 2;
		for (int i = 0; i < count; i++) {
			if (pos + 8 > buf.length)
				break;
			CellRange rect = new CellRange();
			rect.firstRow = ByteEncoder.readShort(buf, pos);
			rect.firstColumn = ByteEncoder.readShort(buf, pos + 2);
			rect.lastRow = ByteEncoder.readShort(buf, pos + 4);
			rect.lastColumn = ByteEncoder.readShort(buf, pos + 6);
			if (rect.firstRow >= 0 && rect.firstColumn >= 0) {
				ListUtil.add(into, rect);
			}
			pos += 8;
		}
		return pos;
	}

	/**
	 * Always consumes 8 bytes but returns only the range, so callers add 8 to their own offset.
	 */
	private static CellRange readSpan(byte[] buf, int pos) {
		CellRange view = new CellRange();
		// A Ref8: first row, last row, first column, last column (2 bytes each; BIFF8 columns fit
		// in the low byte), the order PacketWriter3.writeBounds writes.
		view.firstRow = ByteEncoder.readShort(buf, pos);
		pos += 2;
		view.lastRow = ByteEncoder.readShort(buf, pos);
		pos += 2;
		view.firstColumn = buf[pos] & 255;
		pos += 2;
		view.lastColumn = buf[pos] & 255;
		pos += 2;
		return view;
	}

	/**
	 * pos is a one-element array so the caller's offset goes in and the updated offset comes back
	 * out. Layout from pos: 4 skipped bytes, a count word, a flags byte, and a bit byte (1 hidden,
	 * 2 locked). Example: pos 28 gives the count at 32, flags at 34, bits at 35 and the area at
	 * 36, or 41 when flags is 0x18.
	 */
	private FormatRecord3 readRecord(int[] pos) {
		CellFlagsRecord code = new CellFlagsRecord(section.view);
		int i = pos[0];
		i += 4;
		code.count = ByteEncoder.readUInt16(data, i) & 0xffff;
		i += 2;
		code.flags = data[i];
		i++;
		code.hidden = (((data[i]) & 0xff) & 1) != 0;
		code.locked = (((data[i]) & 0xff) & 2) != 0;
		i++;
		if (code.flags == 0x18)
			i += 5;
		int fb = (code.flags) & 0xff;
		// The low 5 bits of flags pick the area form: 5 or 27 read a full span, and 4 or 26 read a
		// single cell built from a row word and a column byte. Other values leave target unset.
		switch (fb & 31) {
		case 5:
		case 27:
			CellRange view = readSpan(data, i);
			code.target = view;
			break;
		case 4:
		case 26:
			code.firstIndex = ByteEncoder.readShort(data, i);
			code.lastIndex = (data[i + 2]) & 0xff;
			CellRange view2 = CellRange.of(code.firstIndex, code.lastIndex, code.firstIndex, code.lastIndex);
			code.target = view2;
			break;
		}
		// The area slot is 8 bytes wide whichever form was read, or none.
		i += 8;
		if (code.hidden) {
			code.cachedIndex = ByteEncoder.readShort(data, i);
			i += 2;
			code.kind = data[i];
			// A nonzero kind byte means 4 bytes precede the name; a zero kind means just the kind
			// byte.
			i += code.kind != 0 ? 4 : 1;
			pos[0] = i;
			// readStringBounded moves pos[0] past the string, so i is reloaded from it.
			code.name = ByteWriter.readStringBounded(data, pos);
			i = pos[0];
		} else {
			// Without the hidden bit, three words follow instead of a name, and firstIndex and
			// lastIndex are overwritten with them.
			code.cachedIndex = ByteEncoder.readShort(data, i);
			i += 2;
			code.firstIndex = ByteEncoder.readShort(data, i);
			i += 2;
			code.lastIndex = ByteEncoder.readShort(data, i);
			i += 2;
		}
		pos[0] = i;
		return code;
	}

	// Reads a text run record (340); any other tag is pushed back.
	private void readHeader(TextRun target) {
		// On a 340 tag the body is read into data, and all fields below come from fixed offsets
		// within it.
		tag = input.readShort(readBuffer);
		if ((tag & 65535) != 340) {
			input.skip(-2);
			return;
		}
		readBlock();
		short rangeCount = ByteEncoder.readShort(data, 0);
		int charCount = (data[2]) & 0xff;
		// A zero flag byte at 3 marks the name as compressed; charCount characters are decoded
		// from offset 4.
		boolean compressed = data[3] == 0;
		target.setFontName(ByteWriter.decodeChars(data, 4, compressed, charCount));
		target.setColorIndex((short) ByteEncoder.readInt(data, 66));
		target.setItalic(((data[70] & 255) & 2) != 0);
		target.setStrikeout(((data[70] & 255) & 128) != 0);
		target.setHeight(ByteEncoder.readShort(data, 74));
		// Only 1 (superscript) and 2 (subscript) change the run; any other byte leaves both unset.
		switch (data[76]) {
		case 1:
			target.setSuperscript(true);
			break;
		case 2:
			target.setSubscript(true);
			break;
		}
		// Underline styles 1 to 4 are copied through; any other byte leaves the run's underline
		// unchanged.
		switch (data[78]) {
		case 1:
			target.setUnderline(1);
			break;
		case 2:
			target.setUnderline(2);
			break;
		case 3:
			target.setUnderline(3);
			break;
		case 4:
			target.setUnderline(4);
			break;
		}
		target.setFamily(data[79]);
		target.setCharset(data[80]);
		target.getAttributes().setValue(3, ByteEncoder.readShort(data, 81));
	}

	/**
	 * A null stream gives false. The scan uses a parser with no workbook, and seek(0L, 0) is
	 * called afterwards whatever the result.
	 */
	static boolean parseStream(ByteStream src) {
		if (src == null) {
			return false;
		}
		RecordStream reader = new RecordStream(src);
		boolean result = new SectionParser2(reader).scanToRecord();
		src.seek(0L, 0);
		return result;
	}

	private byte[] copyRange(byte[] source, int offset, int size) {
		// The cursor walks the expression from offset, and its end position marks how many bytes
		// the expression takes, which may differ from size.
		writer.load(source, offset, size);
		writer.run(new ForwardingListener(writer));
		// The result is a 2-byte size prefix followed by the walked bytes. Example: offset 40 and
		// a cursor ending at 52 give length 14, copying 12 bytes after the prefix, so callers
		// advance by length - 2.
		int length = writer.getPosition() - offset + 2;
		byte[] result = new byte[length];
		LittleEndianWriter.writeShort(result, 0, (short) size);
		System.arraycopy(source, offset, result, 2, length - 2);
		return result;
	}

	// Skips records until one that starts a known section; false at the end of the stream.
	private boolean scanToRecord() {
		boolean found = false;
		try {
			while (true) {
				tag = input.readShort(readBuffer);
				// Tag 0 or 10 ends the scan with false. A matching tag returns true with the
				// stream just past that tag, and any exception while reading also ends the scan
				// with false.
				if (tag == 0 || tag == 10) {
					break;
				}
				if ((tag == 28 || tag == 311 || tag == 315 || tag == 318 || tag == 320 || tag == 333 || tag == 428
						|| tag == 2056 || tag == 330 || tag == 331 || tag == 338 || tag == 339)) {
					found = true;
					break;
				}
				dataLength = input.readShort(readBuffer);
				input.skip(dataLength & 65535);
			}
		} catch (Exception ignored) {
		}
		return found;
	}

	private static byte[] copyBytes16(byte[] source, int offset) {
		// System.arraycopy throws if fewer than 16 bytes remain after offset.
		byte[] copy = new byte[16];
		System.arraycopy(source, offset, copy, 0, 16);
		return copy;
	}

	/**
	 * Layout: a 14-byte header at 0, two spans at 14 and 22, lineWidth at 30, the record count at
	 * 32 and the records from 36.
	 */
	private FormatRecord3 readBlockA() {
		SignEntity view = new SignEntity(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		head.copyToBlock(view);
		int pos = 14;
		view.frontText = readSpan(data, pos);
		pos += 8;
		view.backText = readSpan(data, pos);
		pos += 8;
		view.lineWidth = ByteEncoder.readShort(data, pos);
		pos += 2;
		int count = ByteEncoder.readInt(data, pos);
		pos += 4;
		for (int i = 0; i < count; i++) {
			int[] carrier = new int[] { pos };
			view.getEditor().addRecord(readRecord(carrier));
			pos = carrier[0];
		}
		// After a 334 or 336 tag, the records that follow belong to this block. 315 and 330 are
		// nested into its editor, other records are skipped, and the 335 record is consumed as the
		// end marker.
		if (hasMoreRecords) {
			while (true) {
				tag = input.readShort(readBuffer);
				int value = tag;
				if (value == 335) {
					hasMoreRecords = false;
					dataLength = input.readShort(readBuffer);
					input.skip(dataLength & 65535);
					break;
				} else if (value == 315) {
					view.getEditor().addRecord(readProcedure());
				} else if (value == 330) {
					view.getEditor().addRecord(readFunctionDef());
				} else {
					dataLength = input.readShort(readBuffer);
					input.skip(dataLength & 65535);
				}
			}
		}
		return view;
	}

	private FormatRecord3 readBlockB() {
		LoopNode view = new LoopNode(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		view.id = head.id;
		view.owner = head.owner;
		view.extra = head.extra;
		view.index = head.count;
		// Header types 0 to 3 map in reverse to kinds 5 to 2; any other type leaves kind
		// unchanged.
		switch (head.type) {
		case 3:
			view.kind = 2;
			break;
		case 2:
			view.kind = 3;
			break;
		case 1:
			view.kind = 4;
			break;
		case 0:
			view.kind = 5;
			break;
		}
		view.enabled = ((data[14] & 0xff) & 1) != 0;
		int pos = 16;
		view.range = readSpan(data, pos);
		// The count sits at 24, right after the 8-byte span at 16, and the records start at 28.
		int count = ByteEncoder.readInt(data, 24);
		pos = 28;
		for (int i = 0; i < count; i++) {
			int[] carrier = new int[] { pos };
			view.getItems().addRecord(readRecord(carrier));
			pos = carrier[0];
		}
		// Same nested-record loop as readBlockA, but it closes on tag 337 and adds records to the
		// items list.
		if (hasMoreRecords) {
			while (true) {
				tag = input.readShort(readBuffer);
				int value = tag;
				if (value == 337) {
					hasMoreRecords = false;
					dataLength = input.readShort(readBuffer);
					input.skip(dataLength & 65535);
					break;
				} else if (value == 315) {
					view.getItems().addRecord(readProcedure());
				} else if (value == 330) {
					view.getItems().addRecord(readFunctionDef());
				} else {
					dataLength = input.readShort(readBuffer);
					input.skip(dataLength & 65535);
				}
			}
		}
		return view;
	}

	private FormatRecord3 readProcedure() {
		ProcedureNode node = new ProcedureNode(section.view);
		readBlock();
		ArrayList<byte[]> blocks = new ArrayList<byte[]>();
		ListUtil.add(blocks, data);
		// continuation records (60) carry the rest of the body
		while (true) {
			// Continuation bodies are gathered until another tag appears; that tag has already
			// been read, so skip(-2) hands it back to the caller.
			tag = input.readShort(readBuffer);
			if ((tag & 65535) != 60) {
				break;
			}
			readBlock();
			ListUtil.add(blocks, data);
		}
		input.skip(-2);
		byte[] first = blocks.get(0);
		// readBlock overwrote data with the last continuation, so the first body is restored
		// before fields are decoded.
		this.data = first;
		HeaderWriter5 head = SectionParser.parseHeader(first, 0);
		head.copyToBlock(node);
		int pos = 14;
		// Bits 0 to 2 of the flags word give the current value's type and bits 3 to 5 the cached
		// value's type. Example: flags 0x12 gives cached type 2 and current type 2, both doubles.
		short flags = ByteEncoder.readShort(data, pos);
		pos += 2;
		node.hidden = (flags & 64) != 0;
		node.locked = (flags & 128) != 0;
		node.hasInputStyle = (flags & 256) != 0;
		boolean suppressRawDef = (flags & 512) != 0;
		node.calculated = (flags & 1024) != 0;
		node.shared = (flags & 2048) != 0;
		node.hasOutputStyle = (flags & 4096) != 0;
		boolean suppressRawMain = (flags & 8192) != 0;
		node.level = (data[pos]) & 0xff;
		pos++;
		node.visible = (((data[pos]) & 0xff) & 1) != 0;
		node.checked = (((data[pos]) & 0xff) & 2) != 0;
		node.dirty = (((data[pos]) & 0xff) & 4) != 0;
		pos++;
		node.row = ByteEncoder.readShort(data, pos);
		pos += 2;
		node.column = ByteEncoder.readShort(data, pos);
		pos += 2;
		// Fixed layout: flags at 14, level at 16, a bit byte at 17, row at 18, column at 20,
		// mainExprLen at 22 and runCount at 26, with the optional styles starting at 28.
		int mainExprLen = ByteEncoder.readInt(data, pos);
		pos += 4;
		int runCount = ByteEncoder.readShort(data, pos);
		pos += 2;
		// A style block is present only when its flag is set and its suppress bit is clear; each
		// readTail returns the start of the next field.
		if (node.hasInputStyle && !suppressRawDef) {
			node.inputStyle = new Options2();
			pos = readTail(pos, node.inputStyle);
		}
		if (node.hasOutputStyle && !suppressRawMain) {
			node.outputStyle = new Options2();
			pos = readTail(pos, node.outputStyle);
		}
		int blockIndex = 0;
		// A cached value is read only when mainExprLen is positive.
		if (mainExprLen > 0) {
			int mode = (flags >> 3) & 7;
			switch (mode) {
			case 1:
				node.cachedValue = new CellValue3(node.column);
				node.cachedValue.type = 6;
				node.cachedValue.value = ByteEncoder.readInt(data, pos);
				pos += 4;
				break;
			case 2:
				node.cachedValue = new CellValue3(node.column);
				node.cachedValue.type = 1;
				node.cachedValue.value = ByteEncoder.readDouble(data, pos);
				pos += 8;
				break;
			case 3:
				node.cachedValue = new CellValue3(node.column);
				node.cachedValue.type = 4;
				// A string can run across continuation blocks, so the reader's current block,
				// block index and offset are taken over and reading carries on from where the
				// string ended.
				ChunkedStringReader reader = new ChunkedStringReader(blocks, context);
				node.cachedValue.value = reader.seekAndRead(0, data, pos);
				data = reader.currentBytes;
				blockIndex = reader.index;
				pos = reader.offset;
				break;
			case 4:
				node.cachedValue = new CellValue3(node.column);
				// A zero first byte stores the second byte as a type-3 value; otherwise the value
				// is a flag, true only when the second byte is 1.
				if (data[pos] == 0) {
					node.cachedValue.type = 3;
					node.cachedValue.value = (data[pos + 1]) & 0xff;
				} else {
					node.cachedValue.type = 2;
					node.cachedValue.value = data[pos + 1] == 1 ? FlagValue.trueValue : FlagValue.falseValue;
				}
				pos += 2;
				break;
			case 5:
				node.cachedValue = new CellValue3(node.column);
				int bundleLen = ByteEncoder.readShort(data, pos);
				pos += 2;
				// A zero length stores no value; copyRange may consume more or fewer than
				// bundleLen bytes, and pos follows the bytes it copied.
				if (bundleLen > 0) {
					byte[] bundle = copyRange(data, pos, bundleLen);
					pos += bundle.length - 2;
					node.cachedValue.type = 5;
					node.cachedValue.value = new ArrayValue2(node.row, node.column, bundle);
				}
				// This case steps one more byte after the bundle, even when it is empty.
				pos++;
				break;
			}
		}
		int token = flags & 7;
		switch (token) {
		case 1:
			node.currentValue = new CellValue3(node.column);
			node.currentValue.type = 6;
			node.currentValue.value = ByteEncoder.readInt(data, pos);
			pos += 4;
			break;
		case 2:
			node.currentValue = new CellValue3(node.column);
			node.currentValue.type = 1;
			node.currentValue.value = ByteEncoder.readDouble(data, pos);
			pos += 8;
			break;
		case 3:
			node.currentValue = new CellValue3(node.column);
			node.currentValue.type = 4;
			// The reader starts at blockIndex so that it continues from the block the cached value
			// ended in.
			ChunkedStringReader reader = new ChunkedStringReader(blocks, context);
			node.currentValue.value = reader.seekAndRead(blockIndex, data, pos);
			data = reader.currentBytes;
			break;
		case 4:
			node.currentValue = new CellValue3(node.column);
			if (data[pos] == 0) {
				node.currentValue.type = 3;
				node.currentValue.value = (data[pos + 1]) & 0xff;
			} else {
				node.currentValue.type = 2;
				node.currentValue.value = data[pos + 1] == 1 ? FlagValue.trueValue : FlagValue.falseValue;
			}
			pos += 2;
			break;
		case 5:
			node.currentValue = new CellValue3(node.column);
			int bundleLen = ByteEncoder.readShort(data, pos);
			pos += 2;
			if (bundleLen > 0) {
				byte[] bundle = copyRange(data, pos, bundleLen);
				pos += bundle.length - 2;
				node.currentValue.type = 5;
				node.currentValue.value = new ArrayValue2(node.row, node.column, bundle);
			}
			break;
		}
		if (runCount > 0) {
			node.textRuns = new TextRun[runCount];
			// Each run is filled from the next record in the stream; a tag other than 340 leaves
			// that run at its defaults and is not consumed.
			for (int i = 0; i < runCount; i++) {
				node.textRuns[i] = new TextRun(context, null, false);
				readHeader(node.textRuns[i]);
			}
		}
		return node;
	}

	private FormatRecord3 readModule() {
		ModuleNode view = new ModuleNode(section.view);
		readBlock();
		int pos;
		// The worksheet version, set by readFlags, picks the layout: for version 12 the name is a
		// span and the header starts at 12; otherwise the header starts at 20.
		if (info.version == 12) {
			view.name = readSpan(data, 4);
			pos = 12;
		} else {
			view.name = ByteWriter.readBounds(data, 4);
			pos = 20;
		}
		HeaderWriter5 head = SectionParser.parseHeader(data, pos);
		view.index = head.count;
		view.id = head.id;
		pos += 6;
		// The size comes 14 bytes past the header start: 26 for version 12 and 34 otherwise.
		pos += 8;
		view.size = ByteEncoder.readInt(data, pos);
		return view;
	}

	private FormatRecord3 readConstant() {
		ConstantNode view = new ConstantNode(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		view.index = head.count;
		// Layout after the header: a span at 14, typeCode at 22 and extra at 24.
		int pos = 14;
		view.value = readSpan(data, pos);
		pos += 8;
		view.typeCode = ByteEncoder.readShort(data, pos);
		pos += 2;
		view.extra = ByteEncoder.readShort(data, pos);
		return view;
	}

	private FormatRecord3 readFunctionDef() {
		FunctionDefNode view = new FunctionDefNode(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		// Stored as one less than the header count.
		view.index = head.count - 1;
		int pos = 14;
		// In the byte at 14, bit 1 means enabled, bit 4 hidden, and bit 2 suppresses the options
		// tail.
		view.enabled = (((data[pos]) & 0xff) & 1) != 0;
		view.hidden = (((data[pos]) & 0xff) & 4) != 0;
		boolean suppress = (((data[pos]) & 0xff) & 2) != 0;
		pos += 2;
		ArrayList<CellRange> parameters = new ArrayList<CellRange>();
		// The entries start at 16, and any options tail begins right after the last entry read.
		int next = readEntries(data, pos, parameters);
		view.refs = parameters;
		if (!suppress) {
			view.options = new Options2();
			next = readTail(next, view.options);
		}
		return view;
	}

	private FormatRecord3 readNameRef() {
		ScoreBox view = new ScoreBox(section.view);
		readBlock();
		int pos = 14;
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		view.id = head.id;
		view.owner = head.owner;
		view.extra = head.extra;
		view.index = head.count;
		// The level is an unsigned word at 14; 2 bytes after it are skipped, so the label starts
		// at 18.
		view.level = ByteEncoder.readUInt16(data, pos) & 65535;
		pos += 4;
		view.label = ByteWriter.readString(data, pos);
		return view;
	}

	private FormatRecord3 readUuidRef() {
		RangeNode view = new RangeNode(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		view.id = head.id;
		view.owner = head.owner;
		view.extra = head.extra;
		view.index = head.count;
		return view;
	}

	/**
	 * Layout: parentIndex at 14, flags at 16, primaryLen at 18, a kind/value byte pair at 20,
	 * codeWord1 at 22, codeWord2 at 24, a second pair at 26, codeWord3 at 28 and subType at 30.
	 */
	private FormatRecord3 readClassInfo() {
		SourceRecord view = new SourceRecord(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		view.id = head.id;
		view.ownerRef = head.owner;
		view.extra = head.extra;
		view.isClass = head.type == 0x22;
		int pos = 14;
		view.parentIndex = ByteEncoder.readShort(data, pos);
		pos += 2;
		view.publicFlag = (((data[pos]) & 0xff) & 1) != 0;
		view.staticFlag = (((data[pos]) & 0xff) & 2) != 0;
		pos += 2;
		short primaryLen = ByteEncoder.readShort(data, pos);
		pos += 2;
		int codeByte3 = (((data[pos]) & 0xff) & 1) != 0 ? 1 : 0;
		view.finalFlag = (((data[pos]) & 0xff) & 2) != 0;
		// The kind is the byte shifted right by 2, so its two low flag bits are dropped.
		view.setPrimaryKind((byte) (((data[pos]) & 0xff) >> 2));
		pos++;
		view.setPrimaryValue(data[pos]);
		pos++;
		short codeWord1 = ByteEncoder.readShort(data, pos);
		view.primaryEnabled = (codeWord1 & 1) != 0;
		pos += 2;
		short codeWord2 = ByteEncoder.readShort(data, pos);
		pos += 2;
		codeByte3 = (((data[pos]) & 0xff) & 1) != 0 ? 1 : 0;
		view.finalFlag = (((data[pos]) & 0xff) & 2) != 0;
		view.abstractFlag = (((data[pos]) & 0xff) & 2) != 0;
		view.setSecondaryKind((byte) (((data[pos]) & 0xff) >> 2));
		pos++;
		view.setSecondaryValue(data[pos]);
		pos++;
		short codeWord3 = ByteEncoder.readShort(data, pos);
		view.secondaryEnabled = (codeWord3 & 1) != 0;
		pos += 2;
		view.subType = data[pos];
		pos++;
		// The base name starts at 31 when subType is 0 and at 34 otherwise.
		int[] carrier = new int[] { view.subType == 0 ? 31 : 34 };
		view.baseName = ByteWriter.readStringBounded(data, carrier);
		pos = carrier[0];
		if (primaryLen > 0) {
			// copyRange returns the bytes with a 2-byte prefix, so the next offset adds their
			// length minus 2.
			view.classBytes = copyRange(data, pos, primaryLen);
		}
		carrier[0] = view.classBytes != null ? pos + (view.classBytes.length - 2) : pos;
		// Bits 2, 4, 8 and 16 of codeWord1 each mark an optional string present in that order; an
		// absent string takes no bytes.
		if ((codeWord1 & 2) != 0) {
			view.superName = ByteWriter.readStringBounded(data, carrier);
		}
		if ((codeWord1 & 4) != 0) {
			view.interfaceName = ByteWriter.readStringBounded(data, carrier);
		}
		if ((codeWord1 & 8) != 0) {
			view.sourceName = ByteWriter.readStringBounded(data, carrier);
		}
		if ((codeWord1 & 16) != 0) {
			view.innerName = ByteWriter.readStringBounded(data, carrier);
		}
		pos = carrier[0];
		// codeWord2 is the byte length of the second expression, and codeWord3 gates the strings
		// after it the same way codeWord1 does.
		if (codeWord2 > 0) {
			view.typeBytes = copyRange(data, pos, codeWord2);
		}
		carrier[0] = view.typeBytes != null ? pos + (view.typeBytes.length - 2) : pos;
		if ((codeWord3 & 2) != 0) {
			view.packageName = ByteWriter.readStringBounded(data, carrier);
		}
		if ((codeWord3 & 4) != 0) {
			view.moduleName = ByteWriter.readStringBounded(data, carrier);
		}
		if ((codeWord3 & 8) != 0) {
			view.versionName = ByteWriter.readStringBounded(data, carrier);
		}
		if ((codeWord3 & 16) != 0) {
			view.docText = ByteWriter.readStringBounded(data, carrier);
		}
		pos = carrier[0];
		return view;
	}

	private FormatRecord3 readAttribute() {
		AttributeNode view = new AttributeNode(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		view.index = head.count;
		int pos = 14;
		// Bit 1 is tested after bit 2, so when both are set visibility ends as 1; when neither is
		// set it keeps its default.
		if ((((data[pos]) & 0xff) & 2) != 0) {
			view.visibility = 0;
		}
		if ((((data[pos]) & 0xff) & 1) != 0) {
			view.visibility = 1;
		}
		pos += 2;
		view.minValue = ByteEncoder.readShort(data, pos);
		pos += 2;
		view.maxValue = ByteEncoder.readShort(data, pos);
		pos += 2;
		// In the byte at 20, bit 2 means read-only and bit 128 signed; bit 1 of the byte at 21
		// marks an array.
		view.readOnly = (((data[pos]) & 0xff) & 2) != 0;
		view.isSigned = (((data[pos]) & 0xff) & 128) != 0;
		pos++;
		view.isArray = (((data[pos]) & 0xff) & 1) != 0;
		pos++;
		view.uuid = copyBytes16(data, pos);
		pos += 16;
		view.offsetA = ByteEncoder.readInt(data, pos);
		pos += 4;
		view.sizeB = ByteEncoder.readInt(data, pos);
		// sizeB is stored as an end offset: offsetA 100 and size 20 give 120.
		view.sizeB += view.offsetA;
		pos += 4;
		// The label starts at 46, after the 16-byte uuid at 22 and the two ints at 38 and 42.
		view.setLabel(ByteWriter.readString(data, pos));
		return view;
	}

	private FormatRecord3 readBlockK() {
		Metadata view = new Metadata(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		int pos = 14;
		view.guid = copyBytes16(data, pos);
		// Only header type 44 gives kind 1; every other type gives 0.
		switch (head.type) {
		case 44:
			view.kind = 1;
			break;
		default:
			view.kind = 0;
			break;
		}
		return view;
	}

	private FormatRecord3 readBlockL() {
		LabelNode view = new LabelNode(section.view);
		readBlock();
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		view.id = head.id;
		view.owner = head.owner;
		view.extra = head.extra;
		view.index = head.count;
		int pos = 14;
		view.second = ByteWriter.readString(data, pos);
		// The second string has a fixed 257-byte slot, so the first string always starts at 271.
		pos += 257;
		view.first = ByteWriter.readString(data, pos);
		return view;
	}

	private void readHeaderRecord() {
		readBlock();
		// Each 312 record starts a new section and registers it with the worksheet; nodes read
		// afterwards attach to it until the next 312.
		this.section = new ResourceHolder(null);
		info.addItem(section);
		HeaderWriter5 head = SectionParser.parseHeader(data, 0);
		int pos = 14;
		section.store.data = copyBytes16(data, pos);
		pos += 16;
		section.store.depth = ByteEncoder.readShort(data, pos);
		pos += 2;
		section.store.name = ByteWriter.readString(data, pos);
		// The name has a fixed 116-byte slot, so the value is always at 148 and the size at 156.
		pos += 116;
		section.store.value = ValueReader.readValue(data, pos);
		pos += 8;
		section.store.size = ByteEncoder.readShort(data, pos);
	}

	private void readIndexTable() {
		readBlock();
		// One int per 2-byte word; with an odd length the final byte is ignored. Example: length 6
		// gives three entries read from 0, 2 and 4, and length 0 gives an empty array.
		section.store.indexes = new int[(dataLength & 65535) / 2];
		for (int i = 0; i < ((dataLength & 65535)); i += 2) {
			section.store.indexes[i / 2] = ByteEncoder.readShort(data, i);
		}
	}

	private void readFlags() {
		readBlock();
		int pos = 0;
		info.precision = ByteEncoder.readShort(data, pos);
		pos += 4;
		info.autoScale = (((data[pos]) & 0xff) & 1) != 0;
		info.compressed = (((data[pos]) & 0xff) & 2) != 0;
		info.enabled = (((data[pos]) & 0xff) & 4) != 0;
		info.autoFit = (((data[pos]) & 0xff) & 8) != 0;
		info.visible = (((data[pos]) & 0xff) & 16) != 0;
		pos += 2;
		info.cachedBytes = copyBytes16(data, pos);
		pos += 16;
		info.dataBytes = copyBytes16(data, pos);
		pos += 16;
		info.offset = ByteEncoder.readInt(data, pos);
		pos += 4;
		info.version = ByteEncoder.readInt(data, pos);
		pos += 4;
		// enabled is set a second time here and is true when bit 1 is clear, so this byte
		// overrides bit 4 of the byte at 4.
		info.enabled = (((data[pos]) & 0xff) & 1) == 0;
		info.selected = (((data[pos]) & 0xff) & 2) != 0;
		pos += 2;
		info.zoom = ByteEncoder.readShort(data, pos);
		pos += 2;
	}

	private void readSize() {
		readBlock();
		int pos = 0;
		// A count int at 0 is followed by the name string at 4.
		info.count = ByteEncoder.readInt(data, pos);
		pos += 4;
		info.name = ByteWriter.readString(data, pos);
	}

	void parseAll() {
		while (true) {
			// Only tag 10 ends the loop.
			tag = input.readShort(readBuffer);
			int value = tag;
			if (value == 10) {
				break;
			}
			if (value == 28) {
				section.view.addRecord(readAttribute());
			} else if (value == 311) {
				section.view.addRecord(readBlockB());
			} else if (value == 312) {
				readHeaderRecord();
			} else if (value == 315) {
				section.view.addRecord(readProcedure());
			} else if (value == 317) {
				readIndexTable();
			} else if (value == 318) {
				section.view.addRecord(readBlockL());
			} else if (value == 320) {
				section.view.addRecord(readBlockA());
			} else if (value == 330) {
				section.view.addRecord(readFunctionDef());
			} else if (value == 331) {
				section.view.addRecord(readConstant());
			} else if (value == 333) {
				section.view.addRecord(readNameRef());
			} else if (value == 334) {
				// Tags 334 and 336 carry no data that is used: the body is skipped and the flag is
				// left for the next readBlockA or readBlockB.
				dataLength = input.readShort(readBuffer);
				input.skip(dataLength & 65535);
				hasMoreRecords = true;
			} else if (value == 336) {
				dataLength = input.readShort(readBuffer);
				input.skip(dataLength & 65535);
				hasMoreRecords = true;
			} else if (value == 338) {
				section.view.addRecord(readUuidRef());
			} else {
				switch (value) {
				case 428:
					section.view.addRecord(readBlockK());
					break;
				case 404:
					readInfoBlock();
					break;
				case 339:
					section.view.addRecord(readClassInfo());
					break;
				case 2056:
					section.view.addRecord(readModule());
					break;
				case 405:
					readSize();
					break;
				case 406:
					readFlags();
					break;
				default:
					// Any other tag is skipped by its length, so unknown records do not break
					// parsing.
					dataLength = input.readShort(readBuffer);
					input.skip(dataLength & 65535);
					break;
				}
			}
		}
	}

}
