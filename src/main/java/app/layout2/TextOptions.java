/*
 * Holds the shape text options (left inset, auto-fit, top inset, locked, paragraph layout),
 * starting from class defaults. The defaults are read from FontFaceParser once in the static
 * block. Setters check that the object is not frozen, and equals and computeHash compare the same
 * five fields.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.ObjectUtils;

// model for text layout options
final class TextOptions extends HashableModel {

	private static boolean defaultAutoFit;

	private static int defaultTopInset;

	private static int defaultLeftInset;

	private static boolean defaultLocked;

	static ParagraphFormat3 defaultLayout;

	/**
	 * Instance fields copy the static defaults, which the static block sets before any instance
	 * can exist.
	 */
	private int leftInset = defaultLeftInset;

	private boolean autoFit = defaultAutoFit;

	private int topInset = defaultTopInset;

	private ParagraphFormat3 layout = defaultLayout;

	private boolean locked = defaultLocked;

	static {
		// Each default is read by a numeric key and cast to the type the field needs.
		defaultAutoFit = (Boolean) FontFaceParser.getDefault2( 944);
		defaultTopInset = (Integer) FontFaceParser.getDefault2( 136);
		// The default left inset is derived from two integer defaults and a flag through
		// computeIndent.
		defaultLeftInset = computeIndent(
				(Integer) FontFaceParser.getDefault2( 4097),
				(Integer) FontFaceParser.getDefault2( 4154),
				(Boolean) FontFaceParser.getDefault2( 954));
		defaultAutoFit = (Boolean) FontFaceParser.getDefault2( 944);
		defaultTopInset = (Integer) FontFaceParser.getDefault2( 136);
		defaultLocked = (Boolean) FontFaceParser.getDefault2( 948);

		// The shared default layout is frozen at the end, so every instance that keeps it shares
		// one unchangeable object.
		defaultLayout = new ParagraphFormat3(
				null, false);

		defaultLayout.setDropCap(3);

		defaultLayout.setLeftIndent(CoordinateCodec.encode(0.0));

		defaultLayout.setRightIndent(CoordinateCodec.encode(0.0));

		defaultLayout.setWidowControl(2);

		defaultLayout.setLineRule(0);

		defaultLayout.setOutline(0);

		defaultLayout.setAlignment(2);

		defaultLayout.setPageBreak(true);

		defaultLayout.freeze();
	}

	static TextOptions refresh(TextOptions old) {

		// Returns the same object it was given.
		old.getOwner();

		return old;
	}

	TextOptions(DocumentContext context) {
		super(context);
	}

	// handles negative flag, zero case

	static int computeIndent(int marginValue,
			int textLeftValue, boolean negative) {

		// A zero margin gives 0 whatever the other inputs are.
		if (marginValue == 0) {
			return 0;
		}

		int result = 0;
		// Negative text-left values count as 0, so textLeftValue 5 gives 6, and -3 gives 1.
		int sum = Math.max(0, textLeftValue) + 1;
		if (negative) {
			// The negative flag adds Integer.MIN_VALUE, so 6 becomes -2147483642.
			result = Integer.MIN_VALUE;
		}
		return result + sum;
	}

	final void setLayout(ParagraphFormat3 layout) {
		// Throws when the options are frozen, as detach makes them.
		this.checkNotFrozen();
		this.layout = layout;
	}

	final int getTopInset() {
		return topInset;
	}

	final boolean isAutoFit() {

		return this.autoFit;
	}

	final ParagraphFormat3 getLayout() {

		// Runs only when layout is null, for example after setLayout(null); the new layout belongs
		// to this owner and copies seven default properties.
		if (layout == null) {
			layout = new ParagraphFormat3( getOwner(), false);

			layout.setDropCap(defaultLayout.getDropCap());
			layout.setLeftIndent(defaultLayout.getLeftIndent());
			layout.setRightIndent(defaultLayout.getRightIndent());
			layout.setWidowControl(defaultLayout.getWidowControl());
			layout.setLineRule(defaultLayout.getLineRule());
			layout.setOutline(defaultLayout.getOutline());
			layout.setAlignment(defaultLayout.getAlignment());
		}

		return layout;
	}

	final void setTopInset(int topInset) {
		this.checkNotFrozen();

		this.topInset = topInset;
	}

	// always frozen for this class
	@Override
	final boolean isFrozen() {
		return true;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!this.isSameKind(obj)) {
			return false;
		}
		TextOptions other = (TextOptions) obj;

		// getLayout is used instead of the field, so a null layout compares as the default copy it
		// creates.
		return this.leftInset == other.leftInset
				&& this.autoFit == other.autoFit
				&& this.topInset == other.topInset
				&& this.locked == other.locked
				&& ObjectUtils.equalsNullSafe(getLayout(),
						other.getLayout());

	}

	@Override
	protected final void computeHash() {
		// Hashes the same fields equals compares, in the same order, so equal options hash alike.
		this.hashIntValue(leftInset);
		this.hashFlag(autoFit);
		this.hashIntValue(topInset);
		this.hashFlag(locked);
		this.hashObject(getLayout());

	}

	/**
	 * The z-order of the shape (kept in leftInset): negative for a shape behind the text, zero or
	 * positive in front of it.
	 */
	final int getSize() {
		return this.leftInset;
	}

	/** Same as {@link #isLocked()}: the shape takes the whole width of its parent. */
	final boolean isSpecial() {
		return this.locked;
	}

	/** Same as {@link #isAutoFit()}: the shape's anchor is locked to its paragraph. */
	final boolean isInlineStyle() {
		return this.autoFit;
	}

	/**
	 * Called when a span takes these options: from then on they are shared and no setter may
	 * change them.
	 */
	final void detach() {
		this.freeze();
	}

	final int getLeftInset() {

		return this.leftInset;
	}

	final boolean isLocked() {

		return locked;
	}

	final void setLeftInset(int leftInset) {
		this.checkNotFrozen();
		this.leftInset = leftInset;
	}

	final void setLocked(boolean v) {
		this.checkNotFrozen();
		this.locked = v;
	}

	final void setAutoFit(boolean v) {
		this.checkNotFrozen();
		this.autoFit = v;
	}

}
