/*
 * Holds a ListFormat and a limit fixed at construction, plus an offset and a name set later. The
 * name starts as an empty string and the offset as 0.
 */
package app.layout2;

import app.core.StringUtils2;

final class Slot2 {

	private ListFormat source;
	private int limit;
	private int offset;
	private String name;

	Slot2(ListFormat source, int limit) {
		this.source = source;
		this.limit = limit;
		name = "";
	}

	final ListFormat getSource() {
		return source;
	}

	final void setOffset(int value) {
		offset = value;
	}

	final void setName(String value) {
		name = value;
	}

	final boolean hasName() {
		return StringUtils2.equalsNullSafe(name, "");
	}

	final int getLimit() {
		return limit;
	}

	final int getOffset() {
		return offset;
	}
}
