package app.layout;

import app.layout.common.util.BuilderResults;
import app.layout.common.util.StringUtil;
import app.layout.common.util.lists.ListUtil;
import java.util.ArrayList;
import java.util.HashMap;

class PivotLayout {

	private class Snapshot {
		Snapshot(HashMap map, HashMap other, double[][] data) {
			this.map = map;
			this.data = data;
		}

		HashMap getMap() {
			return map;
		}

		double[][] getValues() {
			return data;
		}

		private HashMap map;

		private double[][] data;
	}

	SheetModel f;

	ArrayList rowHeaders;

	ArrayList colHeaders;

	private ArrayList resultList;

	private ArrayList bodyEntries;

	private ArrayList cachedLines;

	ArrayList colEntries;

	ArrayList colSpans;

	int mode = 0;

	int firstRowLevel = 0;

	private boolean[] active;

	ArrayList boxes;

	private boolean[] hiddenCols = null; // hidden columns

	boolean compact;

	private boolean dirty = false;

	private boolean ready = false;

	int rowOffset = 0;

	int currentCol = 0;

	int rowCount; // row dimensions

	int colCount; // col dimensions

	int cellTotal; // value dimensions

	int totalCount;

	private String blankLabel = "(blank)"; // null replacement

	private boolean frozen = false;

	boolean fixedPoint = false;

	int[][] cellIndex2; // (column, value) pairs a record must match

	boolean autoFit = false;

	boolean autoFill;

	boolean inSecondPass = false; // a second layout pass is needed

	private Snapshot baseSnapshot = null;

	private Snapshot colCache = null;

	private double[][] values = null;

	Sheet bounds;

	CellFactory grid;

	AxisField ownerBox;

	AxisField colField;

	static boolean sharedFlag;

	Context2 engine;

	Sheet cursor = null;

