package app.layout2;

/**
 * Name, label, formula, selection, bold and visibility take effect only when the document is
 * root-level. Otherwise the getters return "" or false and the setters do nothing.
 */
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

	/**
	 * There is never a body: this always returns null, and setBody() ignores its argument.
	 */
	@Override
	public final StyleSet getBody() {
		return null;
	}

	@Override
	public final void setSettings(LayoutBox3 settings) {
		// Settings and style live in the dataHolder's slots, so setDataHolder() must be called
		// before these accessors.
		this.dataHolder.getSettingsSlot().setValue(settings);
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
		return this.dataHolder.getStyleSlot().getValue();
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
		return this.dataHolder.getSettingsSlot().getValue();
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
		this.dataHolder.getStyleSlot().setValue(style);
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
