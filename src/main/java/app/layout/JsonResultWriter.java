package app.layout;

import app.layout.TextWriter;

import java.util.ArrayList;

/**
 * Writes worksheet ranges as JSON.  In nested mode the header rows of a range are
 * turned into a tree of column nodes and every data row is written as an object.
 */
class JsonResultWriter implements LayoutListener {
	private JsonOptions options;

	private ColumnNode root;
	private ColumnNode[] columns;
	/**
	 * needComma is true once anything has been written into the current array, so the next object
	 * or null gets a separator first.
	 */
	private boolean pretty, needComma, wrapArray;
	/**
	 * Object still being filled; later rows may add to its nested arrays until a row fills a
	 * top-level column or a gap closes it.
	 */
	private NamedValueList pending;
	private TextWriter out;
	/**
	 * Row number of the last header row, or -1 when no header rows were found.
	 */
	private int lastRow;
	private JsonEmitter rowWriter;
	private Object nodeFactory;
	private Context2 source;
	private String rootName;

	JsonResultWriter(Context2 parent, Config key) {
		pending = null;
		source = parent;
		options = findOrCreateOptions(key);
		nodeFactory = new Object();
	}

	/**
	 * Recursively walks the tree and writes every leaf with a null value.
	 * @param parent The root node to start walking.
	 * @param stream Where to output the data to.
	 * @param indent The indent of this level, or null.
	 */
	private void walk(ColumnNode parent, TextWriter stream, String indent) {
		stream.write(indent != null ? indent + "{" : "{");
		if (pretty) {
			stream.newLine();
		}

		String childIndent = null;

		if (indent != null) {
			// Each level doubles the indent: with "  " the children get four spaces and the
			// grandchildren eight.
			childIndent = indent + indent;
		}

		for (int i = 0; i < parent.children.size(); i++) {
			ColumnNode child = (ColumnNode) parent.children.get(i);

			if (i > 0)
				stream.write(",");

			if (child.children != null) {
				if (childIndent != null)
					stream.write(childIndent);

				stream.write(JsonEmitter.escapeString(child.name) + ":");
				walk(child, stream, childIndent);
			} else {
				if (childIndent != null)
					stream.write(childIndent);

				stream.write(JsonEmitter.escapeString(child.name));
				stream.write(" : null");

				if (pretty) {
					stream.newLine();
				}
			}
		}

		if (indent != null) stream.write(indent);
		stream.write("}");

		if (pretty) {
			stream.newLine();
		}
	}

	/**
	 * Checks whether the marked children of the node can't be stored in the given
	 * object, so that a new object is needed.
	 *
	 * @param obj The current level object.
	 * @param node The current level node.
	 */
	private boolean needsSubtree(NamedValueList obj, ColumnNode node) {
		int count = 0;
		boolean retval = false;

		for (ColumnNode child : (ArrayList<ColumnNode>) node.children) {
			if (!child.marked) continue;

			// A leaf that isn't the only child, a second marked child or a key
			// missing from the object all need a new object.
			if (child.children == null && node.children.size() != 1
				|| count > 0
				|| obj.getEntry(child.name, true) == null) {
				retval = true;
				break;
			}

			++count;
		}

		// With no marked child the object can keep being filled.
		return retval;
	}

	private void writeNulls(int start, int end, String indent) {
		// start is the previous written row, so only rows strictly between get a null: start 4 and
		// end 7 write two nulls, for rows 5 and 6. Without a gap nothing is written and needComma
		// keeps its value.
		if (++start >= end) return;

		if (needComma) out.write(",");

		for (int i = start; i < end; ++i) {
			if (i > start) out.write(",");
			if (pretty) out.newLine();
			out.write(indent);
			out.write("null");
		}

		needComma = true;
	}

	private void flushPending() {
		if (pending == null) return;

		// Every value after the first in the array is preceded by a comma.
		if (needComma) {
			out.writeChar(',');

			if (pretty) {
				out.newLine();
			}
		}

		rowWriter.writeValue(pending, rootName);
		// Cleared so a second flush without new rows writes nothing.
		pending = null;
		needComma = true;
	}

