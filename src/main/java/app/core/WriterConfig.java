package app.core;

/**
 * Settings of an XML writer: the feature flags its writers read, the filters the output and
 * error writers are wrapped with, and the handler for characters XML cannot carry.
 * <p>
 * Flag bits: 0x1 attributes, 0x20 attribute values, 0x40 namespace aware, 0x200 comments,
 * 0x400 CDATA, 0x1000 entities. Only namespace awareness is on by default.
 */
public final class WriterConfig {
    /** The flags a new configuration starts with. */
    public static final int DEFAULT_FLAGS = 0x40;

    private int flags = DEFAULT_FLAGS;
    private WriterFilter outWriterFactory;
    private WriterFilter errWriterFactory;
    private CharHandler charHandler;
    private String automaticPrefix = "ns";

    public int getFlags() {
        return flags;
    }

    /** Turns the flag bits of mask on or off. */
    public void setFlag(int mask, boolean on) {
        flags = on ? (flags | mask) : (flags & ~mask);
    }

    /** The filter the output writer is wrapped with, or null for none. */
    public WriterFilter getOutWriterFactory() {
        return outWriterFactory;
    }

    public void setOutWriterFactory(WriterFilter factory) {
        outWriterFactory = factory;
    }

    /** The filter the error writer is wrapped with, or null for none. */
    public WriterFilter getErrWriterFactory() {
        return errWriterFactory;
    }

    public void setErrWriterFactory(WriterFilter factory) {
        errWriterFactory = factory;
    }

    /** The handler for characters XML cannot carry, or null to use {@link CharHandler#FALLBACK}. */
    public CharHandler getCharHandler() {
        return charHandler;
    }

    public void setCharHandler(CharHandler handler) {
        charHandler = handler;
    }

    /** The start of the prefixes a repairing writer makes up (followed by a number: ns1, ns2, ...). */
    public String getAutomaticPrefix() {
        return automaticPrefix;
    }
}
