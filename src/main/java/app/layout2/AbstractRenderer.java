/*
 * Base class for chart renderers that draw connector lines between data points and place one label
 * cell per series or per category. Visible series labels go through drawRows or drawHeaderRow,
 * then drawCell, and into the LabelLayout, using painters built by createPainter. Line drawing
 * reads the shared top and bottom tables, which hold each point's highest and lowest value across
 * all series and are built lazily on first use. beginRender must run before getCurrentLayer
 * returns a layer. flushItems then places and emits the collected data labels.
 */
package app.layout2;

import app.core.Lists;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import java.util.ArrayList;

abstract class AbstractRenderer {

	private Parent context;
	protected ArrayList<DataLabel> items;
	/**
	 * Together with bottomTable, stays null until the first getTopTable or getBottomTable call,
	 * which builds both at once.
	 */
	private ChartContext topTable;
	private ChartContext bottomTable;
	private BorderPainter cache;
	private RenderLayer layer;

	protected AbstractRenderer(Parent context) {
		items = new ArrayList<DataLabel>();
		this.context = context;
	}

	/**
	 * The array has one entry per category of the row; a missing category gives an empty string,
	 * so indexes stay aligned with point columns.
	 */
	static String[] extractHeaders(ChartContext row) {
		String[] labels = new String[row.getCategories().getCount()];
		for (int i = 0; i < row.getCategories().getCount(); i++) {
			NumericValue2 value = row.getCategories().lookup(i);
			labels[i] = value != null ? value.toText() : "";
		}
		return labels;
	}

	protected abstract void renderBody(RenderingContext rendering, RenderContext renderContext);

	/**
	 * Only true when the context needs rendering and either an offset series is present without a
	 * range, or a non-offset series has a range while the layout type is 2, 3 or 5. The cast
	 * assumes any context that needs rendering is a LayoutPair.
	 */
	private boolean needsBorderPass(int type) {
		boolean scatterType = type == 2 || type == 3 || type == 5;
		if (context.needsRendering()) {
			ChartSeries2 series = ((LayoutPair) context).second();
			boolean offsetSeries = series.isOffset() && !series.isNone() && !context.isRangeSet();
			boolean rangeWithScatter = !series.isOffset() && context.isRangeSet() && scatterType;
			return offsetSeries || rangeWithScatter;
		}
		return false;
	}

	/**
	 * Only chart types 1 and 3 draw here, using format slot 4. Each offset is a packed point.
	 */
	protected final void drawOffsets(long[] offsets, long center, RenderContext renderContext, Options options) {
		if (context.getType() != 1 && context.getType() != 3) {
			return;
		}
		FormatState2 stroke = (FormatState2) context.getSettings().getFormatAt(4);
		for (long offset : offsets) {
			// The endpoint keeps the offset's X (its low 32 bits read as float bits) and takes the
			// Y of center, so each line drops vertically to the center's level.
			long endpoint = PackedPoint.pack(Float.intBitsToFloat((int) offset), PackedPoint.getY(center));
			emitLine(offset, endpoint, stroke, renderContext, options);
		}
	}

	private void addNonEmptyCell(NumericValue2 value) {
		if (NumericValue2.isNaNOrNull(value)) {
			return;
		}
		topTable.getCategories().getCursor().add(value);
		bottomTable.getCategories().getCursor().add(value);
	}

	/**
	 * Both tables start from copies of the first series' roots. Every non-empty category of every
	 * series is then added to both tables, and non-empty values go through updateBounds.
	 */
	private void buildTables() {
		ChartContext first = context.getSeriesCollection().get(0);
		topTable = new ChartContext(context);
		topTable.getCategories().setRoot(first.getCategories().getRootNode().copy());
		topTable.getValues().setRoot(first.getValues().getRootNode().copy());
		bottomTable = new ChartContext(context);
		bottomTable.getCategories().setRoot(first.getCategories().getRootNode().copy());
		bottomTable.getValues().setRoot(first.getValues().getRootNode().copy());
		for (ChartContext row : context.getSeriesCollection()) {
			for (int col = 0; col < context.getPointCount(); col++) {
				NumericValue2 value = row.getCategories().lookup(col);
				addNonEmptyCell(value);
				value = row.getValues().lookup(col);
				if (!NumericValue2.isNaNOrNull(value)) {
					updateBounds(value, col);
				}
			}
		}
	}

	/**
	 * The bottom table receives a value that is lower than its current entry for the column, and
	 * the top table one that is higher. An empty entry always accepts the value. For example,
	 * values 5 then 3 in one column leave 5 on top and 3 at the bottom.
	 */
	private void updateBounds(NumericValue2 value, int col) {
		NumericValue2 min = bottomTable.getValues().lookup(col);
		if (NumericValue2.isNaNOrNull(min) || min.asDouble() > value.asDouble()) {
			bottomTable.getValues().getCursor().add(value);
		}
		NumericValue2 max = topTable.getValues().lookup(col);
		if (NumericValue2.isNaNOrNull(max) || max.asDouble() < value.asDouble()) {
			topTable.getValues().getCursor().add(value);
		}
	}

	private static void emitLine(long start, long end, FormatState2 stroke, RenderContext renderContext, Options output) {
		PathElement path = PathElement.of(start, end);
		path.setState(Formats.createState(stroke, renderContext.getLayout().getHeaderBox(), 0));
		output.add(path);
	}

