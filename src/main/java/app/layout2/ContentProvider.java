/*
 * Get and set pairs for a body style set, a settings box and a chart style.
 */
package app.layout2;

interface ContentProvider
{
	StyleSet getBody();

	void setSettings(LayoutBox3 value);

	ChartProperties getStyle();

	void setBody(StyleSet value);

	LayoutBox3 getSettings();

	void setStyle(ChartProperties value);
}
