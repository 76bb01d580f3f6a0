/*
 * Writes a sheet's rows and cells as a stream of binary records grouped into blocks of 32 rows.
 * When a cell store supplies a row iterator, the constructor writes those rows at once into a temp
 * file or memory buffer, and writeTo later copies those bytes. Otherwise the constructor only
 * pushes one zero per expected block onto indexList, and writeTo writes the rows directly from a
 * TableCursor. writeRows collects row records and cell records in two buffers and calls writeBlock
 * at each block boundary; writeBlock emits both buffers plus an offset record and pushes the
 * block's position. firstRow, lastRow, firstColumn and maxColumn hold the used range after a
 * write.
 */
package app.layout;

import java.util.ArrayList;
import app.text.codec.ByteEncoder;

class CellBlock
{
	/**
	 * Row number of the first row that had cells, or 0 when none did.
	 */
	int firstRow = 0;


	/**
	 * After writeRows completes, one past the last row that had cells.
	 */
	int lastRow = 0;


	/**
	 * Smallest column number seen in any row, or 0 for an empty sheet.
	 */
	int firstColumn = 0;


	/**
	 * Largest value of one past the last written column in any row.
	 */
	int maxColumn = 0;


	/**
	 * One entry per block, holding the block's offset from the position where writeRows started
	 * writing.
	 */
	IntStack indexList;


	/**
	 * Created lazily on the first shared function cell. It collects one single-cell range per such
	 * cell, up to 8192 ranges.
	 */
	SeriesData formatTable;


	/**
	 * True when the rows were already written in the constructor, so writeTo only copies bytes.
	 */
	private final boolean cached;


	/**
	 * Set only when a temp file prefix is configured. writeTo deletes the file after copying it.
	 */
	private String cellsFilePath;


	private ByteBuffer2 memoryBuffer;


	CellBlock(Sheets workbook, int sheetIndex) {
		indexList = new IntStack();
		worksheet = workbook.book.worksheets.getList().get(sheetIndex);
		this.workbook = worksheet.getCells();
		AbstractCellStore cache = workbook.cellStore;
		if (cache != null) {
			RowIterator iterator = cache.getRows(worksheet);
			if (iterator != null) {
				cached = true;
				CachedRow subList = (CachedRow)iterator;
				if (workbook.tempFilePrefix != null) {
					cellsFilePath = workbook.tempFilePrefix + "_Cells" + sheetIndex + ".dat";
					FileStream file = FileStreams.create(cellsFilePath);
					writeRows(new OutputSink(file), iterator);
					file.flush();
					file.close();
				} else {
					memoryBuffer = new ByteBuffer2(1024000);
					writeRows(new OutputSink(memoryBuffer), iterator);
					int length = (int)memoryBuffer.getLength();
					// shrink the buffer when most of its capacity is unused
					if ((memoryBuffer.getCapacity() - length) * 10 > length) {
						byte[] memory = new byte[length];
						System.arraycopy(memoryBuffer.getBuffer(), 0, memory, 0, (int)memoryBuffer.getLength());
						memoryBuffer = new ByteBuffer2(memory, 0, length, false, true);
					}
				}
			} else {
				cached = false;
			}
		} else {
			cached = false;
		}
		// Nothing is written yet on this path. indexList is only pre-filled with one placeholder
		// per 32-row block between the first row and the last row up to 65535.
		if (!cached) {
			AbstractCursor cells = this.workbook.getRowCursor();
			if (cells.getCount() > 0) {
				// A negative result is treated as an insertion point and converted with -row - 1
				// before previousIndex chooses the row to use.
				int row = cells.indexOf(65535);
				if (row < 0) {
					row = cells.previousIndex(-row - 1, true);
				}
				if (row > -1) {
					// Example: a last row of 70 is block 2 and a first row of 5 is block 0, so the
					// loop runs for counts 2, 1 and 0 and pushes three zeros.
					int blockCount = cells.getRow(row) / 32;
					int firstRow = cells.firstIndexFrom(0);
					if (firstRow < row) {
						for (int count = blockCount - cells.getRow(firstRow) / 32; count > -1; --count) {
							indexList.push(0);
						}
					} else {
						indexList.push(0);
					}
				}
			}
		}
	}


