package app.layout;

import app.text.codec.ByteEncoder;
import app.layout.format.base.StringCompare;
import app.layout.format.base.TextCodec;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads delimited text line by line into the cells of a grid.
 */
class CellParser {
	private final Context2 worksheet;
	private final boolean checkLength, useR1C1;
	private final RefCountedCache sheetData;
	private final HashMap knownNames;
	private final Registry formulaMgr;
	private final ParseOptions options;
	private final ValueParser[] customParsers;
	private final PaletteSource functionTable;
	private final HashMap overrides, cachedResults;
	private final ResultHolder resultHolder;
	private final NameResolver nameResolver;
	private final Workbook2 workbook;
	private FormulaCompiler formulaParser;
	private final NumberParser rangeResolver;

	private CellParser(CellFactory grid, ParseOptions options) {
		this.workbook = grid.getWorkbook();
		this.worksheet = this.workbook.getContext();
		SectionInfo sectionInfo = this.worksheet.getSettings();
		this.useR1C1 = sectionInfo.isR1C1();
		this.checkLength = sectionInfo.isCheckLength();
		this.sheetData = (RefCountedCache) this.workbook.sheetData;
		NameResolver nameResolver = null;
		this.knownNames = this.sheetData.getNameIndex().size() > 0 ? this.sheetData.getNameIndex() : null;
		this.formulaMgr = (Registry) this.workbook.getFormulaMgr();
		this.options = options;
		this.customParsers = options.getCustomParsers();
		ResultHolder resultHolder;
		if (this.customParsers != null) {
			resultHolder = new ResultHolder();
			this.overrides = (options.resolveRanges || options.resolveNames) ? new HashMap() : null;
		} else {
			this.overrides = null;
			resultHolder = null;
		}
		PaletteSource functionTable;
		HashMap rangeCache;
		if (options.resolveRanges) {
			CodecRegistry codec = options.codec;
			if (codec != null && codec.getCode() != sectionInfo.getDefaultCodec().getCode()) {
				functionTable = new PaletteSource(options.codec);
			} else {
				functionTable = sectionInfo.getDefaultPalette();
			}

			this.rangeResolver = functionTable.createRangeResolver();
			if (resultHolder == null) {
				resultHolder = new ResultHolder();
			}

			rangeCache = options.cacheResults ? new HashMap() : null;
		} else {
			this.rangeResolver = null;
			functionTable = null;
			rangeCache = null;
		}

		if (options.resolveNames) {
			if (!options.isRangesEnabled()) {
				CodecRegistry codec = options.codec;
				if (codec != null && codec.getCode() != sectionInfo.getDefaultCodec().getCode()) {
					functionTable = new PaletteSource(options.codec);
				} else {
					functionTable = sectionInfo.getDefaultPalette();
				}
				if (resultHolder == null) {
					resultHolder = new ResultHolder();
				}

				if (options.cacheResults) {
					rangeCache = new HashMap();
				}
			}

			if (functionTable != null) {
				nameResolver = functionTable.createNameResolver();
			}
		}

		this.nameResolver = nameResolver;
		this.functionTable = functionTable;
		this.resultHolder = resultHolder;
		this.cachedResults = rangeCache;
		if (options.fixSheetName && !StringUtil.isBlank(this.worksheet.getFileName())) {
			String newName = TextCodec.encode(this.worksheet.getFileName());
			int split = newName.indexOf('.');
			if (split != -1) {
				newName = newName.substring(0, split >= 32 ? 31 : split);
			}

			newName = newName.replace('[', '(').replace(']', ')');
			this.worksheet.getSheets().get(0).setName(newName);
		}
	}

	private ResultBase resolveToken(String value) {
		if (StringUtil.isBlank(value)) {
			return null;
		} else if (app.core.StringUtils3.equalsIgnoreCase(value, "TRUE")) {
			this.resultHolder.setType(0);
			this.resultHolder.setValue(FlagValue.trueValue);
			this.resultHolder.setFormat((String) null);
			return this.resultHolder;
		} else if (app.core.StringUtils3.equalsIgnoreCase(value, "FALSE")) {
			this.resultHolder.setType(0);
			this.resultHolder.setValue(FlagValue.falseValue);
			this.resultHolder.setFormat((String) null);
			return this.resultHolder;
		} else if (this.knownNames != null && this.knownNames.containsKey(value) && (this.overrides == null || !this.overrides.containsKey(value))) {
			return null;
		} else if (this.options.isRangesEnabled() && this.rangeResolver.parse(value) != null) {
			return this.rangeResolver.getFormatted();
		} else {
			return this.options.isNamesEnabled() && this.nameResolver.resolve(value) != null ? this.nameResolver.result() : null;
		}
	}

