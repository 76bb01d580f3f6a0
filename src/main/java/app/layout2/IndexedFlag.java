/*
 * Mutable pair of an integer index and an enabled flag, both set at construction.
 */
package app.layout2;

final class IndexedFlag {
	int index;
	boolean enabled;

	IndexedFlag(int index, boolean enabled) {
		this.index = index;
		this.enabled = enabled;
	}
}
