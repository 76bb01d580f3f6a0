package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import app.layout.common.core.ByteEncoder;
import app.layout.common.core.collection.ListUtil;
import app.layout.common.core.collection.StorageList;
import app.layout.common.core.stream.ByteBuffer2;
import app.layout.common.core.stream.ByteStream;

// Reads workbook records from a BIFF stream and applies them to the workbook model.
class BiffRecordReader extends BaseRecordReader {

	/** Buffer for reading record opcodes. */
	private final byte[] shortBuf = new byte[2];

	/** Workbook model that receives the parsed records. */
	final SheetModel2 workbook;

	/** Row index for each row block key. */
	private HashMap attributes;

	/** Entries checked against the count record. */
	private ArrayList chunkList;

	private boolean dirtyFlag;

	/** Data of the current record. */
	protected byte[] recordData;

	/** Length of the current record. */
	protected int recordLength;

	/** Options that select which records are read. */
	int flags;

	/** Cursor over the fields of the current record. */
	RecordCursor reader;

	/** Coordinate mapper reused across shape scaling passes. */
	private CoordMapper colorCache;

	/** Metric source reused across shape scaling passes. */
	private MetricSource metricSource;

	/** Opcode of the last record read. */
	protected int recordType;

	/** Workbook or layout reference used while decoding records. */
	private final Context2 context;

	/** Data of continued records, when they are kept. */
	private ArrayList pendingRecords;

	private int currentRow;

	int maxLevel;

	private StringBuilder altTextStyle;

	/** Formula caches by index. */
	private HashMap cellCache;

	/** Document whose rows are filled. */
	Document workbook2;

	/** Set when the count record does not match the entries. */
	private boolean firstPassDone;

	/** Whether continued record data is kept. */
	final boolean continueAllowed;

	private final RecordState[] rowBuffers = new RecordState[32];

	private void readHeaderFooter(HeaderFooterInfo info, RecordStream stream, byte[] bs) {
			int offset;
			int len;
			int len2;
			int len3;
			int len4;
			int i;
			int count;
			String text;
			int count4;
			String[] sarr;
			readRecord(stream, 12);
			if (28 < (recordLength & 0xFFFF)) {
				if (bs == null) {
					i = 0;
					while (i < 16) {
						byte b = recordData[12 + i];
						if (b != 0) {
							i = 0;
							break;
						}
						i++;
					}
					if (i != 0) {
						offset = 28;
					} else {
						offset = 12;
					}
				} else {
					i = 0;
					while (i < 16) {
						byte b = recordData[12 + i];
						byte b2 = bs[i];
						if (b == b2) {
							i++;
						} else {
							i = 0;
							break;
						}
					}
					if (i != 0) {
						offset = 28;
					} else {
						offset = 12;
					}
				}
			} else {
				offset = 12;
			}
			info.setFlags(recordData[offset]);
			offset += 2;
			len = ByteEncoder.getShort(recordData, offset) & 0xFFFF;
			len2 = ByteEncoder.getShort(recordData, offset + 2) & 0xFFFF;
			len3 = ByteEncoder.getShort(recordData, offset + 4) & 0xFFFF;
			len4 = ByteEncoder.getShort(recordData, offset + 6) & 0xFFFF;
			offset += 8;

			i = (info.getFlags()&255);

			if ((i & 1) != 0 && len != 0) {
				count = ByteEncoder.getShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (offset + count > (recordLength & 0xFFFF)) {
					return;
				}
				if (recordData[offset] == 0) {
					text = TextDecoder.singleByte().decode(recordData, offset + 1, count);
				} else {
					count *= 2;
					text = TextDecoder.utf16().decode(recordData, offset + 1, count);
				}
				offset = offset + count + 1;
				sarr = new String[3];
				info.evenHeader = sarr;
				HeaderFooterInfo.split(text, sarr);
			}

			i = (info.getFlags()&255);

			if ((i & 1) != 0 && len2 != 0) {
				count = ByteEncoder.getShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (offset + count > (recordLength & 0xFFFF)) {
					return;
				}
				if (recordData[offset] == 0) {
					text = TextDecoder.singleByte().decode(recordData, offset + 1, count);
				} else {
					count *= 2;
					text = TextDecoder.utf16().decode(recordData, offset + 1, count);
				}
				offset = offset + count + 1;
				sarr = new String[3];
				info.evenFooter = sarr;
				HeaderFooterInfo.split(text, sarr);
			}

			i = (info.getFlags()&255);

			if ((i & 2) != 0 && len3 != 0) {
				count = ByteEncoder.getShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (offset + count > (recordLength & 0xFFFF)) {
					return;
				}
				if (recordData[offset] == 0) {
					text = TextDecoder.singleByte().decode(recordData, offset + 1, count);
				} else {
					count *= 2;
					text = TextDecoder.utf16().decode(recordData, offset + 1, count);
				}
				offset = offset + count + 1;
				sarr = new String[3];
				info.firstHeader = sarr;
				HeaderFooterInfo.split(text, sarr);
			}

			i = (info.getFlags()&255);

			if ((i & 2) != 0 && len4 != 0) {
				count4 = ByteEncoder.getShort(recordData, offset) & 0xFFFF;
				offset += 2;
				if (recordData[offset] == 0) {
					text = TextDecoder.singleByte().decode(recordData, offset + 1, count4);
				} else {
					text = TextDecoder.utf16().decode(recordData, offset + 1, count4 * 2);
				}
				sarr = new String[3];
				info.firstFooter = sarr;
				HeaderFooterInfo.split(text, sarr);
			}
		}

