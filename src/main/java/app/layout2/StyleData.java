/*
 * Holds formatting flags, ints, two strings and a RunStyle, and becomes read-only once frozen:
 * most setters call checkNotFrozen from HashableModel before writing, and ensure freezes the style
 * it returns. equals and computeHash walk the same list of fields, so equal styles hash alike. A
 * few getters derive their answer rather than return a field: hasStrikeEffect and isWide read
 * scaleValue, isShallowOrSwapped reads depth and swapped, and the tab-stop queries reuse hidden
 * and indentNotNumberingTabStop.
 */
package app.layout2;

import app.core.ObjectUtils;
import app.core.StringUtils2;

final class StyleData extends HashableModel {

	/**
	 * Like autoSize, suppressed, visible, fixed, indexed and underline, this field takes no part
	 * in equals or computeHash, so two styles that differ only here compare equal.
	 */
	private boolean active;

	/**
	 * Starts true, as do sorted, ordered and numbered; every other flag starts false.
	 */
	private boolean autoSize = true;

	/** Whether row breaking is suppressed (see isSuppressed); nothing sets it, so false. */
	private boolean suppressed;

	private int rank;

	private boolean selected;

	/** w:doNotUseIndentAsNumberingTabStop (compat option 51). */
	private boolean indentNotNumberingTabStop;

	/**
	 * May stay null; equals compares it through ObjectUtils.equalsNullSafe and computeHash feeds
	 * it to hashObject.
	 */
	private RunStyle border = null;

	/**
	 * Null until setTitle runs; equals compares it, and label, through
	 * StringUtils2.equalsNullSafe.
	 */
	private String title;

	private String label;

	private int padding;

	private int width;

	private int height;

	/**
	 * isShallowOrSwapped treats a depth of exactly 1 as shallow.
	 */
	private int depth;

	/**
	 * isWide compares this against the threshold 15, and that result in turn gates
	 * hasStrikeEffect.
	 */
	private int scaleValue = 0;

	private int indent = 0;

	private int opacity;

	private int lineCount = 0;

	private int weight;

	private int strokeWidth;

	private boolean rendered;

	/**
	 * 0 != 0 is a constant false, so the flags initialized this way start out exactly like those
	 * left uninitialized.
	 */
	private boolean ready = 0 != 0;

	private boolean sorted = true;

	private boolean swapped = 0 != 0;

	private boolean tracked = 0 != 0;

	private boolean ordered = true;

	private boolean enabled = 0 != 0;

	private boolean visible = 0 != 0;

	private boolean selectable = 0 != 0;

	private boolean expanded = 0 != 0;

	private boolean expandable = 0 != 0;

	private boolean collapsed = 0 != 0;

	private boolean fixed = 0 != 0;

	private boolean sticky = 0 != 0;

	/**
	 * Read by the static isTransparent through a CellIterable's style, and kept out of equality
	 * and hashing.
	 */
	private boolean indexed = 0 != 0;

	private boolean numbered = true;

	private boolean wrapped;

	private boolean hoverable = 0 != 0;

	private boolean locked = 0 != 0;

	private boolean bold = 0 != 0;

	private boolean nested = 0 != 0;

	private boolean flipped = 0 != 0;

	private boolean italic = 0 != 0;

	/**
	 * Also answers alignsToDefaultTabs, so setHidden changes that tab query as well.
	 */
	private boolean hidden = 0 != 0;

	private boolean marked = 0 != 0;

	private boolean readOnly = 0 != 0;

	private boolean underline = 0 != 0;

	private boolean plain = 0 != 0;

	private boolean flagA = 0 != 0;

	private boolean focused = 0 != 0;

	/**
	 * Does not decide hasStrikeEffect on its own, because a wide scale suppresses it.
	 */
	private boolean strikeout = 0 != 0;

	private boolean kerned = 0 != 0;

	private boolean dirty = 0 != 0;

	private boolean printable = 0 != 0;

	private boolean capitals = 0 != 0;

	private boolean defaultFlag = 0 != 0;

	private boolean stale = false;

	/**
	 * Passes the context on to HashableModel; ensure calls this constructor with null.
	 */
	StyleData(final DocumentContext documentContext) {
		super(documentContext);
	}

