/*
 * Text matcher with a primary and a secondary key: rank gives 1 when the key matches the primary,
 * else 2 for the secondary, else 0, and duplicate returns a clone.
 */
package app.layout2;

final class KeyedProperty extends TextMatcher2 implements Cloneable  {
	private String primaryKey;
	private String secondaryKey;

	private Object cloneObject() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public final int rank(String key) {
		// The primary key is tested first, so a key matching both ranks 1.
		if (TextMatcher2.equalsNonBlank(key, this.primaryKey)) {
			return 1;
		} else {
			return equalsNonBlank(key, this.secondaryKey) ? 2 : 0;
		}
	}
    
    @Override
    final TextMatcher2 duplicate() {
      return (TextMatcher2)this.cloneObject();
    }

	public final void setSecondaryKey(String key) {
		this.secondaryKey = key;
	}

	public final void setPrimaryKey(String key) {
		this.primaryKey = key;
	}
}
