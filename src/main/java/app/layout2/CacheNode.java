/*
 * Encoding of kind 6 that owns a single item list, created with the node and returned by getCache.
 */
package app.layout2;

final class CacheNode extends AbstractEncoding {
	private ItemList14 cacheData = new ItemList14();

	@Override
	final int kind() {
		return 6;
	}

	final ItemList14 getCache() {
		return this.cacheData;
	}
}
