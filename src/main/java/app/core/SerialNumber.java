package app.core;

/**
 * Reads a serial number value from the context.
 */
final class SerialNumber extends AbstractLoader {
    /**
     * The serial number.
     */
    private long serialNumber;

    /**
     * Reads the serial number from the context.
     */
    @Override
    protected final void init() {
        // Stored as read with no range check; any long, including a negative one, is kept.
        serialNumber = getContext().readIntPair();
    }

    /**
     * Gets the serial number.
     *
     * @return The serial number.
     */
    public final long getSerialNumber() {
        return serialNumber;
    }
}
