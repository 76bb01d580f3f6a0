/*
 * Plain holder of a title, summary, url and item strings.
 */
package app.layout2;

final class ParsedTag {
	String title;
	String summary;
	String url;
	String[] items;
}
