/*
 * Holder whose constructor ignores its element and sets baseline to -1000.
 */
package app.layout;

class DigitList {
	String label;
	String format;
	double[] values;

	CellStyle2 axis;
	double baseline;
	DigitList(HtmlElement n) {
		baseline = -1000;
	}
	
}
