package app.core;

/**
 * Reads a version number; any value other than 2 is treated as 1.
 */
final class ProtocolVersion extends AbstractLoader {
    private int version;

    /**
     * Reads the version from the context.
     */
    @Override
    protected final void init() {
        version = getContext().readInt();
        // Normalized to 1 or 2: a context value of 2 stays; anything else, including 0 or 3,
        // becomes 1.
        if (version != 2) version = 1;
    }

    /**
     * Gets the version.
     *
     * @return The version, either 1 or 2.
     */
    public final int getVersion() {
        return version;
    }
}
