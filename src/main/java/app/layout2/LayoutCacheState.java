package app.layout2;

/**
 * The cached-layout state of a table cell or row: whether the row is packed (LayoutBox.isCachedOn)
 * as it was when its fragments were last unlinked (LayoutPass2.unlinkFragments).
 */
final class LayoutCacheState {
	private boolean cached;

	final void setCached(boolean cached) {
		this.cached = cached;
	}

	final boolean isCached() {
		return this.cached;
	}
}