	/**
	 * Consumes pages (rows) and their cell values from the iterator in order. It ends on a null
	 * page, on a row past 65535 or on cancellation; in the last two cases it returns without the
	 * final block flush.
	 */
	private void writeRows(OutputSink linker, RowIterator iterator) {
		indexList.clear();
		lastRow = 0;
		maxColumn = 0;
		ChunkReader data = iterator.nextPage();
		// An empty source writes nothing at all, not even an offset record.
		if (data == null) {
			firstRow = 0;
			firstColumn = 0;
			return;
		}
		// core holds the current block's cell records and object holds its row records. Both are
		// flushed into linker by writeBlock.
		ByteBuffer2 core = new ByteBuffer2(128000);
		OutputSink range = new OutputSink(core);
		ByteBuffer2 object = new ByteBuffer2(640);
		OutputSink sum = new OutputSink(object);
		// Base position for the offsets pushed into indexList.
		int currentRow = (int)linker.position();
		firstRow = -1;
		firstColumn = -1;
		int row = data.getIndex();
		// rows are written in blocks of 32
		int nextIndex = row - row % 32 + 31;
		RecordState record = new RecordState();
		IntStack list = new IntStack();
		IntStack styleList = new IntStack();
		new ArrayList<Long>();
		ArrayList<Long> offsetList = new ArrayList<Long>();
		CancelToken token = worksheet.getWorkbook().getContext().cancellation;
		if (token.isCancelled()) {
			return;
		}
		while (!token.shouldStop(200)) {
			boolean hasStyle = false;
			// Without its own style (bit 7 unset), the row uses 15, and any index of 4095 or more
			// also falls back to 15.
			int style = 15;
			RecordState current = data.read(record, 15);
			if (current.isBit7Set()) {
				hasStyle = true;
				style = data.getStyleIndex();
			}
			if (style >= 4095) {
				style = 15;
			}
			int index = current.index;
			// Flushes every block boundary crossed. Example: with nextIndex 31 and row 100,
			// writeBlock runs three times and nextIndex ends at 127; the later flushes have empty
			// offset lists.
			while (index > nextIndex) {
				writeBlock((ArrayList)offsetList, core, object, linker, currentRow);
				nextIndex += 32;
			}
			if (index <= 65535) {
				CellValue3 cell = iterator.nextValue();
				int nextColumn = 0;
				short column = 0;
				if (cell != null) {
					column = cell.code;
					if (column < firstColumn || firstColumn < 0) {
						firstColumn = column;
					}
					nextColumn = 0;
					while (true) {
						if (token.checkCancelled(200)) {
							return;
						}
						// Columns above 255 end the row, so later cells of that row are dropped.
						if (cell.code > 255) {
							break;
						}
						// A column gap breaks a run, because a run record covers only consecutive
						// columns.
						if (cell.code > nextColumn && list.size() > 0) {
							writeRkRun(range, list, styleList, index, nextColumn);
						}
						if (list.size() > 0) {
							if (cell.type != 6) {
								writeRkRun(range, list, styleList, index, nextColumn);
							}
						} else if (styleList.size() > 0) {
							if (cell.type != 0 || cell.code - nextColumn > 3) {
								writeBlankRun(range, styleList, index, nextColumn);
							} else {
								for (int s = nextColumn; s < cell.code; ++s) {
									if (hasStyle) {
										styleList.push(style);
									} else {
										int xfIndex = workbook.columns.getStyleIndex(s);
										if (xfIndex < 0) {
											xfIndex = 15;
										}
										styleList.push(xfIndex);
									}
								}
							}
						}
						// The cell's own style wins, then the row style, then the column style,
						// then 15.
						int style2 = cell.index;
						if (style2 == -1) {
							if (hasStyle) {
								style2 = style;
							} else {
								style2 = workbook.columns.getStyleIndex(cell.code);
								if (style2 < 0) {
									style2 = 15;
								}
							}
						}
						if (style2 >= 4095) {
							style2 = 15;
						}
						switch (cell.type) {
							case 5: {
								ArrayValue2 common = (ArrayValue2)cell.value;
								if (common.bytes != null) {
									ValueRecord2 valueRecord = new ValueRecord2(common.bytes);
									byte options = worksheet.getWorkbook().settings.calculation.getFormulaOptions();
									if (common.isAlwaysCalc()) {
										options |= 1;
									}
									if (common.hasSharedFlag(true)) {
										options |= 8;
									}
									valueRecord.fillData(index, (byte)cell.code, style2, common.type, common.value, options);
									valueRecord.write(range);
									if (common.isConnection()) {
										if (common.isLinked()) {
											SharedFormulaRecord sharedRecord = new SharedFormulaRecord();
											sharedRecord.load((ConnectionInfo)common);
											sharedRecord.write(range);
										} else {
											ArrayFormulaRecord arrayRecord = new ArrayFormulaRecord();
											arrayRecord.load((ConnectionInfo)common);
											arrayRecord.write(range);
										}
									} else if (common.isTable()) {
										SharedStringRecord debug = new SharedStringRecord((TextFrame)common);
										debug.write(range);
									}
									byte resultType = (byte) common.type;
									if (resultType == 4) {
										StringRecord key = new StringRecord((String)common.value);
										key.write(range);
										break;
									}
									break;
								}
								break;
							}
							case 4: {
								FormulaToken2 names = (FormulaToken2)cell.value;
								int offset = names.offset;
								if (offset < 0) {
									// Inline text record: its length is the byte count plus 9, for
									// row, column, style and character count (2 bytes each) and a
									// 1-byte flag. The flag is 0 only when the byte count equals
									// the character count.
									byte[] value = ByteWriter.toLatin1Bytes(names.name);
									range.writeShort((short)516);
									range.writeShort((short)(value.length + 9));
									range.writeUnsignedShort(index);
									range.writeShort((short)cell.code);
									range.writeShort((short)style2);
									range.writeShort((short)names.name.length());
									range.writeByte((byte)((names.name.length() == value.length) ? 0 : 1));
									range.writeBytesLength(value, value.length);
									break;
								}
								// Otherwise the record carries the stored offset: 10 bytes for
								// row, column, style and the 4-byte offset.
								range.writeShort((short)253);
								range.writeShort((short)10);
								range.writeUnsignedShort(index);
								range.writeShort((short)cell.code);
								range.writeShort((short)style2);
								if (cell.shared && names.isFunction()) {
									BinaryRecord sharedValue = (BinaryRecord)cell.value;
									if (formatTable == null) {
										formatTable = new SeriesData();
										formatTable.count = sharedValue.getVersion();
										formatTable.version = sharedValue.getFlags();
									}
									if (formatTable.entries.size() < 8192) {
										CellRange cellRange = new CellRange();
										cellRange.lastRow = index;
										cellRange.firstRow = index;
										cellRange.lastColumn = cellRange.firstColumn = cell.code;
										ListUtil.add(formatTable.entries, cellRange);
									}
								}
								range.writeInt(offset);
								break;
							}
							case 3: {
								range.writeShort((short)517);
								// Cases 3 and 2 share this 8-byte layout. The final byte is 1 for
								// a byte value and 0 for a boolean.
								range.writeShort((short)8);
								range.writeUnsignedShort(index);
								range.writeShort((short)cell.code);
								range.writeShort((short)style2);
								range.writeByte((Byte)cell.value);
								range.writeByte((byte)1);
								break;
							}
							case 2: {
								range.writeShort((short)517);
								range.writeShort((short)8);
								range.writeUnsignedShort(index);
								range.writeShort((short)cell.code);
								range.writeShort((short)style2);
								range.writeByte((byte)(Boolean.valueOf((boolean)cell.value) ? 1 : 0));
								range.writeByte((byte)0);
								break;
							}
							case 1: {
								range.writeShort((short)515);
								// 14 bytes: row, column and style, then the 8 bytes of the
								// double's bit pattern.
								range.writeShort((short)14);
								range.writeUnsignedShort(index);
								range.writeShort((short)cell.code);
								range.writeShort((short)style2);
								range.writeLong(Double.doubleToLongBits((Double)cell.value));
								break;
							}
							case 0: {
								// Blank cells only queue their style; writeBlankRun emits them
								// later as a run.
								styleList.push(style2);
								break;
							}
							case 6: {
								// The int value and its style are queued in parallel so writeRkRun
								// can emit them as one run.
								list.push((int)cell.value);
								styleList.push(style2);
								break;
							}
						}
						nextColumn = cell.code + 1;
						cell = iterator.nextValue();
						if (cell == null) {
							break;
						}
					}
				}
				// Flushes whatever run is still open when the row ends.
				if (list.size() > 0) {
					writeRkRun(range, list, styleList, index, nextColumn);
				} else if (styleList.size() > 0) {
					writeBlankRun(range, styleList, index, nextColumn);
				}
				RecordBuffer block = new RecordBuffer();
				block.writeRecord(current, column, nextColumn);
				// The first row of a block stores the linker position, the size of its row record
				// and a 0 placeholder. Later rows only add their record to the row buffer.
				if (offsetList.size() < 1) {
					ListUtil.add(offsetList, linker.position());
					long start = object.getPosition();
					block.write(sum);
					ListUtil.add(offsetList, object.getPosition() - start);
					ListUtil.add(offsetList, 0L);
				} else {
					block.write(sum);
				}
				// Rows without cells still get a row record but do not change the range or add a
				// cell-buffer offset.
				if (nextColumn > 0) {
					if (nextColumn > maxColumn) {
						maxColumn = nextColumn;
					}
					if (firstRow < 0) {
						firstRow = index;
					}
					lastRow = index;
					ListUtil.add(offsetList, core.getPosition());
				}
				data = iterator.nextPage();
				if (data != null) {
					continue;
				}
			}
			if (token.isCancelled()) {
				return;
			}
			writeBlock((ArrayList)offsetList, core, object, linker, currentRow);
			if (firstRow < 0) {
				firstRow = 0;
				firstColumn = 0;
			} else {
				// Turns lastRow into an exclusive bound.
				++lastRow;
			}
			return;
		}
	}