	private void readCellRecord(RecordStream stream) {

		int key;
		int row;
		CellRow plane;
		int col;
		ParentEntry cell;

		if ((this.flags & 0x800) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2);
		key = (ByteEncoder.getShort(this.recordData, 16) & 0xffff);
		if (this.attributes.get(key) == null) {
			return;
		}
		row = ((Integer) this.attributes.get(key)).intValue();
		plane = this.workbook2.getItems().get(row);
		byte[] bs = recordData;
		if (bs[12] == 0) {
			col = (ByteEncoder.getShort(bs, 18) & 0xffff);
			if (col < 0 || col >= plane.getEntryCount()) {
				return;
			}
			cell = plane.getEntry(col);
			cell.borderStyle = BorderStyle.fromCode(this.recordData[20]);
			int style = this.recordData[21] & 255;

			cell.index = (ByteEncoder.getShort(this.recordData, 22) & 0xffff);
			if (cell.index > plane.owner.nextIndex) {
				plane.owner.nextIndex = cell.index + 1;
			}
			cell.setActive((this.recordData[24] & 255 & 2) != 0);

			applyOpcode(cell, style, this.recordData[25] != 0 ? readFormulaRecord(26, cell.getStyle()) : 26, false, 0);
		} else {
			this.recordType = stream.readOpcode(this.shortBuf);
			if ((this.recordType & 0xffff) != 2170) {
				stream.skip(-2);
				return;
			}
			cell = new ParentEntry(plane);
			this.readCellFormat(stream, cell);
			plane.addEntry(cell);
		}

	}

