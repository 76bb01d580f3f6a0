/*
 * Base for XML events that carry a location and report an integer event type; toString shows that
 * type as "[Stax Event #n]".
 */
package app.core;

public abstract class XmlEvent implements ContentHolder {

	@Deprecated
	protected final FontMetrics location;

	protected XmlEvent(FontMetrics location) {
		this.location = location;
	}

	/**
	 * Null and empty names count as equal to each other, so namesEqual(null, "") is true, while
	 * ("a", null) is false.
	 */
	protected static boolean namesEqual(String name1, String name2) {
		if (name1 == null || name1.length() == 0)
			return name2 == null || name2.length() == 0;
		return name2 != null && name1.equals(name2);
	}

	public abstract int getEventType();

	@Override
	public FontMetrics getLocation() {
		return this.location;
	}

	@Override
	public String toString() {
		return new StringBuilder("[Stax Event #").append(getEventType()).append("]").toString();
	}

}