	/**
	 * The list holds one style per column, for the columns from endColumn - count up to endColumn
	 * - 1.
	 */
	private void writeBlankRun(final OutputSink linker, final IntStack list, final int row, final int endColumn) {
		int count = list.size();
		int column = endColumn - count;
		short lastColumn;

		// A single blank uses a 6-byte record with row, column and style; lastColumn here holds
		// that style.
		if (count == 1) {
			linker.writeShort((short)513);
			linker.writeShort((short)6);
			linker.writeUnsignedShort(row);
			linker.writeShort((short)column);
			lastColumn = (short)list.get(0);
		} else {
			linker.writeShort((short)190);
			// The length is row, first column, one 2-byte style per cell and the last column.
			// Example: three blanks ending before column 6 cover columns 3 to 5 with length 12.
			linker.writeShort((short)(count * 2 + 6));
			linker.writeUnsignedShort(row);
			linker.writeShort((short)column);
			for (int k = 0; k < count; ++k) {
				linker.writeShort((short)list.get(k));
				++column;
			}
			lastColumn = (short)(column - 1);
		}
		linker.writeShort(lastColumn);
		list.clear();
	}


	private void writeRkRun(final OutputSink linker, final IntStack list, final IntStack styleList, final int row, final int endColumn) {
		final int count = list.size();
		int column = endColumn - count;
		// A single value gives 10 bytes: row, column, style and the 4-byte value. A run uses 6
		// bytes per cell plus 6.
		if (count == 1) {
			linker.writeShort((short)638);
			linker.writeShort((short)10);
			linker.writeUnsignedShort(row);
			linker.writeShort((short)column);
			linker.writeShort((short)styleList.get(0));
			linker.writeInt(list.get(0));
		} else {
			linker.writeShort((short)189);
			linker.writeShort((short)(count * 6 + 6));
			linker.writeUnsignedShort(row);
			linker.writeShort((short)column);
			for (int k = 0; k < count; ++k) {
				linker.writeShort((short)styleList.get(k));
				linker.writeInt(list.get(k));
				++column;
			}
			linker.writeShort((short)(column - 1));
		}
		list.clear();
		styleList.clear();
	}


