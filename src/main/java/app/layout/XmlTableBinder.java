/*
 * Binds data read from an XML stream to sheet cells through the workbook's schema list. bind
 * collects the schemas whose name equals the stream's root name and loads two maps from the
 * stream. If no schema matches, it lays out a new table at startRow/startColumn (appendBinding,
 * then populateRows). Otherwise it reuses the matching schema (attachBinding, then fillCells and
 * applyAttributeValues), which refreshes every block and every single-cell link of that map across
 * the workbook. computeRowSpan sizes the data area, and parseValue types text by the link's type
 * code. loadBindingMaps must run before any method that reads bindingsByName or columnIndexes.
 */
package app.layout;

import app.layout.CollectionUtils;
import app.layout.CollectionUtils.EntryIterator;
import app.text.codec.DateTimeUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

class XmlTableBinder {
	private static final String defaultKey = XmlNames.DEFAULT_NAME;
	private SchemaList bindingRegistry;
	private Context2 sheetContext;
	/**
	 * Both maps stay null until loadBindingMaps runs. bindingsByName maps an element path to an
	 * ArrayList of ObjectInfo.
	 */
	private HashMap bindingsByName = null;
	private HashMap columnIndexes = null;
	private Sheet sheet;
	private int startRow;
	private int startColumn;
	private XmlNames bindingSource;

	XmlTableBinder(ByteStream stream, Context2 sheetContext, Sheet sheet, int startRow, int startColumn) {
		this.sheetContext = sheetContext;
		this.sheet = sheet;
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.bindingRegistry = sheetContext.getWorkbook().getSchemas();
		this.bindingSource = new XmlNames(stream, bindingRegistry.getNameTable());
	}

	// Rows needed for the data: repeated elements are stacked, otherwise the longest entry list counts.
	private int computeRowSpan(HashMap hashMap) {
		ArrayList arr = new ArrayList(bindingsByName.keySet());
		Collections.sort(arr);
		int maxEntries = 0;
		int sumRows = 0;

		for (int n = 0; n < arr.size(); ++n) {
			String key = (String) arr.get(n);
			// A null map means every binding name counts, as in populateRows; otherwise only names
			// that the block's columns link to count.
			if (hashMap == null || hashMap.containsKey(key)) {
				ArrayList arr1 = (ArrayList) bindingsByName.get(key);
				int maxEntries1 = 0;

				for (int m = 0; m < arr1.size(); ++m) {
					ObjectInfo bindingInfo = (ObjectInfo) arr1.get(m);
					// Within one name, only an info with more entries than the current maximum is
					// examined further; smaller infos cannot change either total.
					if (maxEntries1 < bindingInfo.entries.size()) {
						if (hashMap != null) {
							boolean match = false;

							for (Iterator iter = ((ArrayList) hashMap.get(key)).iterator(); iter.hasNext(); ) {
								BindingEntry element = (BindingEntry) iter.next();
								if (bindingInfo.formula.equals(element.key)) {
									match = true;
									break;
								}
							}

							// An info whose formula no linked column uses is skipped, so it adds
							// to neither total.
							if (!match ) {
								continue;
							}
						}

						// A hidden info can raise the overall maxEntries but not maxEntries1, the
						// per-name count that gets stacked.
						if (!bindingInfo.hidden) {
							maxEntries1 = bindingInfo.entries.size();
						}

						if (maxEntries < bindingInfo.entries.size()) {
							maxEntries = bindingInfo.entries.size();
						}
					}
				}

				// Names with at most one entry add no rows, because a single value is repeated
				// down every data row.
				if (maxEntries1 > 1) {
					sumRows += maxEntries1;
				}
			}
		}

		// For example, names with 3, 2 and 1 visible entries give sumRows 5 and maxEntries 3, so
		// the result is 5. A name with only a hidden 4-entry info gives sumRows 0 and maxEntries
		// 4, so the result is 4.
		return Math.max(sumRows, maxEntries);
	}

	static Property addBindingCell(XmlSchema schema, ByteUtils header, String name, int columnIndex, ObjectInfo bindingInfo) {
		return addBindingCellAt(schema, header, name, columnIndex, bindingInfo, header.getColumns().getCount());
	}