	/** Writes the worksheet with the given index to the current output stream.
	 * @param idx Worksheet index.
	 */
	private void writeRecord(int idx) {
		CellFactory st = source.getSheets().get(idx).getCells();
		ObjectData slice;

		if (options.getExportArea().isEmpty()) {
			int left = st.getFirstColumn();
			int top = st.getFirstRow();
			int right = st.getMaxColumn();
			int bottom = st.getLastRow();

			// A negative maximum means the sheet holds no cells; otherwise both ends count, so
			// columns 2 to 5 give a width of 4.
			if (right < 0 || bottom < 0)
				slice = null;
			else
				slice = st.createData(left, top, (right - left) + 1, (bottom - top) + 1);
		} else {
			slice = new ObjectData(options.getExportArea(), st);
		}

		// Append the object name.
		if (wrapArray) {
			out.write(JsonEmitter.escapeString(st.sheet.getName()) + ":");
			// The key still needs a value, so an empty sheet is written as an empty array.
			if (slice == null) out.write("[]");
		}

		if (slice == null) return;

		if (options.isNestedOutput()) {
			writeTable(slice, out);
		} else {
			RangeJsonWriter t = new RangeJsonWriter(slice, options);
			t.write(out);
		}
	}

	private JsonOptions findOrCreateOptions(Config key) {
		// Options attached to the key are reused as they are; only when none exist are new ones
		// loaded from the key.
		JsonOptions retval = ObjectLookup.castOrNull(key, JsonOptions.class);

		if (retval == null) {
			retval = new JsonOptions();
			retval.load(key);
		}

		return retval;
	}

	/**
	 * Creates the column tree from the header rows at the top of the given range
	 * and records the last header row in lastRow.
	 */
	private void buildColumns(CellFactory sheet, CellRange range) {
		// Reset first so a range without headers leaves columns null and lastRow -1, which
		// writeTable treats as having no headers.
		lastRow = -1;
		columns = null;
		int colCount = range.lastColumn - range.firstColumn + 1;
		String[] hdrRow = new String[colCount];
		int retries = 0;
		RowSet rows = sheet.getRowSet();

		for (int ridx = 0; ridx < rows.getCount(); ++ridx) {
			CellRef r = rows.getRowAt(ridx);

			// Rows come in row-number order, so the loop stops at the first row past the range.
			if (r.getRowNumber() < range.firstRow) continue;
			if (r.getRowNumber() > range.lastRow) break;

			if (r.getRowNumber() < range.firstRow) {
				continue;
			}

			// Reset the row data
			for (int i = 0; i < colCount; ++i) {
				// hdrRow is indexed by the offset from range.firstColumn.
				hdrRow[i] = null;
			}

			boolean empty = true, done = false;
			for (Cell c : (Iterable<Cell>) r) {
				if (c.getColumn() < range.firstColumn) continue;
				if (c.getColumn() > range.lastColumn) break;
				if (c.isHidden()) continue;

				// Types 2 and 5 name columns, type 3 is skipped and any other
				// type ends the header rows.
				switch (c.getType()) {
					case 2:
					case 5:
						String tmp;

						if (!StringUtil.isEmpty(tmp = c.getText())) {
							hdrRow[c.getColumn() - range.firstColumn] = tmp;
							empty = false;
						}
						break;

					case 3:
						break;

					default:
						done = true;
						break;
				}

				if (done) {
					break;
				}
			}

			// An empty row or a row with data ends the header rows.
			if (empty || done) {

				if (columns == null) {
					// Without any header seen yet the row is skipped.
					if (empty) continue;

					columns = new ColumnNode[range.lastColumn - range.firstColumn + 1];
				}

				for (int i = 0; i < columns.length; ++i) {
					if (columns[i] == null) {
						// Columns that never got a label are named by their 1-based position, so
						// the third becomes "Column3".
						columns[i] = new ColumnNode(
							root, "Column" + (i + 1), root.index + 1, i);
					}
				}

				// The row that ends the scan is not a header, so the header rows end just above
				// it.
				lastRow = r.getRowNumber() - 1;
				return;
			}

			boolean firstPass = false;

			if (columns == null) {
				firstPass = hdrRow[0] == null;
				columns = new ColumnNode[range.lastColumn - range.firstColumn + 1];
				columns[0] = root;
			}

			int i = 0;

			// Fill in labels
			for (; i < colCount; ++i) {
				if (hdrRow[i] == null) continue;

				// Find the parent column; the nearest column to the left, else the root.
				ColumnNode parent = columns[i];
				// A label under a column that already has a node becomes its child; otherwise it
				// becomes a sibling of the nearest node to its left. With "A" above "x" and "y" in
				// the next row, x becomes a child of A and y a sibling of x under A.
				int t = i;

				while (parent == null) {
					if (--t < 0) {
						parent = root;
						break;
					}

					if (columns[t] != null) {
						parent = columns[t].parent;
						break;
					}
				}

				// Create the proper tree node
				columns[i] = new ColumnNode(
					parent, hdrRow[i], parent.index + 1, i);
			}

			// Every row that gets here holds labels, so it counts as a header row.
			lastRow = r.getRowNumber();

			int empties = 0;

			for (i = 0; i < columns.length; ++i) {
				if (columns[i] == null) {
					// On the first pass or at the retry limit the missing
					// column gets a default name.
					if (firstPass || retries == options.headerScanLimit) {
						columns[i] = new ColumnNode(root, "Column" + (i + 1), root.index + 1, i);
					} else {
						++empties;
					}
				}
			}

			// More rows are scanned only while some column lacks a label; the row where retries
			// equals headerScanLimit gives the remaining columns default names.
			if (empties == 0) break;
			if (++retries > options.headerScanLimit) break;
		}
	}

