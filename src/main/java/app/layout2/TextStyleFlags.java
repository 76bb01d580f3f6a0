package app.layout2;

/**
 * Options for copying nodes from one document into another. Text in shapes and headers and
 * footers of the source are passed over unless switched on; every other option is off. The
 * dirty mark tells that the options were given for one import and must not be shared.
 */
final class TextStyleFlags {
	private boolean formattingKept;
	private boolean shapeTextIgnored = true;
	private boolean headerFooterSkipped = true;
	private boolean limitDisabled;
	private boolean positionIgnored;
	private boolean dirty;

	/** Whether the source formatting is kept at the top level instead of taking the target's styles. */
	final boolean isFormattingKept() {
		return formattingKept;
	}

	final boolean isShapeTextIgnored() {
		return shapeTextIgnored;
	}

	final boolean isHeaderFooterSkipped() {
		return headerFooterSkipped;
	}

	/** Whether the change-tracking limit is lifted, so every change is copied. */
	final boolean isLimitDisabled() {
		return limitDisabled;
	}

	/** Whether a differing position alone does not make two elements differ. */
	final boolean isPositionIgnored() {
		return positionIgnored;
	}

	/** Only ever sets the mark; it is never cleared. */
	final void markDirty() {
		dirty = true;
	}
}