	private String readLine(CharSource stream) {
		String line = stream.readAll();
		if (this.options.isUtf16Enabled() && this.options.utf16 && line != null && line.length() > 0) {
			if (line.length() == 1 && line.charAt(0) == 0) {
				return this.readLine(stream);
			} else {
				char[] chars = line.toCharArray();
				int check = chars[0] == 0 ? 0 : 1;

				// only a line whose every other char is NUL is taken as two-byte text
				for (int i = check; i < chars.length; i += 2) {
					if (chars[i] != 0) {
						return line;
					}
				}

				if (stream.peek() == 0) {
					stream.advance();
					if (stream.peek() == 10) {
						stream.advance();
						if (stream.peek() == 0) {
							stream.advance();
						}
					}
				}

				return StringUtil.replace(line, "\u0000", "");
			}
		} else {
			return line;
		}
	}

	private void parseCells(CellFactory grid, int startRow, int startCol, CharSource stream) {
		CellParser.CellWalker cell = new CellParser.CellWalker(grid, this.options, 0);
		cell.setDocument(grid.sheet);
		stream.getReader().seek(0, 0);
		IntPacker2.prepare(grid.getWorkbook().getContext());
		char delimiter = this.options.getDelimiterChar();
		boolean useCharDelim = this.options.isCharDelimiter();
		char[] delim = useCharDelim ? null : this.options.getDelimiterString().toCharArray();
		int maxRow = grid.sheet.getSheet().getMaxRow();
		int maxCol = grid.sheet.getSheet().getMaxCol();
		StringBuilder buffer = new StringBuilder();
		boolean quoted = false;
		boolean pending = false;
		int curCol = startCol - 1;
		int curRow = startRow - 1;
		CellParser.CellChain chain = null;

		while (stream.peek() != -1) {
			String line = this.readLine(stream);
			if (line != null) {
				if (quoted) {
					// a quoted field goes on over the line break
					if (!cell.stale) {
						buffer.append('\n');
					}
				} else {
					++curRow;
					if (curRow > maxRow) {
						if (!this.options.allowOverflow) {
							break;
						}

						if (chain == null) {
							chain = new CellParser.CellChain(cell, this.options, maxCol);
						}

						cell = chain.nextRowPage();
						startCol = 0;
						curRow = 0;
					} else if (chain != null) {
						cell = chain.firstPage();
					}

					if (!cell.exhausted) {
						cell.moveTo(curRow);
					}

					curCol = startCol - 1;
				}

				for (int i = 0; i < line.length(); ++i) {
					if (this.options.hasQuotes && line.charAt(i) == this.options.quoteChar) {
						if (quoted) {
							++i;
							if (i == line.length()) {
								quoted = false;
								break;
							}

							// a doubled quote stands for one quote character
							if (this.options.quoteChar == '"' && line.charAt(i) == this.options.quoteChar) {
								if (!cell.stale) {
									buffer.append(this.options.quoteChar);
								}
								continue;
							}

							--i;
							quoted = false;
							continue;
						}

						// a quote inside an unquoted field is plain text
						if (pending) {
							if (!cell.stale) {
								buffer.append(line.charAt(i));
							}
							continue;
						}

						quoted = true;
					} else if (quoted) {
						if (!cell.stale) {
							buffer.append(line.charAt(i));
						}
						continue;
					} else if (line.charAt(i) == delimiter) {
						if (!pending && i == 0) {
							pending = true;
						}

						if (!useCharDelim) {
							if (delim.length + i <= line.length()) {
								boolean match = true;

								for (int x = 1; x < delim.length; ++x) {
									if (line.charAt(i + x) != delim[x]) {
										match = false;
										break;
									}
								}

								if (!match) {
									if (!cell.stale) {
										buffer.append(line.charAt(i));
									}
									pending = true;
									continue;
								}

								i += delim.length - 1;
							} else {
								if (!cell.stale) {
									buffer.append(line.charAt(i));
								}
								pending = true;
								continue;
							}
						}

						if (pending || !this.options.skipEmptyFields) {
							++curCol;
							if (curCol > maxCol) {
								if (!this.options.allowOverflow) {
									buffer.setLength(0);
									pending = false;
									break;
								}

								if (chain == null) {
									chain = new CellParser.CellChain(cell, this.options, maxCol);
								}

								cell = chain.nextColumnPage();
								cell.moveTo(curRow);
								curCol = 0;
							}

							if (!cell.stale && cell.seekKey(curCol)) {
								this.emitCellValue(cell, buffer);
							}

							buffer.setLength(0);
							pending = false;
						}
						continue;
					} else if (!cell.stale) {
						buffer.append(line.charAt(i));
					}

					pending = true;
				}

				if (!quoted && pending) {
					++curCol;
					if (curCol > maxCol) {
						if (!this.options.allowOverflow) {
							buffer.setLength(0);
							pending = false;
							continue;
						}

						if (chain == null) {
							chain = new CellParser.CellChain(cell, this.options, maxCol);
						}

						cell = chain.nextColumnPage();
						cell.moveTo(curRow);
						curCol = 0;
					}

					if (!cell.stale && cell.seekKey(curCol)) {
						this.emitCellValue(cell, buffer);
					}

					buffer.setLength(0);
					pending = false;
				}
			}
		}

		if (pending) {
			++curCol;
			if (curCol > maxCol) {
				if (this.options.allowOverflow) {
					if (chain == null) {
						chain = new CellParser.CellChain(cell, this.options, maxCol);
					}

					cell = chain.nextColumnPage();
					cell.moveTo(curRow);
					curCol = 0;
				} else {
					pending = false;
				}
			}

			if (pending && !cell.stale && cell.seekKey(curCol)) {
				this.emitCellValue(cell, buffer);
			}
		}

		if (chain != null) {
			chain.finish();
		} else {
			cell.prepareWrite();
			cell.finishPage();
			cell.flushOwner();
		}

	}

