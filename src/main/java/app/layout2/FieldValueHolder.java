/*
 * Holds one field's name text and parsed result, keeping both as lazily built caches, together
 * with the node ranges they came from. The first read of the name or the result parses it through
 * TokenScanner. onChanged drops both caches, so the next read parses them again. getFill and
 * formatName give the name trimmed against the primary range.
 */
package app.layout2;

class FieldValueHolder implements ShapeStyleSource, Listener {
	private FieldBase owner;
	private String cachedName;
	private ElementSequence cachedResult;
	private NodeRange primaryRef;
	private NodeRange secondaryRef;
	private boolean fullyResolved;

	FieldValueHolder(FieldBase owner, String cachedName, ElementSequence cachedResult, NodeRange primaryRef,
			NodeRange secondaryRef) {
		this.owner = owner;
		this.cachedName = cachedName;
		this.cachedResult = cachedResult;
		this.primaryRef = primaryRef;
		this.secondaryRef = secondaryRef;
		// This is computed once from the name passed in and is not recomputed when onChanged
		// clears the name.
		this.fullyResolved = TokenScanner.startsWithSeparator(cachedName);
	}

	/**
	 * The result is parsed on the first call and again after each onChanged; otherwise the cached
	 * sequence is returned.
	 */
	private ElementSequence resolveResult() {
		if (this.cachedResult == null) {
			this.cachedResult = TokenScanner.parseBlock(this);
		}

		return this.cachedResult;
	}

	/**
	 * The primary range is narrowed only when it precedes, ends on a node of type 24, and that
	 * node is flagged; it then becomes that marker's range 1. In every other case it is left as it
	 * was.
	 */
	private void unwrapNode() {
		if (!this.primaryRef.precedes()) {
			return;
		}

		if (this.primaryRef.getEndPos().getNode().getNodeType() != 24) {
			return;
		}

		FlaggedShape marker = (FlaggedShape) this.primaryRef.getEndPos().getNode();
		if (marker.isFlagged() ? true : false) {
			this.primaryRef = marker.toRange().getRangeFor(1);
		}
	}

	@Override
	public final AbstractEncoding getFill() {
		return new FontRef2(this.formatName(true));
	}

	@Override
	public final void onChanged() {
		// The caches are cleared before the range is unwrapped, so later reads parse against the
		// possibly narrowed range rather than reusing stale text.
		this.cachedName = null;
		this.cachedResult = null;
		this.unwrapNode();
	}

	@Override
	public final NodeRange getLine() {
		return this.primaryRef;
	}

	final FieldBase getOwner() {
		return this.owner;
	}

	final String getCachedName() {
		this.ensureName();
		return this.cachedName;
	}

	final String formatName(boolean trim) {
		return EscapeAwareTrimmer.trimStringIfNeeded(this.getCachedName(), this.primaryRef, trim);
	}

	final FieldValueHolder withNode(NodeRange range) {
		// The copy keeps the current cached name and result rather than reparsing them against the
		// new range.
		return new FieldValueHolder(this.owner, this.cachedName, this.cachedResult, range, this.secondaryRef);
	}

	final NodeRange getSecondaryRef() {
		return this.secondaryRef;
	}

	final NodeRange getPrimaryRef() {
		return this.primaryRef;
	}

	final boolean isSimple() {
		return Flags.isSimpleRange(this.primaryRef);
	}

	final boolean isFullyResolved() {
		return this.fullyResolved;
	}

	final void ensureName() {
		if (this.cachedName == null) {
			this.cachedName = TokenScanner.parseText(this);
		}

	}

	final boolean hasPlaceholder() {
		// Reports whether any node in the primary range has type 22, and stops at the first one
		// found.
		for (Node2 node : this.primaryRef) {
			if (node.getNodeType() == 22) {
				return true;
			}
		}

		return false;
	}

	final ElementSequence formatResult() {
		return EscapeAwareTrimmer.trimIfNeeded(this.resolveResult(), this.primaryRef, true);
	}
}
