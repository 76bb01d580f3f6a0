package app.layout2;

import app.core.ChildList;

/**
 * The formatting parts of a DrawingML shape's properties: geometry (fill format), line, shadow,
 * text fill, effect list, transform (geometry format), the style references and the alpha.
 */
interface FormatHolder {
	int getAlpha2();

	void setAlpha(int alpha);

	CustomGeometry getFillFormat();

	void setFillFormat(CustomGeometry geometry);

	ChartProperties getGeometryFormat();

	void setGeometryFormat(ChartProperties geometryFormat);

	void setLineFormat(StyleSet set);

	ChildList<DocumentPart> getEffectList();

	void setEffectList(ChildList<DocumentPart> list);

	GraphicsState3 getTextFormat();

	void setTextFormat(GraphicsState3 state);

	StyleSnapshot getShadowFormat();

	void setShadowFormat(StyleSnapshot format);

	StyleCollection2 getFormat();

	void setFormat(StyleCollection2 selected);
}
