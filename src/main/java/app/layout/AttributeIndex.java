package app.layout;

/**
 * A fixed list of names, looked up by position.
 */
public class AttributeIndex {

    private final String[] names;

    public AttributeIndex(String... names) {
        this.names = names.clone();
    }

    /**
     * The position of the first name equal to name, or -1 when there is none or name is null.
     */
    public int indexOf(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }
}
