package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import app.core.MapUtils;

/**
 * Formatting properties of a floating object.
 *
 */
final class ParagraphFormat3 extends HashableModel {
	
	/** Set of formatting parameters  */
	private boolean pageBreak;
	private int spaceBefore;
	private int lineRule;
	private int leftIndent;
	private int wrapMode;
	private int rightIndent;
	private int outline;
	private int firstLine;
	private int zIndex;
	private int dropCap;
	private int alignment;
	private int widowControl;
	private int keepNext;
	private int tabStop;
	private int lineSpacing;
	private int spaceAfter;

	/**
	 * Constructs default style
	 * @param doc document that owns this element or null if it should be global
	 * @param freeze the value indicating whether to freeze the new object
	 */
	ParagraphFormat3(DocumentContext doc, boolean freeze) {
		super(doc);

		if (freeze) freeze();
	}

	/**
	 * Attempts to find the specified element in the document, and if found, returns it. Otherwise adds it to the document.
	 *
	 * @param value
	 *            the value to look for
	 */
	static ParagraphFormat3 resolveFormat(ParagraphFormat3 value) {
		// Null input becomes a fresh frozen instance with no owner, and it is returned as is.
		if (value == null) value = new ParagraphFormat3(null, true);
		// Values without an owner document, and frozen values, are returned unchanged and never
		// stored.
		if (value.getOwner() == null) return value;

		if (value.isFrozen()) return value;

		// The shared static defaults are checked before the document map, so an equal value
		// collapses to the static instance.
		if (value.equals(TextStyle2.defaultFont)) return TextStyle2.defaultFont;
		if (value.equals(PlayerSettings.template)) return PlayerSettings.template;
		if (value.equals(TextOptions.defaultLayout)) return TextOptions.defaultLayout;

		// The first value stored for a given content becomes canonical. Later equal values resolve
		// to that stored instance.
		ParagraphFormat3 frozen = MapUtils.mapGetOrNull(value.getOwner().floaterFormats, value);

		if (frozen == null) {
			MapUtil.add(value.getOwner().floaterFormats, value, value);
		} else {
			value = frozen;
		}

		return value;
	}

	/**
	 * Gets the non-negative indent signed by the specified alignment and multiplied by 50.
	 * Alignment 2 gives zero, alignment 0 gives a negative value.
	 */
	static int signedIndent(int deg, int align) {
		// Alignment 2 always gives 0. For example, (3, 0) gives -150, (3, 1) gives 150 and (-4, 1)
		// gives 0.
		if (align == 2) return 0;

		// A negative input is clamped to zero before the sign is applied.
		deg = Math.max(0, deg);
		deg *= (align == 0 ? -1 : 1);
		return deg * 50;
	}

	/**
	 * Returns the floater properties of the specified anchor object.
	 *
	 * @param participant
	 *            the anchor object.
	 * @return the floater properties
	 */
	static ParagraphFormat3 fromAnchor(Object participant) {
		// The checks run in this order, and the first matching type decides the source.
		TextBlockNode posMarker = Casts.as(participant, TextBlockNode.class);
		if (posMarker != null) return posMarker.getTableProps2().getStyles();

		ContainerBox cb = (ContainerBox) Casts.as(participant, ContainerBox.class);
		if (cb != null) return ((TextStyle2) cb.getStyle()).getFont(true);

		LayoutNode6 cp = (LayoutNode6) Casts.as(participant, LayoutNode6.class);
		if (cp != null) return cp.getLayoutFont().getLayout();

		LayoutRun il = (LayoutRun) Casts.as(participant, LayoutRun.class);
		if (il != null) return ((TextStyle2) ((ContainerBox) il.getSession()).getStyle()).getFont(true);

		Paragraph para = (Paragraph) Casts.as(participant, Paragraph.class);
		// Any participant not matched above raises IllegalArgumentException.
		if (para == null) {
			throw new IllegalArgumentException(
					"Cannot get floater properties from the specified reference object.\r\nParameter name: anchor");
		} else {
			return ((TextBlockNode) ((LayoutBox) para.getSession()).getSession()).getTableProps2().getStyles();
		}
	}

	static boolean isWrapping(int mode) {
		// Modes 1, 2, 4 and 5 count as wrapping. Modes 0 and 3 do not.
		return mode == 1 || mode == 2 || mode == 4 || mode == 5;
	}

	final int getOutline() {
		return outline;
	}

	final int getFirstLine() {
		return firstLine;
	}

	final int getZIndex() {
		return zIndex;
	}

