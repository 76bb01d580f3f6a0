package app.layout2;

/**
 * Plain holder with public mutable fields and no validation.
 */
final class LabelStyle {

	public String label;

	public int fontSize;

	public String format;

	public String locale;

}