	static Property addBindingCellAt(XmlSchema schema, ByteUtils header, String name, int columnIndex, ObjectInfo bindingInfo, int position) {
		String columnName = null;
		String path = name;
		// A non-hidden info with a non-empty formula names the column after the formula and links
		// to name/@formula. Otherwise the column takes the last path segment, so "/root/item"
		// gives "item".
		if (bindingInfo != null && bindingInfo.formula.length() > 0 && !bindingInfo.hidden) {
			columnName = bindingInfo.formula;
			path = name + "/@" + bindingInfo.formula;
		} else {
			columnName = name.substring(name.lastIndexOf("/") + 1);
		}

		int addition = 0;

		// make the column name unique by appending a number to the base name
		String uniqueName;
		// Tries the base name, then the base plus 2, 3 and so on. If "item" is taken, the column
		// is named "item2"; if that is taken too, it becomes "item3".
		for (uniqueName = columnName; header.getColumns().findByName(uniqueName) != null; uniqueName = columnName + (addition + 1)) {
			++addition;
		}

		Property newProp = new Property(header.getColumns(), uniqueName, columnIndex);
		newProp.setName(columnName);
		newProp.setLink(new LinkNode());
		LinkNode propLink = newProp.getLink();
		propLink.setMapId(schema.getMapId());
		String formatDetail = null;
		// Only the caption "xsd:integer" gives type 8, which parseValue later parses as an
		// integer. Every other caption, or a null info, gives type 1.
		if (bindingInfo != null && (formatDetail = bindingInfo.caption) != null && "xsd:integer".equals(formatDetail)) {
			propLink.setType(8);
		} else {
			propLink.setType(1);
		}

		propLink.setPath(path);
		// addBindingCell passes the current column count as the position, so its columns are
		// appended at the end.
		header.getColumns().insert(position, newProp);
		return newProp;
	}

	/**
	 * Returns the first candidate, in list order, that either owns a block containing the start
	 * cell with all columns linked to its map, or has a single-cell link exactly at the start
	 * cell. Returns null when no candidate qualifies.
	 */
	private static XmlSchema findMatchingBinding(ArrayList<XmlSchema > candidateBindings, Sheet sheet, int startRow, int startColumn) {
		for (XmlSchema bindingSchema : candidateBindings) {
			for (ByteUtils elementRange : (Iterable<ByteUtils>) sheet.getBlocks()) {
				boolean isComplete = true;
				Iterator columnIterator = elementRange.getColumns().iterator();

				while (columnIterator.hasNext()) {
					Property propertyColumn = (Property) columnIterator.next();
					// One unlinked column, or one linked to another map, rejects the block; a
					// block with no columns passes as complete.
					if (propertyColumn.getLink() == null || propertyColumn.getLink().getMapId() != bindingSchema.getMapId()) {
						isComplete = false;
						break;
					}
				}

				if (isComplete && elementRange.getRange().contains(startRow, startColumn)) {
					return bindingSchema;
				}
			}

			for (XmlNode sourceNode : (Iterable<XmlNode>) sheet.getSourceNodes()) {
				if (sourceNode.getProperty() != null && sourceNode.getProperty().getLink() != null && sourceNode.getProperty().getLink().getMapId() == bindingSchema.getMapId() && sourceNode.getAddress().equals(CellReferences.of(startRow, startColumn))) {
					return bindingSchema;
				}
			}
		}

		return null;
	}

	/**
	 * Converts text by link type code: 24 and 26 as UTC date-time, 8 to 14 as integer, 19 to 21 as
	 * decimal, 22 as time. Any parse exception, or any other code, leaves the original text as the
	 * result, and null text gives null.
	 */
	private static Object parseValue(String text, int formatCode) {
		Object value = text;

		if(text == null) {
			return null;
		}

		switch(formatCode) {
		case 24:
		case 26:
			try {
				value = DateTimeUtils.parseUtc(text);
			} catch (Exception ignored) {
				;
			}
			break;

		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			try {
				value = parseInteger(text);
			} catch (Exception ignored) {
				;
			}
			break;

		case 19:
		case 20:
		case 21:
			try {
				value = ValueParser.parseDecimal(text);
			} catch (Exception ignored) {
				;
			}
			break;

		case 22:
			try {
				value = ValueParser.parseTime(text);
			} catch (Exception ignored) {
				;
			}
		}

		return value;
	}