	private void readNameRecord(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		DefinedNameRecord definedName;
		int count;
		int code;
		ExternalLink2 link;


		this.reader.start();
		link = new ExternalLink2();
		if ((this.reader.length & 0xffff) == 4) {
			byte[] bytes = this.reader.data;
			if ((bytes[2] == 1) && (bytes[3] == 4)) {
				link.setKind(1);
				workbook.setInternalLinkIndex(workbook.getExternalLinks().getCount());
			} else if ((bytes[2] == 1) && (bytes[3] == 58)) {
				link.setKind(2);
			}
		} else {
			count = this.reader.readShort() & 0xffff;
			link.setKind(count == 0 ? 3 : 0);
			link.setFullPath(this.reader.readString(true));
			code = (link.getFullPath() == null ? 0 : link.getFullPath().length());
			if ((count == 0)
					&& ((code == 0) || ((code > 1) && (link.getFullPath().charAt(0) == '\u0001')) || (link.getFullPath()
							.indexOf(3) == -1))) {
				link.setKind(0);
			}
			ExternalLink2.decodePath(link.getFullPath());
			if (count != 0) {
				String[] names = new String[count];
				for (int i = 0; i < count; i++) {
					String sheetName = this.reader.readSheetName();
					names[i] = (sheetName == null ? "" : sheetName);
				}
				link.setSheetNames(names);
			}
			if (count == 0) {
				if ("\u0000".equals(link.getFullPath())) {
					link.setKind(5);
				}
			} else if (link.isLocalSheetReference()
					|| ((count > 0) && (code > 1) && (link.getFullPath().charAt(0) > '\u0002') && (link.getKind() == 0) && (link
							.getFullPath().indexOf(3) == -1))) {
				link.relationshipType = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing";
			}
		}
		while (((this.recordType = this.reader.peekOpcode()) & 0xffff) == 35) {
			this.reader.nextRecord();
			definedName = new DefinedNameRecord(link);
			definedName.setOptions(this.reader.readShort());
			definedName.setProperties(this.reader.readInt());
			if (definedName.isBuiltIn()) {
				this.reader.skip(2);
				definedName.builtInCode = this.reader.readByte() & 255;
				switch (definedName.builtInCode) {
				case 0:
					definedName.setName("CONSOLIDATE_AREA");
					break;
				case 1:
					definedName.setName("AUTO_OPEN");
					break;
				case 2:
					definedName.setName("AUTO_CLOSE");
					break;
				case 3:
					definedName.setName("EXTRACT");
					break;
				case 4:
					definedName.setName("DATABASE");
					break;
				case 5:
					definedName.setName("CRITERIA");
					break;
				case 6:
					definedName.setName("PRINT_AREA");
					break;
				case 7:
					definedName.setName("PRINT_TITLES");
					break;
				case 8:
					definedName.setName("RECORDER");
					break;
				case 9:
					definedName.setName("DATA_FORM");
					break;
				case 10:
					definedName.setName("AUTO_ACTIVATE");
					break;
				case 11:
					definedName.setName("AUTO_DEACTIVATE");
					break;
				case 12:
					definedName.setName("SHEET_TITLE");
					break;
				case 13:
					definedName.setName("_FILTERDATABASE");
					break;
				}
			} else {
				definedName.setName(this.reader.readString(false));
			}
			definedName.setFormula(this.reader.readFormula());
			if ((link.getKind() == 3) && (link.getDefinedNames().size() == 0)
					&& (((this.reader.lastLength & 0xffff) == 9) || definedName.isRangeReference())) {
				link.setKind(4);
			}
			ListUtil.add(link.getDefinedNames(), definedName);
		}
		this.reader.finish();
		workbook.getExternalLinks().addLink(link);
		while (((this.recordType = stream.readOpcode(this.shortBuf)) & 0xffff) == 89) {
			this.readColorRecords(stream, link);
		}
		stream.skip(-2);
	}

	private void scaleShapes(Container shapeContainer) {
		// Scale shapes if a scaling value was recorded.

		if ((shapeContainer != null) && (shapeContainer.getCount() > 0)) {
			if (this.colorCache == null) {
				this.colorCache = new ScaledValueReader(sheet, 255);
			} else {
				this.sheet.coordMapper = this.colorCache;
			}
			if (this.metricSource == null) {
				this.sheet.getLayout().reset(0);
				this.metricSource = this.sheet.getLayout().metricSource;
			} else {
				this.sheet.getLayout().metricSource = this.metricSource;
			}
			for (int j = 0; j < shapeContainer.getCount(); j++) {
				Workbook workbook = shapeContainer.get(j);
				if (workbook.getKind() == 8) {
					workbook.getContent().prepare();
				}
				if (workbook.getProperties().getPlacement().getScale() != null) {
					int anchorFlags = workbook.getProperties().getPlacement().getAnchorType();
					double d = 0, d2 = 0;
					if (workbook.isScaled() && !workbook.isNested()) {
						d = workbook.getProperties().getPlacement().getScale().scaleX;
						d2 = workbook.getProperties().getPlacement().getScale().scaleY;
					}
					if (!workbook.isAnchored() && !workbook.isNested()) {
						workbook.setAnchor(anchorFlags, 0, 0, 0, 0, 0, 0, 0, 0);
					}
					if ((d != 0) && (d2 != 0)) {
						workbook.setWidth((int) ((workbook.getWidth() * d) + 0.5));
						workbook.setHeight((int) ((workbook.getHeight() * d2) + 0.5));
					}
					if (anchorFlags != 2) {
						workbook.setAnchorType(anchorFlags);
					}
					if (workbook.getKind() == 5) {
						this.scaleShapes(((ChartProvider) workbook).getGroup().getShapes());
					}
				}
			}
			this.sheet.updateShapes();
			this.sheet.getLayout().apply();
		}
	}