	/**
	 * Writes the range as an array of objects shaped by the column tree, or as a
	 * plain range when the headers give no nested columns.
	 */
	private void writeTable(ObjectData slice, TextWriter stream) {
		needComma = false;
		// A non-empty indent turns on pretty output and is also the indent used for null rows and
		// the empty skeleton.
		pretty = !StringUtil.isEmpty(options.getIndent());

		if (pretty)
			rootName = options.getIndent();

		CellFactory st = slice.cells;
		CellRange range = slice.range;

		root = new ColumnNode(null, "Root", 0, 0);
		buildColumns(st, range);

		if (columns == null || lastRow == -1) {
			// An explicitly set header option is kept; otherwise the range is written without a
			// header row.
			if (!options.headerRowSpecified)
				options.setHasHeaderRow(false);

			RangeJsonWriter t = new RangeJsonWriter(slice, options);
			t.write(stream);
			return;
		}

		boolean hasObjects = false;

		for (int i = 0; i < columns.length; ++i) {
			// Only a column below level 1 sits under another label, so only then is nested output
			// needed; flat headers go to the plain writer.
			if (columns[i].index > 1) {
				hasObjects = true;
				break;
			}
		}

		if (!hasObjects) {
			RangeJsonWriter t = new RangeJsonWriter(slice, options);
			t.write(stream);
			return;
		}

		stream.writeChar('[');

		int colCount = columns.length;
		JsonScalar[] pcols = new JsonScalar[colCount];
		int pr;
		RowSet rows = st.getRowSet();

		// Start iterating from the lastRow
		pr = lastRow;
		rowWriter = new JsonEmitter(stream, options.getIndent(), false);

		for (int ridx = 0; ridx < rows.getCount(); ++ridx) {
			CellRef r = rows.getRowAt(ridx);

			if (r.getRowNumber() <= lastRow) continue;
			if (r.getRowNumber() > range.lastRow) break;
			// A skipped row number means a blank row, which closes the pending object.
			if ((pr + 1) != r.getRowNumber()) flushPending();

			int minLevel;
			String t;

			// Reset the row data
			for (int i = 0; i < colCount; ++i) {
				pcols[i] = null;
			}

			minLevel = columns.length;
			t = null;

			for (Cell c : (Iterable<Cell>) r) {
				if (c.getColumn() < range.firstColumn) continue;
				if (c.getColumn() > range.lastColumn) break;

				int cid = c.getColumn() - range.firstColumn;

				if (c.isHidden())
					continue;

				switch (c.getType()) {
					case 0:
						t = c.getBoolean() ? "true" : "false";
						pcols[cid] = new JsonScalar(t, true);
						break;

					case 1:
						t = c.getText();
						pcols[cid] = new JsonScalar(t, false);
						break;

					case 4:
						if (!options.isConvertNumericData()) {
							t = c.getDisplayString(0);
							pcols[cid] = new JsonScalar(t, true);
						} else {
							t = c.getText();
							pcols[cid] = new JsonScalar(t, false);
						}
						break;

					default:
						if (options.columnMode != 0) {
							Hyperlink2 lnk;

							if ((lnk = c.getHyperlink()) != null) {
								t = lnk.address;

								// Overwrite the text value for link output.
								if (options.columnMode == 2) {
									t = lnk.toHtml();
								}
							}
						} else {
							t = c.getText();
						}

						pcols[cid] = new JsonScalar(t, false);
						break;
				}

				// Mark the column's node and its ancestors so fillNode visits them.
				columns[cid].markAncestors();

				// minLevel is the shallowest level filled in this row; level 1 makes emitRow start
				// a new object.
				if (columns[cid].index < minLevel) {
					minLevel = columns[cid].index;
				}
			}

			// A row with no visible value is not written and pr is not advanced, so when empty
			// rows are kept writeNulls later writes it as null.
			if (t == null) {
				flushPending();
				continue;
			}

			if (!options.isSkipEmptyRows())
				writeNulls(pr, r.getRowNumber(), rootName);

			// Missing cells become null values when requested
			if (options.isExportNullValues()) {
				for (int i = 0; i < colCount; ++i) {
					if (pcols[i] == null) {
						// Null values also count for minLevel, so a missing top-level column makes
						// every row start its own object.
						pcols[i] = JsonScalar.NULL_VALUE.copy();
						columns[i].markAncestors();

						if (columns[i].index < minLevel) {
							minLevel = columns[i].index;
						}
					}
				}
			}

			// Updated only after writeNulls, which needs the previous row number.
			pr = r.getRowNumber();

			emitRow(rowWriter, minLevel, slice, pcols);
		}

		// Write the last row
		flushPending();

		// Nothing was written, so only the header structure is output
		if (!needComma) {
			walk(root, stream, rootName);
		}

		stream.writeChar(']');
	}

