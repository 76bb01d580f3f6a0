package app.core;

final class ObjectTable2 {
	private IntKeyDictionary<Template> templateTable = new IntKeyDictionary<>();
	private IntKeyDictionary<FlaggedValue> flaggedValueTable = new IntKeyDictionary<>();
	private IntKeyDictionary<PathSegments> pathSegmentsTable = new IntKeyDictionary<>();
	private IntKeyDictionary<IdList> idListTable = new IntKeyDictionary<>();
	private IntKeyDictionary<SchemeHeader> schemeHeaderTable = new IntKeyDictionary<>();
	private IntKeyDictionary<StyleHeader> styleHeaderTable = new IntKeyDictionary<>();
	private IntKeyDictionary<LazyValue2> lazyValueTable = new IntKeyDictionary<>();

	public ObjectTable2(PlaybackContext context) {
	}

	/** Same as {@link #getFlaggedValue(int)}: the pen object at the index. */
	public final FlaggedValue getPen(int i) {
		return getFlaggedValue(i);
	}

	/** Same as {@link #getSchemeHeader(int)}: the font object at the index. */
	public final SchemeHeader getFont(int i) {
		return getSchemeHeader(i);
	}

	/** Same as {@link #getStyleHeader(int)}: the string format object at the index. */
	public final StyleHeader getStringFormat(int i) {
		return getStyleHeader(i);
	}

	/** Same as {@link #getIdList(int)}: the region object at the index. */
	public final IdList getRegion(int i) {
		return getIdList(i);
	}

	/** Same as {@link #getPathSegments(int)}: the path object at the index. */
	public final PathSegments getPath(int i) {
		return getPathSegments(i);
	}

	public final LazyValue2 getLazyValue(int i) {
		return lazyValueTable.get(i);
	}

	public final StyleHeader getStyleHeader(int i) {
		return styleHeaderTable.get(i);
	}

	public final SchemeHeader getSchemeHeader(int i) {
		return schemeHeaderTable.get(i);
	}

	public final IdList getIdList(int i) {
		return idListTable.get(i);
	}

	public final PathSegments getPathSegments(int i) {
		return pathSegmentsTable.get(i);
	}

	public final FlaggedValue getFlaggedValue(int i) {
		return flaggedValueTable.get(i);
	}

	public final Template getTemplate(int i) {
		return templateTable.get(i);
	}

	public final void setStyleHeader(int i, StyleHeader styleHeader) {
		styleHeaderTable.set(i, styleHeader);
	}

	public final void setFlaggedValue(int i, FlaggedValue flaggedValue) {
		flaggedValueTable.set(i, flaggedValue);
	}

	public final void setLazyValue(int i, LazyValue2 lazyValue2) {
		lazyValueTable.set(i, lazyValue2);
	}

	public final void setSchemeHeader(int i, SchemeHeader schemeHeader) {
		schemeHeaderTable.set(i, schemeHeader);
	}

	public final void setIdList(int i, IdList idList) {
		idListTable.set(i, idList);
	}

	public final void setPathSegments(int i, PathSegments seg) {
		pathSegmentsTable.set(i, seg);
	}

	public final void setTemplate(int i, Template protoLayout) {
		templateTable.set(i, protoLayout);
	}

	/** Same as {@link #setFlaggedValue(int, FlaggedValue)}: stores the pen object. */
	public final void setFlagged(int i, FlaggedValue pen) {
		setFlaggedValue(i, pen);
	}

	/** Same as {@link #setPathSegments(int, PathSegments)}: stores the path object. */
	public final void setPath(int i, PathSegments path) {
		setPathSegments(i, path);
	}

	/** Same as {@link #setLazyValue(int, LazyValue2)}: stores the image object. */
	public final void setLazy(int i, LazyValue2 image) {
		setLazyValue(i, image);
	}

	/** Same as {@link #setSchemeHeader(int, SchemeHeader)}: stores the font object. */
	public final void setValue(int i, SchemeHeader font) {
		setSchemeHeader(i, font);
	}

	/** Same as {@link #setStyleHeader(int, StyleHeader)}: stores the string format object. */
	public final void setStyle(int i, StyleHeader format) {
		setStyleHeader(i, format);
	}
}