	static String buildRangeDescriptor(ByteUtils block) {
		CellRange cr = new CellRange();
		cr.firstRow = block.getFirstRow();
		cr.firstColumn = block.getFirstColumn();
		cr.lastRow = block.getLastRow();
		// A one-row block is widened by a row so the descriptor always covers at least two rows;
		// for example, rows 5 to 5 become 5 to 6.
		if (block.getLastRow() - block.getFirstRow() == 0) {
			++cr.lastRow;
		}

		cr.lastColumn = block.getLastColumn();
		return cr.toAddress();
	}

	private void loadBindingMaps() {
		bindingsByName = bindingSource.buildNameMap();
		columnIndexes = bindingSource.buildIndexMap();
	}

	private static void applyNumberFormat(Cell cell, int formatCode) {
		CellStyle2 styleRecord = cell.getStyle();
		boolean changedFormat = false;
		// A format is only replaced when the style has no custom format index and its current
		// format is built-in. Type 24 maps to format 22, type 26 maps to 14, and all other types
		// leave the style unchanged.
		if (styleRecord.getNumberFormatIndex() <= 0 && StringUtil.isBuiltIn(styleRecord.getNumberFormat())) {
			switch(formatCode) {
			case 24:
				styleRecord.setNumberFormat(22);
				changedFormat = true;
				break;

			case 26:
				styleRecord.setNumberFormat(14);
				changedFormat = true;
			}
		}

		// The style is written back, with an enabled FormatOption, only when a replacement
		// happened.
		if(changedFormat) {
			FormatOption customFormat = new FormatOption();
			customFormat.setEnabled(true);
			cell.setStyleAndFormat(styleRecord, customFormat);
		}

	}

	private void applyBinding(XmlSchema schema, Workbook2 workbook) {
		// Blocks are filled first, and single-cell links are filled afterwards.
		fillCells(schema, workbook);
		applyAttributeValues(schema, workbook);
	}

	private void attachBinding(XmlSchema schema, String path) {
		// An existing binding is renamed to the path by its id. Without a binding, the path's
		// entry in the sheet bindings supplies the columnIndex that becomes the new
		// SchemaBinding's id.
		if (schema.getBinding() != null) {
			int bid = schema.getBinding().getId();
			this.sheetContext.getBindings().setNameAt(bid, path);
		} else {
			int gid = this.sheetContext.getBindings().indexOfName(path);
			BindingInfo bi = this.sheetContext.getBindings().get(gid);
			int columnId = bi.columnIndex;
			schema.setBinding(new SchemaBinding(this.sheetContext.getWorkbook(), schema));
			schema.getBinding().setId(columnId);
			schema.getBinding().setBound(true);
		}

		this.applyBinding(schema, this.sheetContext.getWorkbook());
	}

