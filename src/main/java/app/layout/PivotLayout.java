package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.layout.common.text.lookup.KeywordIndex;
import app.layout.common.util.CollectionUtils;
import app.layout.common.util.StringUtil;

	class PivotLayout
{
	SheetModel context;


	Grid grid;
	Context2 engine;


	CellRange options;

	int mode = 0;
	int firstRowLevel = 0;

	private boolean building = false;
	private boolean[] hiddenRows = null;
	private boolean[] hiddenCols = null;
	private boolean dirty = false;
	private boolean ready = false;

	private int repeatCount = 1;
	int rowOffset = 0;
	int currentCol = 0;
	boolean hasErrors = false;

	int rowCount = 0;
	int colCount = 0;
	int colDims = 0;
	int cellTotal = 0;

	private String blankLabel = "(blank)";
	private String caption = "";
	private String colLabel = "";
	private String colLabel2 = "";
	private String corner = "";
	private String errorLabel = "";

	private boolean expanded = false;
	private boolean fixedPoint = false;
	boolean autoFit = false;
	boolean inSecondPass = false;


	private Snapshot baseSnapshot = null;
	private Snapshot colCache = null;
	Sheet cursor = null;
	private double[][] values = null;
	private int cellIndex = 0;


	ArrayList rowHeaders;

	ArrayList colHeaders;

	private ArrayList colEntries;

	private ArrayList colSpans;

	private ArrayList pendingRows;

	ArrayList bodyEntries;

	ArrayList cachedLines;

	int[][] colOrder;

	int[][] colIndex;

	int[][] cellIndex2;

	private boolean[] active;

	CategoryModel2 ownerBox;

	CategoryModel2 colField;

	ArrayList boxes;

	Sheet bounds;

	SheetModel2 builder;

	boolean compact;

	boolean autoFill;

	boolean clipped;
	static boolean initialized;

