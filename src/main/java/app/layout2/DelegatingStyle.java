/*
 * Wraps another LayoutInfo and forwards most queries to it unchanged, such as depth, title,
 * borders, border style, sequence name and the enabled, hidden, locked, visible, empty, dirty and
 * read-only flags. Shading, start node and paragraph always come back null, and isValid and isSet
 * always return false, whatever the delegate holds. Callers therefore see the delegate's flags and
 * borders but none of its attached content.
 */
package app.layout2;

final class DelegatingStyle implements LayoutInfo {
	/**
	 * Set only by the constructor; with a null argument, every forwarding method throws
	 * NullPointerException, while the methods with fixed results still return them.
	 */
	private LayoutInfo delegate;

	DelegatingStyle(LayoutInfo s) {
		this.delegate = s;
	}

	@Override
	public final int getDepth() {
		return this.delegate.getDepth();
	}

	@Override
	public final PageRange getBorderStyle() {
		return this.delegate.getBorderStyle();
	}

	@Override
	public final BookmarkRange getShading() {
		// Not forwarded: the delegate's shading is hidden behind null.
		return null;
	}

	@Override
	public final boolean isEnabled() {
		return this.delegate.isEnabled();
	}

	@Override
	public final boolean isHidden() {
		return this.delegate.isHidden();
	}

	@Override
	public final boolean isLocked() {
		return this.delegate.isLocked();
	}

	@Override
	public final boolean isVisible() {
		return this.delegate.isVisible();
	}

	@Override
	public final String getTitle() {
		return this.delegate.getTitle();
	}

	@Override
	public final GroupNode2 getStartNode() {
		return null;
	}

	@Override
	public final FlaggedShape getParagraph() {
		return null;
	}

	@Override
	public final boolean isEmpty() {
		return this.delegate.isEmpty();
	}

	@Override
	public final int resolve(StyledBox cs, ElementNode s) {
		return this.delegate.resolve(cs, s);
	}

	@Override
	public final boolean isValid() {
		return false;
	}

	@Override
	public final PageRange getBorders() {
		return this.delegate.getBorders();
	}

	@Override
	public final String getUnlabeledSequenceName() {
		return this.delegate.getUnlabeledSequenceName();
	}

	@Override
	public final boolean isDirty() {
		return this.delegate.isDirty();
	}

	@Override
	public final boolean isReadOnly() {
		return this.delegate.isReadOnly();
	}

	@Override
	public final boolean isSet() {
		return false;
	}
}
