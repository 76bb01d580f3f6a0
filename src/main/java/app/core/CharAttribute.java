package app.core;

/**
 * Char attribute class.
 *
 */
public abstract class CharAttribute {

    /** The char value.*/
    protected char value;
        
	
    public abstract BitSetOperation getKeyMap();

    public abstract NameEncoding getKeyTable();

	/**
	 * Creates an attribute with the given char value.
	 *
	 * @param value the char value.
	 */
	public CharAttribute(char value) {

	    // value can also change later through setValue, since it is not final.
	    this.value = value;
	}

    /**
     * Returns {@code false}; subclasses may override.
     *
     * @return the flag.
     */
    public boolean isDefault() {

        // Subclasses that do not override this are never default.
        return false;
    }

    public final void setValue(final char data) {

        this.value = data;
    }

    public final char getValue() {

        return value;
    }
}
