/*
 * Lays out text labels into lines, sizes the resulting block and builds a positioned drawing for
 * it. Items come from addLabel and addLabelAt, and layoutItems hands this object to each chart
 * data child before it lays out whatever items exist. After that, layout runs these steps in
 * order: total height, line building, line positioning, then output building. The order array is a
 * permutation over items that getItem reads, so reversing a run changes the display order without
 * moving items. Line cursors pack a width in the low word and a height in the high word. render
 * later translates the output once and appends it to the frame clip.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StringUtils2;
import java.util.ArrayList;

final class LabelLayout {

	/**
	 * Labels in insertion order; display order comes from order, not from this list.
	 */
	private ArrayList<TextShape> items;
	private DocumentContext2 context;
	private RenderContext frame;
	private int seriesIndex;

	/**
	 * One cursor per line; computeBounds and positionLines read its packed position as width (low
	 * word) and height (high word).
	 */
	private ArrayList<PathCursor> lines;

	private Rectangle bounds;
	private boolean autoFit;
	private float headerSize;
	/**
	 * Largest line height over the default format and every non-null property entry, set in the
	 * constructor.
	 */
	private float spacing;
	private float unit;
	private float totalHeight;
	private float labelWidth;
	private float extent;
	/**
	 * Largest series base size among added labels; passed with maxHeight to each item's layout.
	 */
	private float maxWidth = 0;
	private float maxHeight = 0;
	/**
	 * Guards placeOutput so the translation is applied only once, however often render is called.
	 */
	private boolean placed = false;

	/**
	 * Number of items per line (columns), not the number of lines; computeLines sets it and
	 * getColumnSizes sizes its array from it.
	 */
	private int lineCount = 1;
	private int[] order;

	/**
	 * output holds the drawing built by buildOutput; overflow receives a copy of it at the end of
	 * buildOutput.
	 */
	private Options output;
	private Options overflow;

	// Computes the total height needed for the visible lines, including the gaps between them
	private void computeTotalHeight() {
		// In non-stacked mode the lines built here are kept, because the later computeLines(true)
		// returns early when lines already exist.
		computeLines(false);

		float Value = 0.0f;
		for (PathCursor cursor : lines) {
			Value = Math.max(Value, FloatPacker.highFloat(cursor.getPosition()));
		}

		// Number of lines that fit in a third of the frame's high dimension plus two base units;
		// with Value 0 the division yields infinity or NaN, and the NaN cast gives 0, which max
		// raises to 1.
		float ItemsPerLine = ((FloatPacker.highFloat(frame.getDimensions()) / 3f) + (2f * getBaseUnit())) / Value;
		int widthFactor = Math.max((int)ItemsPerLine, 1);
		int nofLines = Math.min(lines.size(), widthFactor);

		float TextSize = Formats.measureLine(getFormat(), frame);
		float CurrentSize;
		// Rounds the tallest line up to whole text units, e.g. Value 25, TextSize 10, unit 8 gives
		// ceil(2.5) = 3.
		float itemHeight = (float)Math.ceil(Value / Math.max(TextSize, unit));

		float totalGap = 0;

		float topOffset = CoordinateCodec.pointsToUnits(240);
		float middleOffset = CoordinateCodec.pointsToUnits(90);
		float SmallOffset = CoordinateCodec.pointsToUnits(120);
		float lineSize = TextSize;

		// The first line adds a 240-point gap, the second 90 and each further one 120, so three
		// lines add 450 points converted to units.
		for (int lineIndex = 0; lineIndex < nofLines; lineIndex++) {
			if (lineIndex == 0) totalGap += topOffset;
			else if (lineIndex == 1) totalGap += middleOffset;
			else totalGap += SmallOffset;
		}

		CurrentSize = (nofLines * itemHeight * 0.99f * lineSize) + totalGap;
		totalHeight = CurrentSize;
	}

	LabelLayout(ContainerNode5 section, RenderContext frame, Rectangle modelRect) {
		this.context = section.getSection().getFormat();
		this.frame = frame;
		this.output = new Options();
		this.overflow = new Options();
		this.items = new ArrayList<>();
		// getAxis reads context, so context must be assigned before bounds is created.
		this.bounds = Formats.createBounds(modelRect, this.getAxis(), this.frame);
		this.lines = new ArrayList<>();
		this.autoFit = this.context != null && this.context.isAutoFit();
		// These three sizes start from the default format and are raised in the loop below to the
		// maximum over each entry's extras.
		this.headerSize = DrawableFactory.computeScale(getFormat(), this.frame);
		this.spacing = ChartTextMeasurer.lineHeight(getFormat(), this.frame);
		this.unit = Formats.measureDepth(getFormat(), this.frame);

		if (this.context != null) {
			for (FormatBase item : this.context.getPropertyBag().getItems()) {
				if (item == null) {
					continue;
				}
				this.headerSize = Math.max(this.headerSize, DrawableFactory.computeScale(item.getExtras(), this.frame));
				this.spacing = Math.max(this.spacing, ChartTextMeasurer.lineHeight(item.getExtras(), this.frame));
				this.unit = Math.max(this.unit, Formats.measureDepth(item.getExtras(), this.frame));
			}
		}

		// Runs last so that every field it reads is already set.
		this.layout(section);
	}

	private Rectangle computeBounds() {
		// With table props present the output area covers the whole bounds, starting from the
		// origin.
		if (this.hasContext()) {
			return new Rectangle(PackedPoint.pack(0, 0), this.bounds.getSize());
		}
		if (this.lines.size() == 0) {
			return Rectangle.EMPTY;
		}
		float offset = 0f;
		Rectangle area;
		// Centres the first line under labelWidth, e.g. labelWidth 100 and first line width 60
		// give x = -20; a first line wider than labelWidth gives 0.
		offset = Math.max((this.labelWidth - Float.intBitsToFloat((int)this.lines.get(0).getPosition())) / 2f, 0);
		offset = -offset;
		area = new Rectangle(offset, 0, this.labelWidth, this.extent);
		return area;
	}

	private void buildOutput() {
		Rectangle area = this.computeBounds();
		// An empty area leaves both output and overflow untouched.
		if (area.isEmpty()) {
			return;
		}
		PathElement element = PathElement.create(area);
		LayoutBase base = this.frame.getLayout().getDataLabelStyle();
		// The list context bounds are swapped to the label area while fill and state are built,
		// then restored, so those builders measure against this area.
		Rectangle saved = base.getListContext().getBounds();
		base.getListContext().setBounds(area);

		element.setClip(FormatPainter.buildFill(this.context.getShadingProps(), base));
		app.core.StrokeStyle matrix = Formats.createState(this.context.getShadingProps(), base, 0);
		element.setState(matrix);
		base.getListContext().setBounds(saved);
		if (Formats.needsTransform(element)) {
			Formats.drawOutline(element, this.output, this.context.getShadingProps(), base);
		}

		this.output.copyInto(this.overflow);
	}

	// One size per column: each item's own size when every item has a column, else the largest size for all
	private float[] getColumnSizes() {
		float[] heights = new float[lineCount];
		int nofItems = this.items.size();

		// One item per column: each column takes that item's own width (low word of its packed
		// size).
		if (this.lineCount == nofItems) {
			for (int i = 0; i < this.items.size(); i++) {
				heights[i] = Float.intBitsToFloat((int)getItem(i).getPackedSize());
			}
		} else {
			float maxHeight = 0.0f;
			for (int i = 0; i < this.items.size(); i++) {
				maxHeight = Math.max(maxHeight, Float.intBitsToFloat((int)getItem(i).getPackedSize()));
			}
			for (int i = 0; i < this.lineCount; i++) {
				heights[i] = maxHeight;
			}
		}

		return heights;
	}

	// Moving the Final output Path to a specific location based on the position inside section
	private void placeOutput() {

		if (this.placed) {
			return;
		}

		this.output.setCurrent(new FloatMatrix());

		if (!this.hasContext()) {
			// Mode 1 is bottom and horizontally centred, 2 is left with a 0.3 base-unit margin and
			// vertically centred, 3 is right with that margin and vertically centred, 4 is top
			// centred and 5 is top right; any other value keeps the identity matrix.
			switch (this.getLayoutType()) {
				case 1: {
					this.output.getCurrent().translate(this.bounds.getX() + (this.bounds.getWidth() - this.labelWidth) / 2.0f, this.bounds.getY() + this.bounds.getHeight() - this.extent, 0);
					break;
				}
				case 3: {
					this.output.getCurrent().translate(this.bounds.getX() + this.bounds.getWidth() - this.getBaseUnit() * 0.3f - this.labelWidth, this.bounds.getY() + (this.bounds.getHeight() - this.extent) / 2.0f, 0);
					break;
				}
				case 5: {
					this.output.getCurrent().translate(this.bounds.getX() + this.bounds.getWidth() - this.getBaseUnit() * 0.3f - this.labelWidth, this.bounds.getY(), 0);
					break;
				}
				case 2: {
					this.output.getCurrent().translate(this.bounds.getX() + this.getBaseUnit() * 0.3f, this.bounds.getY() + (this.bounds.getHeight() - this.extent) / 2.0f, 0);
					break;
				}
				case 4: {
					this.output.getCurrent().translate(this.bounds.getX() + (this.bounds.getWidth() - this.labelWidth) / 2.0f, this.bounds.getY(), 0);
					break;
				}
			}
		} else {
			// With table props the output already spans the bounds (see computeBounds), so it only
			// moves to the bounds origin.
			this.output.getCurrent().translate(this.bounds.getX(), this.bounds.getY(), 0);
		}

		this.placed = true;
	}

	// Reverses the order of consecutive items that share a paint with a range set
	private void reverseRangedRuns(float number) {
		// Acts only in compact modes, and only when the widest label reaches 45% of the frame's
		// low-word dimension.
		if (!this.isCompactMode()) {
			return;
		}

		if (number < Float.intBitsToFloat((int)this.frame.getDimensions()) * 0.45f) {
			return;
		}

		int startIdx = -1;
		int endIdx = -1;

		Parent parent = this.getItem(0).getParent();
		// Example: parents A, A, B(ranged), B(ranged), C gives a run of 2..3 that is closed when C
		// appears, so order becomes 0, 1, 3, 2, 4.
		for (int i = 0; i < this.items.size(); ++i) {
			Parent current = this.getItem(i).getParent();
			if (current != parent && startIdx != -1) {
				this.reverseRange(startIdx, endIdx);
				endIdx = startIdx = -1;
			}
			if (current != null && current.isRangeSet()) {
				if (startIdx == -1) {
					startIdx = i;
				}
				endIdx = i;
			}
			// The last item closes any run still open, since no later parent change will.
			if (i == this.items.size() - 1 && startIdx != -1) {
				this.reverseRange(startIdx, endIdx);
			}
			parent = current;
		}
	}

	private int computeLineCount(float textWidth, float padding) {
		// Example: available 100 and textWidth 30 give 3 lines and an extent of 90; the result is
		// always between 1 and lines.size().
		int res = Math.min(Math.max(1, (int)(this.getAvailableSize() / textWidth)), this.lines.size());
		this.extent = res * textWidth;
		if (res < this.lines.size()) {
			// Tries to fit one more line by adding the padding and that line's own height instead
			// of a full textWidth step.
			float newExtent = this.extent + padding + FloatPacker.highFloat(this.lines.get(res).getPosition());
			if (MathUtil.fitsWithin(this.getAvailableSize(), newExtent)) {
				this.extent = newExtent;
				res++;
			}
		}
		return res;
	}

	private boolean isStacked() {
		return this.hasContext() && (this.getAxis().hasFirstValue() || this.getAxis().hasSecondValue());
	}

	private boolean isWrapped() {
		if (this.isStacked()) {
			return false;
		}
		return !this.isCompactMode();
	}

	private TextShape getItem(int idx) {
		return this.items.get(this.order[idx]);
	}

	private float computeLineOffset(boolean stacked, float textWidth, float availableSize) {
		float offset = 0f;
		if (this.hasContext()) {
			if (stacked) {
				offset = (this.bounds.getWidth() - textWidth) / (this.lineCount + 1);
			}
		} else {
			if (this.lineCount == 1) {
				offset = 0.75f * getBaseUnit();
			} else if (this.lineCount == this.items.size()) {
				offset = Math.min(0.75f * this.unit, (availableSize - textWidth) / (this.lineCount + 1));
			}
		}
		return offset;
	}

	private void layoutItems(ContainerNode5 section) {
		// A table-bound area smaller than 1.8 units in both directions gets no items at all.
		if (this.hasContext() && this.bounds.getHeight() < 1.8f * this.unit && this.bounds.getWidth() < 1.8f * this.unit) {
			return;
		}
		var children = section.getSection().getChartData().getChildren();
		for (Parent m : children) {
			m.applyEffect(this, this.frame);
		}
		// The children list is read again, so the property pass sees it as it stands after the
		// effect pass.
		children = section.getSection().getChartData().getChildren();
		for (Parent m : children) {
			m.applyProperty(this, this.frame);
		}
		float labelWidth = 0;
		// order is reset to the identity here; reverseRangedRuns may then permute it.
		this.order = new int[this.items.size()];
		for (int i = 0; i < this.items.size(); ++i) {
			this.items.get(i).layout(this.maxWidth, this.maxHeight, 0.0f, this.spacing, this.frame);
			labelWidth = Math.max(labelWidth, Float.intBitsToFloat((int)this.items.get(i).getPackedSize()));
			this.order[i] = i;
		}
		if (this.items.size() > 0) {
			this.reverseRangedRuns(labelWidth);
		}
	}

	private void computeLines(boolean useColumnMajor) {
		// Non-stacked lines are built once; stacked lines are cleared and rebuilt on each call.
		if (!isStacked() && lines.size() > 0) {
			return;
		}
		boolean stackedColumns = isStacked() && useColumnMajor;

		lines.clear();

		float itemSpacing = 0f;
		float totalHeight = 0f;

		// Wrapped layouts place one item per line; otherwise the layout starts with every item on
		// one line and reduces the count below.
		lineCount = isWrapped() ? 1 : items.size();
		itemSpacing = stackedColumns ? 0.55f * getBaseUnit() : unit / 4.4f;
		if (lineCount == 1 && !stackedColumns) {
			itemSpacing = Math.max(1.1f * getBaseUnit(), 0.3f * unit);
		}

		float[] columnWidths = getColumnSizes();
		// Stacked columns fill the bounds width; otherwise 90% of the frame's low-word dimension
		// less 0.4 base units.
		float availableSpace = stackedColumns ? bounds.getWidth() : (0.9f * Float.intBitsToFloat((int)frame.getDimensions()) - 0.4f * getBaseUnit());

		if (!isWrapped()) {
			totalHeight = computeTotalSize(columnWidths, itemSpacing, stackedColumns);
			while (totalHeight > availableSpace && lineCount > 1) {
				--lineCount;
				totalHeight = computeTotalSize(getColumnSizes(), itemSpacing, stackedColumns);
			}

			// Balances the lines, e.g. 7 items with lineCount 5 give 2 lines of up to 2 columns,
			// so lineCount becomes 4 (lines of 4 and 3).
			int nof = (int)Math.ceil((double)items.size() / lineCount);
			lineCount = (int)Math.ceil((double)items.size() / nof);

			columnWidths = getColumnSizes();
			totalHeight = computeTotalSize(columnWidths, itemSpacing, stackedColumns);
		}

		float offset = computeLineOffset(stackedColumns, totalHeight, availableSpace);
		assignLines(columnWidths, offset, itemSpacing, stackedColumns);
	}

	private void assignLines(float[] heights, float offset, float spacing, boolean stacked) {
		// Each outer step starts one line of heights.length items; the last line may hold fewer.
		for (int i = 0; i < items.size(); i += heights.length) {
			float limit = unit * (lines.size() + 1) * 0.85223f;
			// In stacked mode the first line is always added, but later ones stop once the bounds
			// height is below 0.85223 units per line so far plus one.
			if (stacked && bounds.getHeight() < limit && i > 0) {
				break;
			}

			PathCursor cursor = new PathCursor();
			Lists.addAndGetIndex(lines, cursor);
			if (!isWrapped()) {
				cursor.advance(offset);
			}

			for (int j = 0; j < heights.length; ++j) {
				int index = i + j;
				if (index >= items.size()) {
					break;
				}
				cursor.advance(spacing);
				TextShape item = getItem(index);
				// Packs the column width plus offset as the segment width and the item's own
				// height as its height.
				cursor.drawSegment(item.getShapeGroup(), FloatPacker.pack(heights[j] + offset, FloatPacker.highFloat(item.getPackedSize())));
			}
		}
	}

	private Predicate getAxis() {
		if (this.context != null) {
			return this.context.getTableProps();
		}
		return null;
	}

	private SectionState2 getFormat() {
		if (this.context != null) {
			return this.context.getBorderProps();
		}
		// Without a context each call returns a fresh default format.
		return new SectionState2();
	}

	private float getBaseUnit() {
		return this.frame.getLayout().spacing;
	}

	private float getAvailableSize() {
		if (this.isStacked()) {
			return this.bounds.getHeight() + 0.4f * this.getBaseUnit();
		} else if (this.isWrapped()) {
			return (this.bounds.getHeight() + 2f * this.getBaseUnit()) * 0.95f;
		} else {
			return this.bounds.getHeight() / 3f + 8f * this.getBaseUnit() / 3f;
		}
	}

	private float getMaxSize() {
		if (this.isStacked()) {
			return this.bounds.getWidth() + 1.7f * this.getBaseUnit();
		} else if (this.isWrapped()) {
			return Float.intBitsToFloat((int)this.frame.getDimensions()) / 3f + 2f * this.getBaseUnit();
		} else {
			return this.bounds.getWidth();
		}
	}

	private boolean isCompactMode() {
		// Dereferences context, so it must only be reached when context is non-null.
		int c = this.context.getLayoutMode();
		return c == 1 || c == 4;
	}

	private boolean hasContext() {
		return this.getAxis() != null;
	}

	private void layout(ContainerNode5 section) {
		if (this.context == null) {
			return;
		}
		this.layoutItems(section);
		this.computeTotalHeight();
		this.computeLines(true);
		this.positionLines();
		this.buildOutput();
	}

	private void positionLines() {
		if (this.lines.size() == 0) {
			return;
		}
		float itemHeight = this.spacing / 2f;
		float lineSpacing = this.frame.getLayout().spacing * 1.2f;
		float lineWidth = 0f;
		for (PathCursor cursor : this.lines) {
			this.labelWidth = Math.max(this.labelWidth, Float.intBitsToFloat((int)cursor.getPosition()));
			lineWidth = Math.max(lineWidth, FloatPacker.highFloat(cursor.getPosition()));
		}
		// The step per line is the tallest line plus spacing when wrapped; otherwise it is the
		// tallest line minus one item height (two when that line is taller than unit).
		float offset = this.isWrapped() ? (lineWidth + lineSpacing) : lineWidth;
		offset -= !this.isWrapped() ? (lineWidth > this.unit ? itemHeight * 2f : itemHeight) : 0f;
		int linesAvailable = this.computeLineCount(offset, lineSpacing);
		if (this.isStacked()) {
			if (this.bounds.getHeight() < this.spacing / 2f + lineWidth) {
				lineSpacing = 0;
			} else {
				// Stacked lines share the spare bounds height equally, e.g. height 100, lineWidth
				// 20 and 3 lines give a spacing of 40/3.
				lineSpacing = (this.bounds.getHeight() - lineWidth * linesAvailable) / linesAvailable;
			}
			this.labelWidth = this.bounds.getWidth();
			this.extent = this.bounds.getHeight();
		} else if ((lineWidth + lineSpacing) * linesAvailable < this.bounds.getHeight()) {
			this.extent = (lineWidth + lineSpacing) * linesAvailable;
		}

		float extended = 0;
		for (int i = 0; i < linesAvailable; ++i) {
			PathCursor cursor = this.lines.get(i);
			// Half the spacing goes above each line and half below, e.g. spacing 10 and lineWidth
			// 20 put the lines at y = 5, 35 and 65.
			extended += lineSpacing / 2f;

			cursor.getPath().setCurrent(new FloatMatrix());
			cursor.getPath().getCurrent().translate(0, extended, 0);

			// Each line path receives overflow as it stands now; in layout, buildOutput runs after
			// this step.
			this.overflow.copyInto(cursor.getPath());

			extended += lineSpacing / 2f + lineWidth;
		}
	}

	private float computeTotalSize(float[] nw, float space, boolean isWrapped) {
		float totalHeight = 0f;

		for (float w : nw) {
			totalHeight += w + space;
		}

		// computeLines passes stackedColumns as the third argument; the extra half spacing is
		// added only outside compact mode.
		return !this.isCompactMode() && isWrapped ? totalHeight + this.frame.getLayout().spacing * 0.5f : totalHeight;
	}

	private void reverseRange(int start, int end) {
		while (start < end) {
			int tmp = this.order[start];
			this.order[start] = this.order[end];
			this.order[end] = tmp;
			--end;
			++start;
		}
	}

	private String truncateText(SectionState2 list, String text, float maxWidth) {
		float textWidth = ChartTextMeasurer.measureWidth(text, list, frame);
		// #REF! -> Error
		if ("#REF!".equals(text) || !(maxWidth < textWidth)) {
			return text;
		}
		float ellipsisWidth = ChartTextMeasurer.measureWidth("...", list, frame);
		// The first candidate drops the last character; "Revenue" tries "Revenu...", then
		// "Reven..." and so on down to "R...", while a one-character text becomes just "...".
		int end = text.length() - 1;
		int t = end + 0;
		String sub = null;
		while (true) {
			sub = text.substring(0, t);
			if (ChartTextMeasurer.measureWidth(sub, list, frame) + ellipsisWidth > maxWidth && end > 1) {
				--end;
				t = end + 0;
			} else {
				break;
			}
		}
		text = StringUtils2.format("{0}...", sub);
		return text;
	}

	private void addItem(SectionState2 list, String text, ScaledSeries2 configSeries1, Parent plotContainer) {
		// The width left for text is the mode's maximum size less the series base size; the same
		// value is given to RenderContext2.
		float availableWidth = this.getMaxSize() - configSeries1.getBaseSize();
		var configRender2 = new RenderContext2(list, new FormatState2(), frame.getLayout().getDocumentStyles().getDocStyle(), frame.getLayout().getDocumentStyles().getPrimaryMetrics(), frame.getLayout().getDataLabelStyle(), this.getMaxSize() - configSeries1.getBaseSize());
		var item = TextShape.createWithPaint(this.truncateText(list, text, availableWidth), configRender2, configSeries1, this.unit, this.frame, plotContainer);
		Lists.addAndGetIndex(items, item);
	}

	final float getHeaderSize() {
		return this.headerSize;
	}

	final float getTotalHeight() {
		return this.totalHeight;
	}

	final void render() {
		if (context == null) {
			return;
		}

		// Layout mode 0 renders nothing, even though a layout may have been built.
		if (context.getLayoutMode() == 0) {
			return;
		}

		placeOutput();

		if (output.size() > 0) {
			frame.getClip().append(output);
		}
	}

	final Rectangle getBounds() {
		return this.bounds;
	}

	final boolean isAutoFit() {
		return this.autoFit;
	}

	final boolean hasData() {
		if (this.context != null) {
			return this.context.isAutoFit();
		}
		return false;
	}

	final int getLayoutType() {
		if (this.context == null) {
			return 0;
		}
		return this.context.getLayoutMode();
	}

	final float getLabelWidth() {
		return this.labelWidth;
	}

	final void addLabel(ScaledSeries2 series, String text) {
		this.addLabelAt(series, text, null);
	}

	final void addLabelAt(ScaledSeries2 series, String text, Parent parent) {
		// One format slot is consumed per call, even when a dirty format skips the label, so slots
		// stay aligned with the calls.
		var format = context.getPropertyAt(this.seriesIndex);
		++this.seriesIndex;
		if (format != null && format.isDirty()) {
			return;
		}
		this.addItem(format != null ? format.getExtras() : this.getFormat(), text, series, parent);
		// These maxima grow only from labels that were actually added.
		this.maxWidth = Math.max(this.maxWidth, series.getBaseSize());
		this.maxHeight = Math.max(this.maxHeight, series.getCurrentSize());
	}

	final double getDataSourceValue() {
		// Reads the format slot that the next addLabelAt call will use.
		return this.getValueAt(this.seriesIndex);
	}

	private double getValueAt(int idx) {
		var format = context.getPropertyAt(idx);
		var style = format != null ? format.getExtras() : this.getFormat();

		return style.getCursorSettings().getPattern().getValue();
	}

	/** The height of one legend row: the largest line height of the entry formats. */
	final float getCurrentValue() {
		return this.spacing;
	}

	/** The text format of the legend (see getFormat). */
	final SectionState2 getTextFormat() {
		return this.getFormat();
	}
}