	private void readRowBlocks(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.

		ParentEntry cell;
		int row;

		if ((this.flags & 0x800) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2);
		ItemList items = this.workbook2.getItems();
		row = items.addRow();
		CellRow plane = items.get(row);
		plane.load(recordData, recordLength & 0xffff);
		while (true) {
			this.attributes.put((ByteEncoder.getShort(recordData, 2) & 0xffff) >> 1, row);
			// Child entries (433) follow until the next row block (432).
			while (true) {
				int type = stream.readOpcode(this.shortBuf);
				this.recordType = type;
				if (type == 432) {
					break;
				}
				if (type != 433) {
					stream.skip(-2);
					return;
				}
				readRecord(stream, 0);
				cell = new ParentEntry(plane);
				readChildEntry(cell);
				cell.index = (items.nextIndex++);
				cell.setActive(true);
				plane.addEntry(cell);
			}
			readRecord(stream, 0);
			row = items.addRow();
			plane = items.get(row);
			plane.load(recordData, recordLength & 0xffff);
		}
	}

	private void readPalette(RecordStream stream) {
		if ((flags & 0x4000000) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2);
		int messages = ByteEncoder.getShort(recordData, 0);
		for (int i = 0; i < (messages & 0xffff); i++) {
			int lastLogEntry = i * 4 + 2;
			if (lastLogEntry + 3 > (recordLength & 0xffff) || lastLogEntry + 3 > recordData.length
					|| i + 8 >= workbook.getPalette().colors.length) {
				break;
			}
			int packetSize = (((recordData[lastLogEntry] & 255) << 16) | ((recordData[lastLogEntry + 1] & 255)
					<< 8)) | ((recordData[lastLogEntry + 2] & 255) << 0);
			workbook.getPalette().colors[i + 8] = packetSize;
		}
	}

	private void readMergedRegions(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		if ((flags & 0x400) == 0) {
			skipToRecordEnd(stream);
			return;
		}
		int lastLogEntry = 0;
		int packetSize = 2;
		readRecord(stream, 2);
		int messages = ByteEncoder.getShort(recordData, lastLogEntry);
		RegionList plane = this.sheet.regions;
		for (int i = 0; i < (messages & 0xffff); i++) {
			packetSize += 8;
			if (packetSize > (recordLength & 0xffff)) {
				return;
			}
			Bounds range = new Bounds();
			range.firstRow = (ByteEncoder.getShort(recordData, lastLogEntry + 2) & 0xffff);
			range.lastRow = (ByteEncoder.getShort(recordData, lastLogEntry + 4) & 0xffff);
			range.firstColumn = (recordData[lastLogEntry + 6] & 255);
			range.lastColumn = (recordData[lastLogEntry + 8] & 255);
			plane.add(range);
			lastLogEntry += 8;
		}
	}

	private void readWindowFlags(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		readRecord(stream, 2);
		this.context.getView().setPrimaryIndex(normalizeCode(ByteEncoder.getShort(recordData, 0) & 0xffff));
		if (this.context.getView().getPrimaryIndex() == 0) {
			this.context.getView().setSecondaryIndex(normalizeCode(ByteEncoder.getShort(recordData, 2) & 0xffff));
		}
	}

	private void readStyleRecord(Sheet3 sheet, RecordStream stream) {
		int off = 12;
		readRecord(stream, 24);
		int msg = ByteEncoder.getInt(recordData, off);
		off += 4;
		int xf = ByteEncoder.getInt(recordData, off);
		off += 4;
		int length = ByteEncoder.getInt(recordData, off);
		try {
			off = Bytes.toStyleId(msg);
			if (sheet.isChart()) {
				// Chart sheets use other ids for built-in styles 7 and 10.
				if (off == 7) {
					off = 28;
				} else if (off == 10) {
					off = 29;
				}
			}
			CellRef4 cell = new CellRef4(sheet.getStyleTable(), off);
			cell.setFormat(xf);
			cell.options = length;
			sheet.getStyleTable().addStyle(cell);
		} catch (Exception offSet) {
			;
		}
	}

