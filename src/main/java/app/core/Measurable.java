package app.core;

/**
 * Pairs a ByteSink2 source with a count reported by size().
 */
public interface Measurable {
    ByteSink2 getSource();

    int size();

    /** Same as {@link #size()}. */
    default int getLength() {
        return size();
    }
}