	/**
	 * Returns the given style, or a new one when it is <code>null</code>, after freezing it.
	 */
	static StyleData ensure(final StyleData style) {
		// A null argument yields a fresh style with a null context; otherwise the argument itself
		// is frozen and returned with no copy made, so the caller's instance becomes read-only
		// too.
		final StyleData ret = ((style) == null) ? new StyleData(null) : (style);
		(ret).freeze();
		return ret;
	}

	/**
	 * Reads the indexed flag of the style that cells reports; if that style is null, this throws
	 * NullPointerException.
	 */
	static boolean isTransparent(CellIterable cells) {
		return cells.getStyleData().indexed;
	}

	final boolean isBold() {
		return this.bold;
	}

	/**
	 * underline is neither compared nor hashed, so a style that differs from another only here
	 * still equals it.
	 */
	final void setUnderline(boolean underline) {
		(this).checkNotFrozen();
		this.underline = underline;
	}

	public final void setStrokeWidth(int strokeWidth) {
		(this).checkNotFrozen();
		this.strokeWidth = strokeWidth;
	}

	final boolean isItalic() {
		return this.italic;
	}

	final void setPlain(boolean plain) {
		(this).checkNotFrozen();
		this.plain = plain;
	}

	final void setWeight(int weight) {
		(this).checkNotFrozen();
		this.weight = weight;
	}

	final boolean isStrikeout() {
		return this.strikeout;
	}

	final void setFlagA(boolean flagA) {
		(this).checkNotFrozen();
		this.flagA = flagA;
	}

	final void setRank(int rank) {
		(this).checkNotFrozen();
		this.rank = rank;
	}

	final boolean isVisible() {
		return this.visible;
	}

	final void setActive(boolean active) {
		(this).checkNotFrozen();
		this.active = active;
	}

	public final int getWidth() {
		return this.width;
	}

	final void setFixed(boolean fixed) {
		(this).checkNotFrozen();
		this.fixed = fixed;
	}

	final boolean isLocked() {
		return this.locked;
	}

	final void setSelectable(boolean selectable) {
		(this).checkNotFrozen();
		this.selectable = selectable;
	}

	final int getDepth() {
		return this.depth;
	}

	final void setExpandable(boolean expandable) {
		(this).checkNotFrozen();
		this.expandable = expandable;
	}

	final boolean isSelected() {
		return this.selected;
	}

	final void setNumbered(boolean numbered) {
		(this).checkNotFrozen();
		this.numbered = numbered;
	}

	final boolean isEnabled() {
		return this.enabled;
	}

	final void setTracked(boolean tracked) {
		(this).checkNotFrozen();
		this.tracked = tracked;
	}

	final boolean isHidden() {
		return this.hidden;
	}

	final void setSwapped(boolean swapped) {
		(this).checkNotFrozen();
		this.swapped = swapped;
	}

	final int getOpacity() {
		return this.opacity;
	}

	/**
	 * Changes what isTransparent reports for cells that use this style, but leaves equality and
	 * the hash unchanged.
	 */
	final void setIndexed(boolean indexed) {
		(this).checkNotFrozen();
		this.indexed = indexed;
	}

	final boolean isCollapsed() {
		return this.collapsed;
	}

	final void setOrdered(boolean ordered) {
		(this).checkNotFrozen();
		this.ordered = ordered;
	}

	final boolean isExpanded() {
		return this.expanded;
	}

	final void setSorted(boolean sorted) {
		(this).checkNotFrozen();
		this.sorted = sorted;
	}

	final boolean isFocused() {
		return this.focused;
	}

	final boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * Needs strikeout set and isWide false: strikeout with scaleValue 14 gives true, and with
	 * scaleValue 15 or more it gives false.
	 */
	final boolean hasStrikeEffect() {
		return (this.strikeout) && !(this.isWide());
	}

	final boolean isDirty() {
		return this.dirty;
	}

	final int getLineCount() {
		return this.lineCount;
	}

	public final boolean isDefault() {
		return defaultFlag;
	}

	final int getIndent() {
		return this.indent;
	}

	final boolean isWrapped() {
		return this.wrapped;
	}

	final int getPadding() {
		return this.padding;
	}

	final void setStale(boolean stale) {
		(this).checkNotFrozen();
		this.stale = stale;
	}

	final boolean isSticky() {
		return this.sticky;
	}

	final void setMarked(boolean marked) {
		this.checkNotFrozen();
		this.marked = marked;
	}