	private void applyAttributeValues(XmlSchema schema, Workbook2 workbook) {
		for (Sheet currentSheet : (Iterable<Sheet>) workbook) {
			for (XmlNode currentSourceNode : (Iterable<XmlNode>) currentSheet.getSourceNodes()) {
				if (currentSourceNode.getProperty() != null && currentSourceNode.getProperty().getLink() != null) {
					LinkNode hyperlink = currentSourceNode.getProperty().getLink();
					if (hyperlink.getMapId() == schema.getMapId()) {
						// Splits the link path at the last "/@": "/r/item/@id" gives rootPath
						// "/r/item" and subPath "id". A path without "/@" keeps the whole path and
						// uses defaultKey.
						int atIndex = hyperlink.getPath().lastIndexOf("/@");
						String rootPath = hyperlink.getPath();
						String subPath;
						if (atIndex >= 0) {
							rootPath = rootPath.substring(0, atIndex + 0);
							subPath = hyperlink.getPath().substring(atIndex + 2);
						} else {
							subPath = defaultKey;
						}

						Cell activeCell = currentSheet.getCells().getCellAt(currentSourceNode.getAddress());
						// The bound value is cleared and the binding id set even when no matching
						// value is found below.
						activeCell.setBoundValue(null);
						currentSourceNode.setBindingId(schema.getBinding().getId());
						ArrayList propertyValues = (ArrayList) bindingsByName.get(rootPath);
						if (propertyValues != null && propertyValues.size() > 0) {
							Iterator valueIterator = propertyValues.iterator();

							while (valueIterator.hasNext()) {
								ObjectInfo propertyValue = (ObjectInfo) valueIterator.next();
								// Each matching info writes its first entry, so if several match,
								// the last one's value stays; the cell is then formatted and a
								// locked, visible overlay is applied to it.
								if (StringUtil.areEqual(propertyValue.formula, subPath) && propertyValue.entries.size() > 0) {
									activeCell.setValue(parseValue((String) propertyValue.entries.get(0), hyperlink.getType()));
									applyNumberFormat(activeCell, hyperlink.getType());
									Overlay formatOverlay = new Overlay();
									formatOverlay.visible = true;
									formatOverlay.setLocked(true);
									currentSheet.applyOverlay(activeCell.getRow(), activeCell.getColumn(), activeCell.getRow(), activeCell.getColumn(), formatOverlay);
								}
							}
						}
					}
				}
			}
		}
	}