	static void parse(CharSource stream, CellFactory grid, int startRow, int startCol, ParseOptions options) {
		new CellParser(grid, options).parseCells(grid, startRow, startCol, stream);
	}

	private void setTextValue(CellWalker cursor, String value) {
		if (this.checkLength && value.length() > 32767) {
			CellValues.throwTooLong(CellReferences.resolveRef(cursor.pos.row, cursor.cell.column));
		}

		ErrorValue error = ErrorValue.fromString(value);
		if (error != null) {
			CellValue3 cell = cursor.cell;
			cell.type = 3;
			cell.value = ByteEncoder.boxByte(error.getCode());
			cursor.commitState();
		} else {
			cursor.setNamedRef(value);
		}

	}

	private void emitCellValue(CellWalker cursor, StringBuilder cellData) {
		CellFactory owner = cursor.owner;
		CellValue3 cell = cursor.cell;
		if (cell.type == 4) {
			owner.getWorkbook().sheetData.release((FormulaToken2) cell.value);
		} else if (cell.type == 5) {
			owner.owner.release(((ArrayValue2) cell.value).id);
		}

		if (cellData.length() == 0) {
			cell.type = 0;
			cell.value = null;
			cursor.commitState();
			return;
		}

		boolean literal = this.options.literalMode;
		if (!literal && cellData.charAt(0) == '\'') {
			if (this.checkLength && cellData.length() - 1 > 32767) {
				CellValues.throwTooLong(CellReferences.resolveRef(cursor.pos.row, cell.code));
			}

			CellStyle2 style = new CellStyle2(this.workbook);
			if (!cursor.skipRanges) {
				int parentIdx = cursor.resolveIndex();
				if (parentIdx > -1) {
					style.setParent(this.formulaMgr.getAt(parentIdx), null);
				}
			}

			style.setTextFlag(true);
			int styleIdx = this.formulaMgr.getOrCreate(style);
			cursor.setStringRef(styleIdx, cellData.substring(1, cellData.length() - 1 + 1));
			return;
		}

		String value = BuilderResults.asString(cellData);
		if (this.options.isFormulaParsing() && value.startsWith("=")) {
			if (this.formulaParser == null) {
				this.formulaParser = new FormulaCompiler(owner.sheet, 0, false);
				this.formulaParser.open();
				this.formulaParser.flag = false;
			}

			this.formulaParser.row = cursor.pos.row;
			this.formulaParser.col = cell.code;
			byte[] opCodes = this.formulaParser.compile(value);
			if (opCodes != null) {
				ArrayValue2 repl = new ArrayValue2(this.formulaParser.row, this.formulaParser.col);
				repl.bytes = opCodes;
				repl.setReferences(this.formulaParser.references);
				cursor.setRecord(repl);
			} else {
				cursor.setNamedRef(value);
			}
			return;
		}

		boolean cache = this.options.cacheResults;
		ResultBase result = null;
		if (this.customParsers != null) {
			int col = cell.code;
			if (col >= this.customParsers.length) {
				col = this.customParsers.length - 1;
			}

			ValueParser fn = this.customParsers[col];
			if (fn != null) {
				Object customObj = fn.parse(value);
				if (customObj != null) {
					this.resultHolder.setType(6);
					this.resultHolder.setValue(customObj);
					this.resultHolder.setFormat(fn.getFormat());
					result = this.resultHolder;
					if (this.overrides != null && !this.overrides.containsKey(customObj)
							&& customObj instanceof String) {
						this.overrides.put(customObj, "");
					}
					cache = false;
				}
			}
		}

		if (result == null) {
			if (!this.options.resolveRanges && !this.options.resolveNames) {
				this.setTextValue(cursor, value);
				return;
			}

			// a long value stays text unless only digits follow a decimal separator in its first 31 chars
			if (value.length() > 30) {
				char separator = this.functionTable.getSeparator().getDecimalChar();
				int dot = value.indexOf('.');
				if (dot < 0 && '.' != separator) {
					dot = value.indexOf(separator);
				}

				if (dot > 30) {
					dot = -1;
				} else if (dot > -1) {
					while (++dot < value.length()) {
						char x = value.charAt(dot);
						if (x < '0' || x > '9') {
							dot = -1;
							break;
						}
					}
				}

				if (dot < 0) {
					this.setTextValue(cursor, value);
					return;
				}
			}

			CellValue3 temp;
			if (this.options.cacheResults) {
				temp = (CellValue3) this.cachedResults.get(value);
			} else {
				temp = null;
			}
			if (temp != null) {
				if (cursor.skipRanges || temp.type != 0) {
					cell.copyPartial(temp, 6);
				} else {
					int formatIdx = cursor.resolveIndex();
					Object[] record = (Object[]) temp.value;
					cell.copyPartial((CellValue3) record[0], 6);
					if (formatIdx > -1) {
						cell.index = this.formulaMgr.resolve(temp.index, (String) record[1], formatIdx);
					} else if (cell.index < 0) {
						cell.index = this.formulaMgr.resolve(temp.index, (String) record[1], -1);
						((CellValue3) record[0]).index = cell.index;
					}
				}

				if (cell.type == 4) {
					cursor.setNamedRef((String) cell.value);
				} else {
					cursor.commitState();
				}
				return;
			}

			result = this.resolveToken(value);
			if (result == null) {
				this.setTextValue(cursor, value);
				return;
			}
		}

		String format = result.getFormat();
		String appliedFormat = null;
		int sourceIdx;
		CalendarDate addr;
		switch (result.getType()) {
			case 0:
				cell.type = 2;
				cell.value = result.getValue();
				appliedFormat = format;
				sourceIdx = -1;
				break;
			case 1:
				addr = (CalendarDate) result.getValue();
				if (((NumberResult) result).isInRange(this.useR1C1)) {
					if (this.options.formatMode == 1) {
						sourceIdx = result.getIndex();
						appliedFormat = format;
					} else {
						if (this.options.formatMode != 0) {
							appliedFormat = format;
						}
						sourceIdx = -1;
					}

					CellWriter.writeNumber(NumericConverter.convert(addr, this.useR1C1), cell);
				} else {
					cell.type = 4;
					cell.value = value;
					sourceIdx = -1;
				}
				break;
			case 4:
				if (result instanceof ParseState) {
					ParseState formatted = (ParseState) result;
					CellWriter.writeFormatted(formatted.getText(), cell);
				} else {
					CellWriter.writeNumber((Double) result.getValue(), cell);
				}
				if (format != null) {
					if (this.options.formatMode == 1) {
						sourceIdx = result.getIndex();
						appliedFormat = format;
					} else {
						if (this.options.formatMode != 0) {
							appliedFormat = format;
						}
						sourceIdx = -1;
					}
				} else {
					sourceIdx = -1;
				}
				break;
			default:
				if (cell.setObject(result.getValue(), true)) {
					appliedFormat = format;
					sourceIdx = -1;
				} else if (cell.type != 1) {
					cell.type = 4;
					String text = BuilderResults.asString(cell.value);
					if (this.checkLength && text.length() > 32767) {
						CellValues.throwTooLong(CellReferences.resolveRef(cursor.pos.row, cell.code));
					}
					cell.value = text;
					appliedFormat = format;
					sourceIdx = -1;
				} else {
					addr = (CalendarDate) cell.value;
					double doubleValue = NumericConverter.convert(addr, this.useR1C1);
					if (doubleValue < 0.0D) {
						cell.type = 4;
						cell.value = value;
						sourceIdx = -1;
					} else {
						if (this.options.formatMode == 1) {
							sourceIdx = result.getIndex();
							appliedFormat = format;
						} else {
							if (this.options.formatMode != 0) {
								appliedFormat = format;
							}
							sourceIdx = -1;
						}

						CellWriter.writeNumber(doubleValue, cell);
					}
				}
		}

		int cacheIndex = -1;
		if (sourceIdx <= -1 && appliedFormat == null) {
			if (cache) {
				this.cachedResults.put(value, new CellValue3(cell));
			}
		} else if (cursor.skipRanges) {
			cell.index = this.formulaMgr.resolve(sourceIdx, appliedFormat, -1);
			if (cache) {
				this.cachedResults.put(value, new CellValue3(cell));
			}
		} else {
			int formatIdx = cursor.resolveIndex();
			if (formatIdx < 0) {
				cacheIndex = this.formulaMgr.resolve(sourceIdx, appliedFormat, -1);
				cell.index = cacheIndex;
			} else {
				cell.index = this.formulaMgr.resolve(sourceIdx, appliedFormat, formatIdx);
			}

			// the cached entry keeps the format so it can be resolved again for other cells
			if (cache) {
				CellValue3 cacheVal = new CellValue3();
				cacheVal.index = sourceIdx;
				cacheVal.type = 0;
				CellValue3 part = new CellValue3(cell);
				part.index = cacheIndex;
				cacheVal.value = new Object[]{part, appliedFormat};
				this.cachedResults.put(value, cacheVal);
			}
		}

		if (cell.type == 4) {
			cursor.setNamedRef((String) cell.value);
		} else {
			cursor.commitState();
		}
	}