	/**
	 * A fresh style reports true here, since autoSize starts true.
	 */
	final boolean isAutoSize() {
		return this.autoSize;
	}

	final void setPrintable(boolean printable) {
		(this).checkNotFrozen();
		this.printable = printable;
	}

	final boolean isHoverable() {
		return hoverable;
	}

	final void setCapitals(boolean capitals) {
		(this).checkNotFrozen();
		this.capitals = capitals;
	}

	final boolean isFlipped() {
		return flipped;
	}

	final void setNested(boolean nested) {
		(this).checkNotFrozen();
		this.nested = nested;
	}

	final int getScaleValue() {
		return this.scaleValue;
	}

	public final void setHeight(int height) {
		(this).checkNotFrozen();
		this.height = height;
	}

	public final int getStrokeWidth() {
		return this.strokeWidth;
	}

	final void setBold(boolean bold) {
		(this).checkNotFrozen();
		this.bold = bold;
	}

	final boolean isKerned() {
		return kerned;
	}

	final void setItalic(boolean italic) {
		(this).checkNotFrozen();
		this.italic = italic;
	}

	final boolean isUnderline() {
		return this.underline;
	}

	final void setStrikeout(boolean strikeout) {
		(this).checkNotFrozen();
		this.strikeout = strikeout;
	}

	final boolean isPlain() {
		return this.plain;
	}

	final void setVisible(boolean visible) {
		(this).checkNotFrozen();
		this.visible = visible;
	}

	final boolean isFlagA() {
		return this.flagA;
	}

	/**
	 * Public, like setHeight and setStrokeWidth, so callers outside app.layout2 may use it; like
	 * the package-private setters, it runs checkNotFrozen first.
	 */
	public final void setWidth(int width) {
		(this).checkNotFrozen();
		this.width = width;
	}

	final boolean isActive() {
		return this.active;
	}

	final void setLocked(boolean locked) {
		(this).checkNotFrozen();
		this.locked = locked;
	}

	final int getWeight() {
		return this.weight;
	}

	/**
	 * Setting 1 makes isShallowOrSwapped true whatever swapped holds.
	 */
	final void setDepth(int depth) {
		(this).checkNotFrozen();
		this.depth = depth;
	}

	final String getLabel() {
		return this.label;
	}

	/**
	 * Identity returns at once; isSameKind must reject anything that is not a StyleData before the
	 * cast below, or that cast throws ClassCastException.
	 */
	@Override
	public final boolean equals(Object obj) {

		if (obj == this) {
			return true;
		}
		if (!(this).isSameKind(obj)) {
			return false;
		}
		final StyleData other = (StyleData) obj;
		// Reference fields go through null-safe helpers and primitives compare with ==; this set
		// of fields must match computeHash exactly.
		return (this.rendered == other.rendered) && (this.ready == other.ready)
				&& (this.sorted == other.sorted) && (this.rank == other.rank)
				&& (this.swapped == other.swapped) && (this.tracked == other.tracked)
				&& (this.depth == other.depth) && (this.ordered == other.ordered)
				&& (this.expandable == other.expandable) && (this.selectable == other.selectable)
				&& (this.numbered == other.numbered) && ObjectUtils.equalsNullSafe(this.border, other.border)
				&& (this.stale == other.stale) && (this.readOnly == other.readOnly)
				&& (this.marked == other.marked) && (this.enabled == other.enabled)
				&& (this.flagA == other.flagA) && (this.italic == other.italic)
				&& (this.bold == other.bold) && (this.hidden == other.hidden)
				&& (this.plain == other.plain) && (this.strikeout == other.strikeout)
				&& (this.defaultFlag == other.defaultFlag) && (this.printable == other.printable)
				&& (this.nested == other.nested) && (this.capitals == other.capitals)
				&& (this.kerned == other.kerned) && (this.width == other.width)
				&& (this.height == other.height) && (this.scaleValue == other.scaleValue)
				&& (this.expanded == other.expanded) && (this.focused == other.focused)
				&& (this.strokeWidth == other.strokeWidth)
				&& StringUtils2.equalsNullSafe(this.title, other.title)
				&& StringUtils2.equalsNullSafe(this.label, other.label)
				&& (this.weight == other.weight) && (this.dirty == other.dirty)
				&& (this.selected == other.selected) && (this.collapsed == other.collapsed)
				&& (this.opacity == other.opacity) && (this.flipped == other.flipped)
				&& (this.hoverable == other.hoverable) && (this.wrapped == other.wrapped)
				&& (this.locked == other.locked) && (this.sticky == other.sticky)
				&& (this.padding == other.padding) && (this.indent == other.indent)
				&& (this.lineCount == other.lineCount) && (this.indentNotNumberingTabStop == other.indentNotNumberingTabStop);
	}