	private void fillCells(XmlSchema schema, Workbook2 workbook) {
		for (Sheet currentSheet : (Iterable<Sheet>) workbook) {
			for (ByteUtils dataRange : (Iterable<ByteUtils>) currentSheet.getBlocks()) {
				// the block belongs to the schema only if every linked column points to it
				boolean rangeMatches = false;
				Iterator columnIterator = dataRange.getColumns().iterator();

				while (columnIterator.hasNext()) {
					Property propertyColumn = (Property) columnIterator.next();
					// Unlinked columns are ignored, so a block with no linked columns stays
					// unmatched.
					if (propertyColumn.getLink() == null) {
						continue;
					}

					if (propertyColumn.getLink().getMapId() != schema.getMapId()) {
						rangeMatches = false;
						break;
					}

					rangeMatches = true;
				}

				if (rangeMatches) {
					// Groups the linked columns by element path. Each BindingEntry holds the
					// column, its attribute name (or defaultKey) and its position n inside the
					// block.
					HashMap bindingMap = new HashMap();

					String activeBinding;
					String propertyName;
					for (int n = 0; n < dataRange.getColumns().getCount(); ++n) {
						Property register = dataRange.getColumns().get(n);
						if (register.getLink() != null) {
							int slashIndex = register.getLink().getPath().lastIndexOf("/@");
							if (slashIndex >= 0) {
								activeBinding = register.getLink().getPath().substring(0, slashIndex + 0);
								propertyName = register.getLink().getPath().substring(slashIndex + 2);
							} else {
								activeBinding = register.getLink().getPath();
								propertyName = defaultKey;
							}

							if (bindingMap.get(activeBinding) == null) {
								bindingMap.put(activeBinding, new ArrayList());
							}

							ListUtil.add((ArrayList) bindingMap.get(activeBinding), new BindingEntry(register, propertyName, n));
						}
					}

					// With the block's map, computeRowSpan counts only infos that these columns
					// link to.
					int rowSpan = this.computeRowSpan(bindingMap);
					// Clears every data row, keeping the header row.
					currentSheet.getCells().clearRange(dataRange.getFirstRow() + 1, dataRange.getFirstColumn(), dataRange.getLastRow(), dataRange.getLastColumn());
					int firstUsedRow;
					if (dataRange.getFirstRow() + rowSpan > dataRange.getLastRow()) {
						// find the first row below the block holding a non-blank cell in the block's columns
						CellIterator rowGroups = currentSheet.getCells().getLayout().cellRows.iterate(dataRange.getLastRow() + 1, dataRange.getFirstRow() + rowSpan, false);
						CellBuffer buffer = new CellBuffer();
						firstUsedRow = -1;

						search:
						do {
							if (!rowGroups.hasNext()) {
								break;
							}

							ChunkReader slice = rowGroups.current();
							IndexIterator columns = slice.openSource(dataRange.getFirstColumn(), dataRange.getLastColumn(), false);
							if (columns != null) {
								int columnIndex;
								do {
									columnIndex = columns.next();
									// When the row has no more cells in the block's columns,
									// control moves to the next row; firstUsedRow is still -1, so
									// the outer loop goes on.
									if (columnIndex < 0) {
										continue search;
									}
								} while (slice.readCell(columnIndex, buffer, 7).getType() == 3);

								firstUsedRow = slice.getIndex();
							}
						} while (firstUsedRow == -1);
					} else {
						firstUsedRow = -1;
					}

					if (firstUsedRow > -1) {
						// Deletes the rows from firstUsedRow through firstRow + rowSpan. For
						// example, with first row 10, rowSpan 6 and first used row 14, it deletes
						// 3 rows (14 to 16).
						currentSheet.getCells().deleteRows(firstUsedRow, dataRange.getFirstRow() + rowSpan - firstUsedRow + 1, true);
					}

					dataRange.setBindingId(schema.getBinding().getId());
					FlagPair oldFlags = new FlagPair();
					oldFlags.first = dataRange.getFlags();
					oldFlags.second = true;
					// Flags are applied from the header row across rowSpan further rows, or across
					// one row when rowSpan is 0.
					dataRange.applyFlags(dataRange.getFirstRow(), dataRange.getFirstColumn(), dataRange.getFirstRow() + (rowSpan > 0 ? rowSpan : 1), dataRange.getLastColumn(), oldFlags);
					dataRange.getCellRange().applyRange(buildRangeDescriptor(dataRange), false);
					if (rowSpan > 0) {
						// Orders element paths the same way as populateRows, through the sorted
						// values of columnIndexes.
						ArrayList propertyKeys = new ArrayList(columnIndexes.values());
						ArrayList propertyValues = new ArrayList();
						Collections.sort(propertyKeys);
						Iterator keyIterator = propertyKeys.iterator();

						while (keyIterator.hasNext()) {
							int propertyKey = (Integer) keyIterator.next();
							EntryIterator entryIterator = CollectionUtils.entries(columnIndexes);

							while (entryIterator.hasNext()) {
								if (propertyKey == (Integer) entryIterator.getKey()) {
									ListUtil.add(propertyValues, entryIterator.getValue());
								}
							}
						}

						int valueRow = dataRange.getFirstRow() + 1;
						int valueColumn = dataRange.getFirstColumn();
						int startOffset = 0;
						int startSpan = 0;

						for (int n = 0; n < propertyValues.size(); ++n) {
							activeBinding = (String) propertyValues.get(n);
							ArrayList propertyRows = (ArrayList) bindingMap.get(activeBinding);
							// Element paths that no column of this block links to are skipped.
							if (propertyRows != null) {
								ArrayList valueInfos = (ArrayList) bindingsByName.get(activeBinding);
								int maxEntries = 0;

								for (int m = 0; m < valueInfos.size(); ++m) {
									BindingEntry entry = null;
									ObjectInfo schemaInfo = (ObjectInfo) valueInfos.get(m);
									Iterator rowIterator = propertyRows.iterator();

									while (rowIterator.hasNext()) {
										BindingEntry be = (BindingEntry) rowIterator.next();
										// An info belongs to a column when its formula equals the
										// attribute key that was taken from the column's path.
										if (schemaInfo.formula.equals(be.key)) {
											entry = be;
											break;
										}
									}

									if (entry != null) {
										ArrayList propertyIterator = schemaInfo.entries;
										if (maxEntries < propertyIterator.size() && !schemaInfo.hidden) {
											maxEntries = propertyIterator.size();
										}

										Property property = entry.property;
										// entry.index is the column's position inside the block,
										// so the value lands under that column.
										int xPosition = entry.index + valueColumn;
										if (propertyIterator.size() > 1) {
											// Multi-entry values are stacked. Visible infos start
											// at startOffset, after earlier repeating elements,
											// while hidden ones reuse startSpan, the start row of
											// the previous repeating element.
											int sliceIterator = schemaInfo.hidden ? startSpan : startOffset;

											for (int j = 0; j < propertyIterator.size(); ++j) {
												Cell clearCell = currentSheet.getCells().getOrCreateCell(valueRow + sliceIterator + j, xPosition);
												clearCell.setValue(parseValue((String) propertyIterator.get(j), property.getLink().getType()));
												applyNumberFormat(clearCell, property.getLink().getType());
											}
										} else if (propertyIterator.size() == 1) {
											Object row = parseValue((String) propertyIterator.get(0), property.getLink().getType());

											// A single value is repeated on every one of the
											// rowSpan data rows.
											for (int j = 0; j < rowSpan; ++j) {
												Cell clearCell = currentSheet.getCells().getOrCreateCell(valueRow + j, xPosition);
												clearCell.setValue(row);
												applyNumberFormat(clearCell, property.getLink().getType());
											}
										}
									}
								}

								// For example, an element with 3 entries fills rows +0 to +2 and
								// sets startOffset to 3; a next element with 2 fills +3 to +4,
								// then startSpan becomes 3 and startOffset 5.
								if (maxEntries > 1) {
									startSpan = startOffset;
									startOffset += maxEntries;
								}
							}
						}
					}

					Overlay overlay = new Overlay();
					overlay.setLocked(true);
					currentSheet.applyOverlay(dataRange.getFirstRow(), dataRange.getFirstColumn(), dataRange.getLastRow(), dataRange.getLastColumn(), overlay);
				}
			}
		}
	}