	/**
	 * Stores the values of the marked nodes below tree in the given object and
	 * clears their marks.
	 */
	private void fillNode(NamedValueList node, ColumnNode tree, JsonScalar[] pcols) {
		for (ColumnNode branch : (ArrayList<ColumnNode>) tree.children) {
			if (!branch.marked) {
				continue;
			}

			IndexedValue2 obj = node.getEntry(branch.name, true);
			IndexedValue2 child = null;

			if (branch.children == null) {
				child = pcols[branch.level];
			} else {
				NamedValueList nch;

				if (obj != null) {
					// An entry of index 6 is handled as a ValueArray: later rows continue its last
					// object, or append a new one when needsSubtree reports a clash.
					if (obj.getIndex() == 6) {
						GroupNode avec = (GroupNode) obj;
						nch = (NamedValueList) avec.children.get(avec.children.size() - 1);

						if (needsSubtree(nch, branch)) {
							nch = new NamedValueList();
							avec.add(nch);
						}
					} else {
						nch = (NamedValueList) obj;

						// On a clash the existing object is turned into an array below, with the
						// new object as its second item.
						if (needsSubtree(nch, branch)) {
							nch = new NamedValueList();
							child = nch;
						}
					}
				} else {
					nch = new NamedValueList();
					child = nch;
				}

				fillNode(nch, branch, pcols);
			}

			// A repeated key is never overwritten: the old value and the new one are kept together
			// in an array.
			if (child != null) {
				if (obj == null) {
					node.put(branch.name, child);
				} else {
					GroupNode avec;

					if (obj.getIndex() == 6) {
						avec = (GroupNode) obj;
					} else {
						avec = new GroupNode();
						avec.add(obj);
						node.put(branch.name, avec);
					}

					avec.add(child);
				}
			}

			// Marks are cleared here so the next row starts with an unmarked tree.
			branch.marked = false;
		}
	}

	private void emitRow(JsonEmitter writer, int minLevel, ObjectData input, JsonScalar[] pcols) {
		// Start a new object when none is pending or the row fills a top level column
		if (pending == null) {
			pending = new NamedValueList();
		} else if (minLevel == 1) {
			flushPending();
			pending = new NamedValueList();
		}

		fillNode(pending, root, pcols);
	}

	@Override
	public void onData(ByteStream stream) {
		int[] sheets = options.getSheetIndexes();

		// Without chosen sheets every worksheet is written in order.
		if (sheets == null) {
			int count = source.getSheets().getCount();
			sheets = new int[count];

			for (int i = 0; i < count; ++i)
				sheets[i] = i;
		}

		out = new TextWriter(stream);

		// Several sheets, or the option, wrap the output in an object keyed by sheet name
		if (sheets.length > 1 || options.exportAsObject) {
			out.writeLine("{");
			wrapArray = true;
		}

		for (int i = 0; i < sheets.length; ++i) {
			writeRecord(sheets[i]);

			if (i != sheets.length - 1) {
				out.writeLine(",");
			}
		}

		if (sheets.length > 1 || options.isExportAsObject()) {
			out.newLine();
			out.write("}");
		}

		out.flush();
	}

	@Override
	public void onDone() {
		// writeRecord and onData need both fields, so the writer cannot write again after this.
		source = null;
		options = null;
	}
}
