/*
 * Stores the name of a TextRun and compares other runs' names with it through StringUtil.compare.
 */
package app.layout;


class NamedLabel2 {
	private String title;
	private String description;
	private String name;

	NamedLabel2(TextRun textRun) {
		this.name = textRun.getName();
	}

	String getName() {
		return this.name;
	}

	boolean matchesName(TextRun textRun) {
		return StringUtil.compare(textRun.getName(), this.name, true) == 0;
	}

	String getTitle() {
		return this.title;
	}

	String getDescription() {
		return this.description;
	}
}
