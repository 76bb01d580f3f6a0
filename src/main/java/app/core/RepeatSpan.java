/*
 * Wraps an item vector, turning its elements into OidAndParams on demand. create() returns the
 * stored vector itself, not a copy.
 */
package app.core;

public final class RepeatSpan extends AbstractEncodable {
	private ItemVector items;
	private RepeatSpan(ItemVector items) {
		this.items = items;
	}
	public static RepeatSpan getInstance(Object obj) {
		if (obj instanceof RepeatSpan) {
			return (RepeatSpan) obj;
		} else {
			// Null gives null, and an existing instance is returned as is.
			return obj != null ? new RepeatSpan(ItemVector.getInstance(obj)) : null;
		}
	}
	@Override
	public final Asn1Primitive create() {
		return this.items;
	}
	public final OidAndParams[] getItems() {
		OidAndParams[] result = new OidAndParams[this.items.size()];
		// Converts every element again and builds a new array on each call.
		for (int i = 0; i != result.length; i++) {
			result[i] = OidAndParams.getInstance2(this.items.getObjectAt(i));
		}
		return result;
	}
	public final OidAndParams getFirstItem() {
		// An empty vector gives null rather than throwing.
		return this.items.size() == 0 ? null : OidAndParams.getInstance2(this.items.getObjectAt(0));
	}
	public final boolean hasMultipleItems() {
		return this.items.size() > 1;
	}
}
