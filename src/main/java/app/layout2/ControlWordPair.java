/*
 * Pairs a keyword string with a RunSource value; both are set once in the constructor and only
 * read afterwards.
 */
package app.layout2;

/** Keyword paired with a value. */
final class ControlWordPair
{
	private String keyword;
	private RunSource value;
	public ControlWordPair(String keyword, RunSource value) { this.keyword = keyword; this.value = value; }
	final String getKeyword() { return keyword; }
	final RunSource getValue() { return value; }
}
