/*
 * Shape node whose name, label, formula text, selection, bold and visibility go through to the
 * base class only when its document is top level; otherwise the getters give empty strings or
 * false and the setters do nothing. Settings and style are kept in the data holder's background
 * and whole-diagram objects, each created on first access. No body is kept: getBody returns null
 * and setBody ignores its argument.
 */
package app.layout2;

class VmlShape extends ShapeElement implements ContentProvider {
	private ListStyle wrapInfo;
	private StyleDefinition shapeInfo2;
	private DrawingStyleProperties dataHolder;
	private ShapeData textInfo;
	private boolean flagged;

	@Override
	final boolean isBold() {
		return this.getDocument().isTopLevel() ? super.isBold() : false;
	}

	@Override
	public final String getFormula() {
		return this.getDocument().isTopLevel() ? super.getFormula() : "";
	}

	@Override
	public final String getLabel() {
		return this.getDocument().isTopLevel() ? super.getLabel() : "";
	}

	@Override
	public final StyleSet getBody() {
		return null;
	}

	@Override
	public final void setSettings(LayoutBox3 settings) {
		// Settings and style live in the data model's background (bg) and whole-diagram (whole)
		// parts, so setDataHolder() must be called before these accessors.
		this.getBackground().setStore(settings);
	}

	@Override
	public final void setLabel(String label) {
		if (this.getDocument().isTopLevel()) {
			super.setLabel(label);
		}

	}

	@Override
	final void setVisible(boolean visible) {
		if (this.getDocument().isTopLevel()) {
			super.setVisible(visible);
		}

	}

	@Override
	public final ChartProperties getStyle() {
		// Reading the style creates an empty whole-diagram object if none exists, so even this
		// getter can change the data holder.
		return this.getWhole().getStyles();
	}

	@Override
	public final void setBody(StyleSet body) {
	}

	@Override
	final int getObjectType() {
		return 7;
	}

	final void setWrapInfo(ListStyle wrapInfo) {
		this.wrapInfo = wrapInfo;
	}

	@Override
	public final LayoutBox3 getSettings() {
		return this.getBackground().getStore();
	}

	final void setShapeInfo(StyleDefinition shapeInfo) {
		this.shapeInfo2 = shapeInfo;
	}

	@Override
	public final void setFormulaText(String text) {
		if (this.getDocument().isTopLevel()) {
			super.setFormulaText(text);
		}

	}

	/** The diagram background (dgm:bg) of the data model; made on first use. */
	private ShapeContext getBackground() {
		// A holder without size info gets a new ShapeContext, which is stored back so that later
		// calls reuse it.
		if (this.dataHolder.getSizeInfo() == null) {
			this.dataHolder.setSizeInfo(new ShapeContext());
		}
		return this.dataHolder.getSizeInfo();
	}

	/** The whole-diagram line and effects (dgm:whole) of the data model; made on first use. */
	private StyleHolder2 getWhole() {
		if (this.dataHolder.getStyleInfo() == null) {
			this.dataHolder.setStyleInfo(new StyleHolder2());
		}
		return this.dataHolder.getStyleInfo();
	}

	final void setDataHolder(DrawingStyleProperties dataHolder) {
		this.dataHolder = dataHolder;
	}

	final void setTextInfo(ShapeData textInfo) {
		this.textInfo = textInfo;
	}

	final boolean isFlagged() {
		return this.flagged;
	}

	final ShapeData getTextInfo() {
		return this.textInfo;
	}

	@Override
	public final void setStyle(ChartProperties style) {
		this.getWhole().setStyles(style);
	}

	final ListStyle getWrapInfo() {
		return this.wrapInfo;
	}

	@Override
	public final String getName() {
		return this.getDocument().isTopLevel() ? super.getName() : "";
	}

	final DrawingStyleProperties getDataHolder() {
		return this.dataHolder;
	}

	@Override
	final boolean isSelected() {
		return this.getDocument().isTopLevel() ? super.isSelected() : false;
	}

	final StyleDefinition getShapeInfo2() {
		return this.shapeInfo2;
	}
}