	/**
	 * Lays out a new table: it adds a header column for each info and writes the raw entry
	 * strings, without parseValue, from the row below startRow.
	 */
	void populateRows(XmlSchema schema, ByteUtils header) {
		int rowSpan = this.computeRowSpan(null);
		ArrayList indexes = new ArrayList(columnIndexes.values());
		ArrayList names = new ArrayList();
		Collections.sort(indexes);
		Iterator indexIterator = indexes.iterator();

		while (indexIterator.hasNext()) {
			// For each sorted value of columnIndexes, every entry whose key equals it adds its
			// value to the ordered list of names.
			int index = (Integer) indexIterator.next();
			EntryIterator entryIterator = CollectionUtils.entries(columnIndexes);

			while (entryIterator.hasNext()) {
				if (index == (Integer) entryIterator.getKey()) {
					ListUtil.add(names, entryIterator.getValue());
				}
			}
		}

		int valueRow = this.startRow + 1;
		int column = this.startColumn;
		int startOffset = 0;
		int columnIndex = 0;
		int startSpan = 0;

		for (int n = 0; n < names.size(); ++n) {
			String name = (String) names.get(n);
			ArrayList infos = (ArrayList) bindingsByName.get(name);
			// A name with no infos still gets a column, but no cells are written for it.
			if (infos.size() == 0) {
				addBindingCell(schema, header, name, columnIndex, (ObjectInfo) null);
				++columnIndex;
				++column;
			}

			int maxEntries = 0;

			for (int n1 = 0; n1 < infos.size(); ++n1) {
				ObjectInfo bindingInfo = (ObjectInfo) infos.get(n1);
				addBindingCell(schema, header, name, columnIndex, bindingInfo);
				ArrayList entries = bindingInfo.entries;
				if (maxEntries < entries.size() && !bindingInfo.hidden) {
					maxEntries = entries.size();
				}

				if (entries.size() > 1) {
					// The offset rules match fillCells: visible infos stack after earlier
					// repeating elements, and hidden infos reuse the previous element's start.
					int offset = bindingInfo.hidden ? startSpan : startOffset;

					for (int m = 0; m < entries.size(); ++m) {
						Cell cell = sheet.getCells().getOrCreateCell(valueRow + offset + m, column);
						cell.setValue(entries.get(m));
					}
				} else if (entries.size() == 1) {
					for (int m = 0; m < rowSpan; ++m) {
						Cell cell = sheet.getCells().getOrCreateCell(valueRow + m, column);
						cell.setValue(entries.get(0));
					}
				}

				++columnIndex;
				++column;
			}

			if (maxEntries > 1) {
				startSpan = startOffset;
				startOffset += maxEntries;
			}
		}

		// The header row receives each column's value as its bound value.
		for (int n = 0; n < header.getColumns().getCount(); ++n) {
			Cell cell = this.sheet.getCells().getOrCreateCell(this.startRow, this.startColumn + n);
			cell.setBoundValue(header.getColumns().get(n).getValue());
		}

		header.setFirstRow(this.startRow);
		header.setFirstColumn(this.startColumn);
		// The table spans the header row plus rowSpan data rows.
		header.setLastRow(this.startRow + rowSpan);
		header.setLastColumn(this.startColumn + header.getColumns().getCount() - 1);
		header.getCellRange().applyRange(buildRangeDescriptor(header), false);
		header.setKind(23);
		header.state = 2;
		this.sheet.markDirty(header.getFirstRow(), header.getFirstColumn(), header.getLastRow(), header.getLastColumn());
	}

