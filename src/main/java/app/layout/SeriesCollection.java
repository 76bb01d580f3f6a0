/*
 * Keeps a chart's series (NumberUtil4) in order and builds them from formula text.
 * addSeriesFromFormula parses the text and either adds one series or, for a block of cells, calls
 * createSeriesRange to make one series per column or row, turning header cells into titles and
 * categories. Each new series passes through addSeries, which applies defaults that depend on the
 * chart type and on how many series already exist, and then appends it. Other methods rewrite
 * titles, category formulas and sheet indexes across the series, reorder them, or copy them from
 * another collection.
 */
package app.layout;

import app.core.Color2;

import app.text.codec.ExceptionFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SeriesCollection extends AbstractItemList {

	/**
	 * The chart the series belong to; it supplies the chart type, groups, sheet and workbook used
	 * when building series.
	 */
	private ChartModel owner;

	/** The line style the next trendline of any series of the chart gets; bumped per trendline. */
	int lineStyleCounter;

	SeriesCollection(ChartModel parent) {
		this.owner = parent;
	}

	/**
	 * With canopenFile set and a sheet given, scans the block for where data starts: rows before
	 * dataRow hold titles and columns before dataColumn hold categories. With byRow, each column
	 * from dataColumn on becomes a series. Example: block A1:C4 (rows 0 to 3, columns 0 to 2) on
	 * Sheet1, with dataRow 1 and dataColumn 1, gives categories Sheet1!$A$2:$A$4 and two series.
	 * Their values are Sheet1!$B$2:$B$4 and Sheet1!$C$2:$C$4, and their titles are =Sheet1!$B$1
	 * and =Sheet1!$C$1.
	 */
	private void createSeriesRange(boolean byRow, Sheet sheet, int firstRow,
			int firstColumn, int lastRow, int lastColumn, boolean canopenFile) {
		String sheetName = sheet.getName();

		// Names that need it are wrapped in single quotes before the ! is appended.
		if (SheetNameRules.needsQuoting(sheetName)) {
			sheetName = "'" + sheetName + "'";
		}

		String sheetPart = sheetName + "!";

		String categories = "";

		// first row and column holding data; the ones before them are headers
		int dataRow;
		int dataColumn;

		if (sheet != null && canopenFile) {
			CellFactory sheetIndex = sheet.getCells();

			CalcOptions error = new CalcOptions();
			error.setEnabled(false);
			boolean found = false;

			dataRow = firstRow;

			// Scans row by row and stops at the first row holding any cell for which isEmptyCell
			// is true. If none is found, dataRow stays firstRow and no title rows are assumed.
			for (int i = firstRow; i <= lastRow; i++) {
				for (int j = firstColumn; j <= lastColumn; j++) {

					Cell cell = sheetIndex.getCell(i, j);
					if (isEmptyCell(cell, error)) {
						dataRow = i;
						found = true;
						break;
					}
				}

				if (found) {
					break;
				}
			}

			dataColumn = firstColumn;

			found = false;

			// The same scan, column by column, sets dataColumn; the row and column searches are
			// independent.
			for (int j = firstColumn; j <= lastColumn; j++) {
				for (int i = firstRow; i <= lastRow; i++) {
					Cell cell = sheetIndex.getCell(i, j);
					if (isEmptyCell(cell, error)) {
						dataColumn = j;
						found = true;
						break;
					}
				}

				if (found) {
					break;
				}
			}
		} else {
			// Without a scan the whole block is data, so there are no titles and no categories.
			dataRow = firstRow;
			dataColumn = firstColumn;
		}

		if (byRow) {
			if (dataColumn > firstColumn) {
				String newRange = SeriesCollection.format(dataRow,
						firstColumn, lastRow, dataColumn - 1);

				categories = sheetPart + newRange;
			}

			for (int i = dataColumn; i <= lastColumn; i++) {
				NumberUtil4 series = new NumberUtil4(this, getCount());

				String correctRange = SeriesCollection.format(dataRow,
						i, lastRow, i);

				String fmla3 = sheetPart + correctRange;

				series.setValueFormulaText(fmla3);

				if (dataRow > firstRow) {

					String newRange = SeriesCollection.format(firstRow, i, dataRow - 1, i);

					series.setTitleText("=" + (sheetPart + newRange));
				}

				if (!"".equals(categories)) {
					series.setCategoryFormulaText(categories);
				}

				series.resetChartGroup(owner.getChartType());

				// Series past 65535 are built but never added.
				if (getCount() < 65535)
					addSeries(series);
			}
		} else {
			// Mirrors the byRow branch: categories come from the title rows across the data
			// columns, and each row from dataRow on becomes a series titled by its leading
			// columns.
			if (dataRow > firstRow) {
				String newRange = SeriesCollection.format(firstRow, dataColumn,
						dataRow - 1, lastColumn);

				categories = sheetPart + newRange;
			}

			for (int i = dataRow; i <= lastRow; i++) {
				NumberUtil4 series = new NumberUtil4(this, getCount());

				String newRange = SeriesCollection.format(i, dataColumn, i, lastColumn);

				String fmla3 = sheetPart + newRange;

				series.setValueFormulaText(fmla3);

				if (dataColumn > firstColumn) {
					String crange = SeriesCollection.format(i, firstColumn, i, dataColumn - 1);

					series.setTitleText("=" + (sheetPart + crange));
				}

				if (!"".equals(categories)) {
					series.setCategoryFormulaText(categories);
				}

				series.resetChartGroup(owner.getChartType());

				if (getCount() < 65535)
					addSeries(series);
			}
		}
	}

	/**
	 * Returns true when the cell's value type is 0 or 0x0004, and false for a null cell. A formula
	 * cell with no cached result is calculated first, so the value type checked is current.
	 */
	private boolean isEmptyCell(Cell cell, CalcOptions mailingLabelOpts) {
		if (cell == null) {
			return false;
		}

		if (cell.isFormula() && cell.getCalculatedValue() == null) {
			cell.calculate(mailingLabelOpts);
		}

		if (cell.getValueType() == 0x0004) {
			return true;
		}

		return cell.getValueType() == 0;

	}

	/**
	 * Runs before the series is appended, so items.size() counts only the series already present.
	 * The cases that break end by setting the series index to items.size() - 1. For example, with
	 * three series present, chart type 67 gives the new series group 1 and index 2.
	 */
	private void applyChartTypeDefaults(NumberUtil4 serie) {
		switch (owner.getChartType()) {
		case 65:
			serie.getLineFormat().setVisible(false);
			if (items.size() == 2) {
				serie.getDataLabelFormat().setType(4);
				serie.getDataLabelFormat().setForegroundColor(Color2.TRANSPARENT);
				serie.getDataLabelFormat().setBackgroundColor(Color2.TRANSPARENT);
			}
			return;
		case 66:
			serie.getLineFormat().setVisible(false);
			return;
		case 67:
			serie.getLineFormat().setVisible(false);
			serie.getDataLabelFormat().setType(5);
			// The first series goes to group 0 with the fixed index 3. Once four are present, a
			// new series gets only the hidden line and label type 5.
			if (items.size() == 0) {
				serie.setChartGroup(owner.groups.getGroup(0));
				serie.setSeriesIndex(3);
				return;
			} else if (items.size() < 3) {
				serie.setChartGroup(owner.groups.getGroup(1));
			} else if (items.size() == 3) {
				serie.setChartGroup(owner.groups.getGroup(1));
				serie.getDataLabelFormat().setType(4);
				serie.getDataLabelFormat().setForegroundColor(Color2.TRANSPARENT);
				serie.getDataLabelFormat().setBackgroundColor(Color2.TRANSPARENT);
			} else
				return;
			break;
		case 68:
			// The first series gets group 0 and index 4. The next four get hidden lines, label
			// type 5, group 1 and smoothing 100. Later series are left as built.
			if (items.size() == 0) {
				serie.setChartGroup(owner.groups.getGroup(0));
				serie.setSeriesIndex(4);
				return;
			} else if (items.size() < 5) {
				serie.getLineFormat().setVisible(false);
				serie.getDataLabelFormat().setType(5);
				serie.setChartGroup(owner.groups.getGroup(1));
				serie.setSmoothedFlag((short) 100);
			} else
				return;
			break;
		default:
			return;
		}
		serie.setSeriesIndex(items.size() - 1);
	}

	/**
	 * After the chart-type defaults, chart type id 13 turns on invert-if-negative and id 75 sets
	 * the visible flag; other ids change nothing.
	 */
	private void applyFormatting(NumberUtil4 series) {
		applyChartTypeDefaults(series);
		if (series.getChartTypeId() == 13)
			series.setInvertIfNegative(true);
		else if (series.getChartTypeId() == 75)
			series.setVisibleFlag(true);
		else
			series.getChartTypeId();
	}

	private void addSeries(NumberUtil4 series) {

		applyFormatting(series);
		ListUtil.add(items, series);

	}

	/**
	 * Counts the series whose group's isSecondary equals the argument, so false counts the
	 * primary-group series.
	 */
	int countSeriesWithFlag(boolean isDoughnut) {
		int count = 0;

		for (Iterator iter = iterator(); iter.hasNext();) {
			NumberUtil4 series = (NumberUtil4) iter.next();

			if (series.getChartGroup().isSecondary() == isDoughnut) {
				count++;
			}
		}

		return count;
	}

	Sheet getOwnerSheet() {
		return owner.getSheet();
	}

	/**
	 * Sets titles for consecutive series starting at index; it never adds series and stops at the
	 * end of the collection. Errors are logged and swallowed, so titles set before an error stay.
	 * Example: byRow 1 with Sheet1!B1:D1 at index 0 titles series 0, 1 and 2 as =Sheet1!$B$1,
	 * =Sheet1!$C$1 and =Sheet1!$D$1.
	 */
	void setSeriesValues(int index, String strValue, int byRow) {
		if (index >= getCount()) {
			return;
		}

		int i = 0;

		strValue = strValue.trim();

		try {
			FormulaRef formula = new FormulaRef(owner, strValue, null);

			int type = formula.getType();

			switch (type) {
			case 1: {
				Reference[] ranges = formula.getReferences();

				// One reference, or none, is resolved to a cell block; if it cannot be resolved,
				// the parsed formula itself becomes the title of the series at index.
				if (ranges == null || ranges.length <= 1) {
					ObjectData range = null;
					if (ranges != null) {
						range = ObjectDecoder.resolveObject(owner.getWorkbook(),
								ranges[0], owner.getSheet().index);
					}
					if (range != null) {
						String sheetName = range.getSheet().getName();

						if (SheetNameRules.needsQuoting(sheetName)) {
							sheetName = "'" + sheetName + "'";
						}

						String sheetPart = sheetName + "!";

						CellRange r = range.getRange();

						int firstRow = r.firstRow;
						int firstColumn = r.firstColumn;
						int lastRow = r.lastRow;
						int lastColumn = r.lastColumn;
						if (byRow == 1) {
							for (int j = firstColumn; j <= lastColumn
									&& index < getCount(); j++) {
								String correctRange = SeriesCollection
										.format(firstRow, j, r.lastRow, j);

								String fmla3 = sheetPart + correctRange;

								NumberUtil4 series = get(index++);

								series.setTitleText("=" + fmla3);
							}
						} else {
							for (int j = firstRow; j <= lastRow
									&& index < getCount(); j++) {
								String correctRange = SeriesCollection
										.format(j, firstColumn, j, lastColumn);

								String fmla3 = sheetPart + correctRange;

								NumberUtil4 series = get(index++);

								series.setTitleText("=" + fmla3);
							}
						}
					} else {
						NumberUtil4 series = get(index);

						series.titleText = formula;
					}
				} else {

					// Several references are split on commas as text, and each trimmed piece
					// titles one series; only the first piece is checked for a leading = to strip.
					String[] ranges3 = StringUtil.split(strValue, ',');

					for (i = 0; i < ranges3.length; i++) {
						ranges3[i] = ranges3[i].trim();
					}

					if (ranges3.length > 0 && ranges3[0].charAt(0) == '=') {
						ranges3[0] = ranges3[0].substring(1);
					}

					for (i = 0; (i < ranges3.length) && index < getCount(); i++, index++) {
						NumberUtil4 series = get(index);

						series.setTitleText("=" + ranges3[i]);
					}
				}
				break;
			}
			// A list of values titles one series per value, each converted to a string.
			case 2: {
				ArrayList values = formula.getValues();

				if (values == null || values.size() == 0) {
					break;
				}

				for (i = 0; (i < values.size()) && index < getCount(); i++, index++) {
					NumberUtil4 aserie = get(index);

					aserie.setTitleText(BuilderResults
							.asString(values.get(i)));
				}
			}
			}
		} catch (Exception ex) {
			ExceptionFormatter.log(ex);
		}
	}

	/**
	 * Appends without the chart-type defaults that addSeries applies.
	 */
	void appendSeries(NumberUtil4 cloneSeries) {
		ListUtil.add(items, cloneSeries);
	}

	/**
	 * Each copy is numbered by the running count, so copies follow any series already here, in
	 * source order.
	 */
	void copySeriesFrom(SeriesCollection series2, ReferenceMapper mapper) {
		NumberUtil4 series = null;

		for (int i = 0; i < series2.items.size(); i++) {
			series = (NumberUtil4) series2.items.get(i);

			NumberUtil4 newSeries = new NumberUtil4(
					this, getCount());
			newSeries.copyFrom(series, mapper);

			ListUtil.add(items, newSeries);
		}
	}

	/**
	 * Only sets the shape's value format; the collection itself is unchanged.
	 */
	void setDataLink(ShapeInfo shapeInfo, CellValueFormat formatSpec) {
		shapeInfo.valueFormat = formatSpec;
	}

	/**
	 * Each series that is not category-fixed gets its own FormulaRef copied from xFormula, so no
	 * two series share one formula object.
	 */
	void updateSeriesFormulas(FormulaRef xFormula) {
		for (Iterator iter = iterator(); iter.hasNext();) {
			NumberUtil4 series = (NumberUtil4) iter.next();

			if (series.isCategoryFixed()) {
				continue;
			}

			FormulaRef formula = new FormulaRef(owner);
			formula.copyFrom(xFormula);

			series.setCategoryFormula(formula);
		}
	}

	/**
	 * Passes false for canopenFile, so a block is split without looking for title rows or category
	 * columns.
	 */
	public int addSeriesByName(String valueFormulaA1, boolean isCol) {
		return addSeriesFromFormula(valueFormulaA1, isCol, false);
	}

	/**
	 * Returns the count before adding, which is the index of the first new series, or -1 for null
	 * text; unknown formula types throw FormatException 6. The 256 limit is checked after adding,
	 * so the series just added remain when it throws.
	 */
	public int addSeriesFromFormula(String valueFormulaA1, boolean byRow,
			boolean canopenFile) {
		if (valueFormulaA1 == null) {
			return -1;
		}

		valueFormulaA1 = valueFormulaA1.trim();

		FormulaRef formula = new FormulaRef(owner, valueFormulaA1, null);

		int result = getCount();

		int type = formula.getType();

		NumberUtil4 series = null;

		switch (type) {
		case 1: {
			Reference[] ranges = formula.getReferences();

			if (ranges == null || ranges.length > 1) {
				series = new NumberUtil4(this, getCount());

				series.setValueFormulaText(valueFormulaA1);

				series.resetChartGroup(owner.getChartType());

				addSeries(series);

				break;
			}

			ObjectData range = ObjectDecoder.resolveObject(
					owner.getWorkbook(), ranges[0],
					owner.getSheet().index);

			// Only a block spanning more than one row (byRow) or more than one column (otherwise)
			// is split; a single line stays one series holding the parsed formula.
			if (range != null
					&& ((byRow == true && range.getRowCount() != 1)
							|| (byRow == false && range
									.getColumnCount() != 1))) {
				CellRange r = range.getRange();

				createSeriesRange(byRow, range.getSheet(), r.firstRow, r.firstColumn, r.lastRow, r.lastColumn,
						canopenFile);
			} else {
				series = new NumberUtil4(this, getCount());

				series.setValueFormula(formula);
				series.resetChartGroup(owner.getChartType());
				addSeries(series);
			}
			break;
		}
		case 2: {
			series = new NumberUtil4(this, getCount());

			series.setValueFormulaText(valueFormulaA1);

			series.resetChartGroup(owner.getChartType());

			addSeries(series);
			break;
		}
		default:
			throw new FormatException(6, "Invalid series values");
		}

		if (getCount() >= 256) {
			throw new FormatException(10,
					"The number of series could not exceed 256.");
		}

		return result;
	}

	/**
	 * Leaves the list order as it is and only stores each series' sorted position as its custom
	 * index.
	 */
	void sortSeriesByOrder() {
		ArrayList seriesList = new ArrayList();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			NumberUtil4 series = (NumberUtil4) iter.next();
			ListUtil.add(seriesList, new SortableItem(series));
		}

		Collections.sort(seriesList);

		for (int i = 0; i < seriesList.size(); i++) {
			SortableItem st = (SortableItem) seriesList.get(i);
			NumberUtil4 cs = st.getItem();
			cs.setCustomIndex(i);
		}
	}

	/**
	 * Returns PositionKey wrappers in sorted order, not the series themselves; the collection is
	 * not reordered.
	 */
	ArrayList getSortedSeries() {

		ArrayList sortedList = new ArrayList();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			NumberUtil4 series = (NumberUtil4) iter.next();
			ListUtil.add(sortedList, new PositionKey(series));
		}

		Collections.sort(sortedList);
		return sortedList;
	}

	ChartModel getParentChart() {
		return owner;
	}

	@Override
	public NumberUtil4 get(int index) {
		return (NumberUtil4) items.get(index);
	}

	/**
	 * Passes the sheet index to each of the four formulas a series may have, skipping null ones.
	 */
	void updateIndexes(int sheetIndex) {
		for (Iterator its = iterator(); its.hasNext();) {
			NumberUtil4 series = (NumberUtil4) its.next();

			if (series.titleText != null) {
				series.titleText.updateSheetIndex(sheetIndex);
			}

			if (series.getCategoryFormula() != null) {
				series.getCategoryFormula().updateSheetIndex(sheetIndex);
			}

			if (series.getValueFormula() != null) {
				series.getValueFormula().updateSheetIndex(sheetIndex);
			}

			if (series.getBubbleSizesFormula() != null) {
				series.getBubbleSizesFormula().updateSheetIndex(sheetIndex);
			}
		}
	}

	public boolean hasDefaultValue() {
		return owner.groups.getGroup(0).isDefault();

	}

	/**
	 * Sets the trimmed text as the category formula of every series that is not category-fixed.
	 */
	public void setSeriesNames(String categoryDataFormula) {
		categoryDataFormula = categoryDataFormula.trim();
		for (Iterator iter = iterator(); iter.hasNext();) {
			NumberUtil4 series = (NumberUtil4) iter.next();

			if (series.isCategoryFixed()) {
				continue;
			}

			series.setCategoryFormulaText(categoryDataFormula);
		}
	}

	/**
	 * Maps byRow to 1 or 0 for setSeriesValues.
	 */
	public void setSeriesValuesByRef(int index, String valueFormulaA1,
			boolean byRow) {
		setSeriesValues(index, valueFormulaA1, byRow ? 1 : 0);
	}

	/** Removes count series from index on (PivotLayout keeps only the first series this way). */
	void removeRange(int index, int count) {
		ListUtil.removeRange(items, index, count);
	}

	/** The series themselves (NumberUtil4), in order; the list is the collection's own. */
	ArrayList getSeriesEntries() {
		return items;
	}

	/**
	 * Swaps list positions only; indexes stored inside the series are not touched here.
	 */
	void swapSeries(int index0, int index1) {
		java.util.Collections.swap(items, index0, index1);
	}

	/**
	 * Removes by position, so later series shift down by one.
	 */
	@Override
	public void removeAt(int index) {
		NumberUtil4 series = (NumberUtil4) items.get(index);

		items.remove(index);
	}

	/**
	 * The absolute A1 text of a block, as series formulas refer to their cells: rows 1 to 3 of
	 * column B give "$B$2:$B$4", a single cell "$B$2".
	 */
	static String format(int firstRow, int firstColumn, int lastRow, int lastColumn) {
		return new CellRange(firstRow, firstColumn, lastRow, lastColumn).format(1048575, 16383, true);
	}
}
