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
	private boolean stylesForced;
	private boolean sourceNumberingKept;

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

	/** Whether an imported style is always added as a new copy, even when an equal style exists. */
	final boolean isReadOnly() {
		return stylesForced;
	}

	/**
	 * Whether the source numbering is kept: imported lists are then always copied and never
	 * matched to an equal list of the target.
	 */
	final boolean isItalic() {
		return sourceNumberingKept;
	}

	/** Only ever sets the mark; it is never cleared. */
	final void markDirty() {
		dirty = true;
	}
}