	public void bind(String sheetName) {
		// Does nothing when the binding source is not enabled.
		if (bindingSource.isEnabled()) {
			String rootName = bindingSource.getRootName();
			ArrayList matches = new ArrayList();
			Iterator candidate = bindingRegistry.iterator();

			while (candidate.hasNext()) {
				XmlSchema schema = (XmlSchema)candidate.next();
				if(schema.getName().equals(rootName)) {
					ListUtil.add(matches, schema);
				}
			}

			// Both maps must be loaded before either branch, because both branches read them.
			this.loadBindingMaps();
			XmlSchema match;
			// With no schema of this root name, a new binding is laid out; with one, that schema
			// is used. With several, the one owning the start cell is used, and if none owns it
			// the method returns without binding.
			if (matches.size() == 0) {
				this.appendBinding(sheetName);
			} else {
				if (matches.size() == 1) {
					match = (XmlSchema)matches.get(0);
				} else {
					match = findMatchingBinding(matches, this.sheet, this.startRow, this.startColumn);
					if (match == null) {
						return;
					}
				}

				this.attachBinding(match, sheetName);
			}

		}
	}

	private void appendBinding(String path) {
		int id = this.bindingRegistry.findIndex(path, bindingSource);
		XmlSchema bindingSchema = this.bindingRegistry.get(id);
		int lastBlock = this.sheet.getBlocks().getLastIndex();
		// The sheet's last block is taken as the header of the new table.
		ByteUtils header = this.sheet.getBlocks().get(lastBlock);
		header.setBindingId(bindingSchema.getBinding().getId());
		this.populateRows(bindingSchema, header);
	}

	private static int parseInteger(String text) {
		// Pre-check before IntParser.parse for texts of ten or more characters. The sign and
		// leading zeros are skipped first. If ten or more characters remain, they are compared as
		// text with the unsigned digits of the bound held in sign, and a greater value throws
		// FormatException. A '-' followed by nine characters goes straight to parse.
		if (text.length() >= 10) {
			int sign = Integer.MAX_VALUE;
			int n = 0;
			if (text.charAt(0) == '-') {
				if (text.length() == 10) {
					return IntParser.parse(text, CodecRegistry.getDefault());
				}

				sign = Integer.MIN_VALUE;
				n = 1;
			}

			// Skips leading zeros after any sign; for example, "-000000000012" continues from the
			// '1'.
			if (text.charAt(n) == '0') {
				do {
					++n;
				} while (n < text.length() && text.charAt(n) == '0');
			}

			if (text.length() - n >= 10) {
				String numPart = text.substring(n);
				String maxStr = sign < 0 ? IntParser.format(sign).substring(1) : IntParser.format(sign);
				// For equal-length digit strings, text order matches numeric order: "3000000000"
				// is greater than "2147483647", so it throws.
				if (numPart.compareTo(maxStr) > 0) {
					throw new FormatException(6, "String is not parsed");
				}
			}
		}

		return IntParser.parse(text, CodecRegistry.getDefault());
	}
}