	private void renderSheet(Context3 ctx, String title, EvalContext fr) {
		// Either axis empty: with no value fields, or with no column fields but rows present, the
		// total section is filled instead of series.
		if (colCount == 0 || rowCount == 0) {
			if (cellTotal == 0) {
				fillTotalSection(ctx, title, fr);
				return;
			}

			// No row or column fields means a single grand total, so the chart keeps exactly one
			// series, titled "Total".
			if (colCount == 0 && rowCount == 0) {

				if (ctx.getSeries().getCount() > 1) {
					ctx.getSeries().removeRange(1,
							ctx.getSeries().getCount() - 1);
				}
				// only 1 series, accumulates in total
				Series g;

				boolean includeCats = true;

				CellRange dr = f.getRowHeaderRange();
				String tf = buildKey(true, title, dr.startRow, dr.startCol,
						dr.endRow, dr.endCol);

				if (ctx.getSeries().getCount() < 1) {
					ctx.getSeries().addSeries(tf, includeCats);
					g = ctx.getSeries().get(0);
				} else {
					g = ctx.getSeries().get(0);
					g.setValueFormulaText(tf);
				}

				// Categories come from the row just above the row-header range, over the same
				// columns.
				tf = buildKey(true, title, dr.startRow - 1, dr.startCol, dr.startRow - 1, dr.endCol);
				g.setCategoryFormulaText(tf);

				g.setTitleText("Total");

				return;
			}

			if (colCount == 0) {
				fillTotalSection(ctx, title, fr);
				return;
			}
		}

		int sj = 0;

		CellRange dr = f.getDataRange();

		CellRange sr = f.getRowHeaderRange();

		CellRange er = f.getColHeaderRange();

		DataRecord subRr = null;

		DataRecord subRe = null;

		ArrayList list = f.colResults;

		String tf;

		int baseCol = er.startCol;

		ArrayList seriesList = new ArrayList();

		ArrayList fg = new ArrayList();

		Series use = null;

		int ne = 0;

		// Only column results with rs[2] > 0 and rs[1] == 0 become series. This count must use the
		// same test as the loop below, or series and columns drift apart.
		for (int ci = 0; ci < list.size(); ci++) {
			int[] rs = (int[]) list.get(ci);

			if (rs[2] <= 0 || (rs[1] != 0)) {
				continue;
			}
			ne++;

		}

		// Extra series are removed from the end so existing ones keep their position and are
		// reused by index below.
		while (ctx.getSeries().getCount() > ne) {
			ctx.getSeries().removeAt(ctx.getSeries().getCount() - 1);
		}

		seriesList = ctx.getSeries().getSeriesEntries();
		for (int ci = 0; ci < list.size(); ci++) {
			ArrayList sd = new ArrayList();

			int[] rs = (int[]) list.get(ci);

			subRe = new DataRecord(rs);

			if (rs[2] <= 0) {
				continue;
			}
			if ((rs[1] != 0)) {
				continue;
			}

			// value labels
			int lap = sr.endRow;

			if (f.isReversed()) {
				lap = lap - 1;
			}

			tf = buildKey(true, title, sr.startRow, sr.startCol + ci,
					lap, sr.startCol + ci);

			// Series are matched to qualifying columns by position (sj), not by ci. A new series
			// is added only past the end.
			if (sj < ctx.getSeries().getCount()) {
				FieldMatcher ff = (FieldMatcher) seriesList.get(sj);
				use = ff.getKey();

				use.setValueFormulaText(tf);
			} else {
				ctx.getSeries().addSeries(tf, true);
				use = ctx.getSeries().get(sj);
			}
			// category labels
			int firstRow = dr.startRow;

			// The first data row is skipped when it holds a header. It is kept when there is a
			// single column field with index -2, or a filter field spanning one level with rows
			// present.
			if (rowCount != 0
					&& (colCount != 1 || f.getColHeaders().get(0).index != -2)
					&& (rowCount <= 0 || f.getFilterField() == null
							|| f.getFilterField().span != 1)) {
				firstRow = firstRow + 1;
			}

			tf = buildKey(true, title, firstRow, dr.startCol, dr.endRow, dr.endCol);
			use.setCategoryFormulaText(tf);
			tf = buildKey(true, title, er.startRow,
					er.startCol + ci, er.endRow, er.startCol + ci);
			use.setTitleText(tf);
			StringBuilder sb = new StringBuilder();

			Choice c;

			Object val;

			// The title joins each column level's formatted value with " - ", e.g. items "East"
			// and "2020" give "East - 2020". A null value falls back to the caption of its value
			// field.
			for (int i3 = 0; i3 < subRe.count; i3++) {

				int idx = subRe.ids[i3];
				c = f.getColHeaders().get(i3).getItems().get(idx);

				val = c.getValue();

				if (val != null) {
					CellFormat cf = paintCellLabel(f.getColHeaders().get(i3), c);

					String nFmt = "";

					if (!(val instanceof CalendarDate)
							&& cf.getPattern().equals("")
							&& cf.getFormatId() == 0) {
						nFmt = BuilderResults.text(val);
					} else {
						PaletteSource al1 = engine.getSettings().getPalette();

						String df1 = cf.getPattern();

						if (cf.getFormatId() != 0) {
							df1 = al1.lookup(cf.getFormatId());
						}

						nFmt = TextRenderer.formatWithPattern(al1, val, df1);
					}

					sb.append(nFmt);
					if (subRe.count > 0 && i3 < subRe.count - 1) {
						sb.append(" - ");
					}
				} else if (c.dataField != null && c.dataField.index < cellTotal) {
					sb.append(f.getValueHeaders().get(c.dataField.index).getCaption());
				}

			}

			// The joined caption replaces the title text set from the header formula above.
			use.titleText.setText(BuilderResults.text(sb), true);

			String[] title1 = new String[] { null };

			ArrayList fx = collectLabels(title1);

			use.getCategoryFormula().setItems(fx);
			use.getCategoryFormula().setLabel(title1[0]);

			if (rowHeaders != null) {
				for (int m = 0; m < rowHeaders.size(); m++) {
					subRr = (DataRecord) rowHeaders.get(m);

					// Only leaf rows (count == rowCount) that are not kind 13 or 14 add a data
					// point.
					if (subRr.kind == 14 || subRr.count != rowCount
							|| (subRr.kind == 13))
						continue;

					subRe = (DataRecord) colHeaders
							.get(ci);

					// change series name
					Annotation pr = pickParam(subRr, subRe);
					// A label is applied only while the value formula has no text. A literal label
					// takes priority over a palette lookup.
					if (pr != null
							&& StringUtil.isEmpty(use.getValueFormula().getText())) {
						if (!StringUtil.isEmpty(pr.getLabel())) {
							use.getValueFormula().setLabel(pr.getLabel());
						} else if (pr.getLabelId() != 0) {
							use.getValueFormula().setLabel(
									engine.getSettings().getPalette()
											.lookup(pr.getLabelId()));
						}
					}
					ArrayList recs = filterMatches(subRr.items, subRe,
							mode == 2,
							f.getColHeaders());

					if (pr != null) {
						// rowOffset and currentCol hold the current row and column while the item
						// is laid out.
						this.rowOffset = m;
						this.currentCol = ci;
						Operand cf = layoutItem(null, null, recs, true, pr, ci,
								subRe, subRr, fr);
						cf = normalizeValue(cf);
						ListUtil.add(sd, cf.toText(fr));
					}

				}
			}

			use.getValueFormula().setItems(sd);
			sj++;
		}

	}