	final void setSelected(boolean selected) {
		(this).checkNotFrozen();
		this.selected = selected;
	}

	final String getTitle() {
		return this.title;
	}

	final void setEnabled(boolean enabled) {
		(this).checkNotFrozen();
		this.enabled = enabled;
	}

	final boolean isFixed() {
		return this.fixed;
	}

	/**
	 * Feeds the same fields as equals through hashFlag, hashIntValue and hashObject; a field added
	 * to one of the two also needs adding to the other, or equal styles may hash apart.
	 */
	@Override
	protected final void computeHash() {

		(this).hashFlag(this.rendered);
		(this).hashFlag(this.ready);
		(this).hashFlag(this.sorted);
		(this).hashIntValue(this.rank);
		(this).hashFlag(this.swapped);
		(this).hashFlag(this.tracked);
		(this).hashIntValue(this.depth);
		(this).hashFlag(this.ordered);
		(this).hashFlag(this.expandable);
		(this).hashFlag(this.selectable);
		(this).hashFlag(this.numbered);
		(this).hashObject(this.border);
		(this).hashFlag(this.stale);
		(this).hashFlag(this.readOnly);
		(this).hashFlag(this.marked);
		(this).hashFlag(this.enabled);
		(this).hashFlag(this.flagA);
		(this).hashFlag(this.italic);
		(this).hashFlag(this.bold);
		(this).hashFlag(this.hidden);
		(this).hashFlag(this.plain);
		(this).hashFlag(this.printable);
		(this).hashFlag(this.strikeout);
		(this).hashFlag(this.defaultFlag);
		(this).hashFlag(this.nested);
		(this).hashFlag(this.capitals);
		(this).hashFlag(this.kerned);
		(this).hashIntValue(this.width);
		(this).hashIntValue(this.height);
		(this).hashIntValue(this.scaleValue);
		(this).hashFlag(this.expanded);
		(this).hashFlag(this.focused);
		(this).hashIntValue(this.strokeWidth);
		(this).hashObject(this.title);
		(this).hashObject(this.label);
		(this).hashIntValue(this.weight);
		(this).hashFlag(this.dirty);
		(this).hashFlag(this.selected);
		(this).hashFlag(this.collapsed);
		(this).hashIntValue(this.opacity);
		(this).hashFlag(this.flipped);
		(this).hashFlag(this.hoverable);
		(this).hashFlag(this.wrapped);
		(this).hashFlag(this.locked);
		(this).hashFlag(this.sticky);
		(this).hashIntValue(this.padding);
		(this).hashIntValue(this.indent);
		(this).hashIntValue(this.lineCount);
		(this).hashFlag(this.indentNotNumberingTabStop);
	}

	/**
	 * Whether a table row that does not fit is kept whole rather than split at a line (BreakFinder
	 * then steps back to a line start only in that case). Nothing sets it, so false.
	 */
	final boolean isSuppressed() {
		return this.suppressed;
	}

	/**
	 * Drives both alignsTabsAfterIndent and hasHangingIndent, which always return opposite values.
	 */
	final void setIndentNotNumberingTabStop(boolean value) {
		(this).checkNotFrozen();
		this.indentNotNumberingTabStop = value;
	}

	/**
	 * Whether a hanging indent is no tab stop of its own (w:noTabHangInd, kept as hidden): a tab
	 * then stops at the indent only when no tab stop, custom or default, comes before it.
	 */
	final boolean alignsToDefaultTabs() {
		return this.hidden;
	}

	/**
	 * Whether the hanging indent is not the tab stop after a list number
	 * (w:doNotUseIndentAsNumberingTabStop): the number's tab then stops at the indent only when no
	 * tab stop comes before it.
	 */
	final boolean alignsTabsAfterIndent() {
		return this.indentNotNumberingTabStop;
	}

	/**
	 * Whether the hanging indent is the tab stop after a list number as it stands (the opposite
	 * of alignsTabsAfterIndent).
	 */
	final boolean hasHangingIndent() {
		return !this.indentNotNumberingTabStop;
	}

