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

    /** Flag bit: a repairing writer declares the namespaces its elements and attributes need. */
    public static final int REPAIRING_NAMESPACES = 0x2;
    /** Flag bit: closing a writer also closes the stream or writer it writes to. */
    public static final int AUTO_CLOSE_OUTPUT = 0x2000;

    /** The property names setProperty knows (the repairing one is the name DoctypeWriter asks for). */
    public static final String PROPERTY_REPAIRING_NAMESPACES = "com.aspose.javax.xml.stream.isRepairingNamespaces";
    public static final String PROPERTY_NAMESPACE_AWARE = "app.xml.namespaceAware";
    public static final String PROPERTY_AUTO_CLOSE_OUTPUT = "app.xml.autoCloseOutput";
    public static final String PROPERTY_AUTOMATIC_PREFIX = "app.xml.automaticNsPrefix";

    /** A configuration with the default settings. */
    public static WriterConfig createDefault() {
        return new WriterConfig();
    }

    /** A copy with the same flags, filters, character handler and prefix. */
    public WriterConfig createCopy() {
        WriterConfig copy = new WriterConfig();
        copy.flags = flags;
        copy.outWriterFactory = outWriterFactory;
        copy.errWriterFactory = errWriterFactory;
        copy.charHandler = charHandler;
        copy.automaticPrefix = automaticPrefix;
        return copy;
    }

    /** Back to the settings of a new configuration. */
    public void resetToDefaults() {
        flags = DEFAULT_FLAGS;
        outWriterFactory = null;
        errWriterFactory = null;
        charHandler = null;
        automaticPrefix = "ns";
    }

    public boolean isNamespaceAware() {
        return (flags & 0x40) != 0;
    }

    public boolean isRepairingNamespaces() {
        return (flags & REPAIRING_NAMESPACES) != 0;
    }

    /**
     * Whether closing a writer closes the stream or writer it writes to as well (the flag the
     * serializer hands every writer it opens). Off by default.
     */
    public boolean isUnknownEncoding() {
        return (flags & AUTO_CLOSE_OUTPUT) != 0;
    }

    /**
     * Sets a property by name: the three flag properties take a Boolean, the automatic prefix a
     * String. Other names are rejected.
     */
    public void setProperty(String name, Object value) {
        if (PROPERTY_REPAIRING_NAMESPACES.equals(name)) {
            setFlag(REPAIRING_NAMESPACES, Boolean.TRUE.equals(value));
        } else if (PROPERTY_NAMESPACE_AWARE.equals(name)) {
            setFlag(0x40, Boolean.TRUE.equals(value));
        } else if (PROPERTY_AUTO_CLOSE_OUTPUT.equals(name)) {
            setFlag(AUTO_CLOSE_OUTPUT, Boolean.TRUE.equals(value));
        } else if (PROPERTY_AUTOMATIC_PREFIX.equals(name)) {
            automaticPrefix = String.valueOf(value);
        } else {
            throw new IllegalArgumentException("Unrecognized property '" + name + "'");
        }
    }

    /** The value of a property setProperty knows, or null for another name. */
    public Object getProperty(String name) {
        if (PROPERTY_REPAIRING_NAMESPACES.equals(name)) {
            return Boolean.valueOf(isRepairingNamespaces());
        } else if (PROPERTY_NAMESPACE_AWARE.equals(name)) {
            return Boolean.valueOf(isNamespaceAware());
        } else if (PROPERTY_AUTO_CLOSE_OUTPUT.equals(name)) {
            return Boolean.valueOf(isUnknownEncoding());
        } else if (PROPERTY_AUTOMATIC_PREFIX.equals(name)) {
            return automaticPrefix;
        }
        return null;
    }
}
