/*
 * Image processor created with the value 8 whose allowed formats are only 6 and 9.
 */
package app.core;

final class FlagsTable extends ImageProcessor2 {
	public FlagsTable(int index, ErrorListener errorListener) {
		super(index, errorListener, 8);
	}

	@Override
	final boolean isAllowedFormat(int format) {
		return format == 6 || format == 9;
	}
}
