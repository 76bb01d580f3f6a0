package app.layout2;

/**
 * Base of the formatting property sets of runs, paragraphs and table cells and borders: a sparse
 * set of values keyed by property id, with a shared table of defaults behind it.
 */
abstract class CellProperties extends PropertySet4 {
	/**
	 * The tracked formatting change of these properties (w:rPrChange, w:pPrChange, w:sectPrChange
	 * ...): the properties before the change with its author and date; null when there is none.
	 */
	private RevisionAuthor revision;

	/** Stores a value, telling the owner first (the same as setValue2). */
	void setProperty(int key, Object value) {
		setValue2(key, value);
	}

	/** The own value of key, or null; defaults do not show through. */
	Object getProperty(int key) {
		return getLocal(key);
	}

	/**
	 * Whether these properties set a visible border of their own (ContentFilter looks for
	 * bordered nodes). The property sets that have borders override it with their border keys;
	 * the others have none.
	 */
	boolean hasBorder() {
		return false;
	}

	/** Whether these properties set a shading of their own that is not empty; see hasBorder. */
	boolean hasShading() {
		return false;
	}

	/** True when one of the keys holds an own border (LineFormat) that is drawn. */
	final boolean hasVisibleBorderAt(int... keys) {
		for (int key : keys) {
			Object value = getLocal(key);
			if (value instanceof LineFormat && ((LineFormat) value).isVisible()) {
				return true;
			}
		}
		return false;
	}

	/** True when key holds an own shading (BorderDescriptor) that is not empty. */
	final boolean hasShadingAt(int key) {
		Object value = getLocal(key);
		return value instanceof BorderDescriptor && !((BorderDescriptor) value).isEmpty();
	}

	/** The own value of key, or null. */
	Object getEntry(int key) {
		return getLocal(key);
	}

	/** True when these properties hold an own value for key. */
	final boolean hasValue(int key) {
		return containsKey(key);
	}

	void removeValue(int key) {
		delete(key);
	}

	/** Same as {@link #hasValue(int)}: whether the set holds its own value for the key. */
	final boolean hasProp(int key) {
		return hasValue(key);
	}

	/** Same as {@link #hasValue(int)}: whether the set holds its own value for the key. */
	final boolean hasOwnProp(int key) {
		return hasValue(key);
	}

	/** Same as {@link #removeValue(int)}: drops the own value of the key. */
	final void remove(int key) {
		removeValue(key);
	}

	/** Same as {@link #removeValue(int)}: drops the own value of the key. */
	final void clearProperty(int key) {
		removeValue(key);
	}

	/** Drops the own values of all the given keys. */
	final void removeKeys(int[] keys) {
		for (int key : keys) {
			delete(key);
		}
	}

	/** Stores the default value of key as an own value of these properties. */
	final void setDefault(int key) {
		setValue2(key, getDefault(key));
	}

	/**
	 * Makes these properties (the other side of a tracked change) name every key the given
	 * properties have: a key these lack gets its default, so that the two sides can be told
	 * apart key by key.
	 */
	final void compareWith(CellProperties other) {
		for (int key : other.getAllKeys()) {
			if (!containsKey(key)) {
				setDefault(key);
			}
		}
	}

	/**
	 * Drops the values that only hold together with the properties before the tracked change, as
	 * done before the current side is written beside the change. Cell and row properties keep no
	 * such values; paragraph properties (DocumentProperties) override this.
	 */
	void normalize() {
	}

	final boolean hasRevision() {
		return this.revision != null;
	}

	final RevisionAuthor getRevision() {
		return this.revision;
	}

	final void setRevision(RevisionAuthor value) {
		this.revision = value;
	}

	/**
	 * The tracked formatting change kept among the values (key 10010, as the binary readers store
	 * it), or null.
	 */
	final RevisionAuthor getSavedState() {
		return (RevisionAuthor) getLocal(10010);
	}

	/**
	 * The own value of key; for a variant other than 0 the value before the tracked change when
	 * the revision holds one.
	 */
	final Object getAt(int key, int variant) {
		if (variant != 0 && this.revision != null) {
			CellProperties old = this.revision.getRevisionProperties();
			if (old != null && old.containsKey(key)) {
				return old.getLocal(key);
			}
		}
		return getLocal(key);
	}

	/**
	 * The properties these replaced while a table style was laid onto its nodes (LayoutHandler);
	 * null when they replaced none.
	 */
	private CellProperties source;

	final void setSource(CellProperties value) {
		this.source = value;
	}

	/**
	 * The properties to write back once the table style pass is done: the saved source, else these.
	 */
	final CellProperties asWritable() {
		return this.source != null ? this.source : this;
	}
}