	final int getDropCap() {
		return dropCap;
	}

	final boolean hasDropCap() {
		return dropCap != 0;
	}

	final void setPageBreak(boolean pageBreak) {
		// Every setter checks the frozen state before writing.
		checkNotFrozen();

		this.pageBreak = pageBreak;
	}

	final void setSpaceBefore(int spaceBefore) {
		checkNotFrozen();

		this.spaceBefore = spaceBefore;
	}

	final void setLineRule(int lineRule) {
		checkNotFrozen();

		this.lineRule = lineRule;
	}

	final void setLeftIndent(int leftIndent) {
		checkNotFrozen();

		this.leftIndent = leftIndent;
	}

	final void setWrapMode(int wrapMode) {
		checkNotFrozen();

		this.wrapMode = wrapMode;
	}

	final void setRightIndent(int rightIndent) {
		checkNotFrozen();

		this.rightIndent = rightIndent;
	}

	final void setOutline(int outline) {
		checkNotFrozen();

		this.outline = outline;
	}

	final void setFirstLine(int firstLine) {
		checkNotFrozen();

		this.firstLine = firstLine;
	}

	final void setZIndex(int zIndex) {
		checkNotFrozen();

		this.zIndex = zIndex;
	}

	final void setDropCap(int dropCap) {
		checkNotFrozen();

		this.dropCap = dropCap;
	}

	final boolean isTightWrap() {
		// This uses a different set from isWrapping: 1, 3 and 5.
		return wrapMode == 1 || wrapMode == 3 || wrapMode == 5;
	}

	final boolean isDropCapped() {
		// The drop-cap value is tested against the wrapping mode set.
		return isWrapping(dropCap);
	}

	final boolean isCentered() {
		return alignment == 2 || alignment == 3;
	}

	final int getAlignment() {
		return alignment;
	}

	final boolean hasBorderOutline() {
		return outline == 1 || outline == 2 || outline == 3 || outline == 4 || outline == 5;
	}

	final int getWidowControl() {
		return widowControl;
	}

	/**
	 * True when no property differs from a new, default format.
	 */
	/** Whether the font is embedded in the document (InlineLayout.updateSpacing); nothing sets it. */
	private boolean embedded;

	final boolean isEmbedded() {
		return this.embedded;
	}

	final boolean isEmpty() {
		return !pageBreak && spaceBefore == 0 && lineRule == 0 && leftIndent == 0 && wrapMode == 0
				&& rightIndent == 0 && outline == 0 && firstLine == 0 && zIndex == 0 && dropCap == 0
				&& alignment == 0 && widowControl == 0 && keepNext == 0 && tabStop == 0
				&& lineSpacing == 0 && spaceAfter == 0;
	}

	final boolean isFloating() {
		// Only drop-cap values 4 and 5 count as floating.
		return dropCap == 4 || dropCap == 5;
	}

	final int getKeepNext() {
		return keepNext;
	}

	final int getTabStop() {
		return tabStop;
	}

	final int getLineSpacing() {
		return lineSpacing;
	}

	final int getSpaceAfter() {
		return spaceAfter;
	}

	/**
	 * The distance kept between the floating object and the text on its left. A frame or table
	 * stores its four text distances in space after (left), tab stop (right), line spacing (top)
	 * and keep next (bottom).
	 */
	final int getDistanceLeft() {
		return spaceAfter;
	}

	/** The distance kept from the text on the right; see {@link #getDistanceLeft()}. */
	final int getDistanceRight() {
		return tabStop;
	}

	/** The distance kept from the text above; see {@link #getDistanceLeft()}. */
	final int getDistanceTop() {
		return lineSpacing;
	}

	/** The distance kept from the text below; see {@link #getDistanceLeft()}. */
	final int getDistanceBottom() {
		return keepNext;
	}

	/** Same as {@link #getDistanceLeft()}. */
	final int getPaddingLeft() {
		return getDistanceLeft();
	}

	/** Same as {@link #getDistanceRight()}. */
	final int getPaddingRight() {
		return getDistanceRight();
	}

	/** Same as {@link #getDistanceTop()}. */
	final int getPaddingTop() {
		return getDistanceTop();
	}

	/** Same as {@link #getDistanceBottom()}. */
	final int getPaddingBottom() {
		return getDistanceBottom();
	}

	final void setAlignment(int alignment) {
		checkNotFrozen();

		this.alignment = alignment;
	}

	final void setWidowControl(int widowControl) {
		checkNotFrozen();

		this.widowControl = widowControl;
	}

