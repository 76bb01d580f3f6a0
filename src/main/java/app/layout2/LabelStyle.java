package app.layout2;

/**
 * Plain holder with public mutable fields and no validation: one navigation point of a table of
 * contents (anchor id, nesting level, text and the file that holds the anchor).
 */
final class LabelStyle {

	public String id;

	public int level;

	public String text;

	public String fileName;

}
