package app.core;

final class ObjectTable2 {
	private IntKeyDictionary<Template> templateTable = new IntKeyDictionary<>();
	private IntKeyDictionary<FlaggedValue> flaggedValueTable = new IntKeyDictionary<>();
	private IntKeyDictionary<PathSegments> pathSegmentsTable = new IntKeyDictionary<>();
	private IntKeyDictionary<IdList> idListTable = new IntKeyDictionary<>();
	private IntKeyDictionary<SchemeHeader> schemeHeaderTable = new IntKeyDictionary<>();
	private IntKeyDictionary<StyleHeader> styleHeaderTable = new IntKeyDictionary<>();
	private IntKeyDictionary<LazyValue2> lazyValueTable = new IntKeyDictionary<>();

	public ObjectTable2(TableOwner context) {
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
}