	private static boolean canInline(CellFactory grid, int col, int row) {
		Iterator styles = grid.getStyles().iterator();

		while (styles.hasNext()) {
			StyleList list = (StyleList) styles.next();
			if (list.getFirstRow() >= row && list.isEnabled() && list.getKind() != 15) {
				return false;
			}
		}

		IndexSet cells = grid.getIndexSet();
		if (cells.size() < 1) {
			return true;
		} else {
			IndexIterator rows = cells.iterator(col, -1, false);
			if (rows != null) {
				rowLoop:
				while (true) {
					int rowIdx;
					if ((rowIdx = rows.next()) < 0) {
						break;
					}

					ChunkReader data = cells.getChild(rowIdx);
					if (CellRef.getIndex(data) > -1) {
						return false;
					}

					IndexIterator sub = data.rangeIterator(row, -1, false);
					if (sub != null) {
						while (true) {
							int cur;
							int kind;
							if ((cur = sub.next()) < 0) {
								continue rowLoop;
							}

							kind = data.getKind(cur);
							if (kind != -1 && kind != 15) {
								break;
							}
						}

						return false;
					}
				}
			}

			return true;
		}
	}

	private class CellChain {
		private final int pageSpan;
		private final ParseOptions options;
		private CellParser.CellWalker[] walkers;
		private int count;
		private int current;

