package app.core;

/**
 * One property of an OLE property set section: its id, its name (user-defined properties have
 * one, from the section's dictionary) and its value (Integer, Short, Double, Boolean, String,
 * CalendarDate, byte[], String[] or Object[]).
 */
public final class PropertyEntry {

    /** Bit of the id of a property that holds the link source of the property with the other bits. */
    public static final int LINK_FLAG = 0x01000000;

    private final int id;

    private final String name;

    private final Object value;

    public PropertyEntry(int id, String name, Object value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final Object getValue() {
        return value;
    }

    /** True when the id carries {@link #LINK_FLAG}. */
    public final boolean isFlagged() {
        return (id & LINK_FLAG) != 0;
    }
}