	private void checkRecordCount(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		int off = 12;
		readRecord(stream, off + 8);
		short msg = ByteEncoder.getSignedShort(recordData, off + 2);
		off += 4;
		ByteEncoder.getInt(recordData, off);
		if (this.chunkList == null) {
			this.firstPassDone = true;
			return;
		}
		if (this.chunkList.size() != msg) {
			this.firstPassDone = true;
		}
	}

	private void readContinuations(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		if (this.continueAllowed && (this.pendingRecords == null)) {
			this.pendingRecords = new ArrayList();
		}
		do {

			if (this.continueAllowed) {
				readRecord(stream, 2);
				ListUtil.add(this.pendingRecords, this.recordData);
			} else {
				skipToRecordEnd(stream);
			}
			this.recordType = stream.readOpcode(this.shortBuf);
		} while ((this.recordType & 0xffff) == 659);
		stream.skip(-2);
	}

	private void readExternalSheet(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		FormulaCache store;
		if (this.firstPassDone || ((this.flags & 0x4000000) == 0)) {
			skipToRecordEnd(stream);
			return;
		}
		readRecord(stream, 2 + 18);
		if ((ByteEncoder.getShort(recordData, 0 + 12) & 0xffff) != 0) {
			return;
		}
		int extIndex = ByteEncoder.getShort(recordData, 0 + 14) & 0xffff;
		int count = ByteEncoder.getShort(recordData, 0 + 18) & 0xffff;
		store = new FormulaCache();
		this.readRecords(store, this.recordData, 2 + 18, count);
		this.cellCache.put(extIndex, store);
	}

	private void readStringTable(RecordStream stream) {
		// Reads the BIFF record stream and fills the specialized reader's mutable
		// state.
		if (((this.flags & 0x2000) == 0) && ((this.flags & 0x4000) == 0)) {
			skipToRecordEnd(stream);
			if (((this.recordType = stream.readOpcode(this.shortBuf)) & 0xffff) == 2191) {
				do {
					skipToRecordEnd(stream);
				} while (((this.recordType = stream.readOpcode(this.shortBuf)) & 0xffff) == 2191);
				stream.skip(-2);
			} else {
				stream.skip(-2);
			}
			return;
		}

		readRecord(stream, 2 + 18);

		RangeNode attrs = this.workbook.getStyleInfo();
		int system = ByteEncoder.getShort(this.recordData, 2 + 14) & 0xffff;
		int buf = ByteEncoder.getShort(this.recordData, 2 + 16) & 0xffff;
		if ((system + buf) * 2 + 20> (getLength()&0xffff))
			return;
		attrs.setStyleId(TextDecoder.utf16().decode(this.recordData, 2 + 18, system * 2));
		int pos = 0;
		if (attrs.getStyleId() != null) {
			pos = 2 + 18 + (system * 2);
		} else {
			pos = 2 + 18;
		}
		attrs.setStyleName(TextDecoder.utf16().decode(this.recordData, pos, buf * 2));
		while (((this.recordType = stream.readOpcode(this.shortBuf)) & 0xffff) == 2191) {
			readNameRecord2(stream);
		}
		stream.skip(-2);
	}

	private void copyDatabaseCursors(ByteStream stream, CompoundFile compound, PasswordCipher decryption) {
		// Runs the main stream, the database cursor streams and the revision log
		// through the record rewriter.
		StreamRecordRewriter filter;
		long position;
		StorageList storage;
		ByteBuffer2 Stream;

		filter = new StreamRecordRewriter();
		position = stream.getPosition();
		filter.decryptStream(stream, decryption);
		stream.setPosition(position);
		storage = compound.getRoot().getStorage("_SX_DB_CUR");
		if (storage != null) {
			for (int i = 0; i < storage.count(); i++) {
				Stream = (ByteBuffer2) storage.get(i);
				filter.decryptStream(Stream, decryption);
				Stream.setPosition(0);
			}
		}
		Stream = compound.getRoot().getStream("Revision Log");
		if (Stream != null) {
			filter.encryptStream(Stream, decryption);
			Stream.setPosition(0);
		}
	}

}