	/**
	 * Builds one category label per row result and stores the first axis title found in title1[0].
	 * Levels of one row are joined with "\n", deepest first, so [A, B, C] gives "C\nB\nA". When a
	 * row starts deeper than an earlier row since the last reset, its text is prefixed onto the
	 * previous label instead of added.
	 */
	private ArrayList collectLabels(String[] title1) {
		String xLabel = "";

		title1[0] = xLabel;

		ArrayList fx = new ArrayList();

		ArrayList rlabels = new ArrayList();

		DataRecord subRr;

		Choice c;

		int i = 0;

		int result;

		Object val;

		int mMinIndex = -1, mMaxIndex = -1;

		for (int m = 0; m < f.rowResults.size(); m++) {
			// flush the labels gathered for the previous row
			if (fx.size() > 0) {
				StringBuilder sb = new StringBuilder();

				if (fx.size() == 1) {
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, fx.get(0) + "\n"
								+ rlabels.get(rlabels.size() - 1));
						mMinIndex = mMaxIndex;
					} else {
						ListUtil.add(rlabels, fx.get(0));
					}
				} else {
					for (i = fx.size() - 1; i > 0; i--) {
						sb.append(fx.get(i));
						sb.append("\n");
					}
					sb.append(fx.get(0));
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, BuilderResults.text(sb) + "\n"
								+ rlabels.get(rlabels.size() - 1));
					} else {
						ListUtil.add(rlabels, BuilderResults.text(sb));
					}
					mMinIndex = -1;
				}
				fx = new ArrayList();
			}

			subRr = new DataRecord((int[]) f.rowResults
					.get(m));

			if (subRr.isClosed() || subRr.isFrozen() || subRr.kind == 13)
				continue;

			// mMinIndex is the shallowest depth seen since the last reset, and mMaxIndex is the
			// current row's depth.
			if (mMinIndex == -1 || mMinIndex > subRr.depth) {
				mMinIndex = subRr.depth;
			}

			mMaxIndex = subRr.depth;

			for (i = mMaxIndex; i < subRr.count; i++) {

				result = subRr.ids[i];
				// 32767 marks a level with no item. It adds no label.
				if (result != 32767) {
					c = f.getRowHeaders().get(i).getItems().get(result);

					// At firstRowLevel, with a one-level filter field, the label is the value
					// field's caption rather than the row item's value.
					if (f.getFilterField() != null && f.getFilterField().span == 1
							&& firstRowLevel >= 0 && i == firstRowLevel) {

						int baseIndex = subRr.getLevel();

						if (baseIndex >= cellTotal)
							continue;

						if ("".equals(title1[0])) {
							if (!StringUtil.isEmpty(f.getValueHeaders().get(baseIndex).getLabel())) {
								title1[0] = f.getValueHeaders().get(baseIndex).getLabel();
							} else if (f.getValueHeaders().get(baseIndex).getLabelId() != 0) {
								title1[0] = engine.getSettings().getPalette()
										.lookup(f.getValueHeaders().get(baseIndex).getLabelId());
							}
						}
						val = f.getValueHeaders().get(baseIndex).getCaption();
						if (val == null) {
							val = blankLabel;
						}

					} else {
						if ("".equals(title1[0])) {
							if (!StringUtil.isEmpty(f.getRowHeaders().get(i).getLabel())) {
								title1[0] = f.getRowHeaders().get(i).getLabel();
							} else if (f.getRowHeaders().get(i).getLabelId() != 0) {
								title1[0] = engine.getSettings().getPalette()
										.lookup(f.getRowHeaders().get(i).getLabelId());
							} else {
								title1[0] = engine.getFormatter()
										.formatName(f.getRowHeaders().get(i).info.format);
								if ("".equals(title1[0]) && c != null && c.getValue() != null) {

									if (c.getValue() instanceof CalendarDate) {
										title1[0] = engine.getSettings().getPalette()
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

					ListUtil.add(fx, val);
				}

			}
		}

		// This flushes the last row's labels, unless every row result already has a label.
		if (rlabels.size() < f.rowResults.size()) {
			// process remaining row
			if (fx.size() > 0) {
				StringBuilder sb = new StringBuilder();
				if (fx.size() == 1) {
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, fx.get(0) + "\n"
								+ rlabels.get(rlabels.size() - 1));
						return rlabels;
					} else {
						ListUtil.add(rlabels, fx.get(0));
					}
				} else {
					for (i = fx.size() - 1; i > 0; i--) {
						sb.append(fx.get(i));
						sb.append("\n");
					}
					sb.append(fx.get(0));
					if (mMinIndex != mMaxIndex && mMaxIndex > mMinIndex) {
						rlabels.set(rlabels.size() - 1, BuilderResults.text(sb) + "\n"
								+ rlabels.get(rlabels.size() - 1));
						return rlabels;
					} else {
						ListUtil.add(rlabels, BuilderResults.text(sb));
					}
				}
			}
		}

		return rlabels;
	}

	/**
	 * Snapshots base results and aggregates so later layout changes can be compared with or
	 * restored from them.
	 */
	void saveState() {
		baseSnapshot = buildResult();
		colCache = buildAggregates();
	}

	void paintCell(int row, int col, CellFormat cf) {
		CrosstabFormatter toolCell = new CrosstabFormatter(this);

		toolCell.emitCellOp(row, col, cf);
	}

	/**
	 * Builds one map per dimension (indexed by dimension index, sized by flags) of item keys to
	 * exclude, then keeps in boxes every record that passes the column pairs and the exclusions.
	 * With no binary data, entries or flags, boxes is left as it was.
	 */
	void buildFilterMaps() {
		if (f.item.getBinary() == null)
			return;

		active = f.item.getBinary().flags;

		boxes = new ArrayList();

		Annotation p;

		Choice c;

		ArrayList fs = f.item.getBinary().entries;

		if (fs == null || active == null) {
			return;
		}

		int ne = active.length;

		HashMap[] m = new HashMap[ne];

		int ci = 0;
		for (int i = 0; i < rowCount; i++) {
			p = f.getRowHeaders().get(i);

			if (p.isHidden())
				continue;
			// Fields with an explicit minRow are not filtered here.
			if (p.info != null
					&& p.info.options != null && p.info.options.minRow != -1)
				continue;

			int len = p.getItems().getCount();

			for (int ck = 0; ck < len; ck++) {

				c = p.getItems().get(ck);

				if (!p.getItems().get(ck).isFlagged()
						|| hasMatchingEntry(p.getLevel(), ck))
					continue;

				HashMap map = m[p.dimension.getIndex()];

				if (map == null) {
					map = new HashMap();
					m[p.dimension.getIndex()] = map;

					// ci counts created maps. If it stays 0, the exclusion pass below is skipped.
					ci++;
				}

				map.put(c.getKey(), true);

			}

		}

		for (int i = 0; i < colCount; i++) {
			p = f.getColHeaders().get(i);

			if (p.isHidden())
				continue;

			if (p.info != null
					&& p.info.options != null && p.info.options.minRow != -1)
				continue;

			int len = p.getItems().getCount();

			for (int ck = 0; ck < len; ck++) {

				c = p.getItems().get(ck);

				if (!p.getItems().get(ck).isFlagged()
						|| hasMatchingEntry(p.getLevel(), ck))
					continue;

				HashMap map = m[p.dimension.getIndex()];

				if (map == null) {
					map = new HashMap();
					m[p.dimension.getIndex()] = map;

					ci++;
				}

				map.put(c.getKey(), true);

			}

		}

		// add total

		for (int i = 0; i < totalCount; i++) {
			p = f.getTotalHeaders().get(i);

			if (p.isHidden())
				continue;

			if (p.info != null
					&& p.info.options != null && p.info.options.minRow != -1)
				continue;

			int len = p.getItems().getCount();

			boolean flag;

			for (int ck = 0; ck < len; ck++) {

				c = p.getItems().get(ck);

				// On-axis total fields exclude flagged items. Off-axis fields exclude every item
				// except the one at their position, and position 32765 excludes none.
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

				HashMap map = m[p.dimension.getIndex()];

				if (map == null) {
					map = new HashMap();
					m[p.dimension.getIndex()] = map;

					ci++;
				}

				map.put(c.getKey(), true);

			}

		}

		if (f.getSortRules() != null && f.getSortRules().getCount() > 0) {
			int len = f.getSortRules().getCount();

			int idx;

			FieldRule rr;

			ColorRef fv;

			for (int i = 0; i < len; i++) {
				rr = f.getSortRules().get(i);

				if (CellFormatter.isBlank(rr.expression))
					continue;

				idx = rr.fieldIndex;

				fv = rr.getMatcher();

				p = f.getAllHeaders().get(idx);

				if (p.isHidden() || p.span == 0)
					continue;

				// A sort rule with an expression replaces the field's earlier exclusions. All
				// items are unflagged, then items whose value matches (null counts as blankLabel)
				// are excluded.
				if (p.dimension.getIndex() < ne
						&& m[p.dimension.getIndex()] != null) {
					m[p.dimension.getIndex()].clear();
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

					if (fv.matches(val)) {

						HashMap map = m[p.dimension.getIndex()];

						if (map == null) {
							map = new HashMap();
							m[p.dimension.getIndex()] = map;

							ci++;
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

						HashMap map = m[p.dimension.getIndex()];

						if (map == null) {
							map = new HashMap();
							m[p.dimension.getIndex()] = map;

							ci++;
						}

						map.put(c.getKey(), true);

					}

				}

			}
		}

		HashMap fa;

		boolean flag;

		int rs;

		size = fs.size();


		for (int i = 0; i < size; i++) {
			Object[] data = (Object[]) fs.get(i);

			flag = true;

			// skip records that do not match the required column values
			if (cellIndex2 != null) {

				int l = cellIndex2.length;

				for (int ck = 0; ck < l; ck++) {

					int key;
					int ctl;

					key = cellIndex2[ck][0];
					ctl = cellIndex2[ck][1];

					// A null column value does not fail the pair test.
					if (data[key] == null)
						continue;

					rs = (int) data[key];
					if (rs != ctl) {
						flag = false;
						break;
					}
				}
				if (!flag)
					continue;

			}

			// skip records whose key is excluded in a dimension map
			if (ci != 0) {

				for (int ck = 0; ck < ne; ck++) {
					if (m[ck] == null)
						continue;

					fa = m[ck];

					// The value is looked up as a boxed Integer, so map keys match only if they
					// are Integer too.
					if (data[ck] != null && data[ck] instanceof Integer && fa.get((int) data[ck]) != null) {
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
	 * Layout runs only for kind 2 items or items with binary data. Any exception clears the three
	 * caches and leaves layoutDone unset.
	 */
	void computeLayout(EvalContext fr) {
		if (f.item == null || (!(f.item.getKind() == 2 || f.item
				.getBinary() != null))) {
			return;
		}

		try {

			if (f.item.getKind() != 2) {
				applyStyles(hasCustomDisplay());
			}

			cellIndex2 = buildIndexTable();

			// Flags must exist before buildFilterMaps reads them.
			if (f.item.getBinary() != null
					&& f.item.getBinary().flags == null) {
				f.refresh();
			}

			buildFilterMaps();

			inSecondPass = needsRecalc();

			layoutSpans(fr);
			// Auto-fill only restyles. The formatter passes below are skipped.
			if (autoFill) {
				applyStyles(false);
				applyBorders();
				return;
			}

			CrosstabFormatter toolCell = new CrosstabFormatter(this);
			toolCell.reset();

			toolCell.applyFormats();

			toolCell.refreshCells();


			this.layoutAxes(fr);


			// A sort on a fixed-index value field depends on first-pass results, so spans and axes
			// are laid out again with fixedPoint set.
			if (inSecondPass) {
				inSecondPass = false;

				fixedPoint = true;
				layoutSpans(fr);

				this.layoutAxes(fr);

				fixedPoint = false;
			}

			toolCell.loadState();

			toolCell.refreshAll();


			toolCell.buildSpanMaps();


			f.layoutDone = true;
		} catch (Exception e) {
			f.cacheA = null;
			f.cacheB = null;
			f.cacheC = null;

			return;
		}

	}

	/**
	 * Same two-pass layout as computeLayout, but for a chart. cursor is set only for the duration
	 * of the call.
	 */
	void render(Context3 ctx, String title) {
		if (f.item.getBinary() == null)
			return;

		cursor = ctx.getView().getSource();

		cellIndex2 = collectIdPairs(-1);

		buildFilterMaps();

		EvalContext fr = new EvalContext(bounds, 3, new LayerOptions());

		inSecondPass = needsRecalc();

		layoutSpans(fr);

		layoutAxes(fr);

		if (inSecondPass) {
			inSecondPass = false;

			fixedPoint = true;

			layoutSpans(fr);

			layoutAxes(fr);

			fixedPoint = false;
		}

		positionBoxes();

		renderSheet(ctx, title, fr);

		fr.finish();

		cursor = null;
	}

	/**
	 * Each path array has 4 leading slots, then one slot per level, set to 32767 (no item). Bit
	 * 0x1000 in slot 3 marks the axis selected by mode (1 = rows, 2 = columns).
	 */
	void layoutAxes(EvalContext fr) {

		int rLen = rowCount;

		if (rLen > 0) {
			rLen += 4;

			int[] rs2 = new int[rLen];

			boolean xr = false;

			for (int o = 0; o < rowCount; o++) {
				if (f.getRowHeaders().get(o).isHidden()) {
					xr = true;
				}
				rs2[o + 4] = 32767;
			}

			if (mode == 1) {
				rs2[3] = rs2[3] | 0x1000;
			}
			// In the fixed-point pass, renderTree fills private lists. The published lists keep
			// first-pass results until they are swapped in afterwards.
			if (fixedPoint) {
				resultList = new ArrayList();

				bodyEntries = new ArrayList();
				cachedLines = new ArrayList();
			} else {
				f.rowResults = resultList = new ArrayList();

				rowHeaders = bodyEntries = new ArrayList();

				colEntries = cachedLines = new ArrayList();

			}

			f.getRowHeaders().reset();

			renderTree(ownerBox, f.getRowHeaders(), rs2, 0, xr, fr);

			if (fixedPoint) {
				f.rowResults = resultList;
				rowHeaders = bodyEntries;
				colEntries = cachedLines;
			}


		} else {
			f.rowResults = resultList = new ArrayList();

			colEntries = new ArrayList();
		}

		int cLen = colCount;

		if (cLen > 0) {
			cLen += 4;

			int[] rs2 = new int[cLen];

			boolean xr = false;

			for (int o = 0; o < colCount; o++) {
				if (f.getColHeaders().get(o).isHidden()) {
					xr = true;
				}
				rs2[o + 4] = 32767;
			}

			if (mode == 2) {
				rs2[3] = rs2[3] | 0x1000;
			}

			if (fixedPoint) {
				resultList = new ArrayList();

				bodyEntries = new ArrayList();

				cachedLines = new ArrayList();
			} else {
				f.colResults = resultList = new ArrayList();
				colHeaders = bodyEntries = new ArrayList();
				colSpans = cachedLines = new ArrayList();
			}

			f.getColHeaders().reset();

			renderTree(colField, f.getColHeaders(), rs2, 0, xr, fr);

			if (fixedPoint) {
				f.colResults = resultList;
				colHeaders = bodyEntries;
				colSpans = cachedLines;
			}

		} else {
			f.colResults = resultList = new ArrayList();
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

		// Locals shadow the fields here. An empty axis counts as 1, so 3 row records and no
		// columns give a 3x1 grid. Both axes empty leaves values null.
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

		int len = f.getSortRules().getCount();

		if (len == 0) {
			return false;
		}

		boolean fixed = false;

		for (int i = 0; i < cellTotal; i++) {
			if (f.getValueHeaders().get(i).isIndexFixed()) {
				fixed = true;
				break;
			}

		}
		if (!fixed) {
			return false;
		}

		int idx;

		for (int i = 0; i < len; i++) {
			idx = f.getSortRules().get(i).getIndex();

			if (cellTotal == 0 || idx < 0
					|| idx >= cellTotal)
				continue;

			if (f.getValueHeaders().get(idx).isIndexFixed()) {
				return true;
			}

		}

		return false;
	}

	void layoutSpans(EvalContext fr) {

		if (colCount != 0) {
			this.colField = new AxisField();

			// boxes is attached only while the tree is built, then detached.
			this.colField.items = boxes;

			Annotation p;

			boolean xr = anyColumnLinked();

			p = f.getColHeaders().get(0);

			buildTree(colField, xr ? f.getColHeaders()
					: f.getColHeaders(), 0, p.isOutline(),
					p.isFlaggedAll(), xr ? false
							: (rowCount != 0), fr);

			colField.items = null;

		}

		if (rowCount != 0) {
			ownerBox = new AxisField();

			ownerBox.items = boxes;

			Annotation p = f.getRowHeaders().get(0);

			buildTree(ownerBox, f.getRowHeaders(), 0, p.isOutline(),
					p.isFlaggedAll(), false, fr);

			ownerBox.items = null;
		}

		PivotLayout.sharedFlag = false;

	}

}
