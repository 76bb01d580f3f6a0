package app.font.cff;

/**
 * A font name paired with one of its style names, as read from the name table.
 */
public class NameRecord {
	private final String name;
	private final String style;

	public NameRecord(String name, String style) {
		this.name = name;
		this.style = style;
	}

	public String getName() {
		return this.name;
	}

	public String getStyle() {
		return this.style;
	}
}