	/**
	 * Works per point column from the top and bottom tables. Columns with a missing category or
	 * bound are skipped.
	 */
	private void computeBorders(RenderingContext rendering, RenderContext renderContext, boolean toBaseLine) {
		long base = rendering.getCenterPoint();
		FormatState2 stroke = (FormatState2) context.getSettings().getFormatAt(toBaseLine ? 4 : 6);
		for (int col = 0; col < context.getPointCount(); col++) {
			NumericValue2 xt = getTopTable().getCategories().lookup(col);
			NumericValue2 yt = getTopTable().getValues().lookup(col);
			NumericValue2 yb = getBottomTable().getValues().lookup(col);
			if (NumericValue2.isNaNOrNull(xt) || NumericValue2.isNaNOrNull(yt) || NumericValue2.isNaNOrNull(yb)) {
				continue;
			}
			long pt = rendering.getPointAt(xt.asDouble(), yt.asDouble());
			long pb = rendering.getPointAt(xt.asDouble(), yb.asDouble());
			long start;
			long end;
			Options output;
			// To the baseline, two lines go into slot 17 with format 4: top point down to the base
			// Y, then bottom point to that same spot. Otherwise one line runs from top to bottom
			// in slot 18 with format 6.
			if (toBaseLine) {
				start = pt;
				end = PackedPoint.pack(Float.intBitsToFloat((int) pt), PackedPoint.getY(base));
				output = renderContext.getSlot(17);
				emitLine(start, end, stroke, renderContext, output);
				start = pb;
			} else {
				output = renderContext.getSlot(18);
				start = pt;
				end = pb;
			}
			emitLine(start, end, stroke, renderContext, output);
		}
	}

	/**
	 * Types 2 and 4 get this frame as well as the baseline lines from drawBorders, which also
	 * covers type 0.
	 */
	protected final void drawFrame(RenderingContext rendering, RenderContext renderContext) {
		if (context.getType() != 2 && context.getType() != 4) {
			return;
		}
		computeBorders(rendering, renderContext, false);
	}

	protected final void drawBorders(RenderingContext rendering, RenderContext renderContext) {
		if (context.getType() != 0 && context.getType() != 2 && context.getType() != 4) {
			return;
		}
		computeBorders(rendering, renderContext, true);
	}

	final void drawGrid(LabelLayout labels, RenderContext renderContext) {
		TrendlineRenderer.addTrendlineLabels(context, labels, renderContext);
	}

	/**
	 * Auto-fit layouts label each category of the first series; all others label each series.
	 */
	final void render(LabelLayout labels, RenderContext renderContext) {
		if (labels.isAutoFit()) {
			drawHeaderRow(labels, renderContext);
			return;
		}
		drawRows(labels, renderContext);
	}

	final void addItem(DataLabel item) {
		if (item != null) {
			Lists.addAndGetIndex(items, item);
		}
	}

	protected final void drawHeaderCell(LabelLayout labels, RenderContext renderContext, int row, LayerOptions options, String label) {
		drawCell(labels, renderContext, row, options, label, null);
	}

	private void drawCell(LabelLayout labels, RenderContext renderContext, int row, LayerOptions options, String label, Parent plot) {
		labels.addLabelAt(createPainter(row, options, labels, renderContext), label, plot);
	}

	protected ScaledSeries2 createPainter(int row, LayerOptions options, LabelLayout labels, RenderContext renderContext) {
		return DrawableFactory.create(options.getParent(), row, options, labels.getHeaderSize(), labels.getCurrentValue(), renderContext);
	}

	protected void drawHeaderRow(LabelLayout labels, RenderContext renderContext) {
		ChartContext first = context.getSeriesCollection().get(0);
		String[] headers = extractHeaders(first);
		for (int col = 0; col < headers.length; col++) {
			drawHeaderCell(labels, renderContext, first.getSeriesIndex(), first.getDataPoint(col), headers[col]);
		}
	}

	/**
	 * Sets the layer that getCurrentLayer returns. Slot 15 stays pushed only while renderBody
	 * runs, so every node it adds lands under that slot.
	 */
	final void beginRender(RenderingContext rendering, RenderContext renderContext) {
		layer = new RenderLayer(renderContext, context, rendering.getBounds());
		renderContext.pushNode(renderContext.getSlot(15));
		renderBody(rendering, renderContext);
		renderContext.popNode();
	}

	final void addAllItems(DataLabel[] newItems) {
		for (DataLabel item : newItems) {
			addItem(item);
		}
	}

	protected final RenderLayer getCurrentLayer() {
		return layer;
	}

	protected ChartContext getBottomTable() {
		if (bottomTable == null) {
			buildTables();
		}
		return bottomTable;
	}

	protected ChartContext getTopTable() {
		if (topTable == null) {
			buildTables();
		}
		return topTable;
	}

	protected final BorderPainter getCache() {
		if (cache == null) {
			cache = new BorderPainter(context);
		}
		return cache;
	}

	/**
	 * Every item's placement is updated before any item is added to the layer, so later items can
	 * still affect earlier placements.
	 */
	final void flushItems() {
		for (DataLabel item : items) {
			item.updatePlacement();
		}
		for (DataLabel item : items) {
			item.addToLayer();
		}
	}

	/**
	 * With a border pass, series are walked last to first and drawn without a plot. Otherwise they
	 * are walked in order with this context as the plot. Hidden series are skipped in both cases.
	 */
	protected void drawRows(LabelLayout labels, RenderContext renderContext) {
		if (needsBorderPass(labels.getLayoutType())) {
			for (int index = context.getSeriesCollection().getCount() - 1; index >= 0; index--) {
				ChartContext row = context.getSeriesCollection().get(index);
				if (row.isVisible()) {
					drawHeaderCell(labels, renderContext, row.getSeriesIndex(), row.getFormatting(), row.getName());
				}
			}
		} else {
			for (ChartContext row : context.getSeriesCollection()) {
				if (row.isVisible()) {
					drawCell(labels, renderContext, row.getSeriesIndex(), row.getFormatting(), row.getName(), context);
				}
			}
		}
	}

}