	final void setHidden(boolean hidden) {
		(this).checkNotFrozen();
		this.hidden = hidden;
	}

	final boolean isSelectable() {
		return this.selectable;
	}

	final void setCollapsed(boolean collapsed) {
		(this).checkNotFrozen();
		this.collapsed = collapsed;
	}

	final boolean isExpandable() {
		return this.expandable;
	}

	final void setExpanded(boolean expanded) {
		(this).checkNotFrozen();
		this.expanded = expanded;
	}

	final boolean isNumbered() {
		return this.numbered;
	}

	final void setFocused(boolean focused) {
		(this).checkNotFrozen();
		this.focused = focused;
	}

	/**
	 * A depth of 1 gives true whatever swapped holds, while a depth of 2 gives true only when
	 * swapped is set.
	 */
	final boolean isShallowOrSwapped() {
		return ((this.depth) == 1) || (this.swapped);
	}

	final void setReadOnly(boolean readOnly) {
		(this).checkNotFrozen();
		this.readOnly = readOnly;
	}

	final boolean isTracked() {
		return this.tracked;
	}

	final void setDirty(boolean dirty) {
		this.checkNotFrozen();
		this.dirty = dirty;
	}

	final boolean isSwapped() {
		return swapped;
	}

	public final void setDefault(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	final int getRank() {
		return this.rank;
	}

	final void setWrapped(boolean wrapped) {
		this.checkNotFrozen();
		this.wrapped = wrapped;
	}

	final boolean isIndexed() {
		return indexed;
	}

	/**
	 * The boundary is inclusive: a scaleValue of 15 counts as wide, and 14 does not.
	 */
	final boolean isWide() {
		return (this.scaleValue) >= 15;
	}

	final boolean isOrdered() {
		return ordered;
	}

	/**
	 * null is accepted here and handled by both equals and computeHash.
	 */
	final void setLabel(String label) {
		(this).checkNotFrozen();
		this.label = label;
	}

	final boolean isSorted() {
		return sorted;
	}

	final void setTitle(String title) {
		(this).checkNotFrozen();
		this.title = title;
	}

	final boolean isReady() {
		return this.ready;
	}

	final boolean isRendered() {
		return rendered;
	}

	final void setReady(boolean ready) {
		(this).checkNotFrozen();
		this.ready = ready;
	}

	/**
	 * null is accepted here and handled by both equals and computeHash.
	 */
	final void setBorder(RunStyle border) {
		(this).checkNotFrozen();
		this.border = border;
	}

	final boolean isStale() {
		return this.stale;
	}

	final void setRendered(boolean rendered) {
		(this).checkNotFrozen();
		this.rendered = rendered;
	}

	final RunStyle getBorder() {
		return border;
	}

	final boolean isMarked() {
		return this.marked;
	}

	final void setSticky(boolean sticky) {
		(this).checkNotFrozen();
		this.sticky = sticky;
	}

	final void setLineCount(int lineCount) {
		(this).checkNotFrozen();
		this.lineCount = lineCount;
	}

	final boolean isPrintable() {
		return this.printable;
	}

	final void setAutoSize(boolean autoSize) {
		(this).checkNotFrozen();
		this.autoSize = autoSize;
	}

	final void setIndent(int indent) {
		(this).checkNotFrozen();
		this.indent = indent;
	}

	final boolean isCapitals() {
		return this.capitals;
	}

	final void setHoverable(boolean hoverable) {
		(this).checkNotFrozen();
		this.hoverable = hoverable;
	}

	final void setPadding(int padding) {
		(this).checkNotFrozen();
		this.padding = padding;
	}

	final boolean isNested() {
		return this.nested;
	}

	final void setFlipped(boolean flipped) {
		(this).checkNotFrozen();
		this.flipped = flipped;
	}

	final void setOpacity(int opacity) {
		(this).checkNotFrozen();
		this.opacity = opacity;
	}

	public final int getHeight() {
		return this.height;
	}

	final void setKerned(boolean kerned) {
		(this).checkNotFrozen();
		this.kerned = kerned;
	}

	/**
	 * Moving the value across 15 flips isWide, and hasStrikeEffect along with it.
	 */
	final void setScaleValue(int scaleValue) {
		(this).checkNotFrozen();
		this.scaleValue = scaleValue;
	}
}
