/*
 * Lays a pivot table out on sheet cells and into chart series. buildFilterMaps turns the source
 * rows that pass page selections, excluded items and value rules into Candidate boxes. layoutSpans
 * has buildTree turn those boxes into one item tree per axis, and layoutAxes has renderTree
 * flatten each tree into header lines for items, subtotals and a grand total. layoutCells,
 * renderRows and fillCellRange then write labels and aggregated values into the grid, and the
 * numbers are recorded in the shared values matrix. When a data field shows its values as a
 * calculation, saveState turns that matrix into row and column total snapshots, and a second pass
 * with fixedPoint set recomputes each cell through applyByType. The entry points computeLayout,
 * runLayout, relayout and render each call buildFilterMaps before layoutSpans, and layoutSpans
 * before layoutAxes.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import app.layout.AttributeIndex;
import app.layout.CollectionUtils;
import java.util.Collections;
import java.util.Comparator;
import app.layout.ListUtil;

	class PivotLayout
{
	/**
	 * Model of the pivot on its sheet. Fields, item lists, table bounds and style tables are read
	 * from it, and bounds, page-area sizes and header results are written back to it.
	 */
	SheetModel context;


	/**
	 * Cell source of the sheet. Every label, value and style of the table is written through it,
	 * mostly with getCell(row, col, false), which hands back a cell to write into.
	 */
	CellFactory grid;
	/**
	 * Sheet context. It supplies the label texts in initFromModel, the progress steps in buildTree
	 * and the number-format palette used for series names and labels.
	 */
	Context2 engine;


	/**
	 * Page-field area above the table, from buildRegion; it is CellRange.EMPTY when there are no
	 * page fields. applyStyles, assignLabels and flushBounds read it.
	 */
	CellRange options;

	/**
	 * Axis of context.activeField, 0 when there is none. filterMatches gets preFiltered true for
	 * row fields when this is 1 and for column fields when it is 2, and layoutAxes sets bit 0x1000
	 * in node[3] of the paths of that axis.
	 */
	int mode = 0;
	/**
	 * Position of context.activeField on its axis. filterMatches skips this level on a preFiltered
	 * axis, and renderRows and collectLabels write a data-field name at it instead of an item
	 * label.
	 */
	int firstRowLevel = 0;

	/**
	 * Set in initFromModel when the owner part has items. walkLeaf and walkChild then add a single
	 * line of kind 1 per element instead of one line per subtotal flag. Together with dirty it
	 * makes layoutCells fill every row line.
	 */
	private boolean building = false;
	/**
	 * Per row level, whether the field at that level hides an item. Filled by buildFlag2 and read
	 * by hasMarkedItem for row lines.
	 */
	private boolean[] hiddenRows = null;
	/**
	 * Per column level, whether the field at that level hides an item. buildFlag2 leaves it all
	 * false when a row level hides items, and buildFlag3 fills it otherwise.
	 */
	private boolean[] hiddenCols = null;
	/**
	 * True when the owner part has items and some row field hides an item. layoutCells then fills
	 * every row line that is not kind 14 through fillCellRange, using the line's own children as
	 * its rows.
	 */
	private boolean dirty = false;
	/**
	 * True when the owner part has items and some column field hides an item. The totals-only row
	 * of layoutCells is then built cell by cell by the positional layoutCells instead of
	 * fillCellRange.
	 */
	private boolean ready = false;

	/**
	 * Number of label columns left of the body. It starts at 1 and grows by one for each row field
	 * other than the last, except stacked data fields and, in compact outline layout, the
	 * data-layout field. positionBoxes shifts the body right by it.
	 */
	private int repeatCount = 1;
	/**
	 * Set to the row-field count in initFromModel. fillCellRange, fillTotalSection and renderSheet
	 * later set it to the body row being computed, which is what layoutChild reads.
	 */
	int rowOffset = 0;
	/**
	 * Body column being computed. renderSheet and layoutItem set it, and layoutChild uses it to
	 * pick the column line.
	 */
	int currentCol = 0;
	/**
	 * True only while fillCellRange evaluates a calculated-item formula through evaluateWith.
	 */
	boolean hasErrors = false;

	/**
	 * Number of row-field levels as the layout uses it: layoutAxes sizes row paths with it, and
	 * buildSpans, buildResult and layoutCells loop over it.
	 */
	int rowCount = 0;
	/**
	 * Number of column fields, set in initFromModel.
	 */
	int colCount = 0;
	/**
	 * Number of data fields, set in initFromModel. Many branches treat more than one data field
	 * specially, because each line then also carries a data-field index that appears in keys as
	 * "#v" plus the index.
	 */
	int colDims = 0;
	/**
	 * Number of page fields, set in initFromModel. buildRegion, applyStyles and assignLabels lay
	 * out this many label/value pairs.
	 */
	int cellTotal = 0;

	/**
	 * Label for items that have neither a value nor a label; initFromModel replaces it with the
	 * option text.
	 */
	private String blankLabel = "(blank)";
	/**
	 * caption, corner, colLabel, colLabel2 and errorLabel come from the option keys in
	 * initFromModel. They label the first row caption, page fields with several or with all items,
	 * the corner, and data-field lines.
	 */
	private String caption = "";
	private String colLabel = "";
	private String colLabel2 = "";
	private String corner = "";
	private String errorLabel = "";

	/**
	 * True when some data field shows its values as a calculation (buildFlag1). runLayout then
	 * saves snapshots and lays the body out a second time with fixedPoint set.
	 */
	private boolean expanded = false;
	/**
	 * True during the recomputation pass. fillCellRange then runs each cell through applyByType
	 * and stops writing into values, so the snapshots keep the plain numbers. layoutAxes builds
	 * new header lists and swaps them in only after renderTree.
	 */
	private boolean fixedPoint = false;
	/**
	 * Asks relayout and runLayout for a second spans-and-axes pass. relayout sets it from
	 * needsRecalc, and both methods clear it before running that pass.
	 */
	boolean autoFit = false;
	/**
	 * True while the item trees are built for a second time. pruneUnmatched and sortRowsByValue
	 * then take row indexes from the row header lines of the first pass. computeLayout and render
	 * set it from needsRecalc.
	 */
	boolean inSecondPass = false;


	/**
	 * Row-side totals from buildResult: per-level maps keyed by item paths, plus the data-row
	 * matrix. The 'show values as' calculators read it when the base field is on rows.
	 */
	private Snapshot baseSnapshot = null;
	/**
	 * Column-side totals from buildAggregates, read by the calculators when the base field is on
	 * columns.
	 */
	private Snapshot colCache = null;
	/**
	 * The sheet while render or runLayout runs, null between runs.
	 */
	Sheet cursor = null;
	/**
	 * Body numbers by [row line][column line], created in layoutAxes with at least one row and one
	 * column. fillCellRange stores each numeric cell here in the first pass, and the snapshots and
	 * calculators read it.
	 */
	private double[][] values = null;
	/**
	 * Position before which every row of the current scan is already taken. takeUnvisited starts
	 * from it and moves it past taken rows; buildTree and walkRoots reset it to 0 before a scan.
	 */
	private int cellIndex = 0;


	/**
	 * Row header lines (DataRecord) in display order, made by layoutAxes. Index i is body row i
	 * and row i of values.
	 */
	ArrayList rowHeaders;

	/**
	 * Column header lines in display order. Index k is body column k and column k of values.
	 */
	ArrayList colHeaders;

	/**
	 * Records of the row lines that keep a link to their list (the cachedLines of the row pass).
	 */
	private ArrayList colEntries;

	/**
	 * Linked records of the column lines, kept the same way as colEntries.
	 */
	private ArrayList colSpans;

	private ArrayList pendingRows;

	/**
	 * List that emitLine appends a DataRecord to. layoutAxes points it at the row or the column
	 * header list being built.
	 */
	ArrayList bodyEntries;

	/**
	 * List that emitLine appends a linked DataRecord to, alongside bodyEntries.
	 */
	ArrayList cachedLines;

	/**
	 * Item sort orders that buildSpans fills from the row fields. buildTree reads it when the axis
	 * is not 1, and collectStyleIndexes reads it for fields on axis 2.
	 */
	int[][] colOrder;

	/**
	 * Item sort orders that buildSpans fills from the column fields. buildTree reads it for axis
	 * 1, and collectStyleIndexes reads it for fields on axis 1.
	 */
	int[][] colIndex;

	/**
	 * Pairs {field index, selected item index} of single-selection page fields, from
	 * collectIdPairs. buildFilterMaps drops source rows whose value at such a field differs; null
	 * leaves all rows in.
	 */
	int[][] selectionPairs;

	/**
	 * Per-row flags of the part binary. select skips rows whose flag is false unless its rows are
	 * preFiltered, and buildSpans runs only when these flags exist.
	 */
	private boolean[] active;

	/**
	 * Root of the row item tree. layoutSpans gives it all boxes while buildTree runs, then drops
	 * its rows.
	 */
	PivotItemNode ownerBox;

	/**
	 * Root of the column item tree, built the same way as ownerBox.
	 */
	PivotItemNode colField;

	/**
	 * Source rows (Candidate) left after buildFilterMaps; the roots of both item trees start from
	 * them.
	 */
	ArrayList boxes;

	/**
	 * Sheet the pivot is on.
	 */
	Sheet bounds;

	/**
	 * Workbook of the sheet; styles are created and looked up in it.
	 */
	Workbook2 builder;

	/**
	 * False only when the report layout is not 1, there is one column field, that field is the
	 * values field of several data fields, and values are shown in rows. layoutCells and
	 * positionBoxes take the compact path otherwise.
	 */
	boolean compact;

	/**
	 * True when there are no row, column or data fields. The layout then only styles and outlines
	 * the empty table, and positionBoxes gives it a fixed size.
	 */
	boolean autoFill;

	/**
	 * True when there are data fields or the model shows an empty grid; row labels are written
	 * only then.
	 */
	boolean clipped;
	static boolean initialized;

	/**
	 * Day and month names by table index: short day names 0 to 6, full day names 7 to 13, full
	 * month names 14 to 25 (MAY at 18), and short month names 26 to 36 without MAY. sortOrder
	 * weights text items by this index, and assignLabelsPlaceholder checks the table.
	 */
	private static final AttributeIndex dateNames = new AttributeIndex("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT",
			"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "JANUARY", "FEBRUARY",
			"MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER", "JAN",
			"FEB", "MAR", "APR", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC");

	/**
	 * Takes the sheet, workbook, cells and context from the model before initFromModel, which
	 * reads labels through engine and counts through context.
	 */
	PivotLayout(SheetModel model)
	{
			context = model;
			bounds = context.getSheet();
			builder = bounds.getWorkbook();
			grid = bounds.getCells();
			engine = bounds.getContext();
			initFromModel();
	}

	/**
	 * Copies the first n rows of allRows into rows. With needMap it also groups those rows by the
	 * Integer at fieldIndex, one list per value, each in row order; rows with null there are
	 * copied but not grouped. Returns the map, or null without needMap. Example: rows a:3, b:null,
	 * c:3 give the map {3: [a, c]}.
	 */
	private static HashMap collectGroups(int fieldIndex, ArrayList rows, ArrayList allRows, int n, boolean needMap)
	{
			int i;
			HashMap map = null;
			if(needMap)
			{
					map = new HashMap();
					for(i = 0; i < n; i++ )
					{
							SourceRow item = (SourceRow)allRows.get(i);
							ListUtil.add(rows, (Object)item);

							Object key = item.values[fieldIndex];
							if (key != null)
							{
									// A non-null value at fieldIndex must be an Integer, or the
									// cast fails.
									int groupKey = (Integer)key;
									if (map.get(groupKey) == null)
									{
											map.put(groupKey, new ArrayList());
									}
									ListUtil.add((ArrayList)map.get(groupKey), (Object) item);
							}
					}
			} else
			{

					for (i = 0; i < n; i++) {
							ListUtil.add(rows, allRows.get(i));
					}
			}

			return map;
	}

	private int[] sortOrder(PivotField field)
	{
			int n = 0;
			if(field.getIndex() != -2 && field.getIndex() != 65534)
			{
					boolean ascending = field.isAscending();
					ChoiceList choices = field.getItems();
					int cnt = choices.getCount();
					int[] ints = new int[cnt];
					ArrayList valueList = new ArrayList();
					Comparer valueCompare = null;
					int pos = -1;
					boolean monthNameUsed = false;
					HashMap monthNameWeight = new HashMap();
					// First pass: finds whether any item is a short month name before weights are
					// given, so MAY gets the same weight wherever it appears in the list.
					for(int i = 0; i < cnt; i ++)
					{
							Object k = choices.get(i).getValue();
							// Items that are not text get -1 and take no calendar weight.
							int nameIndex = k instanceof String ? dateNames.indexOf(((String)k).toUpperCase()) : -1;
							if(nameIndex >= 26 && nameIndex <= 36)
							{
									monthNameUsed = true;
							}
					}
					for(int i = 0; i < cnt; i ++)
					{
							Object key = choices.get(i).getValue();
							if(key instanceof String)
							{
									String itemName = (String)key;
									// calendar weight for day and month names; when any item is a short
									// month name, MAY is weighted among the short names
									switch (dateNames.indexOf(itemName.toUpperCase()))
									{
											// Indexes 0 to 25 keep their table index as weight, so
											// short and full day names stay in week order from
											// Sunday and full month names follow from 14.
											case 0:
											{
													monthNameWeight.put(itemName, 0);
													break;
											}
											case 1:
											{
													monthNameWeight.put(itemName, 1);
													break;
											}
											case 2:
											{
													monthNameWeight.put(itemName, 2);
													break;
											}
											case 3:
											{
													monthNameWeight.put(itemName, 3);
													break;
											}
											case 4:
											{
													monthNameWeight.put(itemName, 4);
													break;
											}
											case 5:
											{
													monthNameWeight.put(itemName, 5);
													break;
											}
											case 6:
											{
													monthNameWeight.put(itemName, 6);
													break;
											}
											case 7:
											{
													monthNameWeight.put(itemName, 7);
													break;
											}
											case 8:
											{
													monthNameWeight.put(itemName, 8);
													break;
											}
											case 9:
											{
													monthNameWeight.put(itemName, 9);
													break;
											}
											case 10:
											{
													monthNameWeight.put(itemName, 10);
													break;
											}
											case 11:
											{
													monthNameWeight.put(itemName, 11);
													break;
											}
											case 12:
											{
													monthNameWeight.put(itemName, 12);
													break;
											}
											case 13:
											{
													monthNameWeight.put(itemName, 13);
													break;
											}
											case 14:
											{
													monthNameWeight.put(itemName, 14);
													break;
											}
											case 15:
											{
													monthNameWeight.put(itemName, 15);
													break;
											}
											case 16:
											{
													monthNameWeight.put(itemName, 16);
													break;
											}
											case 17:
											{
													monthNameWeight.put(itemName, 17);
													break;
											}
											case 18:
											{
													// MAY gets 30 so it falls between APR (29) and JUN
													// (31) among the short names. This happens only if any
													// item is a short month name;
													// otherwise it keeps 18, between APRIL (17) and JUNE
													// (19).
													if(monthNameUsed)
													{
															monthNameWeight.put(itemName, 30);
													} else
													{
															monthNameWeight.put(itemName, 18);
													}
													break;
											}
											case 19:
											{
													monthNameWeight.put(itemName, 19);
													break;
											}
											case 20:
											{
													monthNameWeight.put(itemName, 20);
													break;
											}
											case 21:
											{
													monthNameWeight.put(itemName, 21);
													break;
											}
											case 22:
											{
													monthNameWeight.put(itemName, 22);
													break;
											}
											case 23:
											{
													monthNameWeight.put(itemName, 23);
													break;
											}
											case 24:
											{
													monthNameWeight.put(itemName, 24);
													break;
											}
											case 25:
											{
													monthNameWeight.put(itemName, 25);
													break;
											}
											// Short month names from index 26 on: JAN to APR keep
											// 26 to 29 and JUN to DEC move up by one to 31 to 37,
											// leaving 30 for MAY.
											case 26:
											{
													monthNameWeight.put(itemName, 26);
													monthNameUsed = true;
													break;
											}
											case 27:
											{
													monthNameWeight.put(itemName, 27);
													monthNameUsed = true;
													break;
											}
											case 28:
											{
													monthNameWeight.put(itemName, 28);
													monthNameUsed = true;
													break;
											}
											case 29:
											{
													monthNameWeight.put(itemName, 29);
													monthNameUsed = true;
													break;
											}
											case 30:
											{
													monthNameWeight.put(itemName, 31);
													monthNameUsed = true;
													break;
											}
											case 31:
											{
													monthNameWeight.put(itemName, 32);
													monthNameUsed = true;
													break;
											}
											case 32:
											{
													monthNameWeight.put(itemName, 33);
													monthNameUsed = true;
													break;
											}
											case 33:
											{
													monthNameWeight.put(itemName, 34);
													monthNameUsed = true;
													break;
											}
											case 34:
											{
													monthNameWeight.put(itemName, 35);
													monthNameUsed = true;
													break;
											}
											case 35:
											{
													monthNameWeight.put(itemName, 36);
													monthNameUsed = true;
													break;
											}
											case 36:
											{
													monthNameWeight.put(itemName, 37);
													monthNameUsed = true;
													break;
											}
									}
							}
					}
					valueCompare = new Comparer(ascending, monthNameWeight);
					CollectionUtils.SortedEntries sort = new CollectionUtils.SortedEntries(valueCompare);
					// Each item with a value is keyed by that value and maps to its position, so
					// values() later lists positions in Comparer order. An item without a value
					// but with a source takes no slot.
					for(int i = 0; i < cnt; i ++)
					{
							if(choices.get(i).getValue() != null)
							{
									sort.put(choices.get(i).getValue(), i);
							} else
							if(choices.get(i).getSource() == null)
							{
									pos = i;
							}
					}
					Iterator iterator = null;
					// Descending order puts the blank item first; ascending order puts it after
					// all items that have values.
					if(!ascending && pos >= 0)
					{
							ints[0] = pos;
							n ++ ;
					}
					for(iterator = sort.values().iterator(); iterator.hasNext(); n ++ )
					{
							ints[n] = (Integer)(iterator.next());
					}
					if(ascending && pos >= 0)
					{
							ints[n ++ ] = pos;
					}
					return ints;
			} else
			{
					return null;
			}
	}

	/**
	 * 累加总计
	 */
	private double[][] accumulateTotals(double[][] matrix, boolean rowOrder, HashMap records)
	{
			// Each row is replaced by a longer array with the total columns appended; matrix itself is
			// modified and returned.
			for(int row = 0, cnt = matrix.length; row < cnt; row++)
			{
					// Handles one matrix row at a time. Each row is replaced by colLen values,
					// followed by one total per data field or a single total when totals are shown
					// and there is more than one column.
					double[] dsFor = matrix[row];
					int colLen =  dsFor.length;
					if(rowOrder)
					{
							// With rowOrder (buildResult found data rows) the row already holds
							// its numbers, and only the totals are appended.
							if(!context.isTotalsHidden() && colLen > 1)
							{

									//当总计显示在不同维度上且总计位于另一个维度上时,有多个总计
									int otherColTotal = 1;
									Object rec;
									int recInd;
									// Several data fields with a data field of kind 2 get one
									// total per data field, chosen by the column's path entry at
									// the data-field level. Example: colDims 2, columns with data
									// indexes 0, 1, 0 and values 1, 2, 3 give totals {4, 2} and
									// the row {1, 2, 3, 4, 2}.
									if (colDims > 1 && context.getDataField().kind == 2){

											otherColTotal = colDims;
									}

									double[] extendedRow = new double[colLen + otherColTotal];
									double[] totals = new double[otherColTotal];
									int totalIndex;

									for(int col =  0;col < colLen; col++){

											extendedRow[col] = matrix[row][col];


											rec = colHeaders.get(col);
											// Subtotal columns are left out so their numbers are
											// not counted twice in the totals.
											if(!((DataRecord)rec).isSubtotal()){
													if(otherColTotal > 1){
															//取不同维度上的序号
															recInd = context.getDataField().getLevel();
															totalIndex = ((DataRecord)rec).path[recInd];

															// Path entries at or beyond the data-field count add
															// to no total.
															if(totalIndex < colDims){
																	totals[totalIndex] += matrix[row][col];
															}
													}else{
															totals[0] += matrix[row][col];
													}
											}
									}

									for(int col =  0;col < otherColTotal; col++){
											extendedRow[colLen + col] = totals[col];
									}

									matrix[row]  = extendedRow;

							}

					}else{

							//当总计显示在不同维度上且总计位于另一个维度上时,有多个总计
							int otherColTotal = 0;
							Object rec;
							int recInd;
							// Without data rows, otherColTotal stays 0 when totals are hidden or
							// there is only one column, so the new row is just colLen long.
							if(!context.isTotalsHidden() && colLen > 1)
							{
									otherColTotal = 1;
									if (colDims > 1 && context.getDataField().kind == 2){
											otherColTotal = colDims;
									}
							}
							double[] extendedRow = new double[colLen + otherColTotal];

							// Only the last map in records is read. Its arrays, not matrix[row],
							// supply the row's numbers; matrix[row] only provides the length.
							HashMap lastMap = (HashMap)records.get(records.size() - 1 );

							int totalIndex;
							String key;
							for(Iterator it = lastMap.keySet().iterator(); it.hasNext();){
									key = (String)it.next();
									// With several matrix rows (one per data field), a key counts
									// only for the row its data-level segment names. Example: key
									// "1#4" with data level 0 goes to row 1.
									if(matrix.length > 1){
											//取不同维度上的序号
											recInd = context.getDataField().getLevel();
											int keyRow = ColorFormat.toInt(StringUtil.split(key, '#')[recInd]);
											if(keyRow != row){
													continue;
											}
									}
									double[] entryValues = (double[])lastMap.get(key);
									// Each entryValues array must be no longer than colLen plus the
									// number of total columns.
									for(int col = 0; col < entryValues.length; col++){
											extendedRow[col] += entryValues[col];
									}
							}




							// The totals are taken from the summed numbers, in the same way as the
							// rowOrder branch.
							if(!context.isTotalsHidden() && colLen > 1)
							{

									double[] totals = new double[otherColTotal];
									for(int col =  0;col < colLen; col++){
											rec = colHeaders.get(col);
											if(!((DataRecord)rec).isSubtotal()){
													double data = extendedRow[col];
													if(otherColTotal > 1){
															//取不同维度上的序号
															recInd = context.getDataField().getLevel();
															totalIndex = ((DataRecord)rec).path[recInd];

															if(totalIndex < colDims){
																	totals[totalIndex] += data;
															}
													}else{
															totals[0] += data;
													}
											}
									}

									for(int col =  0;col < otherColTotal; col++){
											extendedRow[colLen + col] = totals[col];
									}
							}

							matrix[row]  = extendedRow;
					}
			}

			return matrix;

	}

	/**
	 * Gives the cell at (row, col) the table style stored for its place, indexed from the table's
	 * first row and column, and creates the cell when none is passed. When the cell's current
	 * style has flag 16384 and is extended, a copy of the table style is used instead; it keeps
	 * that style's indent and, when not empty, its number format.
	 */
	private void applyCellStyle(int row, int col, Cell cell)
	{
			CellStyle2 tableStyle = this.context.styleTable.get(this.context.styleIndexes[row - this.context.firstRow][col - this.context.firstCol]);
			if(cell == null)
					cell = this.grid.getCell(row, col, false);

			CellStyle2 template = null;
			CellStyle2 tplStyle = this.grid.getWorkbook().getStyles().get(cell.getStyleIndex());

			if(tplStyle.hasFlag(16384) && tplStyle.isExtended())
			{
					template = new CellStyle2(this.builder);
					template.copyFrom(tableStyle);
					if (!StringUtil.isEmpty(tplStyle.getNumberFormat()))
							template.setNumberFormat(tplStyle.getNumberFormat());
					template.setIndent(tplStyle.getIndent());
					cell.setStyle(template);
			} else
			{
					cell.setStyle(tableStyle);
			}
	}

	/**
	 * Running total as a share of its group (kind 12). The result is this line's value plus the
	 * values of earlier lines that match it on every level except the base field's, divided by the
	 * sum of all matching lines in the group of its parent level. row and col index values.
	 * Example: three lines under one parent holding 2, 3 and 5 give 0.2, 0.5 and 1.
	 */
	private Operand computeValue(Operand value, PivotField field, DataRecord recET, DataRecord recFET, int row, int col)
	{
			double v1 = 0;
			double v2 = 0;
			int cdn;
			int propRecInd = 0;
			PivotField propField;

			if(value.isClosed())
			{
					v1 = 0d;
			} else
			{
					v1 = asNumber(value);
			}
			// The base field, taken from the data field, decides the axis (1 reads row lines, 2
			// reads column lines) and cdn, the path level it occupies.
			cdn = field.getBaseField();
			propField = this.context.getFieldList().get(cdn);
			propRecInd = propField.axis;
			cdn = propField.getPosition();

			if(propRecInd != 1 && propRecInd != 2)
			{
					return EmptyValue.INVALID;
			}else{
					if(propRecInd == 1){
							int nextCol;
							if(recET.isGrandTotal() ){
									return  EmptyValue3.EMPTY;
							}else{

									if(!recET.isGrandTotal() && recET.path[cdn] == 32767)
									{
											return  EmptyValue3.EMPTY;
									}

									// A line that still has an item one level deeper lies above
									// the base level: an empty value stays empty, and anything
									// else counts as 1.
									if(cdn < this.rowCount - 1 && recET.path[cdn + 1] != 32767)
									{
											if(value instanceof EmptyValue3){
													return value;
											}else{
													return ArgumentHelper.numberOf(1.0);
											}
									}
									boolean isTarget;

									//比较同一记录中不同维度内容是否相同
									int length = recET.path.length;
									// Adds the earlier lines that match on every level but cdn and
									// have an item at cdn; this is the running part of the
									// numerator.
									for (int dn1 = row - 1; dn1 >= 0; dn1--) {
											DataRecord recTemp = (DataRecord) rowHeaders.get(dn1);
											isTarget = true;
											for (int dn2 = 0; dn2 < length; dn2++) {
													if (dn2 != cdn && recTemp.path[dn2] != recET.path[dn2]) {
															isTarget = false;
													}
													if (!isTarget)
															break;
											}

											if (isTarget && recTemp.path[cdn] != 32767) {
													v1 += this.values[dn1][col];
											}
									}

									// The group is bounded by the parent level cdn - 1, or by
									// level 0 when cdn is 0.
									nextCol = cdn - 1 < 0 ? 0 : cdn - 1;
									int nextVal = recET.path[nextCol];
									int targetStart = -1, targetEnd = -1;

									for(int dn1 = 0; dn1 < rowHeaders.size(); dn1++){
											DataRecord recTemp = (DataRecord)rowHeaders.get(dn1);
											if(targetStart < 0 && ((cdn != nextCol && rangesEqual(recTemp.path, recET.path, nextCol)) || cdn == nextCol)){
													targetStart = dn1;
											}

											if(targetStart >= 0 && ((cdn != nextCol && recTemp.path[nextCol] != nextVal) || (cdn == nextCol && dn1 == rowHeaders.size() - 1))){
													targetEnd = dn1 - 1;
													break;
											}
									}


									// Sums the run's lines that match on every level but cdn and
									// have an item there; this is the denominator.
									for(int dn1 = targetStart; dn1 <= targetEnd; dn1++){
											DataRecord recTemp = (DataRecord)rowHeaders.get(dn1);

											isTarget = true;


											length = recET.path.length;
											for (int dn2 = 0; dn2 < length; dn2++) {
													if (dn2 != cdn && recTemp.path[dn2] != recET.path[dn2]) {
															isTarget = false;
													}
													if (!isTarget)
															break;
											}

											if(isTarget){
													if(recTemp.path[cdn] != 32767  ){

															v2 += this.values[dn1][col];

													}
											}
									}

									// An empty cell in a group that sums to 0 stays empty instead
									// of being divided.
									if(v2 == 0d && value instanceof EmptyValue3){
											return EmptyValue3.EMPTY;
									}
							}
					}else{
							// Column base field: the same steps over the column header lines,
							// reading the values along this row.
							if(recFET.isGrandTotal() ){
									return  EmptyValue3.EMPTY;
							}else{

									if(!recFET.isGrandTotal() && recFET.path[cdn] == 32767)
									{
											return  EmptyValue3.EMPTY;

									}

									if(cdn < this.colCount - 1 && recFET.path[cdn + 1] != 32767)
									{
											if(value instanceof EmptyValue3){
													return value;
											}else{
													return ArgumentHelper.numberOf(1.0);
											}
									}

									boolean isTarget;

									//比较同一记录中不同维度内容是否相同
									int length = recFET.path.length;
									for (int dn1 = col - 1; dn1 >= 0; dn1--) {
											DataRecord recTemp = (DataRecord) colHeaders.get(dn1);
											isTarget = true;
											for (int dn2 = 0; dn2 < length; dn2++) {
													if (dn2 != cdn && recTemp.path[dn2] != recFET.path[dn2]) {
															isTarget = false;
													}
													if (!isTarget)
															break;
											}

											if (isTarget && recTemp.path[cdn] != 32767) {
													v1 += this.values[row][dn1];
											}
									}

									int nextCol = cdn - 1 < 0 ? 0 : cdn - 1;
									int nextVal = recFET.path[nextCol];
									int targetStart = -1, targetEnd = -1;

									for(int dn1 = 0; dn1 < colHeaders.size(); dn1++){
											DataRecord recTemp = (DataRecord)colHeaders.get(dn1);
											if(targetStart < 0 && ((cdn != nextCol && rangesEqual(recTemp.path, recFET.path, nextCol)) || cdn == nextCol)){
													targetStart = dn1;
											}

											if(targetStart >= 0 && ((cdn != nextCol && recTemp.path[nextCol] != nextVal) || (cdn == nextCol && dn1 == colHeaders.size() - 1))){
													targetEnd = dn1 - 1;
													break;
											}
									}


									for(int dn1 = targetStart; dn1 <= targetEnd; dn1++){
											DataRecord recTemp = (DataRecord)colHeaders.get(dn1);

											isTarget = true;


											length = recFET.path.length;
											for (int dn2 = 0; dn2 < length; dn2++) {
													if (dn2 != cdn && recTemp.path[dn2] != recFET.path[dn2]) {
															isTarget = false;
													}
													if (!isTarget)
															break;
											}
											if(isTarget){
													if(recTemp.path[cdn] != 32767 ){
															v2 += this.values[row][dn1];
													}
											}
									}

									if(v2 == 0d && value instanceof EmptyValue3){
											return EmptyValue3.EMPTY;
									}
							}
					}
					v1 /= v2;

					return ArgumentHelper.numberOf(v1);
			}

	}

	/**
	 * Share of the column total (kind 5). Divides the value by its column's grand total in the
	 * column snapshot: the plane of the line's total index when there are several data fields and
	 * the data field's kind is 2, otherwise plane 0. Without a column snapshot the number is
	 * returned as it is.
	 */
	private Operand normalizeValue(Operand value, DataRecord rec, int col)
	{
			double dResult = 0d;
			Operand result;
			if(value.isClosed())
			{
					dResult = 0d;
			} else
			{
					dResult = asNumber(value);
			}
			if (this.colCache != null)
			{
					double[][] colValues = this.colCache.getValues();
					double divisor = 0d;

					if (colDims > 1 && context.getDataField().kind == 2){
							divisor = colValues[rec.totalIndex()][col];
					}else{
							divisor = colValues[0][col];
					}
					dResult /= divisor;
			}
			result = ArgumentHelper.numberOf(dResult);
			return result;
	}

	/**
	 * A layout result made ready for a value cell and for asNumber: null becomes EMPTY, a number
	 * whose value is not a Double (an integer count, a long) is carried as a Double number, and
	 * anything else (text, errors, blanks) is kept.
	 */
	private Operand normalizeValue(Operand value)
	{
			if(value == null)
			{
					return EmptyValue3.EMPTY;
			}
			Object data = value.getValue();
			if(value.isNumber() && data instanceof Number && !(data instanceof Double))
			{
					return ArgumentHelper.numberOf(((Number)data).doubleValue());
			}
			return value;
	}

	/**
	 * Checks the shared day and month name table sortOrder ranks text items by (37 names, the
	 * short month names last). It runs once per process, before the first sorted field is built.
	 */
	private static void assignLabelsPlaceholder()
	{
			if(dateNames.indexOf("SUN") != 0 || dateNames.indexOf("JANUARY") != 14 || dateNames.indexOf("DEC") != 36)
			{
					throw new IllegalStateException("day and month name table out of order");
			}
	}

	/**
	 * Whether some data field shows its values as a calculation (difference from, percent of,
	 * running total, rank ...), which needs a second pass over the laid-out numbers.
	 */
	private boolean buildFlag1()
	{
			ElementSource fields = context.getDataFields();
			// Kind 0 is returned unchanged by applyByType; any other kind needs the calculated
			// pass.
			for(int i = 0; i < colDims; i++)
			{
					if(fields.get(i).getKind() != 0)
					{
							return true;
					}
			}
			return false;
	}

	/**
	 * Fills hiddenRows (per row-field level, whether that field hides an item) and gives true when
	 * some row level hides items. hiddenCols starts with no level hidden.
	 */
	private boolean buildFlag2()
	{
			// Runs from initFromModel while rowOffset still holds the row-field count.
			hiddenRows = hiddenLevels(context.getRowFields(), rowOffset);
			hiddenCols = new boolean[colCount];
			for(int i = 0; i < hiddenRows.length; i++)
			{
					if(hiddenRows[i])
					{
							return true;
					}
			}
			return false;
	}

	/**
	 * With no row level hiding items, fills hiddenCols from the column fields the same way.
	 */
	private void buildFlag3()
	{
			hiddenCols = hiddenLevels(context.getColumnFields(), colCount);
	}

	private boolean[] hiddenLevels(ElementSource fields, int count)
	{
			boolean[] levels = new boolean[count];
			for(int i = 0; i < count; i++)
			{
					ChoiceList items = fields.get(i).getItems();
					int n = items.getCount();
					for(int j = 0; j < n; j++)
					{
							if(items.get(j).isHidden())
							{
									levels[i] = true;
									break;
							}
					}
			}
			return levels;
	}

	/**
	 * The page-field area above the table: pageRows lines of pageColumns label/value pairs (two
	 * cells and a gap column each), ending one blank row above firstRow. EMPTY without page
	 * fields.
	 */
	private CellRange buildRegion()
	{
			if(cellTotal == 0 || context.pageRows == 0)
			{
					return CellRange.EMPTY;
			}
			// The area ends two rows above firstRow, leaving one blank row. Example: firstRow 10,
			// pageRows 2, firstCol 0 and pageColumns 2 give rows 7 to 8 and columns 0 to 4.
			int lastRow = Math.max(context.firstRow - 2, 0);
			int firstRow = Math.max(lastRow - context.pageRows + 1, 0);
			int lastCol = context.firstCol + context.pageColumns * 3 - 2;
			return new CellRange(firstRow, context.firstCol, lastRow, lastCol);
	}

	/**
	 * The field's item rules on a node whose children were just built: with AutoShow on, only the
	 * top (or bottom) getAutoShowCount children ranked by the data field getAutoShowField stay;
	 * the others are removed and their rows pruned.
	 */
	private void applyRules(PivotItemNode node, EvalContext ctx, PivotField field)
	{
			if(!field.isAutoShow())
			{
					return;
			}
			int dataIndex = field.getAutoShowField();
			// A rule that names no existing data field is ignored.
			if(dataIndex < 0 || dataIndex >= colDims)
			{
					return;
			}
			pruneUnmatched(context.getDataFields().get(dataIndex), node, field.isTopAutoShow(), field.getAutoShowCount(), ctx);
	}

	/**
	 * Writes one body row, starting at row fdCount and column vCount, for row line recET, or for
	 * the totals-only row when recET is null, using the rows in allRows. Grand total and subtotal
	 * columns are combined from cells already written to their left through CellCollector and
	 * PivotAggregator, so columns must be filled left to right. Other columns are aggregated from
	 * the rows that match both lines.
	 */
	private void layoutCells(int fdCount, int vCount, DataRecord recET, ArrayList allRows, EvalContext evalContext)
	{
			// Rows with a marked item, or with a deeper level that hides items, are not written.
			if(recET != null && this.hasMarkedItem(recET, context.getRowFields()))
			{
					return;
			}
			ElementSource classRef = context.getColumnFields();
			ArrayList itemSet = null;
			if(recET != null)
			{
					int type = recET.type;
					// Kind 14 lines carry no values.
					if(type == 14)
					{
							return;
					}
					// Item lines (type 0) that start inside the path but do not sit at its last
					// slot are skipped.
					if(type == 0)
					{
							int depth = recET.depth;
							int[] path = recET.path;
							if(depth < path.length && recET.level != path.length - 1)
							{
									return;
							}
					}
					itemSet = this.filterMatches(allRows, recET, mode == 1, context.getRowFields());
			} else
			{
					itemSet = allRows;
			}
			// Without column lines the row has a single value cell at vCount.
			if(colHeaders == null || colHeaders.size() == 0)
			{
					Operand cellValue = normalizeValue(layoutItem(null, null, itemSet, true, pickParam(recET, null), 0, null, null, evalContext));
					Cell valueCell = createValueCell(fdCount, vCount, cellValue);
					applyCellStyle(fdCount, vCount, valueCell);
					return;
			}
			for(int i = 0, colHeadCnt = colHeaders.size(); i < colHeadCnt; i ++)
			{
					DataRecord colRecord = (DataRecord)colHeaders.get(i);
					if(colRecord.isGrandTotal())
					{
							Operand cellValue = null;
							ArrayList relatedItems = new ArrayList();
							int collected = 0;
							// When the first column field shows subtotals, the grand total
							// combines the level-0 subtotal cells; otherwise it combines every
							// non-subtotal cell to its left.
							if(colCount > 0 && classRef.get(0).isSubtotalShown())
							{
									for(int m = i - 1; m >= 0; m -- )
									{
											DataRecord earlierColumn = (DataRecord)colHeaders.get(m);
											if(earlierColumn.isSubtotal() && earlierColumn.level == 0)
											{
													Cell earlierCell = grid.getCell(fdCount, vCount + m);
													if(earlierCell != null && !earlierCell.isEmpty())
													{
															// The count is passed as a one-element array so
															// collect can update it.
															int[] counter = {collected};
															boolean flag = !CellCollector.collect(relatedItems, earlierCell, counter);
															collected = counter[0];
															// When collect returns false for a cell, that cell's
															// own value becomes the result and the scan stops.
															if(flag)
															{
																	cellValue = ArgumentHelper.fromObject(earlierCell.getValue(), evalContext);
																	break;
															}
													}
											}
									}
							} else
							{
									for(int m = i - 1; m >= 0; m -- )
									{
											if(!((DataRecord)colHeaders.get(m)).isSubtotal())
											{
													Cell earlierCell = grid.getCell(fdCount, vCount + m);
													if(earlierCell != null && !earlierCell.isEmpty())
													{
															int[] counter = {collected};
															boolean flag = !CellCollector.collect(relatedItems, earlierCell, counter);
															collected = counter[0];
															if(flag)
															{
																	cellValue = ArgumentHelper.fromObject(earlierCell.getValue(), evalContext);
																	break;
															}
													}
											}
									}
							}
							Cell valueCell;
							if(cellValue != null)
							{
									valueCell = createValueCell(fdCount, vCount + i, normalizeValue(cellValue));
							} else
							{
									// Otherwise the data field's function is applied to the
									// collected items and their count.
									PivotField dataField = pickParam(recET, colRecord);
									valueCell = createValueCell(fdCount, vCount + i, PivotAggregator.aggregate(dataField.getFunction(), collected, relatedItems, false));
							}
							applyCellStyle(fdCount, vCount + i, valueCell);
					} else
					if(colRecord.isSubtotal())
					{
							Operand cellValue = null;
							ArrayList relatedItems = new ArrayList();
							int collected = 0;
							int rowPos = colRecord.level;
							// A subtotal whose next field also shows subtotals combines the
							// earlier subtotal columns with the same parent path; otherwise it
							// combines the detail columns back to the previous subtotal.
							if(rowPos != colCount - 1 && classRef.get(rowPos + 1).isSubtotalShown())
							{
									for(int m = i - 1; m >= 0; m -- )
									{
											DataRecord earlierColumn = (DataRecord)colHeaders.get(m);
											if(earlierColumn.isSubtotal())
											{
													boolean flag = true;
													// Same parent: every path entry up to the subtotal's
													// level must match.
													for(int k = 0; k <= rowPos; k ++ )
													{
															if(colRecord.path[k] != earlierColumn.path[k])
															{
																	flag = false;
															}
													}
													if(flag)
													{
															Cell earlierCell = grid.getCell(fdCount, vCount + m);
															if(earlierCell != null && !earlierCell.isEmpty())
															{
																	int[] counter = {collected};
																	flag = !CellCollector.collect(relatedItems, earlierCell, counter);
																	collected = counter[0];
																	if(flag)
																	{
																			cellValue = ArgumentHelper.fromObject(earlierCell.getValue(), evalContext);
																			break;
																	}
															}
													}
											}
									}
							} else
							{
									// detail columns only, back to the previous subtotal
									for(int m = i - 1; m >= 0; m -- )
									{
											DataRecord earlierColumn = (DataRecord)colHeaders.get(m);
											if(earlierColumn.isSubtotal())
											{
													break;
											}
											boolean flag = true;
											for(int k = 0; k <= rowPos; k ++ )
											{
													if(colRecord.path[k] != earlierColumn.path[k])
													{
															flag = false;
													}
											}
											if(flag)
											{
													Cell earlierCell = grid.getCell(fdCount, vCount + m);
													if(earlierCell != null && !earlierCell.isEmpty())
													{
															int[] counter = {collected};
															flag = !CellCollector.collect(relatedItems, earlierCell, counter);
															collected = counter[0];
															if(flag)
															{
																	cellValue = ArgumentHelper.fromObject(earlierCell.getValue(), evalContext);
																	break;
															}
													}
											}
									}
							}
							Cell valueCell;
							if(cellValue != null)
							{
									valueCell = createValueCell(fdCount, vCount + i, normalizeValue(cellValue));
							} else
							{
									PivotField dataField = pickParam(recET, colRecord);
									valueCell = createValueCell(fdCount, vCount + i, PivotAggregator.aggregate(dataField.getFunction(), collected, relatedItems, false));
							}
							applyCellStyle(fdCount, vCount + i, valueCell);
					} else
					if(this.hasMarkedItem(colRecord, context.getColumnFields()))
					{
							ArrayList newAll = pickFallback(itemSet, colRecord, mode == 2, context.getColumnFields());
							Cell cell = grid.getCell(fdCount, vCount + i, false);
							Object pickedValue = this.pickCandidate(newAll, true, recET, colRecord);
							cell.setValue(pickedValue);
							writeCell(cell);
					} else
					{
							// A plain column: the rows matching both the row and the column line,
							// summarized by the data field those lines select.
							ArrayList columnItems = this.filterMatches(itemSet, colRecord, mode == 2, context.getColumnFields());
							Operand columnValue = normalizeValue(layoutItem(null, null, columnItems, true, pickParam(recET, colRecord), 0, null, null, evalContext));
							int col = vCount + i;
							Cell valueCell = createValueCell(fdCount, col, columnValue);
							applyCellStyle(fdCount, col, valueCell);
					}
			}
	}




	/**
	 * Result of saveState: per-level maps from item-path keys to number arrays, plus a matrix of
	 * planes (one per data field, or one). buildResult makes the row snapshot and buildAggregates
	 * the column snapshot, and the calculators look up totals in both.
	 */
	private class Snapshot
	{
			private HashMap map;

			private double[][] values;

			Snapshot(HashMap groups, HashMap columns, double[][] values)
			{
					this.map = groups;
					this.values = values;
			}

			HashMap getMap()
			{
					return this.map;
			}

			double[][] getValues()
			{
					return this.values;
			}

		private double[][] data;
	}

    static boolean enabledFlag = false;
    CellRange dirtyRegion;

    /**
     * Reads the field's item block and maps each field index it names to the item that rows must
     * hold. The item is translated through the sort-order table of that field's axis when one
     * exists. Only blocks with more than one item count, and entries for index 65534 or without
     * values are skipped. sortRowsByValue uses the map to keep only rows holding those items.
     */
    private HashMap collectStyleIndexes(Annotation p) {
        HashMap map = new HashMap();
        CellFormat4 items = p.getItemBlock();
        if (items != null) {
            ItemList5 list = items.items;
            int count = list.getCount();
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    AxisItem item = list.getItem(i);
                    // Only the low 16 bits of the index name the field.
                    if ((item.getIndex() & 65535) != 65534) {
                        if (item.values != null && item.values.size() > 0) {
                            Annotation itemField = context.getFields().get(item.getIndex() & 65535);
                            int axisType = itemField.axis;
                            int axisIndex = itemField.getPosition();
                            int[] indexes = null;
                            int[][] orderTable;
                            if (axisType == 2 && (orderTable = colOrder) != null) {
                                indexes = orderTable[axisIndex];
                            } else if (axisType == 1) {
                                int[][] colIdx = colIndex;
                                if (colIdx != null) {
                                    indexes = colIdx[axisIndex];
                                }
                            }
                            int intValue = ((Integer) item.values.get(0)).intValue();
                            if (indexes != null) {
                                // The stored value is looked up in the order table, which maps a
                                // sorted position to an item index.
                                intValue = indexes[intValue];
                            }
                            map.put(item.getIndex() & 65535, intValue);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Stores column col of values (count rows) in valuesByKey under the key of the line's path,
     * and the column index in columnByKey. The key joins the path entries before depth and the
     * entry at depth with '#'; a line that is both a total and a subtotal adds "#v" and its index.
     * Example: path {2, 5}, depth 1 gives "2#5".
     */
    private void storeRowValues(int count, int col, DataRecord rec, HashMap valuesByKey, HashMap columnByKey) {
        int last = rec.path[rec.depth];
        double[] column = new double[count];
        int k = 0;
        for (int r = 0; r < count; r++) {
            column[r] = values[r][col];
        }
        String prefix = "";
        StringBuilder builder;
        if (rec.depth > 0) {
            for (; k < rec.depth; k++) {
                prefix = new StringBuilder().append(prefix).append(rec.path[k]).append("#").toString();
            }
            builder = new StringBuilder();
        } else {
            builder = new StringBuilder();
        }
        String key = builder.append(prefix).append(last).toString();
        if (rec.isTotal() && rec.isSubtotal()) {
            key = new StringBuilder().append(key).append("#v").append(rec.getIndex()).toString();
        }
        valuesByKey.put(key, column);
        columnByKey.put(key, col);
    }

    /**
     * Sets the cell's indent level to indent. With check, cells whose style already has an indent
     * or a number format are left as they are.
     */
    private static void applyIndent(int indent, Cell cell, boolean check) {
        if (check) {
            CellStyle2 style = cell.getStyle();
            int existing = style.getIndent();
            String text = style.getNumberFormat();
            if (existing != 0 || !StringUtil.isEmpty(text)) {
                return;
            }
        }
        cell.setIndentLevel(indent);
    }

    /**
     * Restyles a cell with the table style of its own position after its text or value was set.
     */
    private void writeCell(Cell cell) {
        applyCellStyle(cell.getRow(), cell.getColumn(), cell);
    }

    /**
     * True when the grid holds a style index other than -1 and 15 for the cell.
     */
    private boolean isStyled(int row, int col) {
        int idx = grid.getStyleIndex(row, col);
        return idx != -1 && idx != 15;
    }

    /**
     * Styles a page-field cell from styleIndexes[row][col] with no table offset; assignLabels
     * passes the field number and 0 or 1. Cells of a type other than 5 get horizontal alignment
     * 257 set on the table style object itself, before it is used or copied. Cells with flag 16384
     * keep their indent and non-empty number format, as in applyCellStyle.
     */
    private void applyBaseStyle(Cell cell, int row, int col) {
        if (cell == null) {
            return;
        }
        SheetModel sheet = context;
        CellStyle2 style = sheet.styleTable.get(sheet.styleIndexes[row][col]);
        if (cell.getType() != 5) {
            style.setHorizontalAlignment(257);
        }
        CellStyle2 parentStyle = grid.getWorkbook().getStyles().get(cell.getStyleIndex());
        if (parentStyle.hasFlag(16384) && parentStyle.isExtended()) {
            CellStyle2 copy = new CellStyle2(builder);
            copy.copyFrom(style);
            if (!StringUtil.isEmpty(parentStyle.getNumberFormat())) {
                copy.setNumberFormat(parentStyle.getNumberFormat());
            }
            copy.setIndent(parentStyle.getIndent());
            cell.setStyle(copy);
        } else {
            cell.setStyle(style);
        }
    }

    /**
     * True when, scanning the line's levels from last to first, a level has an item and that item
     * is selected in its field. Null arguments and fixed lines give false. fillCellRange then
     * evaluates the item's calculated formula instead of aggregating.
     */
    private boolean hasCollapsedRow(DataRecord rec, ElementSource headers) {
        if (rec != null && headers != null && !rec.fixed) {
            for (int i = rec.size - 1; i >= 0; i--) {
                int idx = rec.path[i];
                if (idx != 32767 && headers.getHeader(i).getItems().get(idx).isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like applyCellStyle with a given style, except that a cell with flag 16384 keeps its number
     * format even when that format is empty.
     */
    private void applyStyle(Cell cell, CellStyle2 style) {
        CellStyle2 parentStyle = grid.getWorkbook().getStyles().get(cell.getStyleIndex());
        if (parentStyle.hasFlag(16384) && parentStyle.isExtended()) {
            CellStyle2 copy = new CellStyle2(builder);
            copy.copyFrom(style);
            copy.setNumberFormat(parentStyle.getNumberFormat());
            copy.setIndent(parentStyle.getIndent());
            cell.setStyle(copy);
        } else {
            cell.setStyle(style);
        }
    }

    /**
     * Running total (kind 4): the value plus the values of every earlier line that matches this
     * one on all levels except the base field's. Leaf lines, and lines with no item at the base
     * level, give EMPTY. Example: three lines that differ only at the base level, holding 5, 7 and
     * 4, give 5, 12 and 16.
     */
    private Operand computeAggregate(Operand operand, Annotation p, DataRecord rowRec, DataRecord colRec, int rowIdx, int colIdx) {
        double total;
        if (operand.isClosed()) {
            total = 0.0d;
        } else {
            total = asNumber(operand);
        }
        // The base field, found through the axis id of p, decides the axis; a base field on
        // neither rows (1) nor columns (2) gives NOT_APPLICABLE.
        int axisId = p.getAxisId();
        Annotation axisField = context.getFields().get(axisId);
        int axisType = axisField.axis;
        int index = axisField.getIndex();
        if (axisType != 1 && axisType != 2) {
            return EmptyValue.NOT_APPLICABLE;
        }
        if (axisType == 1) {
            if (rowRec.isLeaf() || rowRec.path[index] == 32767) {
                return EmptyValue3.EMPTY;
            }
            for (int earlier = rowIdx - 1; earlier >= 0; earlier--) {
                DataRecord other = (DataRecord) rowHeaders.get(earlier);
                int length = rowRec.path.length;
                boolean match = true;
                for (int level = 0; level < length; level++) {
                    if (level != index && other.path[level] != rowRec.path[level]) {
                        match = false;
                    }
                    if (!match) {
                        break;
                    }
                }
                if (match) {
                    total += values[earlier][colIdx];
                }
            }
        } else {
            if (colRec.isLeaf() || colRec.path[index] == 32767) {
                return EmptyValue3.EMPTY;
            }
            for (int earlier = colIdx - 1; earlier >= 0; earlier--) {
                DataRecord other = (DataRecord) colHeaders.get(earlier);
                int length = colRec.path.length;
                boolean match = true;
                for (int level = 0; level < length; level++) {
                    if (level != index && other.path[level] != colRec.path[level]) {
                        match = false;
                    }
                    if (!match) {
                        break;
                    }
                }
                if (match) {
                    total += values[rowIdx][earlier];
                }
            }
        }
        return ArgumentHelper.numberOf(total);
    }

    /**
     * Share of the parent total (kind 10) from the column snapshot; rowIdx is the body row read in
     * the total arrays. A line at depth d looks up its parent key (path entries before d) in level
     * map d - 1, and depth 0 divides by a snapshot plane. A zero divisor gives EMPTY. Example:
     * path {3, 1} at depth 1 reads key "3" in map 0.
     */
    private Operand computeShareOfTotal(Operand operand, DataRecord rec, int rowIdx) {
        double total;
        if (operand.isClosed()) {
            total = 0.0d;
        } else {
            total = asNumber(operand);
        }
        int level = colDims;
        String key = "";
        boolean failed = false;
        double divisor;
        // With several data fields and the primary axis on 2, the key also names the data field
        // ("v" plus its index), and the data-field level is not counted in depth.
        if (level > 1 && context.getPrimaryAxis().axis == 2) {
            int index = context.getPrimaryAxis().getIndex();
            int[] path = rec.path;
            int depth = rec.depth;
            if (depth > 0) {
                if (depth >= index) {
                    depth--;
                }
                for (int k = 0; k < depth; k++) {
                    key = new StringBuilder().append(key).append(path[k]).append("#").toString();
                }
                String fullKey = new StringBuilder().append(key).append("v").append(rec.getIndex()).toString();
                double[] column = (double[]) ((HashMap) colCache.getMap().get(depth - 1)).get(fullKey);
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            } else {
                double[] column = colCache.getValues()[rec.getIndex()];
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            }
        } else {
            int[] path = rec.path;
            int depth = rec.depth;
            if (depth > 0) {
                for (int k = 0; k < depth; k++) {
                    key = new StringBuilder().append(key).append(path[k]).append("#").toString();
                }
                // Drops the trailing '#'.
                String trimmed = key.substring(0, key.length() - 1 + 0);
                double[] column = (double[]) ((HashMap) colCache.getMap().get(depth - 1)).get(trimmed);
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            } else {
                double[] column = colCache.getValues()[0];
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            }
        }
        if (failed) {
            return EmptyValue3.EMPTY;
        }
        return ArgumentHelper.numberOf(total);
    }

    /**
     * Fills a chart for a table without column fields. It keeps one series titled "Total", points
     * its value and category formulas at the row area and takes category labels from
     * collectLabels. With data fields, it adds one value per full-depth row line, setting
     * rowOffset to each line's index while that value is computed. The series name comes from the
     * first line's data-field label or label id when the formula text is empty.
     */
    private void fillTotalSection(ChartModel model, String text, EvalContext ctx) {
        // Every series after the first is removed.
        if (model.getSeries().getCount() > 1) {
            model.getSeries().removeRange(1, model.getSeries().getCount() - 1);
        }
        CellRange rowBounds = context.getRowBounds();
        CellRange colBounds = context.getColumnBounds();
        String valueText = buildKey(true, text, rowBounds.firstRow, rowBounds.firstColumn, rowBounds.lastRow + 1, rowBounds.lastColumn);
        NumberUtil4 series;
        if (model.getSeries().getCount() < 1) {
            model.getSeries().addSeriesByName(valueText, true);
            series = model.getSeries().get(0);
        } else {
            series = model.getSeries().get(0);
            series.setValueFormulaText(valueText);
        }
        series.setCategoryFormulaText(buildKey(true, text, rowBounds.firstColumn, colBounds.firstRow, rowBounds.lastRow, colBounds.lastColumn));
        series.setTitleText("Total");
        String[] labels = {null};
        series.getCategoryFormula().setValues(collectLabels(labels));
        String firstLabel = labels[0];
        series.getCategoryFormula().setFormulaText(firstLabel);
        if (colDims != 0) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < rowHeaders.size(); i++) {
                DataRecord rec = (DataRecord) rowHeaders.get(i);
                int kind = rec.kind;
                // Only item lines of full depth count; kinds 13 and 14 are skipped.
                if (kind != 14 && rec.size == rowCount && kind != 13) {
                    Annotation p = pickParam(rec, null);
                    if (StringUtil.isEmpty(series.getValueFormula().getFormulaText())) {
                        FormulaRef ref;
                        String refText;
                        if (!StringUtil.isEmpty(p.getLabel())) {
                            ref = series.getValueFormula();
                            refText = p.getLabel();
                            ref.setFormulaText(refText);
                        } else if (p.getLabelId() != 0) {
                            ref = series.getValueFormula();
                            refText = engine.getSettings().getPalette().lookup(p.getLabelId());
                            ref.setFormulaText(refText);
                        }
                    }
                    ArrayList rowItems = filterMatches(rec.items, rec, mode == 1, context.getRowAnnotations());
                    if (p != null) {
                        rowOffset = i;
                        ListUtil.add(list, normalizeValue(layoutItem(null, null, rowItems, true, p, 0, null, rec, ctx)).valueAt(ctx));
                    }
                }
            }
            series.getValueFormula().setValues(list);
        }
    }

    /**
     * Writes the row labels of every row line, starting at (rowBase, colBase), and restyles the
     * label cells it does not write. Each line writes from its depth on: item labels level by
     * level, one label joined with the line's text for subtotals and totals, or the blank label
     * for leaf lines. Columns move left by countEligible, so merged compact levels share a column.
     */
    private void renderRows(int rowBase, int colBase) {
        int size = rowHeaders.size();
        for (int r = 0; r < size; r++) {
            DataRecord rec = (DataRecord) rowHeaders.get(r);
            if (rec.depth > 0) {
                for (int k = 0; k < rec.depth; k++) {
                    // Fields with repeated labels copy the label above into the levels before the
                    // line's depth.
                    if (context.getRowAnnotations().getHeader(k).repeatLabels) {
                        int target = rowBase + r;
                        int src = target - 1;
                        if (src >= 0) {
                            CellFactory grid = this.grid;
                            int dst = colBase + k;
                            grid.getCell(target, dst, false).setValue(
                                    this.grid.getCell(src, dst, false).getValue());
                        }
                    }
                }
            }

            // Kind 14 lines only get their cell styles back across the row area.
            if (rec.kind == 14) {
                for (int col = context.startCol; col < context.endCol; col++) {
                    int row = rowBase + r;
                    CellStyle2 style = styleAt(row, col);
                    if (style != null) {
                        applyStyle(grid.getCell(row, col, false), style);
                    }
                }
            } else {
                int depth = rec.depth;
                if (rec.isSubtotal()) {
                    if (rec.isTotal()) {
                        if (rec.depth > 0) {
                            for (int k = 0; k < rec.depth; k++) {
                                int pos = k + colBase;
                                if (pos < context.endCol) {
                                    int row = rowBase + r;
                                    CellStyle2 style = styleAt(row, pos);
                                    if (style != null) {
                                        applyStyle(grid.getCell(row, pos, false), style);
                                    }
                                }
                            }
                        }
                        // The label is the item's label, or, for a date or formatted item, the
                        // text the cell shows once the item format is applied.
                        Choice attr = context.getRowAnnotations().getHeader(depth).getItems().get(rec.path[depth]);
                        Object value = labelOf(attr);
                        int level = countEligible(context.getRowAnnotations(), depth);
                        int pos = colBase + depth;
                        CellFactory gridRef = grid;
                        int row = rowBase + r;
                        Cell cell = gridRef.getCell(row, pos - level, false);
                        if (cell != null) {
                            CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(depth), attr);
                            if (value instanceof CalendarDate || !style.getNumberFormat().equals("") || style.getIndent() != 0) {
                                cell.setValue(value);
                                cell.setStyle(style);
                                value = cell.getText();
                            }
                            StringBuilder builder;
                            String text;
                            // Above the active field's level the label ends with the name of the
                            // line's data field; otherwise it ends with the line's own text.
                            if (rec.depth < firstRowLevel) {
                                int levelIdx = rec.getIndex();
                                builder = new StringBuilder();
                                builder.append(value);
                                builder.append(" ");
                                text = context.getHeaders().get(levelIdx).getName();
                            } else {
                                builder = new StringBuilder();
                                builder.append(value);
                                text = rec.toText(engine);
                            }
                            cell.setText(builder.append(text).toString());
                            writeCell(cell);
                        }
                        pos++;
                        if (pos < context.endCol) {
                            for (; pos < context.endCol; pos++) {
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    } else if (rec.isLeaf()) {
                        Cell cell;
                        // With a single data field the cell gets the blank label; with several,
                        // the error label followed by the data field's name.
                        if (colDims == 1) {
                            cell = grid.getCell(rowBase + r, colBase, false);
                            cell.setText(context.getBlankLabel());
                        } else {
                            int hIdx = rec.getRowIndex();
                            cell = grid.getCell(rowBase + r, colBase, false);
                            cell.setText(errorLabel + " " + context.getHeaders().get(hIdx).getName());
                        }
                        writeCell(cell);
                        int pos = colBase + 1;
                        if (pos < context.endCol) {
                            for (; pos < context.endCol; pos++) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    } else {
                        if (rec.depth > 0) {
                            for (int k = 0; k < rec.depth; k++) {
                                int pos = k + colBase;
                                if (pos < context.endCol) {
                                    int row = rowBase + r;
                                    CellStyle2 style = styleAt(row, pos);
                                    if (style != null) {
                                        applyStyle(grid.getCell(row, pos, false), style);
                                    }
                                }
                            }
                        }
                        int g = rec.size;
                        if (g + colBase < context.endCol) {
                            for (int pos = g + colBase; pos < context.endCol; pos++) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                        // An item line writes each level from its depth up to its size. At the
                        // active field's level it writes the data field's name, and skips the
                        // level when the index lies past the data fields.
                        for (int lvl = rec.depth; lvl < rec.size; lvl++) {
                            int pos = (colBase + lvl) - countEligible(context.getRowAnnotations(), lvl);
                            Cell cell;
                            if (lvl == firstRowLevel) {
                                int levelIdx = rec.getIndex();
                                if (levelIdx >= colDims) {
                                    continue;
                                }
                                cell = grid.getCell(rowBase + r, pos, false);
                                cell.setText(context.getHeaders().get(levelIdx).getName());
                            } else {
                                int idx = rec.path[lvl];
                                Choice attr = context.getRowAnnotations().getHeader(lvl).getItems().get(idx);
                                Object value = labelOf(attr);
                                cell = grid.getCell(rowBase + r, pos, false);
                                if (cell == null) {
                                    continue;
                                }
                                cell.setValue(value);
                                CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(lvl), attr);
                                if (value instanceof CalendarDate || !style.getNumberFormat().equals("") || style.getIndent() != 0) {
                                    cell.setStyle(style);
                                }
                            }
                            writeCell(cell);
                        }
                    }
                } else if (rec.isTotal()) {
                    // A total line writes the item label and its own text at its depth, and
                    // restyles the cells around it.
                    if (rec.depth > 0) {
                        for (int k = 0; k < rec.depth; k++) {
                            int pos = k + colBase;
                            if (pos < context.endCol) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    }
                    Choice attr = context.getRowAnnotations().getHeader(depth).getItems().get(rec.path[depth]);
                    Object value = labelOf(attr);
                    int level = countEligible(context.getRowAnnotations(), depth);
                    int pos = colBase + depth;
                    CellFactory gridRef = grid;
                    int row = rowBase + r;
                    Cell cell = gridRef.getCell(row, pos - level, false);
                    if (cell != null) {
                        CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(depth), attr);
                        if (value instanceof CalendarDate || !style.getNumberFormat().equals("") || style.getIndent() != 0) {
                            cell.setValue(value);
                            cell.setStyle(style);
                            value = cell.getText();
                        }
                        cell.setText(value + rec.toText(engine));
                        writeCell(cell);
                    }
                    pos++;
                    if (pos < context.endCol) {
                        for (; pos < context.endCol; pos++) {
                            CellStyle2 style = styleAt(row, pos);
                            if (style != null) {
                                applyStyle(grid.getCell(row, pos, false), style);
                            }
                        }
                    }
                } else if (rec.isLeaf()) {
                    if (rec.depth > 0) {
                        for (int k = 0; k < rec.depth; k++) {
                            int pos = k + colBase;
                            if (pos < context.endCol) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    }
                    CellFactory gridRef = grid;
                    int row = rowBase + r;
                    int col = depth + colBase;
                    Cell cell = gridRef.getCell(row, col, false);
                    SheetModel sheet = context;
                    TextFormat format = sheet.format;
                    String formatText;
                    // The model's text format, when set, replaces the blank label.
                    if (format != null && (formatText = format.text) != null) {
                        cell.setText(formatText);
                    } else {
                        cell.setText(sheet.getBlankLabel());
                    }
                    writeCell(cell);
                    col++;
                    if (col < context.endCol) {
                        for (; col < context.endCol; col++) {
                            CellStyle2 style = styleAt(row, col);
                            if (style != null) {
                                applyStyle(grid.getCell(row, col, false), style);
                            }
                        }
                    }
                } else {
                    if (rec.depth > 0) {
                        for (int k = 0; k < rec.depth; k++) {
                            int pos = k + colBase;
                            if (pos < context.endCol) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    }
                    int g = rec.size;
                    if (g + colBase < context.endCol) {
                        for (int pos = g + colBase; pos < context.endCol; pos++) {
                            int row = rowBase + r;
                            CellStyle2 style = styleAt(row, pos);
                            if (style != null) {
                                applyStyle(grid.getCell(row, pos, false), style);
                            }
                        }
                    }
                    for (int lvl = rec.depth; lvl < rec.size; lvl++) {
                        int idx = rec.path[lvl];
                        Choice attr = context.getRowAnnotations().getHeader(lvl).getItems().get(idx);
                        Object value = labelOf(attr);
                        int pos = (colBase + lvl) - countEligible(context.getRowAnnotations(), lvl);
                        Cell cell = grid.getCell(rowBase + r, pos, false);
                        cell.setValue(value);
                        CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(lvl), attr);
                        boolean isObject = value instanceof CalendarDate;
                        if (isObject || !style.getNumberFormat().equals("") || style.getIndent() != 0) {
                            // A date item with no indent and no number format gets alignment 14.
                            if (isObject && style.getIndent() == 0 && style.getNumberFormat().equals("")) {
                                style.setAlignment(14);
                            }
                            if (cell != null) {
                                cell.setStyle(style);
                            }
                        }
                        writeCell(cell);
                    }
                }
            }
        }
    }

    /**
     * Writes the caption of row-body field p into cell; without showLabels only the style is
     * applied. The first field shows the caption override or caption when its label is fixed or
     * labels are forced. Otherwise a field shows its name, or its default name when the name is
     * empty.
     */
    private void writeLabel(Annotation p, int i, Cell cell, boolean flag, boolean flag2) {
        if (!context.showLabels) {
            writeCell(cell);
            return;
        }
        String text;
        if (i == 0) {
            if (p.isFixedLabel() || context.forceLabels) {
                text = context.getCaptionOverride() != null ? context.getCaptionOverride() : caption;
            } else if (p.getName() == null || p.getName().length() <= 0) {
                text = p.getDefaultName();
            } else {
                text = p.getName();
            }
        } else if (p.getName() == null || p.getName().length() <= 0) {
            text = p.getDefaultName();
        } else {
            text = p.getName();
        }
        cell.setText(text);
        writeCell(cell);
    }

    /**
     * Applies a value filter to a node's children. Each child's value is computed for data field
     * p; children whose result has size 5 or whose value end skips are removed, and their rows are
     * marked pruned so select leaves them out later. The removal loop steps back after each
     * removal so no child is missed.
     */
    private void removeEmptyItems(Annotation p, PivotItemNode options, BookmarkEnd end, EvalContext ctx) {
        HashMap map = new HashMap();
        int size = options.children.size();
        for (int i = 0; i < size; i++) {
            PivotItemNode child = (PivotItemNode) options.children.get(i);
            Operand operand = normalizeValue(layoutItem(child.item, null, child.rows, true, p, i, null, null, ctx));
            if (operand.size() != 5) {
                Object value = operand.valueAt(ctx);
                if (!end.isSkipped(value)) {
                    map.put(child.item, value);
                }
            }
        }
        for (int i = 0; i < options.children.size(); i++) {
            PivotItemNode child = (PivotItemNode) options.children.get(i);
            if (!map.containsKey(child.item)) {
                ArrayList candidates = child.rows;
                if (candidates != null) {
                    int candidateCount = candidates.size();
                    for (int j = 0; j < candidateCount; j++) {
                        ((Candidate) child.rows.get(j)).pruned = true;
                    }
                }
                options.children.remove(i);
                i--;
            }
        }
    }

    /**
     * AutoShow: every child's value goes into a PivotAggregator set up for top or bottom and the
     * count. Children whose item is missing from the aggregator's map are removed, and their rows
     * are pruned.
     */
    private void pruneUnmatched(Annotation p, PivotItemNode options, boolean top, int showCount, EvalContext ctx) {
        PivotAggregator agg = new PivotAggregator(top, showCount);
        int size = options.children.size();
        for (int i = 0; i < size; i++) {
            // In the second pass rowOffset takes the first path entry of the row line at this
            // index.
            if (inSecondPass) {
                rowOffset = ((DataRecord) rowHeaders.get(i)).path[0];
            }
            PivotItemNode child = (PivotItemNode) options.children.get(i);
            agg.add(normalizeValue(layoutItem(child.item, null, child.rows, true, p, i, null, null, ctx)).valueAt(ctx), child.item);
        }
        HashMap map = agg.getMap();
        for (int i = 0; i < options.children.size(); i++) {
            PivotItemNode child = (PivotItemNode) options.children.get(i);
            if (map.get(child.item) == null) {
                ArrayList candidates = child.rows;
                if (candidates != null) {
                    int candidateCount = candidates.size();
                    for (int j = 0; j < candidateCount; j++) {
                        ((Candidate) child.rows.get(j)).pruned = true;
                    }
                }
                // Step back so the item that shifted into slot i is not skipped.
                options.children.remove(i);
                i--;
            }
        }
    }
    /**
     * Whether the day and month table has been checked; it is static, so the check runs once per
     * process.
     */
    static boolean labelsAssigned;
    ArrayList entries;
    /**
     * Set in sortRowsByValue's second pass to the first path entry of the child's row line.
     */
    int currentRowMember = 0;
    /**
     * Taken from needsRecalc at the end of initFromModel; buildTree applies AutoShow rules only
     * when it is false.
     */
    boolean recalcNeeded = false;
    Cell activeCell = null;
    Cell mainCell;
    ArrayList rowSet;
    PivotSource source;

    /**
     * Orders the item nodes by their index, reversed when not ascending.
     */
    private class RowComparator implements Comparator {
        private boolean ascending;

        public RowComparator(boolean asc) {
            ascending = asc;
        }

        @Override
        public int compare(Object left, Object right) {
            if (left instanceof PivotItemNode && right instanceof PivotItemNode) {
                return ascending
                        ? IntParser.compare(((PivotItemNode) left).index,
                                ((PivotItemNode) right).index)
                        : IntParser.compare(((PivotItemNode) right).index,
                                ((PivotItemNode) left).index);
            }
            // Any other pair gives 1 when ascending and -1 when descending.
            return ascending ? 1 : -1;
        }
    }

    // value relative to the base item of the base field, on the row or column axis
    private Operand cellValue(Operand value,
            PivotField field, DataRecord rowRec, DataRecord colRec,
            int index, int slot) {
        double num = value.isBlank() ? 0
                : asNumber(value);
        // The data field gives the base field and base item; the base field's position is the path
        // level that gets replaced.
        int fieldId = field.getBaseField();
        int memberId = field.getBaseItem();
        PivotField target = context.getSourceFields().get(fieldId);
        int pos = target.getPosition();
        int kind = target.axis;
        if (kind != 1 && kind != 2) {
            return EmptyValue.MISSING;
        }
        String prefix = "";
        int idx = -1;
        double den;
        double ratio;
        if (kind == 1) {
            if (rowRec.isGrandTotal()) {
                return EmptyValue3.INSTANCE;
            }
            int[] path = rowRec.path;
            // A line on another item at the base level is compared with the line whose path holds
            // the base item there. The key copies the path up to the first 32767 with the base
            // item at pos, and idx ends at the last level kept. Example: path {2, 5, 32767}, pos 1
            // and base item 3 give key "2#3" in map 1.
            if (path[pos] != memberId) {
                for (int j = 0; j < path.length; j++) {
                    int v = path[j];
                    if (v == 32767) {
                        break;
                    }
                    idx++;
                    prefix += j == pos
                            ? memberId + "#"
                            : v + "#";
                }
                String key = prefix.substring(0,
                        prefix.length() - 1 + 0);
                // With several data fields on rows, subtotal keys carry the data field's value
                // index.
                if (colDims > 1 && rowRec.isSubtotal()
                        && context.getValuesField().axis == 1) {
                    key += "#v" + rowRec.getValueIndex();
                }
                HashMap map = (HashMap) baseSnapshot
                        .getMap().get(idx);
                // No total for the base item gives MISSING, an empty value with a total gives
                // INVALID, and a zero total gives INSTANCE.
                if (map.get(key) == null) {
                    return EmptyValue.MISSING;
                }
                if (value instanceof EmptyValue3) {
                    return EmptyValue.INVALID;
                }
                // The row branch reads array slot slot, while the column branch reads slot index.
                den = ((double[]) map.get(key))[slot];
                if (den == 0) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = num / den;
            } else {
                // A line on the base item itself is 1, unless its value is empty.
                if (value instanceof EmptyValue3) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = 1.0;
            }
        } else {
            if (colRec.isGrandTotal()) {
                return EmptyValue3.INSTANCE;
            }
            int[] path = colRec.path;
            if (path[pos] != memberId) {
                for (int j = 0; j < path.length; j++) {
                    int v = path[j];
                    if (v == 32767) {
                        break;
                    }
                    idx++;
                    if (j == pos) {
                        prefix += memberId + "#";
                    } else {
                        prefix += v + "#";
                    }
                }
                String key = prefix.substring(0,
                        prefix.length() - 1 + 0);
                if (colDims > 1 && colRec.isSubtotal()
                        && context.getValuesField().axis == 2) {
                    key += "#v" + colRec.getValueIndex();
                }
                HashMap map = (HashMap) colCache
                        .getMap().get(idx);
                if (map.get(key) == null) {
                    return EmptyValue.MISSING;
                }
                if (value instanceof EmptyValue3) {
                    return EmptyValue.INVALID;
                }
                den = ((double[]) map.get(key))[index];
                if (den == 0) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = num / den;
            } else {
                if (value instanceof EmptyValue3) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = 1.0;
            }
        }
        return ArgumentHelper.numberOf(ratio);
    }

    /**
     * Sort child nodes by the value of a data field
     */
    private void sortRowsByValue(PivotItemNode node,
            ElementSource headers, int index, EvalContext ctx) {
        PivotField field = headers.get(index);
        int axis = field.getSortFieldIndex();
        // A sort field index outside the data fields leaves the order unchanged.
        if (axis >= colDims || axis < 0) {
            return;
        }
        // Item scope of the sort: when the map is not empty, only the rows holding those items are
        // summed for each child.
        HashMap map = collectStyleIndexes(field);
        PivotField axisPivot = context.getDataFields()
                .get(axis);
        Accumulator acc = new Accumulator(
                true, field.isDescending());
        int size = node.children.size();
        for (int i = 0; i < size; i++) {
            PivotItemNode child = (PivotItemNode) node.children.get(i);
            int axisIndex;
            // In the second pass the child's index is a row line index; its first path entry
            // becomes currentRowMember, and the index is passed to layoutItem as the body column.
            if (inSecondPass) {
                currentRowMember = ((DataRecord) rowHeaders
                        .get(child.index)).path[0];
                axisIndex = child.index;
            } else {
                axisIndex = i;
            }
            ArrayList children = child.rows;
            if (map.size() > 0) {
                children = findMatchingRows(
                        map, child);
            }
            Object value = normalizeValue(layoutItem(
                    child.item, null,
                    children, true, axisPivot,
                    axisIndex, null, null, ctx))
                            .valueAt(ctx);
            // A child with no value sorts as 0.
            if (value == null) {
                value = 0.0;
            }
            acc.add(value, i);
        }
        // Accumulator puts numbers before text, keeps ties in child order, and reverses the order
        // for descending fields.
        int[] order = acc.sortedIndexes();
        ArrayList sorted = new ArrayList();
        int length = order.length;
        for (int i = 0; i < length; i++) {
            ListUtil.add(sorted,
                    node.children.get(order[i]));
        }
        node.children = sorted;
    }

    // value of a row as a share of its parent group total
    private Operand percentOfTotal(Operand value,
            DataRecord rec, int index) {
        double num;
        if (value.isBlank()) {
            num = 0.0;
        } else {
            num = asNumber(value);
        }
        int dims = colDims;
        String prefix = "";
        int failed = 0;
        double den;
        // With several data fields in rows, the data-field level is not counted in depth, and the
        // key ends with "v" and the line's value index.
        if (dims > 1
                && context.getValuesField().axis == 1) {
            int pos = context.getValuesField().getPosition();
            int[] path = rec.path;
            int depth = rec.depth;
            if (depth > 0) {
                if (depth >= pos) {
                    depth--;
                }
                for (int j = 0; j < depth; j++) {
                    prefix += path[j] + "#";
                }
                String key = prefix + "v"
                        + rec.getValueIndex();
                double[] arr = (double[]) ((HashMap) baseSnapshot
                        .getMap().get(depth - 1))
                        .get(key);
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            } else {
                double[] arr = baseSnapshot.getValues()[rec
                        .getValueIndex()];
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            }
        } else {
            int[] path = rec.path;
            int depth = rec.depth;
            // A plain item line at depth 0 takes its depth from the row levels before rowOffset -
            // 1 that are not data fields and whose entry is not 65534, so it finds its parent's
            // total.
            if (depth == 0 && !rec.isSubtotal() && !rec.isGrandTotal()) {
                for (int j = 0; j < rowOffset
                        - 1; j++) {
                    if (!context.getRowFields()
                            .get(j).isDataField()
                            && path[j] != 65534) {
                        depth++;
                    }
                }
            }
            if (depth > 0) {
                for (int j = 0; j < depth; j++) {
                    prefix += path[j] + "#";
                }
                // Path entries before depth, with the trailing '#' dropped, are looked up in level
                // map depth - 1; depth 0 divides by plane 0.
                String key = prefix.substring(0,
                        prefix.length() - 1 + 0);
                double[] arr = (double[]) ((HashMap) baseSnapshot
                        .getMap()
                        .get(depth - 1)).get(key);
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            } else {
                double[] arr = baseSnapshot.getValues()[0];
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            }
        }
        // A zero parent total gives INSTANCE instead of a division.
        if (failed != 0) {
            return EmptyValue3.INSTANCE;
        }
        return ArgumentHelper.numberOf(num);
    }

    /**
     * Builds the children of node for the field at index, then recurses one level down. Each
     * visible item gets a child holding the node's rows that carry that item, each row taken once
     * through visited, in the field's sort order when it has one. Grouped fields collect rows by
     * the cache items their group covers. keepEmpty keeps items without rows, skipFilter gives
     * every child all of the node's rows, and clearLeaves drops the rows of excluded items
     * afterwards.
     */
    private void buildTree(PivotItemNode node,
            ElementSource headers, int index, boolean keepEmpty,
            boolean skipFilter, boolean clearLeaves, EvalContext ctx) {
        PivotField field = headers.get(index);
        ChoiceList choices = field.getItems();
        int count = choices.getCount();
        int[] order;
        if (field.isSorted()) {
            // The day and month table is checked before the first sorted field is built.
            if (!labelsAssigned) {
                assignLabelsPlaceholder();
                labelsAssigned = true;
            }
            // Only fields without a sort data field (index -1) use the order tables here.
            if (field.getSortFieldIndex() == -1) {
                if (headers.getAxis() == 1) {
                    order = colIndex != null
                            ? colIndex[index]
                            : null;
                } else {
                    order = colOrder != null
                            ? colOrder[index]
                            : null;
                }
            } else {
                order = null;
            }
        } else {
            order = null;
        }
        ColumnInfo info = field.columnInfo;
        int hasInfo = (info != null
                && info.key != null)
                        ? 1
                        : 0;
        int hasOrder = order != null ? 1 : 0;
        // Cache column of the field: rows are matched on their value in this slot.
        int depth = field.columnInfo.getIndex();
        ArrayList matches = new ArrayList();
        ArrayList children = node.rows;
        if (children == null) {
            return;
        }
        int size = children.size();
        boolean[] visited = new boolean[size];
        cellIndex = 0;
        boolean large = false;
        // With many rows and nearly as many items, grouping all rows once by value replaces one
        // scan of the rows per item. Example: 60000 rows with 50000 items use the map; 60000 rows
        // with 40000 items do not.
        if (!skipFilter && size > 50000
                && count > size * 0.8) {
            large = true;
        }
        HashMap map = collectGroups(
                depth, matches, children, size,
                large);
        for (int k = 0; k < count; k++) {
            // Reports progress every 1000 items.
            if (k > 0 && k % 1000 == 0) {
                engine.progress.step();
            }
            Choice attr;
            if (hasOrder != 0) {
                attr = choices.get(order[k]);
            } else {
                attr = choices.get(k);
            }
            if (attr.isExcluded()) {
                continue;
            } else if (skipFilter || (field.keepHiddenItems
                    && attr.isHidden())) {
                PivotItemNode child = new PivotItemNode();
                ListUtil.add(
                        node.children, child);
                child.item = attr;
                if (hasOrder != 0) {
                    child.index = order[k];
                } else {
                    child.index = k;
                }
                child.rows = node.rows;
                continue;
            } else {
                // A grouped field with a key field matches rows by the cache items its group
                // covers: collectMatches when the field has no links, matchingColumns when it has
                // them.
                if (hasInfo != 0) {
                    ColumnInfo colInfo = field.columnInfo;
                    int keyIdx = colInfo.key.getIndex();
                    if (keyIdx != -1) {
                        ArrayList cand;
                        ArrayList subs = colInfo.links;
                        if (subs == null
                                || subs.size() == 0) {
                            cand = collectMatches(
                                    attr.getKey(),
                                    field, attr,
                                    keyIdx);
                        } else if (field.columnInfo.links != null) {
                            cand = matchingColumns(
                                    attr.getKey(), field,
                                    attr);
                        } else {
                            cand = null;
                        }
                        new ArrayList();
                        ArrayList merged = new ArrayList();
                        int candCount = cand.size();
                        for (int m = 0; m < candCount; m++) {
                            if (keyIdx >= 0) {
                                // For each covered item, rows holding it at the key field are
                                // taken once, so a row joins at most one group.
                                ArrayList taken = takeUnvisited(
                                        matches, keyIdx,
                                        (Integer) cand.get(m),
                                        visited);
                                if (taken.size() != 0) {
                                    ListUtil.addAll(
                                            merged, taken);
                                }
                            }
                        }
                        // Groups with no rows are dropped, whatever keepEmpty says.
                        if (merged.size() == 0) {
                            continue;
                        }
                        PivotItemNode child = new PivotItemNode();
                        ListUtil.add(
                                node.children, child);
                        child.item = attr;
                        int pos = attr.getIndex();
                        if (hasOrder != 0) {
                            pos = order[pos];
                        }
                        child.index = pos;
                        child.rows = merged;
                        continue;
                    }
                }
                if (depth >= 0) {
                    int colInfoIdx = attr.getKey();
                    ArrayList cand;
                    // With the value map the rows come from it; otherwise takeUnvisited scans for
                    // them. The map path does not mark rows as visited.
                    if (map != null) {
                        cand = (ArrayList) map.get(colInfoIdx);
                        if (cand == null) {
                            cand = new ArrayList();
                        }
                    } else {
                        cand = takeUnvisited(
                                matches, depth,
                                colInfoIdx, visited);
                    }
                    PivotItemNode child;
                    int m;
                    // With keepEmpty, an item without rows is kept as a child with an empty row
                    // list.
                    if (cand.size() == 0) {
                        if (!keepEmpty) {
                            continue;
                        }
                        child = new PivotItemNode();
                        ListUtil.add(
                                node.children, child);
                        child.item = attr;
                        if (hasOrder == 0) {
                            child.index = k;
                        } else {
                            m = order[k];
                            child.index = m;
                        }
                    } else {
                        child = new PivotItemNode();
                        ListUtil.add(
                                node.children, child);
                        child.item = attr;
                        if (hasOrder == 0) {
                            child.index = k;
                        } else {
                            m = order[k];
                            child.index = m;
                        }
                    }
                    child.rows = cand;
                }
            }
        }
        // Rules are applied only when recalcNeeded is false, as decided at the end of initFromModel.
        if (!recalcNeeded) {
            applyRules(node, ctx,
                    field);
        }
        int nodeCount = node.children.size();
        // Grouped fields sorted ascending are ordered by item index.
        if (hasInfo != 0 && field.isSorted()
                && !field.isDescending()) {
            Collections.sort(node.children,
                    new RowComparator(
                            !field.isDescending()));
        }
        int levelCount = headers.getCount();
        for (int k = 0; k < nodeCount; k++) {
            PivotItemNode child = (PivotItemNode) node.children
                    .get(k);
            // Collapsed items and items without rows get no deeper level.
            if (child.item.isCollapsed()
                    || child.rows == null) {
                continue;
            }
            int nextLevel = index + 1;
            if (nextLevel != levelCount) {
                PivotField next = headers.get(nextLevel);
                // The next field decides keepEmpty (its showEmpty) and skipFilter (whether it is
                // the data-layout field).
                buildTree(child, headers,
                        nextLevel,
                        next.showEmpty(),
                        next.isDataLayoutField(),
                        clearLeaves, ctx);
            }
        }
        if (clearLeaves) {
            for (int k = 0; k < nodeCount; k++) {
                PivotItemNode child = (PivotItemNode) node.children
                        .get(k);
                if (child.item.isExcluded()) {
                    child.rows = null;
                }
            }
        }
    }

    /**
     * Reads label texts and field counts, sizes the page-field area, and sets the layout switches
     * (autoFill, clipped, compact, mode, hidden-item flags, repeatCount) that later passes rely
     * on. It must run before any layout pass. With no row, column or data fields it stops right
     * after marking autoFill.
     */
    private void initFromModel() {
        KeyValue labels = engine.getOptions().getKeys();
        caption = labels.getCaption();
        corner = labels.getCorner();
        colLabel = labels.getColumnLabel();
        colLabel2 = labels.getColumnLabel2();
        blankLabel = labels.getBlankLabel();
        String rowLabel = labels.getGrandTotalLabel();
        // Only a label other than the default text is written to the model.
        if (!"Grand Total".equals(rowLabel)) {
            context.setGrandTotalLabel(rowLabel);
        }
        errorLabel = labels.getErrorLabel();
        rowOffset = context.getRowFields().getCount();
        colCount = context.getColumnFields().getCount();
        colDims = context.getDataFields().getCount();
        cellTotal = context.getPageFields().getCount();

        // Fields per page line cannot exceed the page-field count, and 0 means all on one line.
        context.setPageFieldsPerLine(Math.min(cellTotal,
                context.getPageFieldsPerLine()));

        if (cellTotal > 0) {
            if (context.getPageFieldsPerLine() == 0) {
                context.setPageFieldsPerLine(cellTotal);
            }
            // Example: 5 page fields at 2 per line give 3 rows of 2 columns with order 0, and 3
            // columns of 2 rows with the other order.
            int rem = 0;
            if (cellTotal % context
                    .getPageFieldsPerLine() != 0) {
                rem = 1;
            }
            int perCol = cellTotal
                    / context.getPageFieldsPerLine();
            if (context.getPageFieldOrder() == 0) {
                context.pageRows = perCol + rem;
                context.pageColumns = context
                        .getPageFieldsPerLine();
            } else {
                context.pageColumns = perCol + rem;
                context.pageRows = context
                        .getPageFieldsPerLine();
            }
        }

        // Needs cellTotal and the page sizes computed just above.
        options = buildRegion();

        if (colCount == 0 && rowOffset == 0
                && colDims == 0) {
            autoFill = true;
            compact = true;
            return;
        }
        clipped = true;
        if (colDims != 0
                || context.showsEmptyGrid()) {
            clipped = true;
        } else {
            clipped = false;
        }
        int cols;
        if (context.getReportLayout() != 1 && (cols = colCount) != 0 && cols == 1
                && colDims > 1
                && context.getValuesField() == context
                        .getColumnFields().get(0)
                && context.valuesInRows) {
            compact = false;
        } else {
            compact = true;
        }
        PivotField p = context.activeField;
        if (p != null) {
            mode = p.axis;
            firstRowLevel = p.getPosition();
        }
        AbstractPart item = context.ownerPart;
        if (item != null) {
            ArrayList table = item.items;
            if (table != null && table.size() != 0) {
                // dirty records that some row field hides an item, and ready that some column
                // field does.
                for (int i = 0; i < rowOffset; i++) {
                    PivotField field = context.getRowFields().get(i);
                    int count = field.getItems().getCount();
                    for (int j = 0; j < count; j++) {
                        if (field.getItems().get(j).isHidden()) {
                            dirty = true;
                            break;
                        }
                    }
                    if (dirty) {
                        break;
                    }
                }
                for (int i = 0; i < colCount; i++) {
                    PivotField field = context.getColumnFields().get(i);
                    int count = field.getItems().getCount();
                    for (int j = 0; j < count; j++) {
                        if (field.getItems().get(j).isHidden()) {
                            ready = true;
                            break;
                        }
                    }
                    if (ready) {
                        break;
                    }
                }
                building = true;
            }
        }
        for (int i = 0; i < rowOffset; i++) {
            PivotField field = context.getRowFields().get(i);
            if ((field.isDataField() && field.isStacked())
                    || field.isDataLayoutField()) {
                if (!field.isDataLayoutField()) {
                    continue;
                }
                if (context.compactLayout
                        && context.outlineLayout) {
                    continue;
                }
            }
            if (i != rowOffset - 1) {
                repeatCount++;
            }
        }
        // A sheet without shown headers and without row fields, with a single label column, that
        // is interactive and has no data or no column fields, gets no label column at all.
        if (!context.showsHeaders()
                && rowOffset == 0
                && engine.isInteractive()
                && (repeatCount == 1)
                && (colDims == 0
                        || colCount == 0)) {
            repeatCount = 0;
        }
        // buildFlag3 runs only when no row level hides items.
        expanded = buildFlag1();
        if (!buildFlag2()) {
            buildFlag3();
        }
        recalcNeeded = needsRecalc();
    }
  static boolean enabled;

  private ArrayList keys;
  private ArrayList records;

  /**
   * Drops the cached style tables, then sets each styled table cell's indent level to the index of
   * the default style, and does the same for the label and value cells of each page field. With
   * statusTotals, cells that already carry an indent or number format are kept.
   */
  private void applyStyles(boolean statusTotals) {
    context.styleIndexes = null;
    context.cellRefs = null;
    context.styleLookup = null;
    int firstRow = context.firstRow;
    int theme = builder.getStyles().indexOf(new CellStyle2(builder));
    int applied = 0;
    int row = firstRow;
    while (row <= context.lastRow) {
      int col = context.firstCol;
      while (col <= context.lastCol) {
        if (isStyled(row, col)) {
          Cell cell = grid.getCell(row, col, false);
          applyIndent(theme, cell, statusTotals);
        }
        col++;
      }
      row++;
    }
    if (cellTotal > 0) {
      // At row depth 0 the page fields fill a column top to bottom, then the next block three
      // columns to the right; otherwise they fill a row left to right in steps of three, then the
      // next row. applied stops after cellTotal pairs.
      if (context.getRowDepth() == 0) {
        int c = options.firstColumn;
        while (c <= options.lastColumn && applied < cellTotal) {
          int startRow = options.firstRow;
          int r = startRow;
          while (r <= options.lastRow && applied < cellTotal) {
            Cell cell = grid.getCell(r, c, false);
            applyIndent(theme, cell, statusTotals);
            Cell summaryCell = grid.getCell(r, c + 1, false);
            applyIndent(theme, summaryCell, statusTotals);
            r++;
            applied++;
          }
          c += 3;
        }
      } else {
        int r = options.firstRow;
        while (r <= options.lastRow && applied < cellTotal) {
          int col = options.firstColumn;
          while (col <= options.lastColumn && applied < cellTotal) {
            Cell cell = grid.getCell(r, col, false);
            applyIndent(theme, cell, statusTotals);
            Cell summaryCell = grid.getCell(r, col + 1, false);
            applyIndent(theme, summaryCell, statusTotals);
            applied++;
            col += 3;
          }
          r += 1;
        }
      }
    }
  }

  /**
   * Writes the fixed parts of the table: the header cells above the body, the column captions, the
   * row-field captions and, row by row, the body through fillCellRange. Cells it does not write
   * get their table style back through styleAt. Returns at once for autoFill.
   */
  private void layoutCells(EvalContext ctx) {
    if (autoFill) {
      return;
    }
    SheetModel model = context;
    int firstRow = model.firstRow;
    int firstCol = model.firstCol;
    int dataCol = model.dataFirstCol;
    int labelRow = model.labelRow;
    int dataRow = model.dataFirstRow;
    Cell cell;
    CellStyle2 style;
    if (this.compact) {
      // With one data field, its name goes into the corner cell, which is at the data column when
      // there are no column fields and the layout is not flat.
      if (colDims == 1) {
        int col = firstCol;
        if (this.colCount == 0 && !context.isFlat()) {
          col = dataCol;
        }
        cell = grid.getCell(firstRow, col, false);
        cell.setText(context.getColumnFields().getItem(0).getName());
        this.writeCell(cell);
        int r = firstRow;
        while (r < dataRow) {
          int c = firstCol;
          while (c < dataCol) {
            if (r != firstRow || c != col) {
              style = this.styleAt(r, c);
              if (style != null) {
                cell = this.grid.getCell(r, c, false);
                this.applyStyle(cell, style);
              }
            }
            c++;
          }
          r++;
        }
      } else {
        for (int r = firstRow; r < dataRow; r++) {
          for (int c = firstCol; c < dataCol; c++) {
            style = this.styleAt(r, c);
            if (style != null) {
              cell = this.grid.getCell(r, c, false);
              this.applyStyle(cell, style);
            }
          }
        }
      }

      // Column captions when column headers come first: each field name goes in the first row, and
      // the first field uses the caption text or colLabel when captionAsCorner is set.
      if (this.colCount != 0 && context.colHeadersFirst) {
        for (int i = 0; i < this.colCount; i++) {
          int c = dataCol + i;
          if (c <= context.lastCol) {
            if (i > 0) {
              ElementSource rowFields = context.getRowFields();
              int prev = i - 1;
              // A field merged into the previous one only keeps its formatting.
              if (rowFields.getItem(prev).isOutline() && context.getRowFields().getItem(prev).isCompact()) {
                style = this.styleAt(firstRow, c);
                if (style != null) {
                  cell = this.grid.getCell(firstRow, c, false);
                  this.applyStyle(cell, style);
                }
                continue;
              }
            }
            String innerText = context.getRowFields().getItem(i).getName();
            cell = this.grid.getCell(firstRow, c, false);
            if (i == 0) {
              if (context.captionAsCorner) {
                innerText = context.getCaptionText() != null ? context.getCaptionText() : this.colLabel;
              } else if (innerText == null || innerText.length() <= 0) {
                innerText = context.getRowFields().getItem(i).getDefaultName();
              }
              cell.setText(innerText);
            } else if (!context.captionAsCorner) {
              if (innerText == null || innerText.length() <= 0) {
                innerText = context.getRowFields().getItem(i).getDefaultName();
              }
              cell.setText(innerText);
            }
            this.writeCell(cell);
          }
        }
        if (dataCol + this.colCount <= context.lastCol) {
          for (int c = dataCol + this.colCount; c <= context.lastCol; c++) {
            style = this.styleAt(firstRow, c);
            if (style != null) {
              cell = this.grid.getCell(firstRow, c, false);
              this.applyStyle(cell, style);
            }
          }
        }
        // Row labels start on the first row only for a non-flat layout with one column field at
        // level below 0 or 65534 and row labels in the corner; otherwise they start one row lower.
        if (this.clipped) {
          if (!context.isFlat() && this.colCount == 1
              && (context.getRowFields().getItem(0).getLevel() < 0
                  || context.getRowFields().getItem(0).getLevel() == 65534)
              && context.rowLabelsInCorner) {
            this.renderRows(firstRow, dataCol);
          } else {
            this.renderRows(firstRow + 1, dataCol);
          }
        }
      } else if (this.colCount != 0) {
        if (this.clipped) {
          if (!context.isFlat() && (colDims != 1 || this.colCount <= 0)) {
            this.renderRows(firstRow, dataCol);
          } else {
            this.renderRows(firstRow + 1, dataCol);
          }
        }
      } else if (this.clipped && colDims != 0) {
        if (context.getRowGroup() == null) {
          ArrayList headers = this.rowHeaders;
          int totalRow;
          if (headers != null && headers.size() != 0 && (totalRow = firstRow + 1) < context.dataFirstRow) {
            cell = grid.getCell(totalRow, dataCol, false);
            cell.setText("Total");
            this.writeCell(cell);
          } else if (this.rowCount == 0 && this.colCount == 0 && colDims > 0) {
            cell = grid.getCell(firstRow, dataCol, false);
            cell.setText("Total");
            this.writeCell(cell);
          }
        } else {
          ArrayList headers = this.rowHeaders;
          if (headers != null && headers.size() != 0) {
            cell = grid.getCell(firstRow, dataCol, false);
            cell.setText("Total");
            this.writeCell(cell);
          }
        }
      }
    } else if (this.clipped) {
      this.renderRows(firstRow, dataCol);
    }

    if (this.rowCount != 0) {
      boolean interior = context.getBodyFields().getItem(0).isOutline();
      boolean boundary = context.getBodyFields().getItem(0).isCompact();
      // Row captions sit one row lower in a flat layout without a row group, or in display mode 1
      // with only row fields and no data fields when the workbook settings are not full.
      int rowStart = context.getRowGroup() == null && context.isFlat()
          || !builder.getSettings().isFull() && context.getDisplayMode() == 1 && this.colCount == 0
              && this.rowCount != 0 && colDims == 0
          ? firstRow + 1 : firstRow;
      int skip = 0;
      for (int i = 0; i < this.rowCount; i++) {
        Annotation f = context.getBodyFields().getItem(i);
        // A field that follows an outline compact field shares its column, so it gets no caption
        // and the fields after it move one column left.
        if (interior && i > 0 && boundary) {
          interior = context.getBodyFields().getItem(i).isOutline();
          boundary = context.getBodyFields().getItem(i).isCompact();
          skip++;
        } else {
          if (this.colCount != 0) {
            if (context.isSecondary()) {
              int row;
              if (this.colCount == 1
                  && (context.getRowFields().getItem(0).getCode() == -2
                      || context.getRowFields().getItem(0).getCode() == 65534)
                  && context.rowLabelsInCorner && !context.isFlat()) {
                row = firstRow;
              } else {
                row = firstRow + 1 + this.colCount - 1;
              }
              cell = grid.getCell(row, firstCol + i - skip, false);
              this.writeLabel(f, i, cell, interior, boundary);
            }
          } else {
            cell = grid.getCell(rowStart, firstCol + i - skip, false);
            this.writeLabel(f, i, cell, interior, boundary);
          }
          interior = context.getBodyFields().getItem(i).isOutline();
          boundary = context.getBodyFields().getItem(i).isCompact();
        }
      }
      if (this.clipped) {
        this.renderRows(dataRow, firstCol);
      }
      // With hidden row items in an owner part, every line other than kind 14 is filled from its
      // own children.
      if (this.building && this.dirty) {
        int totalRows = rowHeaders.size();
        for (int i = 0; i < totalRows; i++) {
          DataRecord rec = (DataRecord) rowHeaders.get(i);
          if (rec.kind != 14) {
            this.fillCellRange(dataRow + i, dataCol, rec, rec.children, ctx);
          }
        }
      } else {
        int totalRows = rowHeaders.size();
        int totalCols = colHeaders != null ? colHeaders.size() : 0;
        for (int i = 0; i < totalRows; i++) {
          DataRecord rec = (DataRecord) rowHeaders.get(i);
          boolean isSummary = rec.kind == 14;
          // A line only gets its styles back, without values, when it is kind 14, a compact parent
          // whose field has children and whose item is expanded, or a member at the edge of the
          // row group.
          boolean collapsedParent = rec.level < this.rowCount - 1
              && context.getBodyFields().getItem(rec.level).hasChildren()
              && rec.keys[rec.level] != 32767
              && !context.getBodyFields().getItem(rec.level).getAttributes().get(rec.keys[rec.level]).isCollapsed()
              && context.getBodyFields().getItem(rec.level).isCompact()
              && rec.kind != 13;
          boolean edgeMember = rec.kind != 13 && rec.hasRange() && !rec.isSummary()
              && (context.getRowGroup().getPosition() < this.rowCount - 1
                      && rec.position - 1 <= context.getRowGroup().getPosition()
                  || context.getRowGroup().getPosition() == this.rowCount - 1
                      && rec.position <= context.getRowGroup().getPosition());
          if (!isSummary && !collapsedParent && !edgeMember) {
            this.fillCellRange(dataRow + i, dataCol, rec, rec.children, ctx);
          } else {
            for (int j = 0; j < totalCols; j++) {
              int cellRow = dataRow + i;
              int cellCol = dataCol + j;
              style = this.styleAt(cellRow, cellCol);
              if (style != null) {
                cell = this.grid.getCell(cellRow, cellCol, false);
                this.applyStyle(cell, style);
              }
            }
          }
        }
      }
    } else if (this.clipped && colDims != 0) {
      // No row fields but some data fields: a "Total" label and a single row of values.
      cell = grid.getCell(dataRow, firstCol, false);
      cell.setText("Total");
      this.writeCell(cell);
      boolean ready = this.ready;
      ArrayList boxes = this.boxes;
      if (ready) {
        this.layoutCells(dataRow, dataCol, null, boxes, ctx);
      } else {
        this.fillCellRange(dataRow, dataCol, null, boxes, ctx);
      }
    }
  }

  /**
   * Records a header line: a copy of the path in keys, a DataRecord in records, and a linked
   * DataRecord in cachedLines.
   */
  private void addKey(int[] node) {
    ListUtil.add(keys, node.clone());
    ListUtil.add(records, new DataRecord(node));
    ArrayList snapshot = cachedLines;
    ListUtil.add(snapshot, new DataRecord(node, snapshot));
  }

  // Returns the stored style of a cell when it differs from the one the grid holds now.
  private CellStyle2 styleAt(int row, int col) {
    SheetModel model = context;
    CellStyle2 style = model.styleLookup.get(model.styleIndexes[row - model.firstRow][col - model.firstCol]);
    int existing = grid.getStyleIndex(row, col);
    int candidateId = builder.getStyles().indexOf(style);
    // A stored style found at index 15 gives null.
    if (candidateId == 15) {
      return null;
    }
    // Only a differing style is returned, so callers restyle just the cells whose style changed.
    if (candidateId != existing) {
      return style;
    }
    return null;
  }

  /**
   * Adds one line per data field for the path in node, tagging node[3] with the field number while
   * the line is added. Group fields add the line through addRecord to boxes, and other fields
   * through addKey.
   */
  private void walkNodes(int[] node, int depth) {
    for (int c = 0; c < colDims; c++) {
      Annotation field = context.getColumnFields().getItem(c);
      // Tag node[3] with the data-field index, then clear it again.
      node[3] |= c << 1;
      if (c > 255) {
        if (!context.isSmall()) {
          node[3] |= (c / 256) << 16;
        }
      }
      if (field.isGroup()) {
        addRecord(node, boxes);
      } else {
        addKey(node);
      }
      // The mask keeps bit 0 and bits 9 to 15, clearing the tag again. Example: c = 3 sets 6 (bits
      // 1 and 2), and the mask removes it.
      node[3] &= 0xfe01;
    }
  }

  /**
   * Adds border styles along the table edges: side 1 on the first column, 2 on the last column, 4
   * on the first row and 8 on the last row. The edge loops skip the corners, which get their own
   * two-sided styles.
   */
  private void applyBorders() {
    CellStyle2 styWest = new CellStyle2(builder);
    styWest.setBorder(1, 1, Color2.TRANSPARENT);
    for (int i = context.firstRow + 1; i < context.lastRow; i++) {
      Cell cell = grid.getCell(i, context.firstCol, false);
      cell.addStyle(styWest);
    }

    CellStyle2 styEast = new CellStyle2(builder);
    styEast.setBorder(2, 1, Color2.TRANSPARENT);
    for (int i = context.firstRow + 1; i < context.lastRow; i++) {
      Cell cell = grid.getCell(i, context.lastCol, false);
      cell.addStyle(styEast);
    }

    CellStyle2 styNorth = new CellStyle2(builder);
    styNorth.setBorder(4, 1, Color2.TRANSPARENT);
    for (int i = context.firstCol + 1; i < context.lastCol; i++) {
      Cell cell = grid.getCell(context.firstRow, i, false);
      cell.addStyle(styNorth);
    }

    CellStyle2 styNorthSouth = new CellStyle2(builder);
    styNorthSouth.setBorder(8, 1, Color2.TRANSPARENT);
    for (int i = context.firstCol + 1; i < context.lastCol; i++) {
      Cell cell = grid.getCell(context.lastRow, i, false);
      cell.addStyle(styNorthSouth);
    }

    Cell cornerNW = grid.getCell(context.firstRow, context.firstCol, false);
    CellStyle2 styNW = new CellStyle2(builder);
    styNW.setBorder(1, 1, Color2.TRANSPARENT);
    styNW.setBorder(4, 1, Color2.TRANSPARENT);
    cornerNW.addStyle(styNW);

    Cell cornerNE = grid.getCell(context.firstRow, context.lastCol, false);
    CellStyle2 styNE = new CellStyle2(builder);
    styNE.setBorder(2, 1, Color2.TRANSPARENT);
    styNE.setBorder(4, 1, Color2.TRANSPARENT);
    cornerNE.addStyle(styNE);

    Cell cornerSW = grid.getCell(context.lastRow, context.firstCol, false);
    CellStyle2 styComboW = new CellStyle2(builder);
    styComboW.setBorder(1, 1, Color2.TRANSPARENT);
    styComboW.setBorder(8, 1, Color2.TRANSPARENT);
    cornerSW.addStyle(styComboW);

    Cell cornerSE = grid.getCell(context.lastRow, context.lastCol, false);
    CellStyle2 styComboE = new CellStyle2(builder);
    styComboE.setBorder(2, 1, Color2.TRANSPARENT);
    styComboE.setBorder(8, 1, Color2.TRANSPARENT);
    cornerSE.addStyle(styComboE);
  }

  /**
   * Adds the lines of one element through walkNodes. Flag 0 adds nothing; building or a collapsed
   * element adds a single line of kind 1. Otherwise one line is added per subtotal flag set: flags
   * 2, 128, 4, 8, 16, 32, 64, 256, 512, 1024 and 2048 give kinds 2 to 12 in that order. node[1] is
   * reset to 0 afterwards.
   */
  private void walkLeaf(int[] node, int depth, ElementSource list, Annotation element) {
    if (element.hasFlag(0)) {
      return;
    }
    boolean summaryOnly = !(building || element.isCollapsed());
    if (!summaryOnly) {
      node[1] = 1;
      walkNodes(node, depth);
    } else {
      if (element.hasFlag(2)) {
        node[1] = 2;
        walkNodes(node, depth);
      }
      if (element.hasFlag(128)) {
        node[1] = 3;
        walkNodes(node, depth);
      }
      if (element.hasFlag(4)) {
        node[1] = 4;
        walkNodes(node, depth);
      }
      if (element.hasFlag(8)) {
        node[1] = 5;
        walkNodes(node, depth);
      }
      if (element.hasFlag(16)) {
        node[1] = 6;
        walkNodes(node, depth);
      }
      if (element.hasFlag(32)) {
        node[1] = 7;
        walkNodes(node, depth);
      }
      if (element.hasFlag(64)) {
        node[1] = 8;
        walkNodes(node, depth);
      }
      if (element.hasFlag(256)) {
        node[1] = 9;
        walkNodes(node, depth);
      }
      if (element.hasFlag(512)) {
        node[1] = 10;
        walkNodes(node, depth);
      }
      if (element.hasFlag(1024)) {
        node[1] = 11;
        walkNodes(node, depth);
      }
      if (element.hasFlag(2048)) {
        node[1] = 12;
        walkNodes(node, depth);
      }
      node[1] = 0;
      return;
    }
    node[1] = 0;
  }

  /**
   * Copies the page count to the model, marks the page area (when there are page fields) and the
   * table for redraw, and drops the cached style tables so the next pass rebuilds them.
   */
  private void flushBounds() {
    context.totalCount = cellTotal;
    if (context.totalCount > 0) {
      grid.markDirty(options.firstRow, options.firstColumn, options.lastRow, options.lastColumn);
    }
    grid.markDirty(context.firstRow, context.firstCol, context.lastRow, context.lastCol);
    context.styleIndexes = null;
    context.cellRefs = null;
    context.styleLookup = null;
  }

  /**
   * Adds the lines of a child: node[2] gets depth + 1, and bit 0x200 of node[3] is set while the
   * lines go through addRecord into taken. On the active axis, above the active level, the lines
   * go through walkLeaf instead. Both marks are cleared at the end.
   */
  private void walkChild(int[] node, int depth, ElementSource parentAttrs, Annotation element, ArrayList taken) {
    node[2] = depth + 1;
    node[3] |= 0x200;
    boolean aggregateMode = parentAttrs.getKind() == mode;
    if (aggregateMode && depth < firstRowLevel) {
      walkLeaf(node, depth, parentAttrs, element);
    } else {
      boolean hiddenFlag = element.hasFlag(0);
      if (!hiddenFlag) {
        boolean atBottom = !(building || element.isCollapsed());
        if (!atBottom) {
          node[1] = 1;
          addRecord(node, taken);
        } else {
          if (element.hasFlag(2)) {
            node[1] = 2;
            addRecord(node, taken);
          }
          if (element.hasFlag(128)) {
            node[1] = 3;
            addRecord(node, taken);
          }
          if (element.hasFlag(4)) {
            node[1] = 4;
            addRecord(node, taken);
          }
          if (element.hasFlag(8)) {
            node[1] = 5;
            addRecord(node, taken);
          }
          if (element.hasFlag(16)) {
            node[1] = 6;
            addRecord(node, taken);
          }
          if (element.hasFlag(32)) {
            node[1] = 7;
            addRecord(node, taken);
          }
          if (element.hasFlag(64)) {
            node[1] = 8;
            addRecord(node, taken);
          }
          if (element.hasFlag(256)) {
            node[1] = 9;
            addRecord(node, taken);
          }
          if (element.hasFlag(512)) {
            node[1] = 10;
            addRecord(node, taken);
          }
          if (element.hasFlag(1024)) {
            node[1] = 11;
            addRecord(node, taken);
          }
          if (element.hasFlag(2048)) {
            node[1] = 12;
            addRecord(node, taken);
          }
        }
      }
    }
    node[3] &= 0xfdff;
    node[1] = 0;
  }

  /**
   * Builds the column snapshot from values. Leaf columns fill the planes (one per data field when
   * there are several and the row group is on axis 2). Summary columns go to their level map
   * through storeRowValues, and other columns go to the deepest map under their full path.
   * fillSeries then adds totals to the planes, and empty levels are filled from below. Returns
   * null without column lines.
   */
  private Snapshot buildAggregates() {
    if (colHeaders == null) {
      return null;
    }

    int columnCount = colHeaders.size();
    // With no row lines the snapshot still has one row.
    int rowCountGrid = (rowHeaders != null && rowHeaders.size() != 0) ? rowHeaders.size() : 1;

    HashMap valuesByLevel = new HashMap();
    HashMap columnsByLevel = new HashMap();

    int planeCount = (colDims > 1 && context.getRowGroup().axis == 2) ? colDims : 1;
    double[][] values = new double[planeCount][];
    for (int i = 0; i < planeCount; i++) {
      values[i] = new double[rowCountGrid];
    }

    for (int r = 0; r < context.getRowFields().getCount(); r++) {
      valuesByLevel.put(r, new HashMap());
      columnsByLevel.put(r, new HashMap());
    }

    boolean naPresent = false;
    int levelCursor = 0;
    for (int c = 0; c < columnCount; c++) {
      DataRecord rec = (DataRecord) colHeaders.get(c);
      if (rec.kind == 14) {
        continue;
      }
      int[] keys = rec.keys;
      HashMap levelMap = (HashMap) valuesByLevel.get(rec.level);
      HashMap labelMap = (HashMap) columnsByLevel.get(rec.level);
      context.getRowFields().getItem(rec.level);
      // Each leaf column fills the next plane in order.
      if (rec.isLeaf()) {
        for (int r = 0; r < rowCountGrid; r++) {
          values[levelCursor][r] = this.values[r][c];
        }
        levelCursor++;
        naPresent = true;
        continue;
      }
      if (rec.isSummary()) {
        storeRowValues(rowCountGrid, c, rec, levelMap, labelMap);
        continue;
      }
      int rowLevel = context.getRowFields().getCount() - 1;
      HashMap leafMap = (HashMap) valuesByLevel.get(rowLevel);
      HashMap leafLabelMap = (HashMap) columnsByLevel.get(rowLevel);
      int ordinal = rec.keys[rowLevel];
      // Key built from the record's member index at each level, joined by '#'.
      String path = "";
      for (int r = 0; r < rowLevel; r++) {
        path = path + rec.keys[r] + "#";
      }
      path = path + ordinal;
      double[] columnValues = new double[rowCountGrid];
      for (int r = 0; r < rowCountGrid; r++) {
        columnValues[r] = this.values[r][c];
      }
      leafMap.put(path, columnValues);
      leafLabelMap.put(path, c);
    }

    fillSeries(values, naPresent, valuesByLevel);
    boolean empty = hasEmptyBucket(valuesByLevel);
    if (empty) {
      propagateEmptyRows(valuesByLevel, columnsByLevel, context.getRowFields());
    }

    return new Snapshot(valuesByLevel, columnsByLevel, values);
  }

  /**
   * Number of the field's items that are not hidden; assignLabels compares it with the item count
   * to tell whether all items are shown.
   */
  private int countVisible(Annotation attrs) {
    int attrTotal = attrs.getAttrCount();
    int keptCount = 0;
    int r = 0;
    while (r < attrTotal) {
      if (!attrs.getAttributes().get(r).isHidden()) {
        keptCount++;
      }
      r++;
    }
    return keptCount;
  }

  /**
   * Adds the lines of the last field in roots. Every other level of node is set to 32767, and each
   * visible item of that field takes its rows from boxes through takeUnvisited and adds its lines
   * through walkChild.
   */
  private void walkRoots(int[] node, ElementSource roots, PivotItemNode axis) {
    ArrayList queue = new ArrayList();
    int rootSlots = boxes.size();
    boolean[] used = new boolean[rootSlots];
    this.cellIndex = 0;
    for (int i = 0; i < rootSlots; i++) {
      ListUtil.add(queue, boxes.get(i));
    }

    int rootPos = roots.getCount() - 1;
    Annotation root = roots.getItem(rootPos);
    node[0] = rootPos;
    int rootFields = roots.getCount();
    for (int i = 0; i < rootFields - 1; i++) {
      // node[4 + i] holds the item of level i, and 32767 marks a level without an item.
      node[i + 4] = 32767;
    }
    int rootValues = root.getAttributes().getCount();
    for (int i = 0; i < rootValues; i++) {
      Choice value = root.getAttributes().get(i);
      if (!value.isHidden()) {
        node[rootFields + 4 - 1] = value.getIndex();
        this.walkChild(node, rootPos, roots, root, this.takeUnvisited(queue, root.getLevel(), i, used));
      }
    }
  }

	static boolean sharedFlag ;
	private ArrayList rowKeys ;
	PivotItemNode rowAxis ;
	ArrayList items ;
	ByteUtils sourceRange = null ;
	CellFactory sheet ;
	Sheet view ;

	/**
	 * Builds the row snapshot from values. Data rows are copied into the matrix (one row per data
	 * field when there are several in rows). Every other line that is not kind 14 stores its row
	 * of numbers in the map of its level through storeRow, or of a deeper level when its field
	 * hides subtotals. accumulateTotals then appends totals in place, and empty levels are filled
	 * from below. Returns null without row lines.
	 */
	private Snapshot buildResult( )
	{
		ArrayList headers = rowHeaders ;
		if ( headers == null )
		{
			return null ;
		}
		int headerCount = headers.size( ) ;
		ArrayList columns = colHeaders ;
		int closureCount ;
		if ( columns != null && columns.size( ) != 0 )
		{
			closureCount = colHeaders.size( ) ;
		}
		else
		{
			closureCount = 1 ;
		}
		HashMap rowGroups = new HashMap( ) ;
		HashMap rowColumns = new HashMap( ) ;
		int layerCount ;
		if ( colDims > 1 && context.valuesField( ).axis == 1 )
		{
			layerCount = colDims ;
		}
		else
		{
			layerCount = 1 ;
		}
		double[][] matrix = new double[layerCount][] ;
		for ( int i = 0 ; i < layerCount ; i ++ )
		{
			matrix[i] = new double[closureCount] ;
		}
		for ( int i = 0 ; i < context.rowFields( ).getCount( ) ; i ++ )
		{
			rowGroups.put( i , new HashMap( ) ) ;
			rowColumns.put( i , new HashMap( ) ) ;
		}
		boolean hasDataRows = false ;
		int rowsFeed = 0 ;
		// rowsFeed counts the data rows as they are copied into the matrix.
		for ( int i = 0 ; i < headerCount ; i ++ )
		{
			DataRecord record = (DataRecord) rowHeaders.get( i ) ;
			if ( record.kind != 14 )
			{
				int[] path = record.itemIndexes ;
				HashMap groups = (HashMap) rowGroups.get( record.level ) ;
				HashMap rows = (HashMap) rowColumns.get( record.level ) ;
				PivotField p = context.rowFields( ).at( record.level ) ;
				if ( record.isDataRow( ) )
				{
					for ( int j = 0 ; j < closureCount ; j ++ )
					{
						matrix[rowsFeed][j] = values[i][j] ;
					}
					rowsFeed ++ ;
					hasDataRows = true ;
				}
				else
				{
					int limit = record.level ;
					// 32767 in a path stands for a level without an item
					if ( limit + 1 < path.length && path[limit + 1] == 32767 )
					{
						// A subtotal line with nothing below it is stored only when it is a total,
						// or when its field shows subtotals at the top and is not hidden.
						if ( ! record.isTotal( )
								&& ( ! p.isSubtotalShown( ) || ! p.isSubtotalsAtTop( ) || p.isHidden( ) ) )
						{
							continue ;
						}
					}
					else
					{
						// limit becomes the last level that has an item; a level-0 line with an
						// item at the last slot reaches the last row level.
						if ( limit == 0 && path[path.length - 1] != 32767 )
						{
							limit = rowCount - 1 ;
						}
						else
						{
							for ( int j = limit + 1 ; j < rowCount && path[j] != 32767 ; j ++ )
							{
								limit ++ ;
							}
						}
						// Counts the levels between record.level and limit whose subtotals are not
						// shown.
						int sumRow = 0 ;
						for ( int k = record.level ; k < limit ; k ++ )
						{
							if ( ! context.rowFields( ).at( k ).isSubtotalShown( ) )
							{
								sumRow ++ ;
							}
						}
						// A field without subtotals stores its numbers at the level sumRow below,
						// under that level's key, so lookups there still find them.
						if ( ! p.isSubtotalShown( ) && ! record.isTotal( ) )
						{
							int groupCount = rowGroups.size( ) ;
							int start = record.level ;
							if ( groupCount > start + sumRow )
							{
								HashMap deeperGroups = (HashMap) rowGroups.get( start + sumRow ) ;
								HashMap deeperColumns = (HashMap) rowColumns.get( record.level + sumRow ) ;
								int idPairs = record.itemIndexes[record.level + sumRow] ;
								String prefix = "" ;
								for ( int j = 0 ; j < record.level + sumRow ; j ++ )
								{
									prefix = prefix + record.itemIndexes[j] + "#" ;
								}
								String key = prefix + idPairs ;
								double[] colValues = new double[closureCount] ;
								for ( int j = 0 ; j < closureCount ; j ++ )
								{
									colValues[j] = values[i][j] ;
								}
								deeperGroups.put( key , colValues ) ;
								deeperColumns.put( key , i ) ;
								continue ;
							}
						}
					}
					storeRow( closureCount , i , record , groups , rows ) ;
				}
			}
		}
		accumulateTotals( matrix , hasDataRows , rowGroups ) ;
		if ( hasEmptyBucket( rowGroups ) )
		{
			propagateEmptyRows( rowGroups , rowColumns , context.rowFields( ) ) ;
		}
		return new Snapshot( rowGroups , rowColumns , matrix ) ;
	}

	/**
	 * Number of the first count fields that either show outline subtotals or, in compact outline
	 * mode, are hidden. renderRows moves a level's labels left by this amount.
	 */
	private int countEligible( ElementSource fields , int count )
	{
		int total = 0 ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			PivotField field = fields.at( i ) ;
			if ( ! field.isOutline( ) || ! field.isSubtotalShown( ) )
			{
				if ( ! field.isHidden( ) )
				{
					continue ;
				}
				SheetModel model = context ;
				if ( ! model.compactMode || ! model.outlineMode )
				{
					continue ;
				}
			}
			total ++ ;
		}
		return total ;
	}

	/**
	 * Records a line from a path: a copy in records, a DataRecord with the given rows list in
	 * rowKeys, and a linked DataRecord in cachedLines.
	 */
	private void addRecord( int[] ids , ArrayList list )
	{
		ListUtil.add( records , ids.clone() ) ;
		ListUtil.add( rowKeys , new DataRecord( ids , list , true ) ) ;
		ArrayList lines = cachedLines ;
		ListUtil.add( lines , new DataRecord( ids , lines ) ) ;
	}

	/**
	 * True when some data field's cache column has a grouping type other than 0.
	 */
	private boolean anyJoinSet( )
	{
		ElementSource fields = context.dataFields( ) ;
		int count = fields.getCount( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			if ( fields.at( i ).columnInfo.grouping.type != 0 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Writes an operand into the cell at (row, col). Type 2 is written as text; types 1, 3 and 4
	 * become cell value types 1, 2 and 3; anything else becomes value type 0 through getCell(row,
	 * col), which may give null. Returns the cell for styling.
	 */
	private Cell createValueCell( int row , int col , Operand value )
	{
		Object data = value.getValue( ) ;
		int type = value.getType( ) ;
		int valueType = 3 ;
		if ( type != 1 )
		{
			if ( type == 2 )
			{
				Cell cell = grid.getCell( row , col , false ) ;
				cell.setText( (String) value.getValue( ) ) ;
				return cell ;
			}
			if ( type != 3 )
			{
				if ( type != 4 )
				{
					valueType = 0 ;
				}
			}
			else
			{
				valueType = 2 ;
			}
		}
		else
		{
			valueType = 1 ;
		}
		CellFactory cells = grid ;
		if ( valueType == 0 )
		{
			Cell cell = cells.getCell( row , col ) ;
			if ( cell != null )
			{
				cell.setValue( valueType , data , true ) ;
			}
			return cell ;
		}
		Cell cell = cells.getCell( row , col , false ) ;
		cell.setValue( valueType , data , true ) ;
		return cell ;
	}

	private boolean anyRowLinked( )
	{
		ElementSource fields = context.rowFields( ) ;
		int count = fields.getCount( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			if ( fields.at( i ).getLinkedField( ) != -1 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * The data field for a cell: the row line's data level, else the column line's, else the first
	 * data field. Returns null when there are no data fields.
	 */
	private PivotField pickParam( DataRecord row , DataRecord col )
	{
		if ( context.dataFields( ) != null && colDims != 0 )
		{
			if ( row != null && row.hasDataLevel( ) )
			{
				return context.dataFields( ).at( row.getDataLevel( ) ) ;
			}
			if ( col != null && col.hasDataLevel( ) )
			{
				return context.dataFields( ).at( col.getDataLevel( ) ) ;
			}
			return context.dataFields( ).at( 0 ) ;
		}
		return null ;
	}

	/**
	 * False only when the line is not a data row, index lies within the level's span, and the line
	 * holds another item at that level. computeRatioDelta gives EMPTY when this returns true.
	 */
	private boolean isAllowed( int axis , DataRecord qualifier , int level , int index )
	{
		int span = context.getAxisFields( axis ).at( level ).getSpan( ) ;
		if ( ! qualifier.isDataRow( ) && index >= 0 && index < span )
		{
			int[] h = qualifier.itemIndexes ;
			if ( h[level] != index && h[level] != 32767 )
			{
				return false ;
			}
		}
		return true ;
	}

	/**
	 * True when some column field is linked to another field; layoutSpans uses it to choose
	 * clearLeaves for buildTree.
	 */
	private boolean anyColumnLinked( )
	{
		ElementSource fields = context.columnFields( ) ;
		int count = fields.getCount( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			if ( fields.at( i ).getLinkedField( ) != -1 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Number format for an item label: the field's display text, else its display style index,
	 * else its format pattern, else the cache column's format looked up by name or, when that name
	 * is empty, by index. A date item still without a format gets format index 14.
	 */
	private CellStyle2 buildLabel( PivotField field , Choice item )
	{
		CellStyle2 transform = new CellStyle2( this.builder ) ;
		Display display = field.display ;
		short advanced = display.style ;
		String simple = display.text ;
		if ( StringUtil.isBlank( simple ) )
		{
			if ( advanced != 0 )
			{
				transform.setNumberFormatIndex( advanced ) ;
			}
			else
			{
				String baseStyle ;
				if ( "".equals( field.getFormatPattern( ) ) )
				{
					baseStyle = view.getWorkbook( ).lookupName( field.columnInfo.format ) ;
					if ( "".equals( baseStyle ) )
					{
						transform.setNumberFormatIndex( field.columnInfo.format ) ;
					}
					else
					{
						transform.setNumberFormat( baseStyle ) ;
					}
				}
				else
				{
					baseStyle = field.getFormatPattern( ) ;
					transform.setNumberFormat( baseStyle ) ;
				}
			}
		}
		else
		{
			transform.setNumberFormat( simple ) ;
		}
		if ( item.getRawValue( ) instanceof CalendarDate && transform.getNumberFormatIndex( ) == 0
				&& transform.getNumberFormat( ).equals( "" ) )
		{
			transform.setNumberFormatIndex( 14 ) ;
		}
		return transform ;
	}

	/**
	 * True when there are several fields and the last one is neither the values field of several
	 * data fields nor a field with subtotal 1, and has no subtotal 0.
	 */
	private boolean hasTrailingSubtotal( ElementSource fields )
	{
		if ( fields.getCount( ) > 1 )
		{
			PivotField last = fields.at( fields.getCount( ) - 1 ) ;
			if ( colDims > 1 && last == context.valuesField( ) )
			{
				return false ;
			}
			if ( last.hasSubtotal( 1 ) )
			{
				return false ;
			}
			return ! last.hasSubtotal( 0 ) ;
		}
		return false ;
	}

	/**
	 * True when a row or column field has a display format; applyStyles then keeps cells that
	 * already carry an indent or format.
	 */
	private boolean anyFieldFormatted( )
	{
		for ( int i = 0 ; i < rowCount ; i ++ )
		{
			Display display = context.rowFields( ).at( i ).display ;
			if ( display != null && ( display.style != 0 || ! StringUtil.isBlank( display.text ) ) )
			{
				return true ;
			}
		}
		for ( int i = 0 ; i < colCount ; i ++ )
		{
			Display display = context.columnFields( ).at( i ).display ;
			if ( display != null && ( display.style != 0 || ! StringUtil.isBlank( display.text ) ) )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * True when some item is marked and not hidden.
	 */
	private boolean hasUnlockedWithin( ChoiceList choices )
	{
		for ( int i = 0 ; i < choices.getCount( ) ; i ++ )
		{
			Choice w = choices.get( i ) ;
			if ( w.isMarked( ) && ! w.isHidden( ) )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Counts the page fields whose selected index lies from 0 to the item count, and returns the
	 * pairs from collectIdPairs, or null when there are none.
	 */
	private int[][] buildIndexTable( )
	{
		int total = 0 ;
		for ( int i = 0 ; i < cellTotal ; i ++ )
		{
			PivotField field = context.allFields( ).at( i ) ;
			if ( field.getSelectedIndex( ) >= 0
					&& field.getSelectedIndex( ) <= field.getItems().getCount( ) )
			{
				total ++ ;
			}
		}
		if ( total == 0 )
		{
			return null ;
		}
		return collectIdPairs( total ) ;
	}

	/**
	 * Dispatches a cell value to the calculator for its data field's kind; kind 0 and unknown
	 * kinds keep the value. fillCellRange passes the body row as fieldIdx and the body column as
	 * index, so each callee gets (row, column) in those slots whatever it names them. Kinds 13 and
	 * 14 both rank and pass the kind as the direction.
	 */
	private Operand applyByType( PivotField field , Operand value , DataRecord row , DataRecord col ,
			int fieldIdx , int index )
	{
		int kind = field.getKind( ) ;
		switch ( kind )
		{
			case 1 :
				return differenceOf( value , field , row , col , fieldIdx , index ) ;
			case 2 :
				return cellValue( value , field , row , col , fieldIdx , index ) ;
			case 3 :
				return computeRatioDelta( value , field , row , col , fieldIdx , index ) ;
			case 4 :
				return computeAggregate( value , field , row , col , fieldIdx , index ) ;
			case 5 :
				return normalizeValue( value , col , fieldIdx ) ;
			case 6 :
				return shareOf( value , row , index ) ;
			case 7 :
				return normalizeBy( value , row , col ) ;
			case 8 :
				return percentOf( value , row , col , index ) ;
			case 9 :
				return percentOfTotal( value , row , index ) ;
			case 10 :
				return computeShareOfTotal( value , col , fieldIdx ) ;
			case 11 :
				return divideByTotal( value , row , index ) ;
			case 12 :
				return computeValue( value , field , row , col , fieldIdx , index ) ;
			case 13 :
			case 14 :
				return rankOf( value , field , row , col , fieldIdx , index , kind ) ;
			default :
				return value ;
		}
	}

	/**
	 * True when an item of the line between its level and depth is marked, or, for lines of a kind
	 * other than 0, when a deeper level of the axis hides items.
	 */
	private boolean hasMarkedItem( DataRecord ref , ElementSource fields )
	{
		for ( int k = ref.level ; k < ref.depth ; k ++ )
		{
			if ( fields.at( k ).getItems( ).get( ref.itemIndexes[k] ).isMarked( ) )
			{
				return true ;
			}
		}
		if ( ref.kind != 0 )
		{
			if ( fields.getAxis( ) == 1 )
			{
				int length = hiddenRows.length ;
				for ( int i = ref.level + ref.depth ; i < length ; i ++ )
				{
					if ( hiddenRows[i] )
					{
						return true ;
					}
				}
			}
			else
			{
				int length = hiddenCols.length ;
				for ( int i = ref.level + ref.depth ; i < length ; i ++ )
				{
					if ( hiddenCols[i] )
					{
						return true ;
					}
				}
			}
		}
		return false ;
	}

	/**
	 * Source fields that references on this sheet point at and that lie on neither rows nor
	 * columns (axis 0). The references come from the links of the source range, or from the
	 * workbook's reference table when there is no range. Only the low 32 bits of an owner id are
	 * compared with the sheet id.
	 */
	private ArrayList collectNodes( )
	{
		ArrayList base = new ArrayList( ) ;
		SheetModel model = context ;
		int sheetId = model.info.sheetId ;
		ByteUtils range = sourceRange ;
		if ( range != null )
		{
			LinkList links = range.getLinks( ) ;
			int count = links.getCount( ) ;
			for ( int i = 0 ; i < count ; i ++ )
			{
				Owner node = links.get( i ).getOwner( ) ;
				if ( ( node.id & 0xffffffffL ) == sheetId )
				{
					ListUtil.add( base , node ) ;
				}
			}
		}
		else
		{
			ReferenceTable table = model.getWorkbook( ).getReferenceTable( ) ;
			int count = table.getCount( ) ;
			for ( int i = 0 ; i < count ; i ++ )
			{
				Owner node = table.getEntry( i ) ;
				if ( ( node.id & 0xffffffffL ) == sheetId )
				{
					ListUtil.add( base , node ) ;
				}
			}
		}
		int count = base.size( ) ;
		ElementSource fields = context.sourceFields( ) ;
		ArrayList list = new ArrayList( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			PivotField field = fields.findField( ( (Owner) base.get( i ) ).getRef( ) ) ;
			if ( field != null && field.axis == 0 )
			{
				ListUtil.add( list , field ) ;
			}
		}
		return list ;
	}

	/**
	 * True when no row of the node shows an item in every visible field of the other axis. A field
	 * counts as shown for a row unless its items have no marked visible item and the row's item
	 * there is hidden and not marked, or lies past the item list. False without rows, without such
	 * fields, or as soon as one row passes.
	 */
	private boolean hasUnresolvedChoice( PivotItemNode baseField , int axis )
	{
		ArrayList filters = baseField.rows ;
		if ( filters != null && filters.size( ) != 0 )
		{
			Choice w = null ;
			ElementSource fields ;
			if ( axis == 1 )
			{
				fields = context.columnFields( ) ;
			}
			else if ( axis == 2 )
			{
				fields = context.rowFields( ) ;
			}
			else
			{
				fields = null ;
			}
			if ( fields != null && fields.getCount( ) != 0 )
			{
				int dimCount = fields.getCount( ) ;
				ArrayList dims = new ArrayList( ) ;
				for ( int j = 0 ; j < dimCount ; j ++ )
				{
					if ( ! fields.at( j ).isHidden( ) )
					{
						ListUtil.add( dims , fields.at( j ) ) ;
					}
				}
				int searchCount = dims.size( ) ;
				if ( searchCount == 0 )
				{
					return false ;
				}
				int count = baseField.rows.size( ) ;
				for ( int i = 0 ; i < count ; i ++ )
				{
					Object[] visItems = ( (Candidate) baseField.rows.get( i ) ).values ;
					int shown = 0 ;
					for ( int j = 0 ; j < searchCount ; j ++ )
					{
						PivotField f = (PivotField) dims.get( j ) ;
						int ord = f.getIndex( ) ;
						ChoiceList choices = f.getItems() ;
						if ( ( ord < visItems.length || f.columnInfo == null ) && ! hasUnlockedWithin( choices ) )
						{
							int visItem = (Integer) visItems[ord] ;
							ArrayList entries ;
							// the item table is the cache field's shared items (ColumnInfo.grid)
							if ( visItem < choices.getCount( ) || f.columnInfo == null
									|| ( entries = f.columnInfo.grid ) == null
									|| entries.size( ) != choices.getCount( ) )
							{
								if ( visItem >= choices.getCount( ) )
								{
									continue ;
								}
								for ( int k = 0 ; k < choices.getCount( ) ; k ++ )
								{
									w = choices.get( k ) ;
									if ( choices.get( k ).getIndex( ) == visItem )
									{
										break ;
									}
								}
								if ( w.isHidden( ) && ! w.isMarked( ) )
								{
									continue ;
								}
							}
						}
						shown ++ ;
					}
					if ( shown == searchCount )
					{
						return false ;
					}
				}
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Writes the page area. For each page field, its name goes into the first cell of its pair;
	 * the second cell gets the selected item, colLabel2 when all items are shown, or the corner
	 * text for several items. A single-select field without a valid selection takes its first
	 * visible item. Label cells are styled by applyBaseStyle with the field number.
	 */
	private void assignLabels( )
	{
		SheetModel model = context ;
		if ( ( model.fieldCount = cellTotal ) > 0 )
		{
			int baseCol = model.baseIndex ;
			for ( int i = 0 ; i < context.fieldCount ; i ++ )
			{
				Cell[] labelCells = neighbourCells( options , i ) ;
				PivotField field = context.allFields( ).at( i ) ;
				int itemCount = field.getItems().getCount( ) ;
				Cell master = labelCells[0] ;
				if ( master != null )
				{
					master.setText( field.getName( ) != null && field.getName( ).length( ) > 0
							? field.getName( )
							: field.getSourceName( ) ) ;
					applyBaseStyle( master , i , 0 ) ;
				}
				// 32765 as selected index: no single item is selected
				if ( field.hasDefault( ) && field.getSelectedIndex( ) == 32765
						&& field.getItems().getCount( ) > 1 )
				{
					// A field with a default and no selection among several items is marked as
					// defaulted.
					field.setDefaulted( true ) ;
				}
				Cell labelCell ;
				label :
				{
					// The else branch handles a multi-select field with exactly one item and no
					// selection, which shows that item.
					if ( field.getSelectedIndex( ) != 32765 || ! field.isMultiSelect( ) || itemCount != 1 )
					{
						// All items visible, with no single selection or with multi-select:
						// colLabel2.
						if ( ( field.getSelectedIndex( ) == 32765 && ! field.isMultiSelect( ) || field.isMultiSelect( ) )
								&& itemCount == countVisible( field ) )
						{
							labelCell = labelCells[1] ;
							if ( labelCell == null )
							{
								continue ;
							}
							labelCell.setText( colLabel2 ) ;
						}
						else if ( ! field.isMultiSelect( ) || field.isMultiSelect( )
								&& itemCount - field.getItems().getHiddenCount( ) == 1 )
						{
							labelCell = labelCells[1] ;
							Choice item = null ;
							if ( field.isMultiSelect( ) )
							{
								for ( int k = 0 ; k < itemCount ; k ++ )
								{
									if ( ! field.getItems().get( k ).isHidden( ) )
									{
										item = field.getItems().get( k ) ;
										break ;
									}
								}
							}
							else
							{
								// A selection out of range or missing moves to the first visible
								// item, and that index is written back to the field.
								if ( ( field.getSelectedIndex( ) >= itemCount || field.getSelectedIndex( ) == 32765 )
										&& itemCount > 0 )
								{
									for ( int j = 0 ; j < itemCount ; j ++ )
									{
										if ( ! field.getItems().get( j ).isHidden( ) )
										{
											field.setSelectedIndex( (short) j ) ;
											break ;
										}
									}
								}
								// Still no selection, because every item is hidden: the corner
								// text.
								if ( field.getSelectedIndex( ) == 32765 )
								{
									labelCell.setText( corner ) ;
									break label ;
								}
								item = field.getItems().get( field.getSelectedIndex( ) ) ;
							}
							Object value = labelOf( item ) ;
							labelCell.setValue( value ) ;
							CellStyle2 style = buildLabel( field , item ) ;
							if ( value instanceof CalendarDate || ! style.getNumberFormat( ).equals( "" )
									|| style.getNumberFormatIndex( ) != 0 )
							{
								labelCell.setStyle( style ) ;
							}
						}
						else
						{
							if ( ! field.isMultiSelect( ) )
							{
								continue ;
							}
							labelCell = labelCells[1] ;
							if ( labelCell == null )
							{
								continue ;
							}
							labelCell.setText( corner ) ;
						}
					}
					else
					{
						labelCell = labelCells[1] ;
						if ( labelCell == null )
						{
							continue ;
						}
						Choice item = field.getItems().get( 0 ) ;
						Object value = labelOf( item ) ;
						labelCell.setValue( value ) ;
						CellStyle2 style = buildLabel( field , item ) ;
						if ( value instanceof CalendarDate || ! style.getNumberFormat( ).equals( "" )
								|| style.getNumberFormatIndex( ) != 0 )
						{
							labelCell.setStyle( style ) ;
						}
					}
				}
				applyBaseStyle( labelCell , i , 1 ) ;
			}
		}
	}

	/**
	 * Replaces special results with the model's captions. An empty EmptyValue of type 2 becomes
	 * EMPTY; type 4 results take the missing caption when it is on, and type 5 results the error
	 * caption when it is on; a numeric error caption becomes a number. Other values are returned
	 * as they are.
	 */
	private Operand substituteCaption( Operand value )
	{
		int type = value.getType( ) ;
		if ( type != 2 )
		{
			if ( type != 4 )
			{
				if ( type == 5 && context.isErrorCaptionOn( ) )
				{
					if ( "".equals( context.getErrorCaption( ) ) )
					{
						return EmptyValue.EMPTY ;
					}
					if ( NumberText.isNumeric( context.getErrorCaption( ) ) )
					{
						return ArgumentHelper.numberOf( NumberText.toDouble( context.getErrorCaption( ) ) ) ;
					}
					return new EmptyValue( context.getErrorCaption( ) ) ;
				}
			}
			else if ( context.isMissingCaptionOn( ) )
			{
				if ( context.getMissingCaption( ).equals( "-" ) )
				{
					return new EmptyValue( "-" ) ;
				}
				if ( context.getMissingCaption( ).equals( "" ) )
				{
					return EmptyValue.EMPTY ;
				}
				return new EmptyValue( context.getMissingCaption( ) ) ;
			}
		}
		else if ( ( (EmptyValue) value ).isEmpty( ) )
		{
			value = EmptyValue.EMPTY ;
		}
		return value ;
	}

	/**
	 * Fills the empty levels of a snapshot (levels whose totals were never laid out, such as a
	 * field without subtotals) from the level below: every key of level L + 1 ("k0#..#kL#kL+1",
	 * optionally followed by "#v" and a value index) adds its numbers into level L under its
	 * parent key ("k0#..#kL" with the same suffix). The deepest levels are filled first, so a run
	 * of empty levels fills upwards. indexes (key to the row or column the numbers came from) gets,
	 * for a new parent key, the index of its first child.
	 */
	private void propagateEmptyRows( HashMap map , HashMap indexes , ElementSource fields )
	{
		int levels = Math.min( map.size( ) , fields.getCount( ) ) ;
		for ( int level = levels - 2 ; level >= 0 ; level -- )
		{
			HashMap target = (HashMap) map.get( Integer.valueOf( level ) ) ;
			HashMap source = (HashMap) map.get( Integer.valueOf( level + 1 ) ) ;
			// Only empty levels are filled; a level that already has entries is treated as
			// complete.
			if ( target == null || source == null || target.size( ) != 0 )
			{
				continue ;
			}
			HashMap targetIndexes = (HashMap) indexes.get( Integer.valueOf( level ) ) ;
			HashMap sourceIndexes = (HashMap) indexes.get( Integer.valueOf( level + 1 ) ) ;
			for ( Iterator it = source.keySet( ).iterator( ) ; it.hasNext( ) ; )
			{
				String key = (String) it.next( ) ;
				String suffix = "" ;
				String path = key ;
				int v = key.indexOf( "#v" ) ;
				if ( v >= 0 )
				{
					suffix = key.substring( v ) ;
					path = key.substring( 0 , v ) ;
				}
				int cut = path.lastIndexOf( '#' ) ;
				if ( cut < 0 )
				{
					continue ;
				}
				String parent = path.substring( 0 , cut ) + suffix ;
				double[] numbers = (double[]) source.get( key ) ;
				double[] total = (double[]) target.get( parent ) ;
				if ( total == null )
				{
					// The first child's numbers are cloned so later additions do not change the
					// child's own array.
					target.put( parent , numbers.clone( ) ) ;
					if ( targetIndexes != null && sourceIndexes != null )
					{
						targetIndexes.put( parent , sourceIndexes.get( key ) ) ;
					}
				}
				else
				{
					addInto( total , numbers ) ;
				}
			}
		}
	}

	/**
	 * The calculated-item formula (span rule) an item of field fieldIndex points to: the section of
	 * the pivot part marked with index spanIndex that requires an item of that field, else the
	 * section at position spanIndex; null when there is none.
	 */
	private CellReferenceResolver findSpanRule( int fieldIndex , int spanIndex )
	{
		SectionList list = context.part.sections ;
		if ( list == null )
		{
			return null ;
		}
		int count = list.getCount( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			CellReferenceResolver section = list.get( i ) ;
			if ( section.index == spanIndex && requiresField( section , fieldIndex ) )
			{
				return section ;
			}
		}
		return spanIndex >= 0 && spanIndex < count ? list.get( spanIndex ) : null ;
	}

	/** Whether an entry of the section requires an item of the field at slot fieldIndex. */
	private static boolean requiresField( CellReferenceResolver section , int fieldIndex )
	{
		if ( section.entries == null )
		{
			return false ;
		}
		for ( int i = 0 ; i < section.entries.getCount( ) ; i ++ )
		{
			PointList2 entry = section.entries.get( i ) ;
			for ( int j = 0 ; j < entry.requireItems( ).getCount( ) ; j ++ )
			{
				if ( ( entry.requireItems( ).get( j ).slot & 0xffff ) == fieldIndex )
				{
					return true ;
				}
			}
		}
		return false ;
	}

	/**
	 * Gathers, for one body cell, the values the data field summarizes: for each source row of
	 * rows that is in the layout (not pruned and, unless preFiltered, passing the active filter
	 * flags by its position), the value of the data field's cache field (the cache item the row
	 * holds). count[0] gets the number of rows used (the count function's result) and issues[0]
	 * is set when no row was used, so the cell has nothing to summarize. level, bodyColIndex and rec
	 * are the level and body column the cell is computed for; the rows handed in are already the
	 * cell's own.
	 */
	private ArrayList select( ArrayList rows , boolean preFiltered , Annotation dataField , boolean[] active ,
			int level , AbstractPart part , int bodyColIndex , DataRecord rec , int[] count , boolean[] issues )
	{
		ArrayList values = new ArrayList( ) ;
		int column = dataField.getCode( ) & 0xffff ;
		ColumnInfo info = part != null && part.items != null && column < part.items.size( )
				? (ColumnInfo) part.items.get( column ) : null ;
		int used = 0 ;
		int size = rows == null ? 0 : rows.size( ) ;
		for ( int i = 0 ; i < size ; i ++ )
		{
			Candidate row = (Candidate) rows.get( i ) ;
			if ( row.pruned )
			{
				continue ;
			}
			if ( ! preFiltered && active != null && i < active.length && ! active[i] )
			{
				continue ;
			}
			used ++ ;
			Object item = column < row.values.length ? row.values[column] : null ;
			if ( item == null || info == null || info.grid == null )
			{
				continue ;
			}
			int index = ( (Integer) item ).intValue( ) ;
			if ( index >= 0 && index < info.grid.size( ) )
			{
				Object value = ( (Stream) info.grid.get( index ) ).value ;
				if ( value != null )
				{
					ListUtil.add( values , value ) ;
				}
			}
		}
		count[0] = used ;
		issues[0] = used == 0 ;
		return values ;
	}

	/**
	 * Writes the header lines of one axis from its item tree, depth first: for each child of node
	 * its item line (path[4 + level] = the child's item index, kind 0) when it is a leaf (last level
	 * or no children), else its children one level deeper followed, when the field at this level
	 * shows subtotals, by its subtotal line (kind 1; the deeper path entries 32767). Level 0 closes
	 * the axis with the grand total line (kind 13, every path entry 32767) unless totals are hidden.
	 * hidden marks an axis with a hidden field: children whose item is hidden are left out. Lines go
	 * through emitLine.
	 */
	private void renderTree( PivotItemNode node , ElementSource headers , int[] path , int level , boolean hidden , EvalContext ctx )
	{
		if ( node == null )
		{
			return ;
		}
		int levels = headers.getCount( ) ;
		int count = node.children.size( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			PivotItemNode child = (PivotItemNode) node.children.get( i ) ;
			if ( hidden && child.item != null && child.item.isHidden( ) )
			{
				continue ;
			}
			path[level + 4] = child.index ;
			if ( level >= levels - 1 || child.children.size( ) == 0 )
			{
				emitLine( path , 0 , level ) ;
			}
			else
			{
				renderTree( child , headers , path , level + 1 , hidden , ctx ) ;
				if ( headers.get( level ).isSubtotalShown( ) )
				{
					// Deeper entries are cleared so the subtotal line ends at this level.
					clearPath( path , level + 1 ) ;
					emitLine( path , 1 , level ) ;
				}
			}
			// Clears this level before the next sibling so no entries from the previous child
			// remain.
			clearPath( path , level ) ;
		}
		if ( level == 0 && count > 0 && ! context.isTotalsHidden( ) )
		{
			clearPath( path , 0 ) ;
			emitLine( path , 13 , 0 ) ;
		}
	}

	/** Sets the path entries from level on to 32767 (no item). */
	private static void clearPath( int[] path , int level )
	{
		for ( int i = level + 4 ; i < path.length ; i ++ )
		{
			path[i] = 32767 ;
		}
	}

	/**
	 * Adds one header line (a copy of path with node[0] = depth, node[1] = kind, node[2] = level;
	 * node[3] keeps the axis flags) to resultList, bodyEntries and cachedLines, which grow together.
	 * depth is the first level whose item differs from the previous line's, so a line shows the
	 * labels from where it starts a new group.
	 */
	private void emitLine( int[] path , int kind , int level )
	{
		int[] node = path.clone( ) ;
		int depth = 0 ;
		if ( resultList.size( ) > 0 )
		{
			int[] previous = (int[]) resultList.get( resultList.size( ) - 1 ) ;
			// Example: previous item entries {2, 5, 1} and new entries {2, 6, 32767} give depth 1,
			// so labels are written from level 1 on.
			while ( depth + 4 < node.length && depth + 4 < previous.length && node[depth + 4] == previous[depth + 4] )
			{
				depth ++ ;
			}
		}
		node[0] = Math.min( depth , level ) ;
		node[1] = kind ;
		node[2] = level ;
		ListUtil.add( resultList , node ) ;
		ListUtil.add( bodyEntries , new DataRecord( node ) ) ;
		ListUtil.add( cachedLines , new DataRecord( node , cachedLines ) ) ;
	}

	/**
	 * The formatting passes of a layout run (computeLayout, runLayout), in the order they are
	 * called: reset drops the cached style lookups of the table, applyFormats applies the pivot
	 * styles (keeping user formats when a field has a custom display), refreshCells marks the
	 * table's cells for redraw, loadState takes the result snapshots the calculated 'show values as'
	 * cells read, refreshAll draws the table outline over the laid-out cells, and buildSpanMaps
	 * makes the item sort-order tables of the row and column fields.
	 */
	static final class CrosstabFormatter
	{
			private final PivotLayout layout;

			CrosstabFormatter(PivotLayout layout)
			{
					this.layout = layout;
			}

			void reset()
			{
					layout.context.styleIndexes = null;
					layout.context.cellRefs = null;
					layout.context.styleLookup = null;
			}

			void applyFormats()
			{
					layout.applyStyles(layout.anyFieldFormatted());
			}

			void refreshCells()
			{
					layout.grid.markDirty(layout.context.firstRow, layout.context.firstCol, layout.context.lastRow, layout.context.lastCol);
			}

			void loadState()
			{
					layout.saveState();
			}

			void refreshAll()
			{
					layout.applyBorders();
			}

			void buildSpanMaps()
			{
					layout.buildSpans();
			}

			/**
			 * Gives the cell at (row, col) the pivot style of its place in the table; a chart label
			 * format (cf) is no cell format, so the pivot style is what the cell gets.
			 */
			void emitCellOp(int row, int col, CellFormat cf)
			{
					layout.applyCellStyle(row, col, layout.grid.getCell(row, col, false));
			}
	}

	/**
	 * Orders the children of a node by the value of a data field (sortRowsByValue): add gives each
	 * child's value with its position, sortedIndexes the positions in value order -- numbers first
	 * by size, then other values by their text, children without a value (0.0) like 0; ascending
	 * unless descending, ties keep the order they were added in. numericFirst puts the numbers
	 * before text values (the pivot sort order).
	 */
	static final class Accumulator
	{
			private final boolean numericFirst;

			private final boolean descending;

			private final ArrayList values = new ArrayList();

			private final ArrayList positions = new ArrayList();

			Accumulator(boolean numericFirst, boolean descending)
			{
					this.numericFirst = numericFirst;
					this.descending = descending;
			}

			void add(Object value, int position)
			{
					ListUtil.add(values, value);
					ListUtil.add(positions, Integer.valueOf(position));
			}

			int[] sortedIndexes()
			{
					Integer[] order = new Integer[values.size()];
					for(int i = 0; i < order.length; i++)
					{
							order[i] = Integer.valueOf(i);
					}
					java.util.Arrays.sort(order, new Comparator()
					{
							@Override
							public int compare(Object a, Object b)
							{
									int c = compareValues(values.get(((Integer)a).intValue()), values.get(((Integer)b).intValue()));
									return descending ? -c : c;
							}
					});
					int[] result = new int[order.length];
					for(int i = 0; i < order.length; i++)
					{
							result[i] = ((Integer)positions.get(order[i].intValue())).intValue();
					}
					return result;
			}

			private int compareValues(Object a, Object b)
			{
					boolean aIsNumber = a instanceof Number;
					boolean bIsNumber = b instanceof Number;
					if(aIsNumber && bIsNumber)
					{
							return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
					}
					if(aIsNumber != bIsNumber)
					{
							return (aIsNumber == numericFirst) ? -1 : 1;
					}
					return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
			}
	}

	/** The value test of a value filter on a field's items (removeEmptyItems drops the items it skips). */
	interface BookmarkEnd
	{
			boolean isSkipped(Object value);
	}

	/**
	 * True when one of the level maps with keys 0 to size - 1 is empty; the maps are created for
	 * every level, so the keys run without gaps.
	 */
	private boolean hasEmptyBucket( HashMap map )
	{
		int rowFieldCount = map.size( ) ;
		for ( int i = 0 ; i < rowFieldCount ; i ++ )
		{
			if ( ( (HashMap) map.get( Integer.valueOf( i ) ) ).size( ) == 0 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Builds the sort-order tables when the active flags exist: column fields' orders go into
	 * colIndex and row fields' orders into colOrder, each table at least as long as the flags.
	 * Unsorted fields keep null.
	 */
	private void buildSpans( )
	{
		if ( active == null )
		{
			return ;
		}
		for ( int i = 0 ; i < colCount ; i ++ )
		{
			PivotField p = context.columnFields( ).at( i ) ;
			if ( p.isSorted( ) )
			{
				if ( colIndex == null )
				{
					colIndex = new int[Math.max( colCount , active.length )][] ;
				}
				colIndex[i] = sortOrder( p ) ;
			}
		}
		for ( int i = 0 ; i < rowCount ; i ++ )
		{
			PivotField p = context.rowFields( ).at( i ) ;
			if ( p.isSorted( ) )
			{
				if ( colOrder == null )
				{
					colOrder = new int[Math.max( rowCount , active.length )][] ;
				}
				colOrder[i] = sortOrder( p ) ;
			}
		}
	}

	private Operand computeRatioDelta( Operand value , PivotField field , DataRecord row , DataRecord col ,
			int fieldIdx , int index )
	{
		if ( ! value.isClosed( ) )
		{
			asNumber( value ) ;
		}
		int fldPos = field.getBaseField( ) ;
		// the base item: either an item index or one of the markers for the previous / next item
		int kind = field.getBaseItem( ) ;
		boolean maximize = kind == 1048828 || kind == 32763 ;
		boolean minimize = kind == 1048829 || kind == 32764 ;
		PivotField orig = context.sourceFields( ).at( fldPos ) ;
		int level = orig.getPosition( ) ;
		int axis = orig.axis ;
		if ( axis != 1 && axis != 2 )
		{
			return EmptyValue.NA ;
		}
		int[] cands ;
		if ( axis == 1 )
		{
			cands = row.itemIndexes ;
		}
		else
		{
			cands = col.itemIndexes ;
		}
		int candidate = kind ;
		if ( minimize )
		{
			if ( orig.isSorted( ) && ! orig.isDescending( ) )
			{
				candidate = cands[level] - 1 ;
			}
			else
			{
				candidate = cands[level] + 1 ;
			}
		}
		if ( maximize )
		{
			if ( orig.isSorted( ) && ! orig.isDescending( ) )
			{
				candidate = cands[level] + 1 ;
			}
			else
			{
				candidate = cands[level] - 1 ;
			}
		}
		String left = "" ;
		double ratio ;
		if ( axis == 1 )
		{
			if ( isAllowed( axis , row , level , candidate ) )
			{
				return EmptyValue.EMPTY ;
			}
			String right = "" ;
			for ( int k = 0 ; k < level ; k ++ )
			{
				int each = cands[k] ;
				left = left + each + "#" ;
				right = right + each + "#" ;
			}
			String prefix = left + candidate + "#" ;
			String refPrefix = right + cands[level] + "#" ;
			String indexKey = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			String lookupKey = colDims > 1 && level < context.valuesField( ).getPosition( )
					&& context.valuesField( ).axis == 1 ? indexKey + "#v" + row.getDataLevel( ) : indexKey ;
			// The base item must have a total at this level before the path is extended.
			if ( ( (HashMap) baseSnapshot.getMap( ).get( level ) ).get( lookupKey ) == null )
			{
				return EmptyValue.NA ;
			}
			int length = cands.length ;
			int depth = level ;
			// Both keys are extended over the deeper levels up to the first 32767.
			for ( int n = level + 1 ; n < length ; n ++ )
			{
				int each = cands[n] ;
				if ( each == 32767 )
				{
					break ;
				}
				prefix = prefix + each + "#" ;
				refPrefix = refPrefix + each + "#" ;
				depth ++ ;
			}
			String baseKey = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			String vsRefRow = refPrefix.substring( 0 , refPrefix.length( ) - 1 + 0 ) ;
			if ( colDims > 1 && level < context.valuesField( ).getPosition( ) && row.isTotal( )
					&& context.valuesField( ).axis == 1 )
			{
				baseKey = baseKey + "#v" + row.getDataLevel( ) ;
				vsRefRow = vsRefRow + "#v" + row.getDataLevel( ) ;
			}
			HashMap levelTotals = (HashMap) baseSnapshot.getMap( ).get( depth ) ;
			if ( levelTotals.get( baseKey ) == null )
			{
				return EmptyValue.NA ;
			}
			if ( value instanceof EmptyValue )
			{
				return EmptyValue.ERROR ;
			}
			double base = ( (double[]) levelTotals.get( baseKey ) )[index] ;
			if ( base == 0.0 )
			{
				return EmptyValue.EMPTY ;
			}
			ratio = ( ( (double[]) levelTotals.get( vsRefRow ) )[index] - base ) / base ;
		}
		else
		{
			if ( isAllowed( axis , col , level , candidate ) )
			{
				return EmptyValue.EMPTY ;
			}
			String right = "" ;
			for ( int k = 0 ; k < level ; k ++ )
			{
				int each = cands[k] ;
				left = left + each + "#" ;
				right = right + each + "#" ;
			}
			String prefix = left + candidate + "#" ;
			String refPrefix = right + cands[level] + "#" ;
			String indexKey = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			String lookupKey = colDims > 1 && level < context.valuesField( ).getPosition( )
					&& context.valuesField( ).axis == 2 ? indexKey + "#v" + row.getDataLevel( ) : indexKey ;
			if ( ( (HashMap) colCache.getMap( ).get( level ) ).get( lookupKey ) == null )
			{
				return EmptyValue.NA ;
			}
			int length = cands.length ;
			int depth = level ;
			for ( int n = level + 1 ; n < length ; n ++ )
			{
				int each = cands[n] ;
				if ( each == 32767 )
				{
					break ;
				}
				prefix = prefix + each + "#" ;
				refPrefix = refPrefix + each + "#" ;
				depth ++ ;
			}
			String baseKey = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			String vsRefRow = refPrefix.substring( 0 , refPrefix.length( ) - 1 + 0 ) ;
			if ( colDims > 1 && level < context.valuesField( ).getPosition( ) && col.isTotal( )
					&& context.valuesField( ).axis == 2 )
			{
				baseKey = baseKey + "#v" + row.getDataLevel( ) ;
				vsRefRow = vsRefRow + "#v" + row.getDataLevel( ) ;
			}
			HashMap levelTotals = (HashMap) colCache.getMap( ).get( depth ) ;
			if ( levelTotals.get( baseKey ) == null )
			{
				return EmptyValue.NA ;
			}
			// The column branch reads slot fieldIdx (the body row), and the row branch reads slot
			// index.
			double base = ( (double[]) levelTotals.get( baseKey ) )[fieldIdx] ;
			if ( base == 0.0 )
			{
				return EmptyValue.EMPTY ;
			}
			ratio = ( ( (double[]) levelTotals.get( vsRefRow ) )[fieldIdx] - base ) / base ;
		}
		return ArgumentHelper.numberOf( ratio ) ;
	}
  ArrayList columnRefs;
  int[][] indexTable;
  ArrayList entryList;
  int[][] indexGrid;
  int columnOffset = 0;
  private boolean[] rowFlags = null;
  private boolean[] columnFlags = null;
  private boolean prepared = false;
  int itemCount = 0;

  /**
   * True when the paths agree at every index from len down to 0, len included.
   */
  private boolean rangesEqual(int[] r1, int[] r2, int len)
  {
    for (; len >= 0; --len)
      if (r1[len] != r2[len])
        return false;

    return true;
  }

  /**
   * Rank of the value (kinds 13 and 14; 13 reverses) among the distinct non-zero totals of its
   * peers in the snapshot level of its path. Without a parent key the peers are the keys ending in
   * the line's last segment, or all keys of a single level; with a parent key they are the keys
   * starting with the parent path. The rank is one plus the value's place in the Comparer-sorted
   * list; a value not in the list, such as 0, is returned as it is.
   */
  private Operand rankOf(Operand formula,
    PivotField dataField, DataRecord current,
    DataRecord other, int col, int function, int direction)
  {
    if (formula.isClosed())
      return formula;

    boolean reversed = direction == 13;
    double value = asNumber(formula);
    int field = dataField.getBaseField();
    PivotField baseField = context.getFields().get(field);

    int axis = baseField.axis;
    int level = baseField.getPosition();

    if (axis == 1 || axis == 2)
    {
      String key = "";
      if (axis == 1)
      {
        if (current.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] indexes = current.itemIndexes;
        if (indexes[level] == 32767) return EmptyValue3.INSTANCE;
        String parentKey = "";
        int n = indexes.length;
        int mapLevel = -1;
        // Entries equal to 32767 are left out of the key. mapLevel ends as the number of kept levels
        // minus one and selects the snapshot map. Example: indexes {3, 32767, 5} give key "3#5"
        // and mapLevel 1.
        for (int i = 0; i < n; i++)
        {
          int idx = current.itemIndexes[i];
          if (idx != 32767)
          {
            key += "" + idx + "#";
            ++mapLevel;
            if (i < level)
              parentKey += idx + "#";
          }
        }
        key = key.substring(0, key.length() - 1 + 0);

        HashMap m = (HashMap)baseSnapshot.getMap().get(mapLevel);
        ArrayList list = new ArrayList();
        Iterator keyIter = m.keySet().iterator();
        // A base field at the top level: with several data fields in rows, a one-level key also
        // names the data field.
        if (StringUtil.isEmpty(parentKey))
        {
          if (key.indexOf("#") == -1
            && colDims > 1
            && context.getDataField().axis == 1)
            key += "#v" + current.getValueIndex();

          while (keyIter.hasNext())
          {
            String nkey = (String)keyIter.next();
            double peerValue = ((double[])m.get(nkey))[function];

            if (key.indexOf("#") != -1)
            {
              String lastSegment = key.substring(key.lastIndexOf("#"));
              if (nkey.endsWith(lastSegment) && !list.contains(peerValue) && peerValue != 0)
                ListUtil.add(list, peerValue);
            }
            else if (!list.contains(peerValue) && peerValue != 0)
              ListUtil.add(list, peerValue);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        else
        {
          parentKey = parentKey.substring(0, parentKey.length() - 1 + 0);
          while (keyIter.hasNext())
          {
            String nkey = (String)keyIter.next();
            double peerValue = ((double[])m.get(nkey))[function];
            String lastSegment = key.substring(key.lastIndexOf("#"));

            String[] keys = StringUtil.split(key, '#');
            boolean ok;

            // A line deeper than the base level must share the last segment; a line ending at the
            // base level matches on the parent path alone.
            if (keys.length > level + 1 && nkey.endsWith(lastSegment))
              ok = true;
            else if (keys.length == level + 1)
              ok = true;
            else
              ok = false;

            if (nkey.startsWith(parentKey) && ok && !list.contains(peerValue)
              && peerValue != 0)
              ListUtil.add(list, peerValue);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        return ArgumentHelper.numberOf(value);
      }
      else if (axis == 2)
      {
        if (other.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] indexes = other.itemIndexes;
        if (indexes[level] == 32767) return EmptyValue3.INSTANCE;
        String parentKey = "";
        int n = indexes.length;
        int mapLevel = -1;
        for (int i = 0; i < n; i++)
        {
          int idx = other.itemIndexes[i];
          if (idx != 32767)
          {
            key += "" + idx + "#";
            ++mapLevel;
            if (i < level)
              parentKey += idx + "#";
          }
        }
        key = key.substring(0, key.length() - 1 + 0);

        HashMap m = (HashMap)colCache.getMap().get(mapLevel);
        ArrayList list = new ArrayList();
        Iterator keyIter = m.keySet().iterator();
        if (StringUtil.isEmpty(parentKey))
        {
          if (key.indexOf("#") == -1
            && colDims > 1
            && context.getDataField().axis == 2)
            key += "#v" + other.getValueIndex();

          while (keyIter.hasNext())
          {
            String nkey = (String)keyIter.next();
            double peerValue = ((double[])m.get(nkey))[col];

            if (key.indexOf("#") != -1)
            {
              String lastSegment = key.substring(key.lastIndexOf("#"));
              if (nkey.endsWith(lastSegment) && !list.contains(peerValue) && peerValue != 0)
                ListUtil.add(list, peerValue);
            }
            else if (!list.contains(peerValue) && peerValue != 0)
              ListUtil.add(list, peerValue);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        else
        {
          parentKey = parentKey.substring(0, parentKey.length() - 1 + 0);
          while (keyIter.hasNext())
          {
            String nkey = (String)keyIter.next();
            double peerValue = ((double[])m.get(nkey))[col];
            String lastSegment = key.substring(key.lastIndexOf("#"));

            String[] keys = StringUtil.split(key, '#');
            boolean ok;

            if (keys.length > level + 1 && nkey.endsWith(lastSegment))
              ok = true;
            else if (keys.length == level + 1)
              ok = true;
            else
              ok = false;

            if (nkey.startsWith(parentKey) && ok && !list.contains(peerValue)
              && peerValue != 0)
              ListUtil.add(list, peerValue);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        return ArgumentHelper.numberOf(value);
      }
    }
    return EmptyValue3.INSTANCE;
  }

  /**
   * Adds v into t element by element and returns t; v must be at least as long as t.
   */
  private double[] addInto(double[] t, double[] v)
  {
    int n = t.length;
    for (int i = 0; i < n; i++)
      t[i] += v[i];

    return t;
  }

  /**
   * Share of the parent row total (kind 11) from the row snapshot. The key is the line's path
   * before its depth, with the data-field index when several data fields are in rows, and it is
   * read in level map depth - 1. Subtotal lines are 1 (or empty for an empty value). A zero total,
   * or depth 0 in the several-field case, gives INSTANCE.
   */
  private Operand divideByTotal(Operand formula, DataRecord ref, int col)
  {
    boolean zero = false;
    double value;

    if (!formula.isClosed())
      value = asNumber(formula);
    else
      value = 0;

    if (colDims > 1 && context.getDataField().axis == 1)
    {
      int x = context.getDataField().getPosition();
      int[] r = ref.itemIndexes;
      int len = ref.depth;

      if (len <= 0)
        zero = true;
      else
      {
        if (len >= x) --len;
        String key = "";

        for (int i = 0; i < len; i++)
          key += "" + r[i] + "#";
        String fullKey = key + "v" + ref.getValueIndex();

        HashMap levelTotals = (HashMap)baseSnapshot.
          getMap().get(len - 1);
        double[] dresult = (double[])levelTotals.get(fullKey);

        if (dresult[col] == 0) zero = true;
        else
          if (ref.isSubtotal())
            if (formula instanceof EmptyValue3) zero = true;
            else
              value = 1;
          else
            value /= dresult[col];
      }
    }
    else
    {
      HashMap levelTotals;

      int[] r = ref.itemIndexes;
      int len = ref.depth;

      // A plain line that is not at the last row level has its depth raised by the non-data row
      // levels before it whose entry is not 65534, as in percentOfTotal.
      if (!ref.isSubtotal() && !ref.isGrandTotal())
        if (len < rowCount - 1)
        {
          int end = len == 0 ? rowCount - 1 : len;
          int cnt = 0;

          while (cnt < end)
          {
            if (!context.getRowFields().get(cnt).isDataField())
              if (r[cnt] != 65534)
                len++;
            cnt++;
          }
        }

      if (len <= 0)
        if (formula instanceof EmptyValue3 || ref.isGrandTotal())
          zero = true;
        else
          value = 1;
      else
      {
        String key = "";
        for (int i = 0; i < len; i++)
          key += "" + r[i] + "#";
        key = key.substring(0, key.length() - 1 + 0);

        levelTotals = (HashMap)baseSnapshot.getMap().get(len - 1);
        double[] dresult = (double[])levelTotals.get(key);

        if (dresult[col] == 0) zero = true;
        else
          if (ref.isSubtotal())
            if (formula instanceof EmptyValue3) zero = true;
            else
              value = 1;
          else
            value /= dresult[col];
      }
    }

    if (zero)
      formula = EmptyValue3.INSTANCE;
    else
      formula = ArgumentHelper.numberOf(value);
    return formula;
  }

  /**
   * The label and value cells of page field col in area. With wrap count w, c = (col + 1) % w and
   * v = (col + 1) / w pick the slot. Orientation 0 stacks fields down columns of pairs three
   * columns wide, and the other orientation runs them across rows. Example: w 2 with orientation 0
   * puts field 0 at the first row, field 1 at the last row of the same column, and field 2 at the
   * first row three columns to the right.
   */
  private Cell[] neighbourCells(CellRange area, int col)
  {
    Cell[] base = new Cell[2];

    int c = (col + 1) % context.getWrapCount();
    int v = (col + 1) / context.getWrapCount();

    int y = area.firstRow;
    int x = area.firstColumn;

    if (context.getOrientation() == 0)
    {
      if (c > 0)
        y = y + c - 1;
      else
        y = area.lastRow;

      if (v > 0)
      {
        x = x + v * 3;
        if (c == 0)
          x = x - 3;
      }
    }
    else
    {
      if (v > 0)
      {
        y = y + v;
        if (c == 0) --y;
      }
      if (c > 0)
        x = x + (c - 1) * 3;
      else
        x = area.lastColumn - 1;
    }

    base[0] = grid.getCell(y, x);
    base[1] = grid.getCell(y, x + 1);
    return base;
  }

  /**
   * Share of the grand total (kind 7): divides by the last entry of the data field's plane, the
   * total appended by fillSeries or accumulateTotals. The plane comes from the column snapshot for
   * several data fields on axis 2, otherwise from the row snapshot.
   */
  private Operand normalizeBy(Operand formula,
    DataRecord ref, DataRecord f)
  {
    double value;

    if (!formula.isClosed())
      value = asNumber(formula);
    else
      value = 0;

    if (colDims > 1 && context.getDataField().axis == 2 && colCache != null)
    {
      double[][] dresult = colCache.getValues();
      double[] rowTotals = dresult[f.getValueIndex()];
      value /= rowTotals[rowTotals.length - 1];
    }
    else
      if (baseSnapshot != null)
      {
        double[][] dresult = baseSnapshot.getValues();
        double[] rowTotals = dresult[ref.getValueIndex()];
        value /= rowTotals[rowTotals.length - 1];
      }
    return ArgumentHelper.numberOf(value);
  }

  /**
   * Column-snapshot counterpart of accumulateTotals. It appends to each plane row one total per
   * data field (when there are several on axis 1) or a single total, summing the non-subtotal
   * columns in columnRefs. Without byrow the row is first summed from the deepest level map. The
   * rows are replaced inside rdresult.
   */
  private double[][] fillSeries(double[][] rdresult, boolean byrow, HashMap levelMaps)
  {
    double[] rowValues, tmp;
    int n = rdresult.length;

    for (int i = 0; i < n; i++)
    {
      rowValues = rdresult[i];
      int rowLength = rowValues.length;

      if (byrow)
      {
        if (!context.hidesTotals() && rowLength > 1)
        {
          int len;

          if (colDims > 1 && context.getDataField().axis == 1)
            len = colDims;
          else
            len = 1;

          double[] extendedRow = new double[rowLength + len];
          double[] rowTotals = new double[len];
          for (int k = 0; k < rowLength; k++)
          {
            double cellValue = rowValues[k];
            extendedRow[k] = cellValue;
            DataRecord o = (DataRecord)columnRefs.get(k);
            if (!o.isSubtotal())
              if (len > 1)
              {
                PivotField dataField = context.getDataField();
                int colnum = dataField.getPosition();
                int idx = o.itemIndexes[colnum];
                if (idx < colDims)
                  rowTotals[idx] += cellValue;
              }
              else
                rowTotals[0] += cellValue;
          }
          for (int k = 0; k < len; k++)
            extendedRow[rowLength + k] = rowTotals[k];

          rdresult[i] = extendedRow;
        }
      }
      else
      {
        double[] extendedRow;
        int len = 0;

        if (!context.hidesTotals() && rowLength > 1)
        {
          if (colDims > 1 && context.getDataField().axis == 1)
            len = colDims;
          else
            len = 1;
        }

        extendedRow = new double[rowLength + len];
        // Sums every entry of the deepest-level map. With more than one row, only keys whose
        // data-field segment equals i are summed. Each entry must fit within rowLength + len.
        HashMap lastMap = (HashMap)levelMaps.get(levelMaps.size() - 1);

        Iterator keys = lastMap.keySet().iterator();
        while (keys.hasNext())
        {
          String key = (String)keys.next();
          if (n > 1)
          {
            PivotField dataField = context.getDataField();
            String[] segments = StringUtil.split(key, '#');
            int idx = dataField.getPosition();
            int keyRow = IntParser.parse(segments[idx]);
            if (keyRow != i)
              continue;
          }
          double[] entryValues = (double[])lastMap.get(key);

          for (int k = 0; k < entryValues.length; k++)
            extendedRow[k] += entryValues[k];
        }

        if (!context.hidesTotals() && rowLength > 1)
        {
          tmp = new double[len];

          for (int k = 0; k < rowLength; k++)
          {
            DataRecord o = (DataRecord)columnRefs.get(k);
            if (!o.isSubtotal())
            {
              double cellValue = extendedRow[k];
              if (len > 1)
              {
                PivotField dataField = context.getDataField();
                int colnum = dataField.getPosition();
                int idx = o.itemIndexes[colnum];
                if (idx < colDims)
                  tmp[idx] += cellValue;
              }
              else
                tmp[0] += cellValue;
            }
          }
          for (int k = 0; k < len; k++)
            extendedRow[rowLength + k] = tmp[k];
        }

        rdresult[i] = extendedRow;
      }
    } // end of outer loop
    return rdresult;
  }

  /**
   * Kind 8: grand total lines give 1. Other lines give the total in the last slot of the plane
   * divided by the line's first-level total at col, looked up by its first path entry (with the
   * data-field index when the data field is in rows). An empty value gives 0.
   */
  private Operand percentOf(Operand formula, DataRecord ref,
    DataRecord f, int col)
  {
    double value;
    if (formula.isClosed())
      value = 0;
    else
      value = asNumber(formula);

    if (ref != null && ref.isGrandTotal()
      || f != null && f.isGrandTotal())
      value = 1;
    else
      if (!(formula instanceof EmptyValue3))
      {
        if (colDims > 1)
        {
          double total;

          if (colCache != null && context.getDataField().axis == 2)
          {
            double[][] dresult = colCache.getValues();
            double[] rowValues = dresult[f.getValueIndex()];
            total = rowValues[rowValues.length - 1];
          }
          else
          {
            double[][] dresult = baseSnapshot.getValues();
            double[] rowValues = dresult[ref.getValueIndex()];
            total = rowValues[rowValues.length - 1];
          }

          int n = ref.itemIndexes[0];
          HashMap firstLevel = (HashMap)baseSnapshot.getMap().get(0);
          String key = n + "";
          if (context.getDataField().axis == 1)
            key += "#v" + ref.getValueIndex();
          double[] levelValues = (double[])firstLevel.get(key);

          value = total / levelValues[col];
        }
        else
          if (baseSnapshot != null)
          {
            double total;

            double[][] dresult = baseSnapshot.getValues();
            double[] rowValues = dresult[0];
            total = rowValues[rowValues.length - 1];

            int n = ref.itemIndexes[0];
            String key = n + "";

            double[] levelValues = (double[])((HashMap)baseSnapshot.getMap().get(0)).
              get(key);
            value = total / levelValues[col];
          }
      }
      else
        value = 0;
    return ArgumentHelper.numberOf(value);
  }

  /**
   * Evaluates a calculated-item formula. It sets the active part's scope, pending sections,
   * position and rows so resolveChild can narrow the rows section by section, and it points the
   * sheet at this layout only while parseStream runs.
   */
  private Operand evaluateWith(CellReferenceResolver ref, SectionList sections,
    int lastSeen, PivotField dataField, ArrayList ranges, EvalContext evalContext)
  {
    grid.getSheet().setPivotLayout(this);

    AbstractPart part = context.activePart;
    part.scope = dataField.columnInfo;
    part.pending = sections;
    part.highWater = lastSeen;
    part.marks = ranges;

    Operand result = parseStream(ref.data, evalContext);
    grid.getSheet().setPivotLayout(null);

    return result;
  }

  /**
   * A value as a double: text is parsed, and anything else must be a Double, which normalizeValue
   * ensures for numbers.
   */
  private double asNumber(Operand formula)
  {
    Object o = formula.getValue();
    if (o instanceof String)
    {
      String text = (String)o;
      return Double.parseDouble(text);
    }
    return ((Double)o).doubleValue();
  }

  /**
   * The value to show for an item: its value, else its label, else blankLabel when it has neither.
   */
  private Object labelOf(Choice entry)
  {
    Object o;
    if (entry.getValue() == null)
    {
      if (entry.getLabel() != null
        && entry.getLabel().length() > 0)
        o = entry.getLabel();
      else
        o = blankLabel;
    }
    else
    {
      boolean date = entry.getValue() instanceof CalendarDate;
      Object temp = entry.getValue();
      o = date ? (CalendarDate)temp : temp;
    }
    return o;
  }

  /**
   * Difference from the base item (kind 1): the total of this line's path minus the total of the
   * same path with the base item at the base field's level, both read from the snapshot level the
   * path reaches. Grand totals, lines on the base item or without an item there, and a base path
   * without a total all give EMPTY.
   */
  private Operand differenceOf(Operand formula,
    PivotField details, DataRecord ref, DataRecord f, int col, int index)
  {
    double value;

    if (!formula.isClosed())
      value = asNumber(formula);
    else
      value = 0;

    int dest = details.getBaseField();
    int orig = details.getBaseItem();

    PivotField baseField = context.getFields().get(dest);
    int n = baseField.getPosition();
    int axis = baseField.axis;

    if (axis != 1 && axis != 2)
      return EmptyValue3.INSTANCE;
    else
    {
      String key = "";

      if (axis == 1)
      {
        if (ref.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] indexes = ref.itemIndexes;

        if (indexes[n] == orig)
          return EmptyValue3.INSTANCE;

        if (indexes[n] == 32767)
          return EmptyValue3.INSTANCE;

        String currentKey = "";

        for (int j = 0; j < n; j++)
        {
          key += indexes[j] + "#";
          currentKey += indexes[j] + "#";
        }

        key += orig + "#";
        currentKey += indexes[n] + "#";
        String baseKey = key.substring(0, key.length() - 1 + 0);

        // With several data fields in rows below the base level, the keys carry "#v" and the
        // line's value index.
        if (colDims > 1 && n < context.getDataField().getPosition()
          && context.getDataField().axis == 1)
          baseKey += "#v" + ref.getValueIndex();

        HashMap baseMap = (HashMap)baseSnapshot.getMap().get(n);
        if (baseMap.get(baseKey) == null)
          return EmptyValue3.INSTANCE;

        int len = indexes.length, deepest;

        // deepest ends at the last level that is in use
        deepest = n;
        // Extends both keys over the levels below n until the first 32767. Example: n 1, base item
        // 4, indexes {2, 6, 3, 32767} give key "2#4#3", currentKey "2#6#3" and deepest 2.
        for (int j = n + 1; j < len; j++)
        {
          int idx = indexes[j];
          if (idx == 32767)
            break;

          key += idx + "#";
          currentKey += idx + "#";
          ++deepest;
        }

        key = key.substring(0, key.length() - 1 + 0);
        currentKey = currentKey.substring(0, currentKey.length() - 1 + 0);

        if (colDims > 1 && n < context.getDataField().getPosition()
          && ref.isSubtotal()
          && context.getDataField().axis == 1)
        {
          key += "#v" + ref.getValueIndex();
          currentKey += "#v" + ref.getValueIndex();
        }

        HashMap levelMap = (HashMap)baseSnapshot.getMap().get(deepest);
        if (levelMap.get(key) == null)
          return EmptyValue3.INSTANCE;

        double[] baseTotals = (double[])levelMap.get(key);
        double[] currentTotals = (double[])levelMap.get(currentKey);

        // The result is the cell's path total minus the base item's path total. The row branch
        // reads slot index, the column branch slot col.
        value = currentTotals[index] - baseTotals[index];
      }
      else
      {
        if (f.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] indexes = f.itemIndexes;

        if (indexes[n] == orig)
          return EmptyValue3.INSTANCE;

        if (indexes[n] == 32767)
          return EmptyValue3.INSTANCE;

        String currentKey = "";

        for (int j = 0; j < n; j++)
        {
          key += indexes[j] + "#";
          currentKey += indexes[j] + "#";
        }

        key += orig + "#";
        currentKey += indexes[n] + "#";
        String baseKey = key.substring(0, key.length() - 1 + 0);

        if (colDims > 1 && n < context.getDataField().getPosition()
          && context.getDataField().axis == 2)
          baseKey += "#v" + ref.getValueIndex();

        HashMap baseMap = (HashMap)colCache.getMap().get(n);
        if (baseMap.get(baseKey) == null)
          return EmptyValue3.INSTANCE;

        int len = indexes.length, deepest;

        // deepest ends at the last level that is in use
        deepest = n;
        for (int j = n + 1; j < len; j++)
        {
          int idx = indexes[j];
          if (idx == 32767)
            break;

          key += idx + "#";
          currentKey += idx + "#";
          ++deepest;
        }

        key = key.substring(0, key.length() - 1 + 0);
        currentKey = currentKey.substring(0, currentKey.length() - 1 + 0);

        if (colDims > 1 && n < context.getDataField().getPosition()
          && f.isSubtotal()
          && context.getDataField().axis == 2)
        {
          key += "#v" + ref.getValueIndex();
          currentKey += "#v" + ref.getValueIndex();
        }

        HashMap levelMap = (HashMap)colCache.getMap().get(deepest);
        if (levelMap.get(key) == null)
          return EmptyValue3.INSTANCE;

        double[] baseTotals = (double[])levelMap.get(key);
        double[] currentTotals = (double[])levelMap.get(currentKey);

        value = currentTotals[col] - baseTotals[col];
      }
    }
    return ArgumentHelper.numberOf(value);

  }

  /**
   * Share of the column's grand total (kind 6): divides by the row snapshot plane at col, using
   * the data field's plane when several data fields are in rows. Without a snapshot the value is
   * unchanged.
   */
  private Operand shareOf(Operand formula, DataRecord ref, int col)
  {
    double value;

    if (formula.isClosed())
      value = 0;
    else
      value = asNumber(formula);

    if (baseSnapshot != null)
    {

      if (colDims > 1 && context.getDataField().axis == 1)
      {
        value /= baseSnapshot.getValues()[ref.getValueIndex()][col];
      }
      else
        value /= baseSnapshot.getValues()[0][col];
    }
    return ArgumentHelper.numberOf(value);
  }

  /**
   * A reference formula "=sheet!A1", or "=sheet!A1:B2" when multi is set and the corners differ;
   * CellReferences writes each corner.
   */
  private String buildKey(boolean multi, String sheet,
    int x1, int y1, int x2, int y2)
  {
    StringBuilder sb = new StringBuilder();
    sb.append('=');
    sb.append(sheet);
    sb.append('!');
    CellReferences.appendCell(sb, x1, y1);
    if (multi && (x1 != x2 || y1 != y2))
    {
      sb.append(':');
      CellReferences.appendCell(sb, x2, y2);
    }
    return BuilderResults.asString(sb);
  }

  /**
   * Calculated-item rules of the line's items, gathered from the last level to the first; only
   * items with a span contribute.
   */
  private SectionList collectDependencies(DataRecord ref, ElementSource fields)
  {
    SectionList pending = new SectionList();

    for (int i = ref.fieldCount - 1; i >= 0; i--)
    {
      int idx = ref.itemIndexes[i];
      Choice choice = fields.getField(i).getItems().get(idx);
      if (choice.hasSpan())
      {
        CellReferenceResolver spanRule = findSpanRule(fields.getField(i).getIndex(),
          choice.getSpanIndex());

        if (choice != null)
          pending.append(spanRule);
      }
    }
    return pending;
  }

    /**
     * Cache items of the field's grid that fall into group depth. Dates are matched by three-month
     * blocks (type 6), month (5), the year in the filter text (7), day (4), hour (3), minute (2)
     * or second (1). Numbers are matched by the filter text: "<x", "a-b", or a one-character
     * prefix followed by x. Returns the grid indexes.
     */
    private ArrayList matchingColumns(int depth, PivotField rowField, Choice filter) {
        ArrayList result = new ArrayList();
        int count = rowField.columnInfo.grid.size();
        for (int i = 0; i < count; i++) {
            Object value = ((Stream) rowField.columnInfo.grid.get(i)).value;
            if (value instanceof CalendarDate) {
                CalendarDate d = (CalendarDate) value;
                ChartOptions grouping = rowField.columnInfo.grouping;
                if (grouping.type == 6) {
                    if (depth < 1 || depth > 4) {
                        continue;
                    }
                    if (depth == 1 && (d.getMonth() < 1 || d.getMonth() > 3)) {
                        continue;
                    }
                    if (depth == 2 && (d.getMonth() < 4 || d.getMonth() > 6)) {
                        continue;
                    }
                    if (depth == 3 && (d.getMonth() < 7 || d.getMonth() > 9)) {
                        continue;
                    }
                    if (depth == 4 && (d.getMonth() < 10 || d.getMonth() > 12)) {
                        continue;
                    }
                } else if (grouping.type == 5) {
                    if (depth < 1 || depth > 12) {
                        continue;
                    }
                    if (depth == 1 && d.getMonth() != 1) {
                        continue;
                    }
                    if (depth == 2 && d.getMonth() != 2) {
                        continue;
                    }
                    if (depth == 3 && d.getMonth() != 3) {
                        continue;
                    }
                    if (depth == 4 && d.getMonth() != 4) {
                        continue;
                    }
                    if (depth == 5 && d.getMonth() != 5) {
                        continue;
                    }
                    if (depth == 6 && d.getMonth() != 6) {
                        continue;
                    }
                    if (depth == 7 && d.getMonth() != 7) {
                        continue;
                    }
                    if (depth == 8 && d.getMonth() != 8) {
                        continue;
                    }
                    if (depth == 9 && d.getMonth() != 9) {
                        continue;
                    }
                    if (depth == 10 && d.getMonth() != 10) {
                        continue;
                    }
                    if (depth == 11 && d.getMonth() != 11) {
                        continue;
                    }
                    if (depth == 12 && d.getMonth() != 12) {
                        continue;
                    }
                } else if (grouping.type == 7) {
                    String text = (String) filter.getValue();
                    int year = 0;
                    try {
                        year = IntParser.parse(text.substring(0, 4));
                    } catch (Exception e) {
                        continue;
                    }
                    if (d.getYear() != year) {
                        continue;
                    }
                } else if (grouping.type == 4) {
                    // The first and the last group take no dates.
                    if (depth == 0 || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (depth != (d.getDay() + 1)) {
                        continue;
                    }
                } else if (grouping.type == 3) {
                    if (depth == 0 || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getHour() != depth - 1) {
                        continue;
                    }
                } else if (grouping.type == 2) {
                    if (depth == 0 || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getMinute() != depth - 1) {
                        continue;
                    }
                } else if (grouping.type == 1) {
                    if (depth == 0 || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getSecond() != depth - 1) {
                        continue;
                    }
                } else {
                    continue;
                }

            } else if (value instanceof Integer || value instanceof Double) {
                double number = 0;
                if (value instanceof Integer) {
                    number = ((Integer) value).intValue();
                } else {
                    number = ((Double) value).doubleValue();
                }

                // Example: "<10" keeps numbers below 10, "10-20" numbers from 10 to 20, and ">20"
                // numbers above 20.
                if (BuilderResults.asString(filter.getValue()).indexOf('<') != -1) {
                    if (number >= NumberText.toDouble(BuilderResults.asString(filter.getValue()).substring(1))) {
                        continue;
                    }
                } else if (BuilderResults.asString(filter.getValue()).indexOf("-") != -1) {
                    int dashIndex = BuilderResults.asString(filter.getValue()).indexOf('-');
                    double low = NumberText.toDouble(BuilderResults.asString(filter.getValue()).substring(0, dashIndex + 0));
                    double high = NumberText.toDouble(BuilderResults.asString(filter.getValue()).substring(dashIndex + 1));
                    if (number < low || number > high) {
                        continue;
                    }
                } else {
                    if (number <= NumberText.toDouble(BuilderResults.asString(filter.getValue()).substring(1))) {
                        continue;
                    }
                }
            } else {
                continue;
            }
            ListUtil.add(result, i);
        }
        return result;
    }

    /**
     * Same date matching as matchingColumns, but over the grid of data field axis and without
     * numeric groups. The year group reads the year from the first four characters of the filter
     * text after removing <, > and =, or from its last four characters when those are not numeric.
     */
    private ArrayList collectMatches(int depth, PivotField rowField, Choice filter, int axis) {
        ArrayList result = new ArrayList();
        PivotField field = context.getDataFields().get(axis);
        int count;
        if (rowField.columnInfo.grouping.type == 6) {
            count = field.columnInfo.grid.size();
            for (int i = 0; i < count; i++) {
                Object value = ((Stream) field.columnInfo.grid.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 1 && d.getMonth() >= 1 && d.getMonth() <= 3) {
                        ListUtil.add(result, i);
                    } else if (depth == 2 && d.getMonth() >= 4 && d.getMonth() <= 6) {
                        ListUtil.add(result, i);
                    } else if (depth == 3 && d.getMonth() >= 7 && d.getMonth() <= 9) {
                        ListUtil.add(result, i);
                    } else if (depth == 4 && d.getMonth() >= 10 && d.getMonth() <= 12) {
                        ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.columnInfo.grouping.type == 5) {
            count = field.columnInfo.grid.size();
            for (int i = 0; i < count; i++) {
                Object value = ((Stream) field.columnInfo.grid.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 1 && d.getMonth() == 1) {
                        ListUtil.add(result, i); // 1月的场合
                    } else if (depth == 2 && d.getMonth() == 2) {
                        ListUtil.add(result, i); // 2月的场合
                    } else if (depth == 3 && d.getMonth() == 3) {
                        ListUtil.add(result, i); // 3月的场合
                    } else if (depth == 4 && d.getMonth() == 4) {
                        ListUtil.add(result, i); // 4月的场合
                    } else if (depth == 5 && d.getMonth() == 5) {
                        ListUtil.add(result, i); // 5月的场合
                    } else if (depth == 6 && d.getMonth() == 6) {
                        ListUtil.add(result, i); // 6月的场合
                    } else if (depth == 7 && d.getMonth() == 7) {
                        ListUtil.add(result, i); // 7月的场合
                    } else if (depth == 8 && d.getMonth() == 8) {
                        ListUtil.add(result, i); // 8月的场合
                    } else if (depth == 9 && d.getMonth() == 9) {
                        ListUtil.add(result, i); // 9月的场合
                    } else if (depth == 10 && d.getMonth() == 10) {
                        ListUtil.add(result, i); // 10月的场合
                    } else if (depth == 11 && d.getMonth() == 11) {
                        ListUtil.add(result, i); // 11月的场合
                    } else if (depth == 12 && d.getMonth() == 12) {
                        ListUtil.add(result, i); // 12月的场合
                    }
                }
            }
        } else if (rowField.columnInfo.grouping.type == 7) {
            count = field.columnInfo.grid.size();
            for (int i = 0; i < count; i++) {
                Object value = ((Stream) field.columnInfo.grid.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    String text = (String) filter.getValue();

                    text = StringUtil.replace(text, "<", "");
                    text = StringUtil.replace(text, ">", "");
                    text = StringUtil.replace(text, "=", "");
                    String year = text.substring(0, 4);
                    if (!MathUtil2.isNumeric(year)) {
                        year = text.substring(text.length() - 4);
                    }

                    if (d.getYear() == IntParser.parse(year)) {
                        ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.columnInfo.grouping.type == 4) {
            count = field.columnInfo.grid.size();
            for (int i = 0; i < count; i++) {
                Object value = ((Stream) field.columnInfo.grid.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (depth == d.getDay()) {
                        ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.columnInfo.grouping.type == 3) {
            count = field.columnInfo.grid.size();
            for (int i = 0; i < count; i++) {
                Object value = ((Stream) field.columnInfo.grid.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getHour() == (depth - 1)) {
                        ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.columnInfo.grouping.type == 2) {
            count = field.columnInfo.grid.size();
            for (int i = 0; i < count; i++) {
                Object value = ((Stream) field.columnInfo.grid.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getMinute() == (depth - 1)) {
                        ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.columnInfo.grouping.type == 1) {
            count = field.columnInfo.grid.size();
            for (int i = 0; i < count; i++) {
                Object value = ((Stream) field.columnInfo.grid.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.columnInfo.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getSecond() == (depth - 1)) {
                        ListUtil.add(result, i);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Creates default-styled cells in the part of the old bounds (startR, startC) that lies
     * outside the new table, so a shrunken table leaves no old styles behind. Does nothing when
     * the old bounds fit inside.
     */
    private void ensureCellsCreated(int startR, int startC) {
        if (startR <= context.lastRow && startC <= context.lastCol) return;
        int targetStyle = builder.getStyles().indexOf(new CellStyle2(builder));
        for (int i = context.firstRow; i <= startR; i++) {
            for (int j = context.firstCol; j <= startC; j++) {
                if (i > context.lastRow || j > context.lastCol) {
                    Cell cell = grid.getCell(i, j, false);
                    cell.setStyleIndex(targetStyle);
                    cell.update();
                }
            }
        }
    }

    /**
     * Computes and writes the value cells of one body row at startR from startC: one per column
     * line, or one without column lines, for row line rowCI and its rows. Each cell is a
     * custom-total sum of earlier values, a calculated-item formula, or an aggregate from
     * layoutItem. In the fixedPoint pass applyByType turns it into its shown-as value; otherwise
     * its number is stored in values for the snapshots. The data field's number format is applied
     * before the table style.
     */
    private void fillCellRange(int startR, int startC, DataRecord rowCI, ArrayList rowMatches, EvalContext evalCtx) {
        this.rowOffset = startR - context.dataRow;

        // compute row matches if not provided
        if (rowCI != null) {
            if (rowCI.type == 14) return;
            if (rowMatches != null) {
            } else {
                // Without given rows, grand totals and qualifying lines filter all boxes; every
                // other line only gets its styles back.
                if (rowCI.isGrandTotal() || rowCI.getLevel() < this.colDims
                        && (context.getRowFields().get(rowCI.depth).isSubtotalShown() || rowCI.isSubtotal())) {
                    rowMatches = filterMatches(this.boxes, rowCI, this.mode == 1, context.getRowFields());
                } else {
                    // this row carries no values: its cells stay empty
                    if (colHeaders == null || colHeaders.size() == 0) {
                        applyCellStyle(startR, startC, null);
                        return;
                    }
                    int colN = colHeaders.size();
                    for (int c = 0; c < colN; c++) {
                        applyCellStyle(startR, startC + c, null);
                    }
                    return;
                }
            }
        }

        if (colHeaders == null || colHeaders.size() == 0) {
            PivotField f = pickParam(rowCI, null);
            if (f != null) {
                Operand rawValue = EmptyValue3.EMPTY;

                AbstractItemList customTotals;
                if (rowCI != null && (rowCI.isSubtotal() || rowCI.isGrandTotal())
                        && (customTotals = context.settings.customTotals) != null && customTotals.getCount() > 0) {
                    // 自定义 行/列 总计: 平台SUM公式 引用(普通数据行/列)
                    int valueRow = startR - context.dataRow;
                    int columnIndex = (startC - context.dataCol);

                    // valueRow serves both as the rowHeaders index and as the values row. A subtotal
                    // sums the non-subtotal rows after the previous subtotal, up to but not
                    // including itself. With headers [a, b, S1, c, d, S2], S2 at index 5 sums rows
                    // 3 and 4. A grand total sums everything before the last header.
                    int startDataRowIndex = 0, endDataRowIndex = valueRow;
                    if (!rowCI.isGrandTotal()) {
                        // 小计
                        endDataRowIndex = valueRow;
                        for (int k = valueRow - 1; k >= 0; k--) {
                            DataRecord earlierRow = (DataRecord) this.rowHeaders.get(k);
                            if (earlierRow.isSubtotal()) {
                                startDataRowIndex = k + 1;
                                break;
                            }
                        }
                    } else {
                        endDataRowIndex = this.rowHeaders.size() - 1;
                    }

                    double subtotal = 0;
                    for (int r = startDataRowIndex; r < endDataRowIndex; r++) {
                        DataRecord earlierRow = (DataRecord) this.rowHeaders.get(r);
                        if (!earlierRow.isSubtotal()) {
                            subtotal += this.values[r][columnIndex];
                        }
                    }
                    rawValue = ArgumentHelper.numberOf(subtotal);
                } else if (hasCollapsedRow(rowCI, context.getRowFields())) {
                    SectionList deps = collectDependencies(rowCI, context.getRowFields());
                    // The formula runs only when the item has a rule and rows remain; rowMatches
                    // is first narrowed to the rule's items.
                    if (deps.getCount() > 0 && rowMatches.size() > 0) {
                        hasErrors = true;
                        filterByLevel(rowMatches, deps.get(0));
                        rawValue = evaluateWith(deps.get(0), deps, 0, f, rowMatches, evalCtx);
                        hasErrors = false;
                    }
                } else {
                    rawValue = layoutItem(null, null, rowMatches, true, f, 0, null, rowCI, evalCtx);
                }
                Operand value = normalizeValue(rawValue);

                // The second pass replaces the value with its shown-as form and does not store it,
                // so values keeps the first-pass numbers.
                if (this.fixedPoint && f.getKind() != 0) {
                    value = applyByType(f, value, rowCI, null, (startR - context.dataRow), (startC - context.dataCol));
                }
                Cell cell = createValueCell(startR, startC, value);
                if (this.values != null && value.isNumber() && !fixedPoint) {
                    this.values[startR - context.dataRow][startC - context.dataCol] = ((Double) value.getValue()).doubleValue();
                }
                CellStyle2 style;
                if (!"".equals(f.getFormatPattern())) {
                    if (cell == null) {
                        cell = grid.getCell(startR, startC, false);
                    }
                    style = new CellStyle2(builder);
                    style.setNumberFormat(f.getFormatPattern());
                    cell.setStyle(style);
                } else if (f.getFormatId() != 0) {
                    if (cell == null) {
                        cell = grid.getCell(startR, startC, false);
                    }
                    style = new CellStyle2(builder);
                    style.setNumberFormatIndex(f.getFormatId());
                    cell.setStyle(style); // 默认格式
                }
                applyCellStyle(startR, startC, cell);
            }
            return;
        }

        Operand rawValue;
        AbstractItemList customTotals;
        int loopCount = this.colHeaders.size();
        for (int k = 0; k < loopCount; k++) {
            PivotField f = pickParam(rowCI, (DataRecord) this.colHeaders.get(k));
            if (f == null) {
                continue;
            }
            rawValue = EmptyValue3.EMPTY;
            DataRecord colHeader = (DataRecord) this.colHeaders.get(k);
            // This column's rows: filtered from all boxes when the row line gave none, otherwise
            // from the row line's rows.
            ArrayList forCol = rowMatches == null ? filterMatches(this.boxes, colHeader, this.mode == 2, context.getColumnFields()) : filterMatches(rowMatches, colHeader, this.mode == 2, context.getColumnFields());
            if (colHeader != null && (colHeader.isSubtotal() || colHeader.isGrandTotal())
                    && (customTotals = context.settings.customTotals) != null && customTotals.getCount() > 0) {
                // 自定义 行/列 总计: 平台SUM公式 引用(普通数据行/列)
                int valueRow = (startR - context.dataRow);
                int crvi = k;

                int rStart = 0, rEnd = crvi;
                if (!colHeader.isGrandTotal()) {
                    // 小计
                    rEnd = crvi;
                    for (int m = crvi - 1; m >= 0; m--) {
                        DataRecord earlierCol = (DataRecord) this.colHeaders.get(m);
                        if (earlierCol.isSubtotal()) {
                            rStart = m + 1;
                            break;
                        }
                    }
                } else {
                    rEnd = this.colHeaders.size() - 1;
                }
                // The same sum along the row: the non-subtotal columns since the previous
                // subtotal, or all columns before the last one for the grand total.
                double subtotal = 0;
                for (int r = rStart; r < rEnd; r++) {
                    DataRecord earlierCol = (DataRecord) this.colHeaders.get(r);
                    if (!earlierCol.isSubtotal()) {
                        subtotal += this.values[valueRow][r];
                    }
                }
                rawValue = ArgumentHelper.numberOf(subtotal);
            } else if (hasCollapsedRow(colHeader, context.getColumnFields())) {
                // 当前这个列的总计 也有父列向子列展开
                SectionList deps = collectDependencies(colHeader, context.getColumnFields());
                if (deps.getCount() > 0 && forCol.size() > 0) {
                    hasErrors = true;
                    filterByLevel(forCol, deps.get(0));
                    rawValue = evaluateWith(deps.get(0), deps, 0, f, forCol, evalCtx);
                    hasErrors = false;
                }
            } else {
                rawValue = layoutItem(null, null, forCol, true, f, k, colHeader, rowCI, evalCtx);
            }

            Operand value = normalizeValue(rawValue);
            if (this.fixedPoint && f.getKind() != 0) {
                value = applyByType(f, value, rowCI, colHeader, (startR - context.dataRow), (startC + k - context.dataCol));
            }
            Cell cell = createValueCell(startR, startC + k, value);
            if (this.values != null && value.isNumber() && !fixedPoint) {
                this.values[startR - context.dataRow][startC + k - context.dataCol] = ((Double) value.getValue()).doubleValue();
            }

            CellStyle2 style;
            if (!"".equals(f.getFormatPattern())) {
                if (cell == null) {
                    cell = grid.getCell(startR, startC + k, false);
                }
                style = new CellStyle2(builder);
                style.setNumberFormat(f.getFormatPattern());
                cell.setStyle(style);
            } else if (f.getFormatId() != 0) {
                if (cell == null) {
                    cell = grid.getCell(startR, startC + k, false);
                }
                style = new CellStyle2(builder);
                style.setNumberFormatIndex(f.getFormatId());
                cell.setStyle(style); // 默认格式
            }
            applyCellStyle(startR, startC + k, cell);
        }
    }

    /**
     * Keeps the rows whose value equals a required item of some entry of the rule, removing the
     * others from cached itself.
     */
    private ArrayList filterByLevel(ArrayList cached, CellReferenceResolver resolver) {
        PointListCollection snap = resolver.entries;
        int snapSize = snap.getCount();
        for (int i = 0; i < cached.size(); i++) {
            Candidate c = (Candidate) cached.get(i);
            boolean matched = false;
            for (int j = 0; j < snapSize && !matched; j++) {
                IndexList required = snap.get(j).requireItems();
                int requiredCount = required.getCount();
                for (int k = 0; k < requiredCount; k++) {
                    ItemIndex v = required.get(k);
                    if (((Integer) c.values[(v.slot & 0x0000FFFF)]).intValue() == v.value) {
                        matched = true;
                        break;
                    }
                }
            }
            if (!matched) {
                cached.remove(i);
                i--;
            }
        }
        return cached;
    }

    /**
     * Row counterpart of storeRowValues: stores row r of values under the key of its path and its
     * index in rowIndex. The key joins the path up to depth with '#', plus "#v" and the variant
     * for subtotals that have one. Example: path {1, 4} at depth 1 gives "1#4".
     */
    private void storeRow(int colCount, int r, DataRecord record, HashMap revertSnapshot, HashMap rowIndex) {
        // 只适合行
        int lastItem = record.itemIndexes[record.depth];
        double[] d = new double[colCount];
        for (int i = 0; i < colCount; i++) {
            d[i] = this.values[r][i];
        }
        String key = "";
        if (record.depth > 0) {
            for (int i = 0; i < record.depth; i++) {
                key = key + record.itemIndexes[i] + "#";
            }
            key = key + lastItem;
        } else {
            key = key + lastItem;
        }
        if (record.isSubtotal() && record.hasVariant()) {
            key = key + "#v" + record.getVariant();
        }

        revertSnapshot.put(key, d);
        rowIndex.put(key, r);
    }

    /**
     * Rows of the node whose value at every field index of rowMap equals the mapped item.
     */
    private ArrayList findMatchingRows(HashMap rowMap, PivotItemNode rows) {
        int colCount = rows.rows.size();
        ArrayList rowIndex = new ArrayList();
        for (int i = 0; i < colCount; i++) {
            Candidate c = (Candidate) rows.rows.get(i);
            Object[] revert = c.values;
            boolean match = true;
            for (Object key : rowMap.keySet()) {
                int keyIndex = (Integer) key;
                int expected = ((Integer) rowMap.get(keyIndex)).intValue();
                if (expected != ((Integer) revert[keyIndex]).intValue()) {
                    match = false;
                    break;
                }
            }
            if (match) {
                ListUtil.add(rowIndex, c);
            }
        }
        return rowIndex;
    }

	/**
	 * emitLine compares against and appends to this list; layoutAxes makes it context.rowResults
	 * or context.colResults.
	 */
	private ArrayList resultList; // value dimensions

	/**
	 * Number of total headers that buildFilterMaps checks.
	 */
	int totalCount; // null replacement

	private boolean frozen = false;

	/**
	 * Fills a chart from the layout. Without column or row fields it builds a single "Total"
	 * series, through fillTotalSection or from the header range. Otherwise it makes one series per
	 * column result that has item entries and kind 0, points its value, category and title
	 * formulas at the table, and computes one point per full-depth row line.
	 */
	private void renderSheet(ChartModel chart, String title, EvalContext evalContext) {
		if (colCount == 0 || rowCount == 0) {
			if (cellTotal == 0) {
				fillTotalSection(chart, title, evalContext);
				return;
			}

			if (colCount == 0 && rowCount == 0) {

				if (chart.getSeries().getCount() > 1) {
					chart.getSeries().removeRange(1,
							chart.getSeries().getCount() - 1);
				}
				// only 1 series, accumulates in total
				NumberUtil4 series;

				boolean includeCats = true;

				CellRange headerRange = context.getRowHeaderRange();
				String formula = buildKey(true, title, headerRange.firstRow, headerRange.firstColumn,
						headerRange.lastRow, headerRange.lastColumn);

				if (chart.getSeries().getCount() < 1) {
					chart.getSeries().addSeriesByName(formula, includeCats);
					series = chart.getSeries().get(0);
				} else {
					series = chart.getSeries().get(0);
					series.setValueFormulaText(formula);
				}

				formula = buildKey(true, title, headerRange.firstRow - 1, headerRange.firstColumn, headerRange.firstRow - 1, headerRange.lastColumn);
				series.setCategoryFormulaText(formula);

				series.setTitleText("Total");

				return;
			}

			if (colCount == 0) {
				fillTotalSection(chart, title, evalContext);
				return;
			}
		}

		int seriesIndex = 0;

		CellRange dataRange = context.getDataRange();

		CellRange rowHeaderRange = context.getRowHeaderRange();

		CellRange colHeaderRange = context.getColHeaderRange();

		DataRecord subRr = null;

		DataRecord subRe = null;

		ArrayList list = context.colResults;

		String formula;

		int baseCol = colHeaderRange.firstColumn;

		ArrayList seriesList = new ArrayList();

		ArrayList fg = new ArrayList();

		NumberUtil4 series = null;

		int seriesCount = 0;

		// Only column results with colResult[2] > 0 and colResult[1] == 0 become series. This count must use the
		// same test as the loop below, or series and columns drift apart.
		for (int ci = 0; ci < list.size(); ci++) {
			int[] colResult = (int[]) list.get(ci);

			if (colResult[2] <= 0 || (colResult[1] != 0)) {
				continue;
			}
			seriesCount++;

		}

		while (chart.getSeries().getCount() > seriesCount) {
			chart.getSeries().removeAt(chart.getSeries().getCount() - 1);
		}

		seriesList = chart.getSeries().getSeriesEntries();
		for (int ci = 0; ci < list.size(); ci++) {
			ArrayList points = new ArrayList();

			int[] colResult = (int[]) list.get(ci);

			subRe = new DataRecord(colResult);

			if (colResult[2] <= 0) {
				continue;
			}
			if ((colResult[1] != 0)) {
				continue;
			}

			// value labels
			int lastRow = rowHeaderRange.lastRow;

			if (context.isReversed()) {
				lastRow = lastRow - 1;
			}

			// The value range is one column of the row-header area per column result, one row
			// shorter when the model is reversed.
			formula = buildKey(true, title, rowHeaderRange.firstRow, rowHeaderRange.firstColumn + ci,
					lastRow, rowHeaderRange.firstColumn + ci);

			// Series are matched to qualifying columns by position (seriesIndex), not by ci. A new series
			// is added only past the end.
			if (seriesIndex < chart.getSeries().getCount()) {
				NumberUtil4 existing = (NumberUtil4) seriesList.get(seriesIndex);
				series = existing;

				series.setValueFormulaText(formula);
			} else {
				chart.getSeries().addSeriesByName(formula, true);
				series = chart.getSeries().get(seriesIndex);
			}
			// category labels
			int firstRow = dataRange.firstRow;

			// Categories skip the first data row unless the only column header has index -2, or
			// the filter field spans one.
			if (rowCount != 0
					&& (colCount != 1 || context.getColHeaders().get(0).index != -2)
					&& (rowCount <= 0 || context.getFilterField() == null
							|| context.getFilterField().span != 1)) {
				firstRow = firstRow + 1;
			}

			formula = buildKey(true, title, firstRow, dataRange.firstColumn, dataRange.lastRow, dataRange.lastColumn);
			series.setCategoryFormulaText(formula);
			formula = buildKey(true, title, colHeaderRange.firstRow,
					colHeaderRange.firstColumn + ci, colHeaderRange.lastRow, colHeaderRange.firstColumn + ci);
			series.setTitleText(formula);
			StringBuilder sb = new StringBuilder();

			Choice c;

			Object val;

			// The series title joins the column's formatted item labels with " - "; a level
			// without a value shows a data field name instead.
			for (int level = 0; level < subRe.count; level++) {

				int idx = subRe.ids[level];
				c = context.getColHeaders().get(level).getItems().get(idx);

				val = c.getValue();

				if (val != null) {
					CellStyle2 labelStyle = buildLabel(context.getColHeaders().get(level), c);

					String nFmt = "";

					if (!(val instanceof CalendarDate)
							&& labelStyle.getNumberFormat().equals("")
							&& labelStyle.getNumberFormatIndex() == 0) {
						nFmt = BuilderResults.asString(val);
					} else {
						PaletteSource palette = engine.getSettings().getPalette();

						String pattern = labelStyle.getNumberFormat();

						if (labelStyle.getNumberFormatIndex() != 0) {
							pattern = palette.lookup(labelStyle.getNumberFormatIndex());
						}

						nFmt = DisplayFormatter.formatWithPattern(palette, val, pattern);
					}

					sb.append(nFmt);
					if (subRe.count > 0 && level < subRe.count - 1) {
						sb.append(" - ");
					}
				} else if (c.getIndex() >= 0 && c.getIndex() < cellTotal) {
					sb.append(context.getValueHeaders().get(c.getIndex()).getName());
				}

			}

			series.titleText.setText(BuilderResults.asString(sb));

			String[] titleOut = new String[] { null };

			ArrayList labels = collectLabels(titleOut);

			series.getCategoryFormula().setItems(labels);
			series.getCategoryFormula().setLabel(titleOut[0]);

			if (rowHeaders != null) {
				for (int m = 0; m < rowHeaders.size(); m++) {
					subRr = (DataRecord) rowHeaders.get(m);

					// Only full-depth item lines give points.
					if (subRr.kind == 14 || subRr.count != rowCount
							|| (subRr.kind == 13))
						continue;

					subRe = (DataRecord) colHeaders
							.get(ci);

					// change series name
					Annotation dataField = pickParam(subRr, subRe);
					if (dataField != null
							&& StringUtil.isEmpty(series.getValueFormula().getText())) {
						if (!StringUtil.isEmpty(dataField.getLabel())) {
							series.getValueFormula().setLabel(dataField.getLabel());
						} else if (dataField.getLabelId() != 0) {
							series.getValueFormula().setLabel(
									engine.getSettings().getPalette()
											.lookup(dataField.getLabelId()));
						}
					}
					ArrayList recs = filterMatches(subRr.items, subRe,
							mode == 2,
							context.getColHeaders());

					if (dataField != null) {
						// rowOffset and currentCol tell layoutChild which cell is being computed.
						this.rowOffset = m;
						this.currentCol = ci;
						Operand pointValue = layoutItem(null, null, recs, true, dataField, ci,
								subRe, subRr, evalContext);
						pointValue = normalizeValue(pointValue);
						ListUtil.add(points, pointValue.toText(evalContext));
					}

				}
			}

			series.getValueFormula().setItems(points);
			seriesIndex++;
		}

	}

	/**
	 * Builds one category label per row result and stores the first axis title found in titleOut[0].
	 * Levels of one row are joined with "\n", deepest first, so [A, B, C] gives "C\nB\nA". When a
	 * row starts deeper than an earlier row since the last reset, its text is prefixed onto the
	 * previous label instead of added.
	 */
	private ArrayList collectLabels(String[] titleOut) {
		String xLabel = "";

		titleOut[0] = xLabel;

		ArrayList levelLabels = new ArrayList();

		ArrayList rlabels = new ArrayList();

		DataRecord subRr;

		Choice c;

		int i = 0;

		int result;

		Object val;

		int mMinIndex = -1, mMaxIndex = -1;

		for (int m = 0; m < context.rowResults.size(); m++) {
			// flush the labels gathered for the previous row
			if (levelLabels.size() > 0) {
				StringBuilder sb = new StringBuilder();

				if (levelLabels.size() == 1) {
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, levelLabels.get(0) + "\n"
								+ rlabels.get(rlabels.size() - 1));
						mMinIndex = mMaxIndex;
					} else {
						ListUtil.add(rlabels, levelLabels.get(0));
					}
				} else {
					for (i = levelLabels.size() - 1; i > 0; i--) {
						sb.append(levelLabels.get(i));
						sb.append("\n");
					}
					sb.append(levelLabels.get(0));
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, BuilderResults.asString(sb) + "\n"
								+ rlabels.get(rlabels.size() - 1));
					} else {
						ListUtil.add(rlabels, BuilderResults.asString(sb));
					}
					mMinIndex = -1;
				}
				levelLabels = new ArrayList();
			}

			subRr = new DataRecord((int[]) context.rowResults
					.get(m));

			if (subRr.isClosed() || subRr.isFrozen() || subRr.kind == 13)
				continue;

			// mMinIndex tracks the shallowest depth since the last full label, and mMaxIndex the
			// current line's depth.
			if (mMinIndex == -1 || mMinIndex > subRr.depth) {
				mMinIndex = subRr.depth;
			}

			mMaxIndex = subRr.depth;

			for (i = mMaxIndex; i < subRr.count; i++) {

				result = subRr.ids[i];
				if (result != 32767) {
					c = context.getRowHeaders().get(i).getItems().get(result);

					// At the active level with a filter field of span 1, the label is the data
					// field's name, and the title comes from that field.
					if (context.getFilterField() != null && context.getFilterField().span == 1
							&& firstRowLevel >= 0 && i == firstRowLevel) {

						int baseIndex = subRr.getLevel();

						if (baseIndex >= cellTotal)
							continue;

						if ("".equals(titleOut[0])) {
							if (!StringUtil.isEmpty(context.getValueHeaders().get(baseIndex).getLabel())) {
								titleOut[0] = context.getValueHeaders().get(baseIndex).getLabel();
							} else if (context.getValueHeaders().get(baseIndex).getLabelId() != 0) {
								titleOut[0] = engine.getSettings().getPalette()
										.lookup(context.getValueHeaders().get(baseIndex).getLabelId());
							}
						}
						val = context.getValueHeaders().get(baseIndex).getName();
						if (val == null) {
							val = blankLabel;
						}

					} else {
						if ("".equals(titleOut[0])) {
							if (!StringUtil.isEmpty(context.getRowHeaders().get(i).getLabel())) {
								titleOut[0] = context.getRowHeaders().get(i).getLabel();
							} else if (context.getRowHeaders().get(i).getLabelId() != 0) {
								titleOut[0] = engine.getSettings().getPalette()
										.lookup(context.getRowHeaders().get(i).getLabelId());
							} else {
								titleOut[0] = engine.getSettings().getPalette()
										.lookup(context.getRowHeaders().get(i).getColumnInfo().format);
								if ("".equals(titleOut[0]) && c != null && c.getValue() != null) {

									if (c.getValue() instanceof CalendarDate) {
										titleOut[0] = engine.getSettings().getPalette()
												.lookup(14);
									}
								}
							}
						}

						val = c.getValue();
						if (val == null) {
							val = blankLabel;
						}

					}

					ListUtil.add(levelLabels, val);
				}

			}
		}

		if (rlabels.size() < context.rowResults.size()) {
			// process remaining row
			if (levelLabels.size() > 0) {
				StringBuilder sb = new StringBuilder();
				if (levelLabels.size() == 1) {
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, levelLabels.get(0) + "\n"
								+ rlabels.get(rlabels.size() - 1));
						return rlabels;
					} else {
						ListUtil.add(rlabels, levelLabels.get(0));
					}
				} else {
					for (i = levelLabels.size() - 1; i > 0; i--) {
						sb.append(levelLabels.get(i));
						sb.append("\n");
					}
					sb.append(levelLabels.get(0));
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, BuilderResults.asString(sb) + "\n"
								+ rlabels.get(rlabels.size() - 1));
						return rlabels;
					} else {
						ListUtil.add(rlabels, BuilderResults.asString(sb));
					}
				}
			}
		}

		return rlabels;
	}

	/**
	 * Builds both snapshots. The calculators of the fixedPoint pass read them, so this must run
	 * after the first pass has filled values.
	 */
	void saveState() {
		baseSnapshot = buildResult();
		colCache = buildAggregates();
	}

	/**
	 * Restyles one cell through the formatter; cf does not change the style.
	 */
	void paintCell(int row, int col, CellFormat cf) {
		CrosstabFormatter formatter = new CrosstabFormatter(this);

		formatter.emitCellOp(row, col, cf);
	}

	/**
	 * Builds boxes: every source entry of the part binary that matches the page selections and has
	 * no excluded key. The excluded keys per source dimension come from flagged items of visible
	 * row and column fields whose grouping has no minRow, from the total fields, from sort rules
	 * whose matcher matches an item label, and from flagged items of axis-0 fields referenced on
	 * the sheet.
	 */
	void buildFilterMaps() {
		if (context.item.getBinary() == null)
			return;

		active = context.item.getBinary().flags;

		boxes = new ArrayList();

		Annotation p;

		Choice c;

		ArrayList filterEntries = context.item.getBinary().entries;

		if (filterEntries == null || active == null) {
			return;
		}

		int dimensionCount = active.length;

		HashMap[] excludedKeys = new HashMap[dimensionCount];

		int mapCount = 0;
		for (int i = 0; i < rowCount; i++) {
			p = context.getRowHeaders().get(i);

			if (p.isHidden())
				continue;
			if (p.getColumnInfo() != null
					&& p.getColumnInfo().grouping != null && p.getColumnInfo().grouping.minRow != -1)
				continue;

			int len = p.getItems().getCount();

			for (int ck = 0; ck < len; ck++) {

				c = p.getItems().get(ck);

				// Items required by a calculated-item rule stay in even when flagged.
				if (!p.getItems().get(ck).isFlagged()
						|| hasMatchingEntry(p.getLevel(), ck))
					continue;

				HashMap map = excludedKeys[p.dimension.getIndex()];

				if (map == null) {
					map = new HashMap();
					excludedKeys[p.dimension.getIndex()] = map;

					// mapCount counts created maps. If it stays 0, the exclusion pass below is skipped.
					mapCount++;
				}

				map.put(c.getKey(), true);

			}

		}

		for (int i = 0; i < colCount; i++) {
			p = context.getColHeaders().get(i);

			if (p.isHidden())
				continue;

			if (p.getColumnInfo() != null
					&& p.getColumnInfo().grouping != null && p.getColumnInfo().grouping.minRow != -1)
				continue;

			int len = p.getItems().getCount();

			for (int ck = 0; ck < len; ck++) {

				c = p.getItems().get(ck);

				if (!p.getItems().get(ck).isFlagged()
						|| hasMatchingEntry(p.getLevel(), ck))
					continue;

				HashMap map = excludedKeys[p.dimension.getIndex()];

				if (map == null) {
					map = new HashMap();
					excludedKeys[p.dimension.getIndex()] = map;

					mapCount++;
				}

				map.put(c.getKey(), true);

			}

		}

		// add total

		for (int i = 0; i < totalCount; i++) {
			p = context.getTotalHeaders().get(i);

			if (p.isHidden())
				continue;

			if (p.getColumnInfo() != null
					&& p.getColumnInfo().grouping != null && p.getColumnInfo().grouping.minRow != -1)
				continue;

			int len = p.getItems().getCount();

			boolean flag;

			for (int ck = 0; ck < len; ck++) {

				c = p.getItems().get(ck);

				// Total fields: on an axis, flagged items are excluded; off an axis, every item
				// except the one at the field's position is excluded, unless the position is
				// 32765.
				flag = p.isOnAxis()
						&& p.getItems().get(ck).isFlagged();

				if (!flag) {

					if (p.isOnAxis()) {
						continue;
					}

					if (p.getPosition() == 32765)
						continue;

					if (p.getPosition() == ck) {
						continue;
					}
				}

				HashMap map = excludedKeys[p.dimension.getIndex()];

				if (map == null) {
					map = new HashMap();
					excludedKeys[p.dimension.getIndex()] = map;

					mapCount++;
				}

				map.put(c.getKey(), true);

			}

		}

		if (context.getSortRules() != null && context.getSortRules().getCount() > 0) {
			int len = context.getSortRules().getCount();

			int idx;

			FieldRule rule;

			LabelMatcher matcher;

			for (int i = 0; i < len; i++) {
				rule = context.getSortRules().get(i);

				if (StringUtil.isBlank(rule.expression))
					continue;

				idx = rule.fieldIndex;

				matcher = rule.getMatcher();

				p = context.getAllHeaders().get(idx);

				if (p.isHidden() || p.span == 0)
					continue;

				// A rule replaces the earlier exclusions of its dimension and clears the flags of
				// its field's items.
				if (p.dimension.getIndex() < dimensionCount
						&& excludedKeys[p.dimension.getIndex()] != null) {
					excludedKeys[p.dimension.getIndex()].clear();
					for (int ck = 0; ck < p.getItems().getCount(); ck++) {

						p.getItems().get(ck).setFlag(false);

					}

				}

				int clen = p.getItems().getCount();

				Object val;

				for (int j = 0; j < clen; j++) {
					c = p.getItems().get(j);

					val = c.getValue();

					if (val == null) {
						val = blankLabel;
					}

					if (matcher.matches(val)) {

						HashMap map = excludedKeys[p.dimension.getIndex()];

						if (map == null) {
							map = new HashMap();
							excludedKeys[p.dimension.getIndex()] = map;

							mapCount++;
						}

						map.put(c.getKey(), true);

					}
				}

			}

		}

		ArrayList fieldList = collectNodes();

		int size = fieldList.size();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				p = (Annotation) fieldList.get(i);

				int clen = p.getItems().getCount();

				for (int j = 0; j < clen; j++) {
					c = p.getItems().get(j);

					if (p.getItems().get(j).isFlagged()) {

						HashMap map = excludedKeys[p.dimension.getIndex()];

						if (map == null) {
							map = new HashMap();
							excludedKeys[p.dimension.getIndex()] = map;

							mapCount++;
						}

						map.put(c.getKey(), true);

					}

				}

			}
		}

		HashMap excluded;

		boolean flag;

		int columnValue;

		size = filterEntries.size();


		for (int i = 0; i < size; i++) {
			Object[] data = (Object[]) filterEntries.get(i);

			flag = true;

			// skip records that do not match the required column values
			if (selectionPairs != null) {

				int l = selectionPairs.length;

				for (int ck = 0; ck < l; ck++) {

					int key;
					int expected;

					key = selectionPairs[ck][0];
					expected = selectionPairs[ck][1];

					// A null value passes a selection test.
					if (data[key] == null)
						continue;

					columnValue = (int) data[key];
					if (columnValue != expected) {
						flag = false;
						break;
					}
				}
				if (!flag)
					continue;

			}

			// skip records whose key is excluded in a dimension map
			if (mapCount != 0) {

				for (int ck = 0; ck < dimensionCount; ck++) {
					if (excludedKeys[ck] == null)
						continue;

					excluded = excludedKeys[ck];

					// Only Integer values are checked against the exclusions.
					if (data[ck] != null && data[ck] instanceof Integer && excluded.get((int) data[ck]) != null) {
						flag = false;
						break;
					}

				}

				if (!flag)
					continue;
			}

			ListUtil.add(boxes, new Candidate(data));
		}

	}

	/**
	 * Full layout for a part of kind 2 or with binary data: styles, page selections, boxes, item
	 * trees and header lines, then a second tree and header pass with fixedPoint set when a sort
	 * rule needs calculated values, and finally snapshots, borders and sort tables. Any exception
	 * clears the model's three caches and ends the layout without layoutDone.
	 */
	void computeLayout(EvalContext evalContext) {
		if (context.item == null || (!(context.item.getKind() == 2 || context.item
				.getBinary() != null))) {
			return;
		}

		try {

			if (context.item.getKind() != 2) {
				applyStyles(anyFieldFormatted());
			}

			selectionPairs = buildIndexTable();

			if (context.item.getBinary() != null
					&& context.item.getBinary().flags == null) {
				// Without flags the model is refreshed before filtering.
				context.refresh();
			}

			buildFilterMaps();

			inSecondPass = needsRecalc();

			layoutSpans(evalContext);
			if (autoFill) {
				applyStyles(false);
				applyBorders();
				return;
			}

			CrosstabFormatter formatter = new CrosstabFormatter(this);
			formatter.reset();

			formatter.applyFormats();

			formatter.refreshCells();


			this.layoutAxes(evalContext);


			// The second pass rebuilds trees and lines with fixedPoint set, so sorting and
			// AutoShow see calculated values.
			if (inSecondPass) {
				inSecondPass = false;

				fixedPoint = true;
				layoutSpans(evalContext);

				this.layoutAxes(evalContext);

				fixedPoint = false;
			}

			formatter.loadState();

			formatter.refreshAll();


			formatter.buildSpanMaps();


			context.layoutDone = true;
		} catch (Exception e) {
			context.cacheA = null;
			context.cacheB = null;
			context.cacheC = null;

			return;
		}

	}

	/**
	 * Lays the pivot out for a chart: the same passes as computeLayout without writing styles,
	 * then the table is sized and the chart series filled. evalContext is finished at the end.
	 */
	void render(ChartModel chart, String title) {
		if (context.item.getBinary() == null)
			return;

		cursor = context.getSheet();

		selectionPairs = collectIdPairs(-1);

		buildFilterMaps();

		EvalContext evalContext = new EvalContext(bounds, 3, new EvalFlags());

		inSecondPass = needsRecalc();

		layoutSpans(evalContext);

		layoutAxes(evalContext);

		if (inSecondPass) {
			inSecondPass = false;

			fixedPoint = true;

			layoutSpans(evalContext);

			layoutAxes(evalContext);

			fixedPoint = false;
		}

		positionBoxes();

		renderSheet(chart, title, evalContext);

		evalContext.finish();

		cursor = null;
	}

	/**
	 * Turns both item trees into header lines. Path slots 0 to 3 carry line data and slots 4 on
	 * carry the item per level, all starting at 32767. In the fixedPoint pass new lists are built
	 * and swapped in after renderTree, so the earlier lines stay readable meanwhile. Finally
	 * values is sized for the new lines, or set to null when there are none.
	 */
	void layoutAxes(EvalContext evalContext) {

		int rLen = rowCount;

		if (rLen > 0) {
			rLen += 4;

			int[] path = new int[rLen];

			boolean hidden = false;

			for (int o = 0; o < rowCount; o++) {
				if (context.getRowHeaders().get(o).isHidden()) {
					hidden = true;
				}
				path[o + 4] = 32767;
			}

			if (mode == 1) {
				path[3] = path[3] | 0x1000;
			}
			if (fixedPoint) {
				resultList = new ArrayList();

				bodyEntries = new ArrayList();
				cachedLines = new ArrayList();
			} else {
				context.rowResults = resultList = new ArrayList();

				rowHeaders = bodyEntries = new ArrayList();

				colEntries = cachedLines = new ArrayList();

			}

			context.getRowHeaders().reset();

			renderTree(ownerBox, context.getRowHeaders(), path, 0, hidden, evalContext);

			if (fixedPoint) {
				context.rowResults = resultList;
				rowHeaders = bodyEntries;
				colEntries = cachedLines;
			}


		} else {
			context.rowResults = resultList = new ArrayList();

			colEntries = new ArrayList();
		}

		int cLen = colCount;

		if (cLen > 0) {
			cLen += 4;

			int[] path = new int[cLen];

			boolean hidden = false;

			for (int o = 0; o < colCount; o++) {
				if (context.getColHeaders().get(o).isHidden()) {
					hidden = true;
				}
				path[o + 4] = 32767;
			}

			if (mode == 2) {
				path[3] = path[3] | 0x1000;
			}

			if (fixedPoint) {
				resultList = new ArrayList();

				bodyEntries = new ArrayList();

				cachedLines = new ArrayList();
			} else {
				context.colResults = resultList = new ArrayList();
				colHeaders = bodyEntries = new ArrayList();
				colSpans = cachedLines = new ArrayList();
			}

			context.getColHeaders().reset();

			renderTree(colField, context.getColHeaders(), path, 0, hidden, evalContext);

			if (fixedPoint) {
				context.colResults = resultList;
				colHeaders = bodyEntries;
				colSpans = cachedLines;
			}

		} else {
			context.colResults = resultList = new ArrayList();
			colSpans = new ArrayList();
		}

		if (rowHeaders == null
				|| rowHeaders.size() <= 0) {
			if (colHeaders == null
					|| colHeaders.size() <= 0) {
				values = null;
				return;
			}

		}

		int rowCount = 1;

		if (rowHeaders != null
				&& rowHeaders.size() != 0) {
			rowCount = rowHeaders.size();
		}

		int colCount = 1;

		if (colHeaders != null
				&& colHeaders.size() != 0) {
			colCount = colHeaders.size();
		}

		values = new double[rowCount][colCount];

	}

	// whether a sort rule refers to a value field with a fixed index
	boolean needsRecalc() {

		int len = context.getSortRules().getCount();

		if (len == 0) {
			return false;
		}

		boolean fixed = false;

		// Without a value field of calculated kind no second pass is needed.
		for (int i = 0; i < cellTotal; i++) {
			if (context.getValueHeaders().get(i).getKind() != 0) {
				fixed = true;
				break;
			}

		}
		if (!fixed) {
			return false;
		}

		int idx;

		for (int i = 0; i < len; i++) {
			idx = context.getSortRules().get(i).getIndex();

			// Rule indexes outside the value fields are ignored.
			if (cellTotal == 0 || idx < 0
					|| idx >= cellTotal)
				continue;

			if (context.getValueHeaders().get(idx).getKind() != 0) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Builds the column tree, then the row tree, from all boxes, and drops each root's rows
	 * afterwards, since only the children need them. A linked column field turns clearLeaves off;
	 * otherwise it is on when there are row fields.
	 */
	void layoutSpans(EvalContext evalContext) {

		if (colCount != 0) {
			this.colField = new PivotItemNode();

			this.colField.rows = boxes;

			Annotation p;

			boolean linked = anyColumnLinked();

			p = context.getColHeaders().get(0);

			buildTree(colField, linked ? context.getColHeaders()
					: context.getColHeaders(), 0, p.isOutline(),
					p.isFlaggedAll(), linked ? false
							: (rowCount != 0), evalContext);

			colField.rows = null;

		}

		if (rowCount != 0) {
			ownerBox = new PivotItemNode();

			ownerBox.rows = boxes;

			Annotation p = context.getRowHeaders().get(0);

			buildTree(ownerBox, context.getRowHeaders(), 0, p.isOutline(),
					p.isFlaggedAll(), false, evalContext);

			ownerBox.rows = null;
		}

		PivotLayout.sharedFlag = false;

	}

    /**
     * Layout for a part with a body: clears bounds, filters, builds trees and header lines (twice
     * when autoFit asks for it), and sizes the table. Unless autoFill is set, it then writes
     * styles, page labels and body, with a second body pass after saveState when a data field
     * shows calculated values. A table spanning under 20000 rows gets an overlay when the model
     * asks for rendering.
     */
    void runLayout(EvalContext evalContext) {
        PartHeader holder = context.part.getBinary();
        if (holder == null || holder.body == null) {
            return;
        }
        this.cursor = context.getSheet();
        flushBounds();
        selectionPairs = this.collectIdPairs(-1);
        buildFilterMaps();
        layoutSpans(evalContext);
        layoutAxes(evalContext);
        // a second pass is run when the first one asked for it
        if (autoFit == true) {
            autoFit = false;
            inSecondPass = true;
            layoutSpans(evalContext);
            layoutAxes(evalContext);
            inSecondPass = false;
        }
        positionBoxes();
        if (autoFill != true) {
            CrosstabFormatter formatter = new CrosstabFormatter(this);
            formatter.reset();
            formatter.applyFormats();
            assignLabels();
            layoutCells(evalContext);
            if (expanded) {
                saveState();
                fixedPoint = true;
                layoutCells(evalContext);
                fixedPoint = false;
            }
            formatter.refreshAll();
            formatter.buildSpanMaps();
            context.rendered = true;
        } else {
            applyBorders();
        }
        cursor = null;
        if (context.shouldRender() == true && (context.bottom - context.top) < 20000) {
            Overlay overlay = new Overlay();
            overlay.setVisible(true);
            bounds.addOverlay(context.top, context.left, context.bottom, context.right, overlay);
        }
    }

    /**
     * Whether any section entry holds the given slot and value
     */
    boolean hasMatchingEntry(int index, int annoId) {
        boolean matches = false;
        SectionList list = context.part.sections;
        if (list != null && list.getCount() != 0) {
            int entries = list.getCount();
            for (int entry = 0; entry < entries; entry++) {
                CellReferenceResolver section = list.get(entry);
                AbstractItemList sectionEntries = section.entries;
                if (sectionEntries != null) {
                    int sectionEntryCount = sectionEntries.getCount();
                    for (int entryIx = 0; entryIx < sectionEntryCount; entryIx++) {
                        PointList2 sectionEntry = section.entries.get(entryIx);
                        if (sectionEntry.requireItems().getCount() != 0) {
                            int indexes = sectionEntry.requireItems().getCount();
                            for (int indexIx = 0; indexIx < indexes; indexIx++) {
                                ItemIndex indexA = sectionEntry.requireItems().get(indexIx);
                                // Only the low 16 bits of value and slot are compared.
                                if ((indexA.value & 0xffff) == annoId && (indexA.slot & 0xffff) == index) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Evaluates an entry of the pending sections against the rows matching it
     */
    Operand resolveChild(int entryIndex, EvalContext evalContext) {
        if (context.part.scope != null && context.part.pending != null) {
            if (context.part.highWater < context.part.pending.getCount()) {
                ArrayList savedScope = context.part.marks;
                SectionList oldSet = context.part.pending;
                int oldHighWater = context.part.highWater;
                if (oldHighWater < oldSet.getCount() - 1) {
                    // not the last section yet: narrow the rows and evaluate the section body one level down
                    CellReferenceResolver section = oldSet.get(oldHighWater);
                    int nextHighWater = oldHighWater + 1;
                    ArrayList scoped = new ArrayList();
                    PointList2 entry = section.entries.get(entryIndex);
                    for (int sx = 0; sx < savedScope.size(); sx++) {
                        Candidate row = (Candidate) savedScope.get(sx);
                        IndexList split = entry.requireItems();
                        int splitSize = split.getCount();
                        boolean ok = false;
                        for (int splitIndex = 0; splitIndex < splitSize; splitIndex++) {
                            ItemIndex annoTest = split.get(splitIndex);
                            if (((Integer) row.values[annoTest.slot & 0xffff]).intValue() == annoTest.value) {
                                ok = true;
                                break;
                            }
                        }
                        if (ok) {
                            ListUtil.add(scoped, row);
                        }
                    }
                    context.part.highWater = nextHighWater;
                    context.part.marks = scoped;
                    Operand result = parseStream(section.data, evalContext);
                    // The state is restored after the nested evaluation so the caller's level can
                    // continue.
                    context.part.highWater = oldHighWater;
                    context.part.marks = savedScope;
                    return result;
                }
                // Last section: the rows that hold an item the entry requires are summarized with
                // the scope's data field.
                PointList2 entry = oldSet.get(oldHighWater).entries.get(entryIndex);
                ArrayList scoped = new ArrayList();
                for (int sx = 0; sx < savedScope.size(); sx++) {
                    Candidate row = (Candidate) savedScope.get(sx);
                    IndexList split = entry.requireItems();
                    int splitSize = split.getCount();
                    boolean ok = false;
                    for (int splitIndex = 0; splitIndex < splitSize; splitIndex++) {
                        ItemIndex annoTest = split.get(splitIndex);
                        if (((Integer) row.values[annoTest.slot & 0xffff]).intValue() == annoTest.value) {
                            ok = true;
                            break;
                        }
                    }
                    if (ok) {
                        ListUtil.add(scoped, row);
                    }
                }
                Annotation quick = context.annotations().get(context.part.scope.getIndex());
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = select(
                        scoped,
                        false,
                        quick,
                        active,
                        0,
                        context.part,
                        0,
                        null,
                        count,
                        issues);
                return PivotAggregator.aggregate(0, count[0], list, issues[0]);
            }
        }
        return EmptyValue3.EMPTY;
    }

    /**
     * Calculate a particular cell
     */
    Operand layoutItem(
            Choice tracerColumnOnly,
            Choice tracerRow,
            ArrayList perm,
            boolean preFiltered,
            Annotation quickDimension,
            int bodyColIndex,
            DataRecord colCand,
            DataRecord rowCand,
            EvalContext evalContext) {
        Operand result;
        // A repeated data field with rows evaluates its column formula while this layout is
        // attached to the sheet.
        if (quickDimension.isRepeated() == true && perm.size() != 0) {
            this.grid.getSheet().setPivotLayout(this);
            this.currentCol = bodyColIndex;
            context.part.scope = quickDimension.getColumnInfo();
            result = parseStream(context.part.scope.body, evalContext);
            this.grid.getSheet().setPivotLayout(null);
        } else {
            int userDepth;
            // A row line at a different level from the data field's aggregates with its own level,
            // then the column line is tried the same way, and otherwise the data field's level is
            // used.
            if (rowCand != null && rowCand.hasLevel == true && rowCand.level != quickDimension.getLevelIndex()) {
                userDepth = rowCand.level;
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = select(
                        perm,
                        preFiltered,
                        quickDimension,
                        active,
                        userDepth,
                        context.part,
                        bodyColIndex,
                        rowCand,
                        count,
                        issues);
                boolean emptyContext = issues[0];
                Operand agg = PivotAggregator.aggregate(
                        rowCand.level,
                        count[0],
                        list,
                        emptyContext);
                result = agg;
            } else if (colCand != null && colCand.hasLevel == true && colCand.level != quickDimension.getLevelIndex()) {
                userDepth = colCand.level;
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = select(
                        perm,
                        preFiltered,
                        quickDimension,
                        active,
                        userDepth,
                        context.part,
                        bodyColIndex,
                        colCand,
                        count,
                        issues);
                boolean emptyContext = issues[0];
                Operand agg = PivotAggregator.aggregate(
                        colCand.level,
                        count[0],
                        list,
                        emptyContext);
                result = agg;
            } else {
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = select(
                        perm,
                        preFiltered,
                        quickDimension,
                        active,
                        quickDimension.getLevelIndex(),
                        context.part,
                        bodyColIndex,
                        colCand,
                        count,
                        issues);
                boolean emptyContext = issues[0];
                Operand agg = PivotAggregator.aggregate(
                        quickDimension.getLevelIndex(),
                        count[0],
                        list,
                        emptyContext);
                result = agg;
            }
        }
        return result;
    }

    /**
     * Generate an array of id pairs for the row annotations with a valid
     * selection: the level id and the selected value. A negative count means
     * the pairs are counted first.
     */
    int[][] collectIdPairs(int dimensionLevel) {
        int index = dimensionLevel;
        // A negative count makes the pairs be counted first with the same test.
        if (index < 0) {
            index = 0;
            for (int rowIx = 0; rowIx < cellTotal; rowIx++) {
                Annotation quick = context.rowAnnotations().get(rowIx);
                if (quick.getSlotIndex() >= 0 && quick.getSlotIndex() < quick.getAttributes().getCount()) {
                    index++;
                }
            }
        }
        if (index == 0) {
            return null;
        }
        int[][] result = new int[index][];
        index = 0;
        for (int rowIx = 0; rowIx < cellTotal; rowIx++) {
            Annotation quick = context.rowAnnotations().get(rowIx);
            if (quick.getSlotIndex() >= 0 && quick.getSlotIndex() < quick.getAttributes().getCount()) {
                Choice tracer = quick.getAttributes().get(quick.getSlotIndex());
                result[index] = new int[2];
                result[index][0] = quick.getIndex();
                result[index][1] = tracer.getIndex();
                index++;
            }
        }
        return result;
    }

    /**
     * Parse and evaluate a body of a column or row
     */
    Operand parseStream(byte[] locations, EvalContext evalContext) {
        Operand result;
        if (locations == null) {
            result = EmptyValue3.EMPTY;
        } else {
            Operand part = FrameAnalyzer.analyze(evalContext, locations, 0, locations.length);
            result = part.inverse(evalContext);
        }
        return result;
    }

    /**
     * Evaluate an entry of the current column for the current row and column headers
     */
    Operand layoutChild(
            int index,
            EvalContext evalContext) {
        Operand result = EmptyValue3.EMPTY;
        ColumnInfo columnBody = context.part.scope;
        if (columnBody != null && index < columnBody.grid.size()) {
            PointList2 entry = (PointList2) context.part.scope.points.get(index);
            // An entry that names no part item gives EMPTY.
            if ((entry.high & 0xffff) >= context.part.items.size()) {
                return result;
            }
            // An item index past the flag count is a linked item, whose own body is evaluated.
            if ((entry.high & 0xffff) >= active.length) {
                ColumnInfo linkedItem = (ColumnInfo) context.part.items.get(entry.high & 0xffff);
                if (linkedItem != null && linkedItem.isLinked() == true) {
                    ColumnInfo saved = context.part.scope;
                    context.part.scope = linkedItem;
                    result = parseStream(context.part.scope.body, evalContext);
                    context.part.scope = saved;
                    return result;
                }
            }

            ColumnInfo target = (ColumnInfo) context.part.items.get(entry.high & 0xffff);
            {
                // With only row lines or only column lines, the rows come from the current line
                // alone.
                if (rowHeaders == null || colHeaders == null) {
                    if (rowHeaders != null) {
                        if (rowOffset >= rowHeaders.size()) {
                            return result;
                        }
                        DataRecord rowRecord = (DataRecord) rowHeaders.get(rowOffset);
                        ArrayList headerRows = filterMatches(rowRecord.rows, rowRecord, mode
                                == 1, context.rowFirst());
                        if (headerRows == null) {
                            return result;
                        }
                        Annotation quick = context.annotations().get(target.getIndex());
                        int[] cell = {0};
                        boolean[] issues = {false};
                        ArrayList list = select(
                                headerRows,
                                false,
                                quick,
                                active,
                                quick.getLevelIndex(),
                                context.part,
                                0,
                                null,
                                cell,
                                issues);
                        boolean emptyContext = issues[0];
                        Operand agg = PivotAggregator.aggregate(
                                quick.getLevelIndex(),
                                cell[0],
                                list,
                                emptyContext);
                        result = agg;
                    } else if (colHeaders != null) {
                        if (currentCol >= colHeaders.size()) {
                            return result;
                        }
                        DataRecord colRecord = (DataRecord) colHeaders.get(currentCol);
                        ArrayList headerRows = filterMatches(colRecord.rows, colRecord, mode
                                == 2, context.columnAnnotations());
                        if (headerRows == null) {
                            return result;
                        }
                        Annotation quick = context.annotations().get(target.getIndex());
                        int[] cell = {0};
                        boolean[] issues = {false};
                        ArrayList list = select(
                                headerRows,
                                false,
                                quick,
                                active,
                                quick.getLevelIndex(),
                                context.part,
                                0,
                                null,
                                cell,
                                issues);
                        boolean emptyContext = issues[0];
                        Operand agg = PivotAggregator.aggregate(
                                quick.getLevelIndex(),
                                cell[0],
                                list,
                                emptyContext);
                        result = agg;
                    }
                } else {
                    /*
                     * Intersection of the middle cell
                     */
                    if (rowOffset >= rowHeaders.size() || currentCol >= colHeaders.size()) {
                        return null;
                    }
                    DataRecord rowRecord = (DataRecord) rowHeaders.get(rowOffset);
                    DataRecord colRecord = (DataRecord) colHeaders.get(currentCol);
                    ArrayList total2 = new ArrayList();
                    ArrayList list;
                    Annotation quick = context.annotations().get(entry.high & 0xffff);
                    // Fields of kind 1 filter by the row line and the others by the column line,
                    // both over the row line's rows.
                    if (quick.kind == 1) {
                        list = filterMatches(rowRecord.rows, rowRecord, mode == 1, context.rowFirst());
                    } else {
                        list = filterMatches(rowRecord.rows, colRecord, mode == 2, context.columnAnnotations());
                    }
                    if (list == null) {
                        return result;
                    }
                    quick = context.annotations().get(target.getIndex());
                    int[] cell = {0};
                    boolean[] issues = {false};
                    ArrayList selected = select(
                            list,
                            false,
                            quick,
                            active,
                            quick.getLevelIndex(),
                            context.part,
                            0,
                            null,
                            cell,
                            issues);
                    boolean emptyContext = issues[0];
                    Operand agg = PivotAggregator.aggregate(
                            quick.getLevelIndex(),
                            cell[0],
                            selected,
                            emptyContext);
                    result = agg;
                }
            }
        }
        return result;
    }

    Object pickCandidate(ArrayList matches, boolean scanRows, DataRecord colCand, DataRecord rowCand) {
        return null;

    }

    /**
     * Keep the rows whose values match the selections of the given header
     */
    ArrayList filterMatches(ArrayList rows, DataRecord column, boolean preFiltered, ElementSource fields) {
        ArrayList result = new ArrayList();
        // A kind 14 header matches no rows at all. It yields a new empty list even when rows is
        // null.
        if (column.kind == 14) {
            return result;
        }
        // A header with no selections returns the incoming list itself, not a copy. This test
        // comes before the null check, so a null rows list is passed straight back here. That is
        // why callers test the result for null.
        if (column.isEmpty()) {
            return rows;
        }
        if (rows == null) {
            return result;
        }
        int size = rows.size();
        for (int ix = 0; ix < size; ix++) {
            Candidate row = (Candidate) rows.get(ix);
            int index = 0;
            // Fields in mode 2 are checked from level 0, the others from the line's start column.
            if (fields.getMode() == 2) {
                index = 0;
            } else {
                index = column.startCol;
            }
            boolean ok = true;

            for (; index < column.endCol; index++) {
                if (preFiltered == true && index == firstRowLevel) {
                    continue;
                }
                Annotation quick = fields.get(index);
                // Items past the list, and fields with a negative span, are not checked.
                if (column.indexes[index] < quick.getAttributes().getCount() && quick.getSpan() >= 0) {
                    Choice choice = quick.getAttributes().get(column.indexes[index]);
                    if (!choice.isBlank()) {
                        ChartOptions grouping = quick.getColumnInfo().grouping;

                        if (grouping != null && quick.kind == 2) {
                            int matchMajor = grouping.minRow;
                            if (matchMajor != -1) {
                                // match on the given slot against any of the header's rows
                                boolean majorMatch = false;
                                int headerRowCount = (column.rows == null) ? 0 : column.rows.size();
                                for (int scan = 0; scan < headerRowCount; scan++) {
                                    Candidate filterCan = (Candidate) column.rows.get(scan);
                                    // the scan stops at the first missing value
                                    if (row.values[matchMajor] == null || filterCan.values[matchMajor] == null) {
                                        break;
                                    }
                                    if (((Integer) row.values[matchMajor]).intValue() == ((Integer) filterCan.values[matchMajor]).intValue()) {
                                        majorMatch = true;
                                        break;
                                    }
                                }
                                if (!majorMatch) {
                                    ok = false;
                                }
                                continue;
                            }
                        }

                        // A row passes a level when its value there is the index of the line's
                        // item.
                        if (row.values[quick.slot] == null || ((Integer) row.values[quick.slot]).intValue() != choice.getIndex()) {
                            ok = false;
                            break;
                        }
                    }
                }

            }
            if (ok == true) {
                ListUtil.add(result, row);
            }
        }
        return result;
    }

    /**
     * From the x, y dimensions, plot the corners of the main grid
     */
    void positionBoxes() {
        int top = context.top;
        int left = context.left;
        // Empty pivot: a fixed-size table, shaped differently for right-to-left sheets.
        if (autoFill == true) {
            if (engine.isRtl() == false) {
                context.bottom = top + 13;
                context.right = left + 6;
            } else {
                context.bottom = top + 17;
                context.right = left + 2;
            }
            context.bodyTop = top + 1;
            context.bodyBottom = top + 1;
            context.bodyLeft = left + 1;
        } else {
            int nextRow = top + 1;
            int bodyRow;
            boolean optionsEnabled = builder.getOptions().isEnabled();
            // bodyRow is the row after top in most layouts, and top itself otherwise.
            if (optionsEnabled || context.getLayoutMode() != 1 || colCount != 0 || rowCount == 0 || colDims != 0) {
                boolean rowSpan = context.isStacked() && rowCount > 0 && (context.getGroup() == null || (context.getGroup() != null && context.getGroup().kind != 1));
                boolean topMax = colCount > 1 && context.isFlat();
                boolean rightEdge = colCount == 1 && context.columnAnnotations().get(0).slot != -2 && context.columnAnnotations().get(0).slot != 65534;
                boolean bottomEdge = colCount == 1 && (context.columnAnnotations().get(0).slot == -2 || context.columnAnnotations().get(0).slot == 65534) && !context.compactMode;
                if (rowSpan || topMax || rightEdge || bottomEdge) {
                    bodyRow = nextRow;
                } else {
                    bodyRow = top;
                }
            } else {
                bodyRow = nextRow;
            }
            if (compact) {
                if (colDims == 0 && context.isLocked() == false) {
                    context.bottom = top + 13;
                    context.right = left + repeatCount + 5;
                    context.bodyTop = bodyRow;
                    context.bodyBottom = top + (colCount != 0 ? colCount : 1);
                    context.bodyLeft = left + repeatCount;
                } else {
                    // left moves right by repeatCount (the label columns), except for a table with
                    // only one column field whose span is negative.
                    if (context.isStacked() || rowCount != 0 || colCount != 1 || context.columnAnnotations().get(0).getSpan() >= 0) {
                        left += repeatCount;
                    }
                    context.bodyLeft = left;

                    if (colCount == 0 && ((context.isStacked() == true || engine.isRtl() == false) && (context.getGroup() == null || (context.getGroup() != null && context.getGroup().kind != 1)))) {
                        context.bodyTop = bodyRow + 1;
                    } else {
                        context.bodyTop = bodyRow;
                        if (colCount == 0 && ((context.getGroup() == null && context.isStacked() == false) || ((context.getGroup() != null && context.getGroup().kind == 1) && (context.isStacked() == true || context.wide == true)))) {
                            context.bodyTop += 1;
                        }
                    }
                    if (colCount != 0) {
                        context.right = context.bodyLeft + context.columnItems.size() - 1;
                        if (context.columnItems.size() == 0) {
                            context.right = context.bodyLeft + colCount - 1;
                        }
                        if ((context.isFlat() && (colDims == 0 || colDims >= 2)) || context.hasFooter || colDims == 1) {
                            if (context.getGroup() != null && (context.getGroup() == null || context.getGroup().kind == 2 || context.isFlat() == false) && colCount <= 1 && context.isStacked() == false && (context.compactMode || context.isFlat() == false || colCount != 1 || (context.getGroup() == null || context.getGroup().kind != 2))) {
                                context.bodyBottom = top + colCount;
                            } else {
                                context.bodyBottom = top + colCount + 1;
                            }
                        } else {
                            context.bodyBottom = top + colCount;
                        }
                    } else {
                        if (colDims == 0 && context.isStacked()) {
                            context.right = context.bodyLeft + 6;
                        } else if (this.repeatCount != 0 && colDims == 0 && colCount == 0) {
                            context.right = context.bodyLeft - 1;
                        } else {
                            context.right = context.bodyLeft;
                        }
                        if ((context.isStacked() == true || (engine.getVersion() != 6 && engine.getVersion() != 8)) && (context.getGroup() == null || context.getGroup().kind != 1)) {
                            context.bodyBottom = bodyRow + 1;
                        } else {
                            context.bodyBottom = bodyRow;
                            if (colCount == 0 && ((context.getGroup() == null && context.isStacked() == false) || ((context.getGroup() != null && context.getGroup().kind == 1) && (context.isStacked() == true || context.wide == true)))) {
                                context.bodyBottom += 1;
                            }
                        }

                    }
                    // bottom: one row per row item below bodyBottom.
                    if (rowCount != 0) {
                        context.bottom = context.bodyBottom + context.rowItems.size() - 1;
                    } else {
                        if (colDims == 0) {
                            context.bottom = context.bodyBottom + 13;
                        } else {
                            context.bottom = context.bodyBottom;
                        }
                    }
                }
            } else {
                if (colDims == 0 && context.isLocked() == false) {
                    context.bottom = top + 13;
                    context.bodyBottom = bodyRow;
                    context.bodyTop = bodyRow;
                    context.bodyLeft = left + repeatCount;
                    context.right = left + 5 + repeatCount;
                } else {
                    context.bodyLeft = left + repeatCount;
                    context.bodyTop = bodyRow;
                    context.right = context.bodyLeft + ((colDims != 0) ? colDims - 1 : 0);
                    context.bodyBottom = nextRow;
                    context.bottom = (rowCount != 0) ? nextRow + context.rowItems.size() - 1 : nextRow;
                }
            }
        }
    }

    /**
     * Collect the unmarked rows whose value at the given index equals level,
     * marking them as taken
     */
    ArrayList takeUnvisited(ArrayList list, int index, int level, boolean[] marks) {
        ArrayList result = new ArrayList();
        int size = list.size();
        int start = cellIndex;
        // Skips taken rows at the front so later scans start after them. Example: marks {true,
        // true, false, true} move cellIndex to 2.
        while (start < size && marks[start] == true) {
            start++;
        }
        cellIndex = start;
        for (int ix = start; ix < size; ix++) {
            if (marks[ix] == true) {
                continue;
            }
            Candidate row = (Candidate) list.get(ix);
            if (row.values[index] == null) {
                continue;
            }
            if (((Integer) row.values[index]).intValue() != level) {
                continue;
            }
            ListUtil.add(result, row);
            marks[ix] = true;
        }
        return result;
    }

    ArrayList pickFallback(ArrayList formerRows, DataRecord critereonColumn, boolean scanRows, ElementSource context) {
        return null;
    }

    /**
     * Recomputes the trees and header lines after a change (twice when needsRecalc asks), resizes
     * the table, and creates default cells where it shrank.
     */
    void relayout(EvalContext evalContext) {
        PartHeader holder = context.part.getBinary();
        if (holder == null) {
            return;
        }
        selectionPairs = this.collectIdPairs(-1);
        buildFilterMaps();

        autoFit = needsRecalc();

        layoutSpans(evalContext);
        layoutAxes(evalContext);
        if (autoFit == true) {
            autoFit = false;
            inSecondPass = true;
            layoutSpans(evalContext);
            layoutAxes(evalContext);
            inSecondPass = false;
        }
        int oldBottom = context.bottom;
        int oldRight = context.right;
        positionBoxes();

        ensureCellsCreated(oldBottom, oldRight);

    }




}