		CellChain(CellParser.CellWalker initial, ParseOptions opts, int maxCol) {
			this.pageSpan = maxCol + 1;
			this.options = opts;
			this.walkers = new CellParser.CellWalker[4];
			this.walkers[0] = initial;
			this.count = 1;
			this.current = 0;
		}

		CellParser.CellWalker nextColumnPage() {
			CellParser.CellWalker prev = this.walkers[this.current];
			prev.prepareWrite();
			++this.current;
			if (this.current < this.count) {
				return this.walkers[this.current];
			} else {
				++this.count;
				if (this.count == this.walkers.length) {
					CellParser.CellWalker[] as = new CellParser.CellWalker[this.count << 1];
					System.arraycopy(this.walkers, 0, as, 0, this.count);
					this.walkers = as;
				}

				Sheet sheet = prev.owner.sheet;
				Workbook2 wb = sheet.workbook;
				sheet = wb.get(sheet.getIndex() == wb.getCount() - 1 ? wb.appendSheet() : sheet.getIndex() + 1);
				CellParser.CellWalker cell = CellParser.this.new CellWalker(sheet.getWorkbook(), this.options, prev.level + this.pageSpan);
				cell.setDocument(sheet);
				this.walkers[this.current] = cell;
				return cell;
			}
		}