	/**
	 * Writes the row records before the cell records and then empties both buffers so the next
	 * block starts fresh. It is also called with an empty list for blocks that had no rows.
	 */
	private void writeBlock(final ArrayList list, final ByteBuffer2 cellBuffer, final ByteBuffer2 rowBuffer, final OutputSink linker, final int start) {
		if (list.size() > 0) {
			long value = (long)list.get(1);
			// Entry 1 held the size of the first row record; it becomes its low 32 bits minus the
			// total row bytes of the block.
			list.set(1, (value & 0xFFFFFFFFL) - rowBuffer.getPosition());
			// With no cell bytes, the entries from index 2 are dropped; otherwise only the final
			// cell-buffer position, which marks the end of the last row, is removed.
			if (cellBuffer.getLength() < 1L) {
				ListUtil.removeRange(list, 2, list.size() - 2);
			} else {
				list.remove(list.size() - 1);
			}
			final ByteStream out = linker.getOut();
			rowBuffer.writeTo(out);
			rowBuffer.setLength(0L);
			cellBuffer.writeTo(out);
			cellBuffer.setLength(0L);
		}
		// Records where this block's offset record starts, relative to start.
		indexList.push((int)linker.position() - start);
		final OffsetListRecord offsets = new OffsetListRecord();
		offsets.setOffsets(list);
		offsets.write(linker);
		list.clear();
	}


	/**
	 * Must run after the constructor. Cached bytes are copied as they are, while the other path
	 * calls writeRows, which clears the placeholders in indexList and recomputes the range fields.
	 */
	void writeTo(final OutputSink linker) {
		if (cached) {
			if (cellsFilePath != null) {
				final FileStream value = FileStreams.open(cellsFilePath);
				OutputStreamBase.copy(value, linker.getOut());
				value.close();
				FileStreams.delete(cellsFilePath);
			} else if (memoryBuffer != null) {
				// Rewinds first because the buffer was left at its end after writing.
				memoryBuffer.seek(0L, 0);
				memoryBuffer.writeTo(linker.getOut());
			}
			return;
		}
		writeRows(linker, new TableCursor(worksheet));
	}


	private Sheet worksheet;


	private CellFactory workbook;
}
