/*
 * Holds a list separator and a group size read from culture data; an empty or missing list
 * separator falls back to a comma.
 */
package app.core;

public final class Grouping implements Cloneable {

	private String separator;

	private int groupSize;

	Grouping(CultureData culture) {
		this.separator = StringUtils2.isEmpty(culture.getListSeparator()) ? "," : culture.getListSeparator();
		this.groupSize = culture.getAnsiCodePage();
	}

	public final int getGroupSize() {
		return this.groupSize;
	}

	public final String getSeparator() {
		return this.separator;
	}
}