	final void setKeepNext(int keepNext) {
		checkNotFrozen();

		this.keepNext = keepNext;
	}

	final void setTabStop(int tabStop) {
		checkNotFrozen();

		this.tabStop = tabStop;
	}

	final void setLineSpacing(int lineSpacing) {
		checkNotFrozen();

		this.lineSpacing = lineSpacing;
	}

	final void setSpaceAfter(int spaceAfter) {
		checkNotFrozen();

		this.spaceAfter = spaceAfter;
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) return true;

		if (!isSameKind(other)) return false;

		ParagraphFormat3 format = (ParagraphFormat3) other;

		// All sixteen fields take part, and computeHash must hash the same set so that equal
		// formats match as map keys.
		return leftIndent == format.leftIndent && rightIndent == format.rightIndent
				&& firstLine == format.firstLine && spaceBefore == format.spaceBefore
				&& spaceAfter == format.spaceAfter && lineSpacing == format.lineSpacing && tabStop == format.tabStop
				&& keepNext == format.keepNext && lineRule == format.lineRule
				&& widowControl == format.widowControl && outline == format.outline
				&& alignment == format.alignment && dropCap == format.dropCap
				&& wrapMode == format.wrapMode && pageBreak == format.pageBreak
				&& zIndex == format.zIndex;
	}

	@Override
	protected final void computeHash() {
		// Keep this field list in step with equals.
		hashIntValue(leftIndent);
		hashIntValue(rightIndent);
		hashIntValue(firstLine);
		hashIntValue(spaceBefore);
		hashIntValue(spaceAfter);
		hashIntValue(lineSpacing);
		hashIntValue(tabStop);
		hashIntValue(keepNext);
		hashIntValue(lineRule);
		hashIntValue(widowControl);
		hashIntValue(outline);
		hashIntValue(alignment);
		hashIntValue(dropCap);
		hashIntValue(wrapMode);
		hashFlag(pageBreak);
		hashIntValue(zIndex);
	}

	final boolean isPageBreak() {
		return pageBreak;
	}

	final int getSpaceBefore() {
		return spaceBefore;
	}

	final int getLineRule() {
		return lineRule;
	}

	final int getLeftIndent() {
		return leftIndent;
	}

	final int getWrapMode() {
		return wrapMode;
	}

	final int getRightIndent() {
		return rightIndent;
	}

	/**
	 * The horizontal alignment of the floating object (kept in line rule): 1 left, 2 center,
	 * 3 right, 4 inside and 5 outside; 0 when it is placed by its x position.
	 */
	final int getAlignMode() {
		return lineRule;
	}

	/** Same as {@link #getAlignMode()}. */
	final int getAlignmentMode() {
		return lineRule;
	}

	/** Same as {@link #getAlignMode()}. */
	final int getFontStyle() {
		return lineRule;
	}

	/** What the horizontal position is measured from (kept in widow control). */
	final int getAnchorMode() {
		return widowControl;
	}

	/** What the vertical position is measured from (kept in alignment). */
	final int getPositionMode() {
		return alignment;
	}

	/** The side the text wraps on (kept in z-index while the object wraps). */
	final int getWrapSide() {
		return zIndex;
	}

	/** Same as {@link #getWrapSide()}: the side a wrapped outline is cropped to. */
	final int getRelativeFrom() {
		return zIndex;
	}

	/**
	 * True when the text follows the outline of the object rather than its box (the tight wrap
	 * modes, see {@link #isTightWrap()}).
	 */
	final boolean isRelativeToMargin() {
		return isTightWrap();
	}

	/**
	 * The frame height as kept in space before: the height with rule 1 (exact), its negative with
	 * rule 0 (at least), and 0 with rule 2 (automatic). height is in thousandths of a point.
	 */
	static int fromMargins(int height, int rule) {
		switch (rule) {
			case 1:
				return height;
			case 0:
				return -height;
			default:
				return 0;
		}
	}

	/** Same as {@link #fromMargins(int, int)} for a height in twips (w:framePr/@w:h). */
	static int fromValueAndMode(int twips, int rule) {
		return fromMargins(twips * 50, rule);
	}

	/**
	 * The frame height kept in space before: positive for an exact height, negative for a least
	 * height, 0 for an automatic one (see {@link #fromMargins(int, int)}).
	 */
	final int isStruck() {
		return spaceBefore;
	}

	/** The frame width kept in first line (w:framePr/@w:w, scaled by 50); 0 for an automatic width. */
	final int isBordered() {
		return firstLine;
	}
}
