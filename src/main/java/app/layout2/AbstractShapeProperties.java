package app.layout2;

abstract class AbstractShapeProperties extends StyledNode implements FormatHolder, ContentProvider {
	private CustomGeometry fillFormat;

	private StyleSet lineFormat;

	private StyleSnapshot shadowFormat;

	private GraphicsState3 textFormat;

	private LazyStyleSource defaultStyles;

	private app.core.ChildList<DocumentPart> effectList;

	private ChartProperties geometryFormat;

	/**
	 * Built on first use and then cached. It captures lineFormat as it is at that moment.
	 */
	private LazyStyleSource lazyDefaultStyles() {
		if(defaultStyles == null)
			defaultStyles = new LazyStyleSource(lineFormat, this.getDocument().getDocument().getLayoutEngine());

		return defaultStyles;
	}

	/**
	 * The black-and-white display mode (spPr bwMode, EnumConverter codes); auto (1) until
	 * setAlpha is called.
	 */
	private int alpha = 1;

	@Override
	public final StyleSet getBody() {
		return this.lineFormat;
	}

	@Override
	public final int getAlpha2() {
		return this.alpha;
	}

	@Override
	ShapeElement cloneDeep(boolean deep, PairVisitor visitor) {
		AbstractShapeProperties clone = ((AbstractShapeProperties)super.cloneDeep(deep, visitor));
		if(this.bounds != null)
			clone.bounds = this.bounds.copy();

		if(this.fillFormat != null)
			clone.fillFormat = this.fillFormat.copy();

		if(this.geometryFormat != null)
			clone.geometryFormat = this.geometryFormat.copy();

		if(this.lineFormat != null)
			clone.lineFormat = this.lineFormat.copy();

		if(this.shadowFormat != null)
			clone.shadowFormat = this.shadowFormat.copy();

		if(this.textFormat != null)
			clone.textFormat = this.textFormat.copy();

		// The clone drops the cached defaults so it rebuilds them from its own copied lineFormat.
		clone.defaultStyles = null;
		if(this.effectList != null)
			clone.effectList = ListHolder.copyItems(this.effectList);

		return clone;
	}

	@Override
	public final void setFillFormat(CustomGeometry geometry) {
		this.fillFormat = geometry;
	}

	@Override
	public final ChartProperties getGeometryFormat() {
		// Reading creates an empty object on first access, so this getter changes state.
		// getEffectList instead returns null when unset.
		if(this.geometryFormat == null)
			this.geometryFormat = new ChartProperties();

		return this.geometryFormat;
	}

	@Override
	public final void setLineFormat(StyleSet set) {
		this.lineFormat = set;
	}

	@Override
	public final app.core.ChildList<DocumentPart> getEffectList() {
		return this.effectList;
	}

	@Override
	public final void setEffectList(app.core.ChildList<DocumentPart> list) {
		this.effectList = list;
	}

	@Override
	public final GraphicsState3 getTextFormat() {
		// The fallback is not stored, so setting null brings the default fill back.
		return this.textFormat != null?this.textFormat:this.lazyDefaultStyles().getFill();
	}

	@Override
	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public final void setTextFormat(GraphicsState3 state) {
		this.textFormat = state;
	}

	@Override
	public final StyleSnapshot getShadowFormat() {
		return this.shadowFormat != null?this.shadowFormat:this.lazyDefaultStyles().getStroke();
	}

	@Override
	public final void setShadowFormat(StyleSnapshot format) {
		this.shadowFormat = format;
	}

	boolean isPlaceholder() {
		return false;
	}

	@Override
	public final StyleCollection2 getFormat() {
		// The default layout is adopted only if one exists. Once stored, later default changes are
		// not seen.
		if(this.format == null && this.lazyDefaultStyles().getLayout() != null)
			this.format = this.lazyDefaultStyles().getLayout();

		return this.format;
	}

	/** The fill of the shape (spPr: no, solid, gradient, pattern or picture fill); kept in the settings slot. */
	LayoutBox3 getFill() {
		return getSettings();
	}

	/**
	 * The outline of the shape (a:ln), whose width, colour, dash, compound, join and cap the DOC
	 * writer (ElementWriter2) puts as line properties; the geometry format slot holds it.
	 */
	final ChartProperties getTextStyle() {
		return getGeometryFormat();
	}

	/**
	 * Whether the text of the shape runs horizontally with East Asian characters rotated (Escher
	 * text flow 4); only a word-processing shape (DmlShape, normalEastAsianFlow) can say so.
	 */
	boolean isVertical() {
		return false;
	}

	/**
	 * How the text of the shape is turned against the shape (ShapeMapper.computeRotation: 1 a
	 * quarter turn, 2 minus a quarter turn, 3 a half turn); 0, not turned, unless set.
	 */
	private int rotationMode;

	final int getRotationMode() {
		return rotationMode;
	}

	/** Whether the shape has effects of its own (effectLst entries in its format). */
	final boolean hasEffects() {
		return getFormat() != null && getFormat().getCount() > 0;
	}

	/**
	 * The body properties (bodyPr) of the shape's text: only a word-processing or text shape
	 * (object type 8 or 0, a DmlShape) has a text body; null for any other shape and for a shape
	 * without text.
	 */
	final DocumentProperties2 getBodyLayout() {
		if (getObjectType() == 8 || getObjectType() == 0) {
			return ((DmlShape) this).getShapeProperties();
		}
		return null;
	}

	/** The shape node these properties belong to, as a ChartPart (a shape, node type 18). */
	final ChartPart getChartPart() {
		return (ChartPart) getDocument();
	}

	/** The geometry of the shape (prstGeom or custGeom): the fill format slot holds it. */
	final CustomGeometry getGeometry() {
		return getFillFormat();
	}

	/** Sets the geometry of the shape (the fill format slot). */
	final void setGeometry(CustomGeometry geometry) {
		setFillFormat(geometry);
	}
	@Override
	public final CustomGeometry getFillFormat() {
		if(this.fillFormat == null)
			this.fillFormat = new CustomGeometry();

		return this.fillFormat;
	}

	@Override
	public final void setFormat(StyleCollection2 selected) {
		this.format = selected;
	}

	@Override
	public final void setGeometryFormat(ChartProperties geometryFormat) {
		this.geometryFormat = geometryFormat;
	}
}
