package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.CoordinateCodec;

/**
 * Writes padding, border and margin for each side. Only top and bottom carry a stored value and a
 * rule flag.
 */
final class SideSpacing extends BorderSpec4 {
	String bottomName;
	String rightName;
	String leftName;
	String topName;
	private int mode;
	private boolean hasBottomRule;
	private boolean hasTopRule;
	/**
	 * Integer.MIN_VALUE means unset, here and for endValue.
	 */
	private int startValue = Integer.MIN_VALUE;;
	private static final StringIndexMap2 SIDE_ORDER = new StringIndexMap2("top", "bottom");
	private int endValue = Integer.MIN_VALUE;;
	private DocumentContext5 context;

	SideSpacing(DocumentContext5 context) {
		this.context = context;
	}

	final void setMode(int value) {
		this.mode = value;
	}

	/**
	 * Only "top" (start) and "bottom" (end) have a stored value. Left, right and any other side
	 * report Integer.MIN_VALUE.
	 */
	private int valueFor(String side) {
		return switch (SIDE_ORDER.indexOf(side)) {
		case 0 -> startValue;
		case 1 -> endValue;
		default -> Integer.MIN_VALUE;
		};
	}

	final void setEndValue(int value) {
		this.endValue = value;
	}

	final void setStartValue(int value) {
		this.startValue = value;
	}

	final void enableTopRule() {
		this.hasTopRule = true;
	}

	final void enableBottomRule() {
		this.hasBottomRule = true;
	}

	private void applySide(String side) {
		var paddingValue = getPaddingForSide(side);
		var marginRaw = valueFor(side);
		boolean hasRule = "top".equals(side) && hasTopRule || "bottom".equals(side) && hasBottomRule;
		// When the side has no padding, the fallback is 1440.
		int marginValue = paddingValue != Integer.MIN_VALUE ? paddingValue : 1440;

		var border = getAttributeSet().getSide(side);

		int finalPadding;

		int finalMargin;
		if (border != null) {

			// Without a rule, padding larger than the stored value replaces it.
			var useAutoLeft = !hasRule && paddingValue > marginRaw;
			if (useAutoLeft)
				marginRaw = marginValue;

			var borderLeft = CoordinateCodec.toTwips(border.getDistanceRaw());
			var borderWidth = CoordinateCodec.toTwips(border.getWidth());

			int basePadding;

			// A negative value gives border space minus width. Otherwise the space and width are
			// taken off the value. For example, 1440 - (100 + 20) = 1320, and a double auto border
			// takes another 2*20, giving 1280.
			if (marginRaw < 0) {
				basePadding = borderLeft - borderWidth;
			} else {
				var available = marginRaw - (borderLeft + borderWidth);
				if ("double".equals(StyleValueMapper.borderStyleName(border.getStyle())) && useAutoLeft) {
					available -= 2 * borderWidth;
				}
				basePadding = available;
			}

			// Mode 1 sends the computed value to padding and the border space to margin. Any other
			// mode does the reverse.
			if (mode == 1) {
				finalPadding = basePadding;
				finalMargin = borderLeft;
			} else {
				finalPadding = borderLeft;
				finalMargin = basePadding;
			}
		} else {

			// Without a border, padding is 0 and the margin falls back unless a rule has a set
			// value.
			if (!hasRule || marginRaw == Integer.MIN_VALUE)
				marginRaw = marginValue;
			finalPadding = 0;
			finalMargin = marginRaw;
		}

		// Only padding is clamped at 0. A negative margin is written as is.
		finalPadding = finalPadding < 0 ? 0 : finalPadding;

		var writer = context.getWriter();
		writer.writeStringIfNotBlank(StringUtils2.format("fo:padding-{0}", side), context.formatLength(finalPadding));

		// The border is written between padding and margin, and only for a visible side.
		if (BorderSet.isVisibleSide(border)) {
			context.writeBorder(getAttributeSet(), side);
		}

		writer.writeStringIfNotBlank(StringUtils2.format("fo:margin-{0}", side), context.formatLength(finalMargin));
		context.writeSideProperties(getAttributeSet(), side);
	}

	/**
	 * Sides are written in a fixed order, then the properties shared by all sides.
	 */
	final void applyAll() {
		applySide("top");
		applySide("bottom");
		applySide("left");
		applySide("right");
		context.writeSharedProperties(getAttributeSet());
	}

	// ---- page layout (StylesWriter2.readPageProperties) ----
	// The page margins are kept as the paddings (the distance from the page edge to the text that
	// applySide splits into margin, border and padding); a header or footer distance is the stored
	// value of the top or bottom side, used when the page has a header or footer (the side's rule).

	/** style:num-format, style:print-orientation, fo:page-width and fo:page-height; null when not given. */
	String numFormat;
	String orientation;
	String width;
	String height;
	/** style:writing-mode of the page; null leaves it out. */
	private String writingMode;
	/** The gutter (twips), which ODF has no attribute for: writeMargins adds it to the left margin. */
	private int gutter;

	/** Takes a page border side (keys 2130 top, 2140 left, 2150 bottom, 2160 right); false for any other key. */
	final boolean applyProperty(int key, Object value) {
		return getAttributeSet().setSide(key, value);
	}

	final void setWritingMode(String value) {
		this.writingMode = value;
	}

	final String getWritingMode() {
		return this.writingMode;
	}

	final void setGutter(Integer value) {
		this.gutter = value.intValue();
	}

	final void setHeaderDistance(Integer value) {
		setStartValue(value.intValue());
	}

	final void setFooterDistance(Integer value) {
		setEndValue(value.intValue());
	}

	/** The page has a header: the top side is measured from the header distance. */
	final void adjustForHeader() {
		enableTopRule();
	}

	/** The page has a footer: the bottom side is measured from the footer distance. */
	final void adjustForFooter() {
		enableBottomRule();
	}

	/** Writes the four sides and the shared border properties (applyAll), the gutter added to the left margin. */
	final void writeMargins() {
		if (this.gutter != 0) {
			int left = getPaddingForSide("left");
			setLeftPadding((left == Integer.MIN_VALUE ? 1440 : left) + this.gutter);
			this.gutter = 0;
		}
		applyAll();
	}
}
