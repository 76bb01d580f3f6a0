/*
 * Holds a string, a ListLevelFormat and a BookmarkRange, all set once in the constructor. The
 * getters cross names: getText and hasText use the layout string, and getLayout returns the
 * BookmarkRange passed as format.
 */
package app.layout2;

final class ElementInfo {
	private String layout;
	private ListLevelFormat text;
	private BookmarkRange format;
	
	ElementInfo(String layout, ListLevelFormat text, BookmarkRange format) {
		this.layout = layout;
		this.text = text;
		this.format = format;
	}
	
	final BookmarkRange getLayout() {
		return format;
	}
	
	final String getText() {
		return layout;
	}
	
	final boolean hasText() {
		return layout != null;
	}

	final ListLevelFormat getFormat() {
		return text;
	}
}