		CellParser.CellWalker firstPage() {
			this.walkers[this.current].prepareWrite();
			this.current = 0;
			CellParser.CellWalker cell = this.walkers[0];
			cell.setDocument(cell.owner.sheet);
			return cell;
		}

		CellParser.CellWalker nextRowPage() {
			this.walkers[this.current].prepareWrite();

			int i;
			for (i = this.count - 1; i > -1; --i) {
				this.walkers[i].finishPage();
			}

			Sheet sheet = this.walkers[this.count - 1].owner.sheet;
			Workbook2 wb = sheet.workbook;
			sheet = wb.get(sheet.getIndex() == wb.getCount() - 1 ? wb.appendSheet() : sheet.getIndex() + 1);
			CellParser.CellWalker cell = CellParser.this.new CellWalker(sheet.getWorkbook(), this.options, 0);
			cell.setDocument(sheet);
			this.walkers[0] = cell;
			this.count = 1;
			this.current = 0;
			return cell;
		}

		void finish() {
			this.walkers[this.current].prepareWrite();

			int i;
			for (i = this.count - 1; i > -1; --i) {
				this.walkers[i].finishPage();
			}

			this.walkers[0].flushOwner();
		}
	}

	private class CellWalker extends AbstractCursor {
		final int level;
		final boolean skipRanges;

		CellWalker(CellFactory grid, ParseOptions options, int level) {
			super(grid.getWorkbook(), options, true, true);
			this.level = level;
			options.getContext().attach(grid.sheet);
			this.skipRanges = CellParser.canInline(grid, 0, 0);
			this.open(grid, options.getContext().getIndex());
		}

		@Override
		void open(CellFactory grid, int pos) {
			super.open(grid, pos);
			if ((0x400003f & pos) == 0) {
				this.exhausted = true;
			}
		}

		@Override
		protected void copyPage(ChunkReader src, ChunkReader dest) {
			if (!this.skipRanges && dest.getCount() >= 1) {
				if (src.getCount() == 1) {
					CellValue3 temp = src.getCell(src.lastPosition(-1, false), this.scratch, 7);
					int dstCol = dest.find(temp.code);
					if (dstCol < 0) {
						dstCol = -dstCol - 1;
					} else {
						dest.shiftRows(dstCol, 1);
					}

					dest.insertCell(dstCol, temp);
				} else {
					int srcEnd = src.lastPosition(-1, false);
					int srcStart = src.lastPosition(-1, true);
					int dest1 = dest.find(src.getColumn(srcEnd));
					int dest2 = dest1 < 0 ? -dest1 - 1 : dest1;
					int dest3 = dest.findRange(src.getColumn(srcStart), dest2);
					if (dest3 < 0) {
						dest3 = -dest3 - 2;
					}

					if (dest3 >= dest2) {
						CellValues.scanRange(this.owner, dest, dest2, dest3);
					}

					dest.copyRange(dest2, src, srcEnd, src.getCount(), 2);
				}
			} else {
				dest.assignFrom(src, 2);
			}

		}

		@Override
		protected void writeBytes(byte[] data, int offset, int length) {
			throw new FormatException(20, "RangeFormula");
		}

		int resolveIndex() {
			return !this.skipRanges && this.cell.index <= -1 ? (this.pos.isValid() && this.pos.index > -1 ? this.pos.index : this.owner.resolveColumn(this.cell.column)) : this.cell.index;
		}
	}
}