	/**
	 * The switch in sortOrder depends on this order: indices 0–6 are short day names, 7–13 full
	 * day names, 14–25 full month names and 26–36 short month names, which have no MAY entry
	 * because the full name already covers it.
	 */
	private static final KeywordIndex dateNames = new KeywordIndex("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT",
			"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "JANUARY", "FEBRUARY",
			"MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER", "JAN",
			"FEB", "MAR", "APR", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC");

	PivotLayout(SheetModel def)
	{
			context = def;
			bounds = context.getSheet();
			builder = bounds.model;
			grid = bounds.getGrid();
			engine = bounds.getContext();
			// Runs last, after context, bounds, builder, grid and engine are assigned.
			initFromModel();
	}

	/**
	 * Appends the first n rows to rows, so n must not exceed allRows.size(). With needMap it also
	 * groups those rows by the value at fieldIndex; rows with a null key are appended but not
	 * grouped. Without needMap it returns null.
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
							CollectionUtils.ListUtil.append(rows, (Object)item);

							Object key = item.values[fieldIndex];
							if (key != null)
							{
									// A non-null key must be an Integer, or the cast throws.
									int groupKey = (Integer)key;
									if (map.get(groupKey) == null)
									{
											map.put(groupKey, new ArrayList());
									}
									CollectionUtils.ListUtil.append((ArrayList)map.get(groupKey), (Object) item);
							}
					}
			} else
			{

					for (i = 0; i < n; i++) {
							CollectionUtils.ListUtil.append(rows, allRows.get(i));
					}
			}

			return map;
	}

	private int[] sortOrder(PivotField ge)
	{
			int n = 0;
			// Fields with index -2 or 65534 have no sort order and yield null.
			if(ge.getIndex() != -2 && ge.getIndex() != 65534)
			{
					boolean ascending = ge.sortAscending();
					ChoiceList choices = ge.getItems();
					int cnt = choices.getCount();
					int[] ints = new int[cnt];
					ArrayList valueList = new ArrayList();
					Comparer valueCompare = null;
					int pos = -1;
					boolean monthNameUsed = false;
					HashMap monthNameWeight = new HashMap();
					for(int i = 0; i < cnt; i ++)
					{
							Object key = choices.getItem(i).getKey();
							if(key instanceof String)
							{
									String s2 = (String)key;
									// calendar weight for day and month names; once a short month name
									// has been seen, MAY is weighted among the short names
									switch (dateNames.indexOf(s2.toUpperCase()))
									{
											case 0:
											{
													monthNameWeight.put(s2, 0);
													break;
											}
											case 1:
											{
													monthNameWeight.put(s2, 1);
													break;
											}
											case 2:
											{
													monthNameWeight.put(s2, 2);
													break;
											}
											case 3:
											{
													monthNameWeight.put(s2, 3);
													break;
											}
											case 4:
											{
													monthNameWeight.put(s2, 4);
													break;
											}
											case 5:
											{
													monthNameWeight.put(s2, 5);
													break;
											}
											case 6:
											{
													monthNameWeight.put(s2, 6);
													break;
											}
											case 7:
											{
													monthNameWeight.put(s2, 7);
													break;
											}
											case 8:
											{
													monthNameWeight.put(s2, 8);
													break;
											}
											case 9:
											{
													monthNameWeight.put(s2, 9);
													break;
											}
											case 10:
											{
													monthNameWeight.put(s2, 10);
													break;
											}
											case 11:
											{
													monthNameWeight.put(s2, 11);
													break;
											}
											case 12:
											{
													monthNameWeight.put(s2, 12);
													break;
											}
											case 13:
											{
													monthNameWeight.put(s2, 13);
													break;
											}
											case 14:
											{
													monthNameWeight.put(s2, 14);
													break;
											}
											case 15:
											{
													monthNameWeight.put(s2, 15);
													break;
											}
											case 16:
											{
													monthNameWeight.put(s2, 16);
													break;
											}
											case 17:
											{
													monthNameWeight.put(s2, 17);
													break;
											}
											case 18:
											{
													// MAY gets 30 so it falls between APR (29) and JUN
													// (31) among the short names. This happens only if a
													// short month came earlier in the item order;
													// otherwise it keeps 18, between APRIL (17) and JUNE
													// (19).
													if(monthNameUsed)
													{
															monthNameWeight.put(s2, 30);
													} else
													{
															monthNameWeight.put(s2, 18);
													}
													break;
											}
											case 19:
											{
													monthNameWeight.put(s2, 19);
													break;
											}
											case 20:
											{
													monthNameWeight.put(s2, 20);
													break;
											}
											case 21:
											{
													monthNameWeight.put(s2, 21);
													break;
											}
											case 22:
											{
													monthNameWeight.put(s2, 22);
													break;
											}
											case 23:
											{
													monthNameWeight.put(s2, 23);
													break;
											}
											case 24:
											{
													monthNameWeight.put(s2, 24);
													break;
											}
											case 25:
											{
													monthNameWeight.put(s2, 25);
													break;
											}
											case 26:
											{
													monthNameWeight.put(s2, 26);
													monthNameUsed = true;
													break;
											}
											case 27:
											{
													monthNameWeight.put(s2, 27);
													monthNameUsed = true;
													break;
											}
											case 28:
											{
													monthNameWeight.put(s2, 28);
													monthNameUsed = true;
													break;
											}
											case 29:
											{
													monthNameWeight.put(s2, 29);
													monthNameUsed = true;
													break;
											}
											case 30:
											{
													// Short names from JUN on are shifted up by one to
													// leave weight 30 free for MAY, so JUN is 31 and DEC
													// is 37.
													monthNameWeight.put(s2, 31);
													monthNameUsed = true;
													break;
											}
											case 31:
											{
													monthNameWeight.put(s2, 32);
													monthNameUsed = true;
													break;
											}
											case 32:
											{
													monthNameWeight.put(s2, 33);
													monthNameUsed = true;
													break;
											}
											case 33:
											{
													monthNameWeight.put(s2, 34);
													monthNameUsed = true;
													break;
											}
											case 34:
											{
													monthNameWeight.put(s2, 35);
													monthNameUsed = true;
													break;
											}
											case 35:
											{
													monthNameWeight.put(s2, 36);
													monthNameUsed = true;
													break;
											}
											case 36:
											{
													monthNameWeight.put(s2, 37);
													monthNameUsed = true;
													break;
											}
									}
							}
					}
					// Strings that match no name get no weight entry.
					valueCompare = new Comparer(ascending, monthNameWeight);
					CollectionUtils.SortedEntries sort = new CollectionUtils.SortedEntries(valueCompare);
					for(int i = 0; i < cnt; i ++)
					{
							if(choices.getItem(i).getKey() != null)
							{
									sort.put(choices.getItem(i).getKey(), i);
							} else
							if(choices.getItem(i).source == null)
							{
									// Only the last item with neither key nor source is kept as
									// the blank position.
									pos = i;
							}
					}
					Iterator iterator = null;
					// The blank item goes first when sorting descending and last when ascending.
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
	private double[][] accumulateTotals(double[][] ds, boolean rowOrder, HashMap records)
	{
			// Each row is replaced by a longer array with the total columns appended; ds itself is
			// modified and returned.
			for(int row = 0, cnt = ds.length; row < cnt; row++)
			{
					double[] dsFor = ds[row];
					int colLen =  dsFor.length;
					if(rowOrder)
					{
							if(!context.isTotalsHidden() && colLen > 1)
							{

									//当总计显示在不同维度上且总计位于另一个维度上时,有多个总计
									int otherColTotal = 1;
									Object rec;
									int recInd;
									// There is one total per column dimension when several column
									// dimensions exist and the data field is kind 2; otherwise
									// there is a single total.
									if (colDims > 1 && context.getDataField().kind == 2){

											otherColTotal = colDims;
									}

									double[] cds1 = new double[colLen + otherColTotal];
									double[] cds = new double[otherColTotal];
									int ind;

									for(int col =  0;col < colLen; col++){

											cds1[col] = ds[row][col];


											rec = colHeaders.get(col);
											// Subtotal columns are skipped so their values are not
											// counted twice. For example, [3, 4, subtotal 7]
											// becomes [3, 4, 7, 7].
											if(!((DataRecord)rec).isSubtotal()){
													if(otherColTotal > 1){
															//取不同维度上的序号
															recInd = context.getDataField().getLevel();
															ind = ((DataRecord)rec).path[recInd];

															// Path indices at or beyond colDims are dropped from
															// the totals.
															if(ind < colDims){
																	cds[ind] += ds[row][col];
															}
													}else{
															cds[0] += ds[row][col];
													}
											}
									}

									for(int col =  0;col < otherColTotal; col++){
											cds1[colLen + col] = cds[col];
									}

									ds[row]  = cds1;

							}

					}else{

							//当总计显示在不同维度上且总计位于另一个维度上时,有多个总计
							int otherColTotal = 0;
							Object rec;
							int recInd;
							if(!context.isTotalsHidden() && colLen > 1)
							{
									otherColTotal = 1;
									if (colDims > 1 && context.getDataField().kind == 2){
											otherColTotal = colDims;
									}
							}
							double[] cds1 = new double[colLen + otherColTotal];

							// Only the last map in records is read. Its arrays, not ds[row],
							// supply the row's numbers; ds[row] only provides the length.
							HashMap hds = (HashMap)records.get(records.size() - 1 );

							int ind;
							String str;
							for(Iterator it = hds.keySet().iterator(); it.hasNext();){
									str = (String)it.next();
									// Keys are '#'-separated index strings. With more than one
									// row, the part at the data field's level picks the row an
									// entry adds into; with a single row every entry goes into it.
									if(ds.length > 1){
											//取不同维度上的序号
											recInd = context.getDataField().getLevel();
											int row1 = ColorFormat.toInt(StringUtil.split(str, '#')[recInd]);
											if(row1 != row){
													continue;
											}
									}
									double[] hds1 = (double[])hds.get(str);
									// Each hds1 array must be no longer than colLen plus the
									// number of total columns.
									for(int col = 0; col < hds1.length; col++){
											cds1[col] += hds1[col];
									}
							}




							if(!context.isTotalsHidden() && colLen > 1)
							{

									double[] cds = new double[otherColTotal];
									for(int col =  0;col < colLen; col++){
											rec = colHeaders.get(col);
											if(!((DataRecord)rec).isSubtotal()){
													double data = cds1[col];
													if(otherColTotal > 1){
															//取不同维度上的序号
															recInd = context.getDataField().getLevel();
															ind = ((DataRecord)rec).path[recInd];

															if(ind < colDims){
																	cds[ind] += data;
															}
													}else{
															cds[0] += data;
													}
											}
									}

									for(int col =  0;col < otherColTotal; col++){
											cds1[colLen + col] = cds[col];
									}
							}

							ds[row]  = cds1;
					}
			}

			return ds;

	}

	/**
	 * row and col are sheet positions, while styleIds is indexed relative to context.firstRow and
	 * firstCol, so both must be at or past those values. A null cell is fetched from the grid.
	 */
	private void applyCellStyle(int row, int col, Cell cell)
	{
			CellStyle2 cds = this.context.styleTable.get(this.context.styleIds[row - this.context.firstRow][col - this.context.firstCol]);
			if(cell == null)
					cell = this.grid.getCell(row, col, false);

			CellStyle2 template = null;
			CellStyle2 tplStyle = this.grid.getStyleSheet().getStyle(cell.content.styleId);

			// The table style is copied before the template's format and attributes are laid on,
			// so the shared entry in styleTable is not altered.
			if(tplStyle.hasFlag(16384) && tplStyle.isEnabled())
			{
					template = new CellStyle2(this.builder);
					template.copyFrom(cds, null);
					if (!StringUtil.isEmpty(tplStyle.getFormat()))
							CellFormatter.apply(tplStyle.getFormat(), template);
					template.setAttributes(tplStyle.getAttributes());
					cell.setStyle(template);
			} else
			{
					cell.setStyle(cds);
			}
	}

	/**
	 * Returns the running share of a value within its group along the field's axis. The numerator
	 * is the value plus earlier items that match at every level but cdn; the denominator is the
	 * group's sum. For group values 2, 3 and 5 the results are 0.2, 0.5 and 1.0. Kind 1 runs down
	 * rows, kind 2 across columns, and any other kind gives INVALID.
	 */
	private Expression2 computeValue(Expression2 value, PivotField ge, DataRecord recET, DataRecord recFET, int row, int col)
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
			cdn = ge.getFieldIndex();
			propField = this.context.getFieldList().get(cdn);
			propRecInd = propField.kind;
			cdn = propField.getLevel();

			if(propRecInd != 1 && propRecInd != 2)
			{
					return EmptyValue.INVALID;
			}else{
					if(propRecInd == 1){
							int nextCol;
							if(recET.isGrandTotal() ){
									return  EmptyValue3.EMPTY;
							}else{

									// A path entry of 32767 at this field's level gives an empty
									// result, and such rows are left out of both sums.
									if(!recET.isGrandTotal() && recET.path[cdn] == 32767)
									{
											return  EmptyValue3.EMPTY;
									}

									// Above the innermost level, when the next level is set, the
									// result is 1.0, or the empty value passed through unchanged.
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

									// The summed range is the run of rows sharing the path up to
									// the level before cdn. For the first level, nextCol is 0 and
									// the range starts at row 0.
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

									// An empty value with a zero group sum stays empty. A zero sum
									// with any other value yields infinity or NaN from the
									// division.
									if(v2 == 0d && value instanceof EmptyValue3){
											return EmptyValue3.EMPTY;
									}
							}
					}else{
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

									// Same range search as for rows, run over column headers.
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
	 * Divides the value by a total from colCache: the row at rec.totalIndex() when there are
	 * several column dimensions on kind 2, otherwise row 0. Without colCache the number is
	 * returned unscaled; a closed value counts as 0.
	 */
	private Expression2 normalizeValue(Expression2 value, DataRecord rec, int col)
	{
			double dResult = 0d;
			Expression2 result;
			if(value.isClosed())
			{
					dResult = 0d;
			} else
			{
					dResult = asNumber(value);
			}
			if (this.colCache != null)
			{
					double[][] dds = this.colCache.getValues();
					double dr = 0d;

					if (colDims > 1 && context.getDataField().kind == 2){
							dr = dds[rec.totalIndex()][col];
					}else{
							dr = dds[0][col];
					}
					dResult /= dr;
			}
			result = ArgumentHelper.numberOf(dResult);
			return result;
	}

	/**
	 * Writes one body row at fdCount, starting at column vCount. Rows blocked by touchesBlocked,
	 * type 14 records and type 0 records above their leaf level write nothing.
	 */
	private void layoutCells(int fdCount, int vCount, DataRecord recET, ArrayList allRows, EvalContext fr)
	{
			if(recET != null && this.touchesBlocked(recET, context.getRowFields()))
			{
					return;
			}
			ElementSource classRef = context.getColumnFields();
			ArrayList itemSet = null;
			if(recET != null)
			{
					int type = recET.type;
					if(type == 14)
					{
							return;
					}
					if(type == 0)
					{
							int depth = recET.depth;
							int[] path = recET.path;
							// A type 0 record is written only at the last path level or once its
							// depth reaches the path length.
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
			// With no column headers, a single cell at (fdCount, vCount) covers the whole item
			// set.
			if(colHeaders == null || colHeaders.size() == 0)
			{
					Expression2 cellValue = adjustValue(layoutItem(null, null, itemSet, true, pickParam(recET, null), 0, null, null, fr));
					Cell cell9 = createCell(fdCount, vCount, cellValue);
					applyCellStyle(fdCount, vCount, cell9);
					return;
			}
			// Columns are written left to right because total columns read back cells already
			// written to their left in this row.
			for(int i = 0, colHeadCnt = colHeaders.size(); i < colHeadCnt; i ++)
			{
					DataRecord np = (DataRecord)colHeaders.get(i);
					if(np.isGrandTotal())
					{
							Expression2 cellValue = null;
							ArrayList relatedItems = new ArrayList();
							int collected = 0;
							if(colCount > 0 && classRef.get(0).hasSubtotals())
							{
									for(int m = i - 1; m >= 0; m -- )
									{
											DataRecord tagFET2 = (DataRecord)colHeaders.get(i);
											if(tagFET2.isSubtotal() && tagFET2.level == 0)
											{
													Cell cell5 = grid.findCell(fdCount, vCount + m);
													if(cell5 != null && !cell5.isEmpty())
													{
															int[] counter = {collected};
															// When collect returns false, that cell's own value
															// is evaluated and used as the total, ending the
															// search. Otherwise its items are gathered and later
															// combined with the field's function.
															boolean flag = !CellCollector.collect(relatedItems, cell5, counter);
															collected = counter[0];
															if(flag)
															{
																	cellValue = ArgumentHelper.evaluate(cell5.content.getValue(), fr);
																	break;
															}
													}
											}
									}
							} else
							{
									for(int m = i - 1; m >= 0; m -- )
									{
											if(!((DataRecord)colHeaders.get(i)).isSubtotal())
											{
													Cell cell5 = grid.findCell(fdCount, vCount + m);
													if(cell5 != null && !cell5.isEmpty())
													{
															int[] counter = {collected};
															boolean flag = !CellCollector.collect(relatedItems, cell5, counter);
															collected = counter[0];
															if(flag)
															{
																	cellValue = ArgumentHelper.evaluate(cell5.content.getValue(), fr);
																	break;
															}
													}
											}
									}
							}
							Cell cell9;
							if(cellValue != null)
							{
									cell9 = createCell(fdCount, vCount + i, adjustValue(cellValue));
							} else
							{
									PivotField pf = pickParam(recET, np);
									cell9 = createCell(fdCount, vCount + i, Aggregator.combine(pf.getFunction(), collected, relatedItems, false));
							}
							applyCellStyle(fdCount, vCount + i, cell9);
					} else
					if(np.isSubtotal())
					{
							Expression2 cellValue = null;
							ArrayList relatedItems = new ArrayList();
							int collected = 0;
							int rowPos = np.level;
							// If the next column level has subtotals, this subtotal is built from
							// earlier subtotals that share its path through rowPos. Otherwise it
							// is built from detail columns back to the previous subtotal.
							if(rowPos != colCount - 1 && classRef.get(rowPos + 1).hasSubtotals())
							{
									for(int m = i - 1; m >= 0; m -- )
									{
											DataRecord tagFET2 = (DataRecord)colHeaders.get(m);
											if(tagFET2.isSubtotal())
											{
													boolean flag = true;
													for(int k = 0; k <= rowPos; k ++ )
													{
															if(np.path[k] != tagFET2.path[k])
															{
																	flag = false;
															}
													}
													if(flag)
													{
															Cell cell5 = grid.findCell(fdCount, vCount + m);
															if(cell5 != null && !cell5.isEmpty())
															{
																	int[] counter = {collected};
																	flag = !CellCollector.collect(relatedItems, cell5, counter);
																	collected = counter[0];
																	if(flag)
																	{
																			cellValue = ArgumentHelper.evaluate(cell5.content.getValue(), fr);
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
											DataRecord tagFET2 = (DataRecord)colHeaders.get(m);
											if(tagFET2.isSubtotal())
											{
													break;
											}
											boolean flag = true;
											for(int k = 0; k <= rowPos; k ++ )
											{
													if(np.path[k] != tagFET2.path[k])
													{
															flag = false;
													}
											}
											if(flag)
											{
													Cell cell5 = grid.findCell(fdCount, vCount + m);
													if(cell5 != null && !cell5.isEmpty())
													{
															int[] counter = {collected};
															flag = !CellCollector.collect(relatedItems, cell5, counter);
															collected = counter[0];
															if(flag)
															{
																	cellValue = ArgumentHelper.evaluate(cell5.content.getValue(), fr);
																	break;
															}
													}
											}
									}
							}
							Cell cell9;
							if(cellValue != null)
							{
									cell9 = createCell(fdCount, vCount + i, adjustValue(cellValue));
							} else
							{
									PivotField pf = pickParam(recET, np);
									cell9 = createCell(fdCount, vCount + i, Aggregator.combine(pf.getFunction(), collected, relatedItems, false));
							}
							applyCellStyle(fdCount, vCount + i, cell9);
					} else
					if(this.touchesBlocked(np, context.getColumnFields()))
					{
							// Blocked columns get a picked value written through writeCell,
							// without the style lookup that other columns get.
							ArrayList newAll = pickFallback(itemSet, np, mode == 2, context.getColumnFields());
							Cell c4 = grid.getCell(fdCount, vCount + i, false);
							Object fi = this.pickCandidate(newAll, true, recET, np);
							c4.setValue(fi);
							writeCell(c4);
					} else
					{
							ArrayList relatedItems2 = this.filterMatches(itemSet, np, mode == 2, context.getColumnFields());
							Expression2 cellValue4 = adjustValue(layoutItem(null, null, relatedItems2, true, pickParam(recET, np), 0, null, null, fr));
							int col = vCount + i;
							Cell cell9 = createCell(fdCount, col, cellValue4);
							applyCellStyle(fdCount, col, cell9);
					}
			}
	}




	/**
	 * Pairs a map with a value grid. Through colCache, its values supply the divisors in
	 * normalizeValue.
	 */
	private class Snapshot
	{
			private HashMap map;

			private double[][] values;

			Snapshot(HashMap hm, HashMap hm1, double[][] dds)
			{
					this.map = hm;
					this.values = dds;
			}

			HashMap getMap()
			{
					return this.map;
			}

			double[][] getValues()
			{
					return this.values;
			}
	}




}
