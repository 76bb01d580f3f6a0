package app.core;

/**
 * A name with an integer value and a flag.
 */
public final class NamedValue {

    /**
     * There are no setters, so each instance keeps the values given to its constructor.
     */
    static NamedValue EMPTY = new NamedValue(
        "", 0, false);

    private String name;
    private int value;

    private boolean flag;

    public NamedValue(String name, int value, boolean flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
    }

    /**
     * Gets the value.
     *
     * @return The value
     */
    public final int getValue() {
        return value;
    }

    /**
     * Gets the length of the name.
     *
     * @return The name length
     */
    public final int getNameLength() {
        // The name is not checked when constructed, so a null name makes this throw.
        return name.length();
    }


    public final String getName() {
        return name;
    }


    public final boolean isFlag() {
        return flag;
    }

    /** The captured text, for a regex group. */
    public final String getGroup() {
        return name;
    }

    /** Whether the regex group took part in the match. */
    public final boolean isMatched() {
        return flag;
    }

    /** The start index of the regex group in the input. */
    public final int getIndex() {
        return value;
    }

    /** The captured text, for a regex group. */
    public final String getText() {
        return name;
    }

    /** Same as {@link #getText()}. */
    public final String text() {
        return name;
    }

    /** The length of the captured text, for a regex group. */
    public final int getLength() {
        return name.length();
    }

    /** Whether the captured text is empty (also for a group that did not take part). */
    public final boolean isEmpty() {
        return name.isEmpty();
    }
}
