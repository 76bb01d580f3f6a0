package app.core;

/**
 * Abstract contract for a store that reports a size, looks up strings, chars and ints by several
 * string arguments, stores strings and takes a flag. All behavior comes from subclasses.
 */
public abstract class KeyValueStore {

	protected KeyValueStore() {
	}

	abstract public int size();

	abstract public String getString(String first, String second, String third, String fourth);

	abstract public String getChars(String first, String second, String third, char[] chars, int offset, int count);

	abstract public int getInt(String first, String second, String third);

	abstract public void putString(String first, String second, String third);

	abstract public void setFlag(boolean flag);
}
