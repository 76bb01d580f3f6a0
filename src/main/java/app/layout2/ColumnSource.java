/*
 * Per-index lookups of a column's name, row and cell styles, header, footer and format.
 */
package app.layout2;

interface ColumnSource {
	String getName(int idx);
	ChartProperties getRowStyle(int idx);
	ResourceSnapshot getCellStyle(int idx);
	LayoutBox3 getHeader(int idx);
	Color3 getFormat(int idx);
	LayoutBox3 getFooter(int idx);
}
