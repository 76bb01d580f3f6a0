package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.MessageFormat;

import lombok.SneakyThrows;

/**
 * The base class for XML writers, providing some basic functionality.
 */
public abstract class BaseXmlWriter {

    protected final boolean forceOutput;
    /** The writer wrapped by the configuration's output factory, or {@code null} if none is set. */
    protected Writer outWriter;
    /** The writer wrapped by the configuration's second factory, or {@code null} if none is set. */
    protected Writer errWriter;
    /**
     * Lines count from 1. getColumn subtracts columnNumber from the current offset.
     */
    protected int lineNumber = 1;
    protected int columnNumber = 0;
    protected final boolean hasAttributes;
    protected final boolean hasComments;
    protected final boolean hasCdata;
    protected final boolean hasEntities;
    final boolean isAttributeValue;
    final boolean isNamespaceAware;

    /**
     * Creates a new writer.
     *
     * @param context the configuration supplying the flags and writer factories.
     * @param elementStack not used by this class.
     * @param force stored in {@link #forceOutput}.
     */
    protected BaseXmlWriter(final WriterConfig context, final String elementStack, final boolean force) {

        int flags;
        WriterFilter factory;

        this.context = context;
        forceOutput = force;
        // Save flag values.
        flags = context.getFlags();
        // Each flag is one bit of the configuration's flags; for example, flags 0x201 set
        // hasAttributes and hasComments only.
        hasAttributes = (flags & 0x1) != 0;
        hasComments = (flags & 0x200) != 0;
        hasCdata = (flags & 0x400) != 0;
        hasEntities = (flags & 0x1000) != 0;
        isAttributeValue = (flags & 0x20) != 0;
        isNamespaceAware = (flags & 0x40) != 0;
        // Wrap the lazily created writer, if a factory is set.
        outWriter = ((factory = context.getOutWriterFactory()) == null ? null : factory.wrap(getLazyWriter()));
        errWriter = ((factory = context.getErrWriterFactory()) == null ? null : factory.wrap(getLazyWriter()));
    }

    /**
     * Checks that {@code name} is a non-empty valid XML name.
     *
     * @param name the XML name to be checked.
     * @param allowsColon passed on to the name rules.
     * @throws XmlParseException if {@code name} is {@code null}, empty or not a valid XML name.
     */
    public final void checkName(final String name, final boolean allowsColon) throws XmlParseException {

        int index;

        // failWith always throws, so a null or empty name never reaches the rules check below.
        if ((name == null) || (name.length() == 0)) {

            failWith(ErrorMessages.EMPTY_NAME);
        }
        
        // The closed flag is passed on to the name rules. A bad first character gets the start
        // message; a bad later character gets the character message.
        if ((index = XmlNameRules.indexOfInvalidName(name, allowsColon, closed)) >= 0) {

            failFormatted(
            		index == 0 ? ErrorMessages.INVALID_NAME_START : ErrorMessages.INVALID_NAME_CHAR,
                    XmlNameRules.describeChar(name.charAt(index)));
        }
    }

    /**
     * Converts the given character code through the configured character handler, or the fallback handler if none is
     * configured.
     *
     * @param index the character code.
     * @return the resulting character.
     */
    protected final char charAt(final int index) {

        CharHandler source;

        checkInit();
        // checkInit runs before any handler is used. The fallback is used only when no handler is
        // configured.
        return ((source = context.getCharHandler()) == null ? CharHandler.FALLBACK.get() : source).toChar(index);
    }

    // ======================================================
    // Internal methods
    // ======================================================
    /**
     * Throws an {@link XmlParseException} with the given message after calling {@link #checkInit()}.
     *
     * @param message the error message.
     * @throws XmlParseException with the given message.
     * @throws XmlException if {@link #checkInit()} throws an {@link IOException}.
     */
    @SneakyThrows
    private void failWith(final String message) throws XmlParseException {

        // This method never returns normally; every path ends in a throw.
        try {

            checkInit();
        }

        catch (final Exception ex) {

            // checkInit may throw an IOException without declaring it.
            if (!(ex instanceof IOException)) {

                // @SneakyThrows lets this checked or unchecked exception pass through unchanged
                // without a throws clause.
                throw ex;
            }

            // Only an IOException is wrapped, in an XmlException.
            throw new XmlException((IOException) ex);
        }

        // Reached only when checkInit returns normally.
        throw new XmlParseException(message);
    }

    /**
     * Throws an {@link XmlParseException} with the message built from format {@code message} filled with argument {@code v1}.
     *
     * @param message the error message's format.
     * @param v1 the first format's argument.
     * @throws XmlParseException with the given arguments.
     */
    private void failFormatted(final String message, final Object v1) throws XmlParseException {

        // MessageFormat treats single quotes in the pattern as quoting, so a {0} inside quotes
        // stays unreplaced.
        failWith(MessageFormat.format(message, v1));
    }

    /**
     * Returns the chunk writer, creating it if none has been created.
     *
     * @return a writer.
     */
    private Writer getLazyWriter() {

        // In the constructor, encoder is already null here, because field initializers run before
        // the constructor body.
        if (encoder == null) {

            encoder = ChunkWriter.wrap(this);
        }

        return encoder;
    }

    public abstract void checkInit();

    public abstract void writeDoctype(final String root, final String pubId, final String sysId)
            throws IOException;

    public abstract void writeRange(final String name, final int start, final int length);

    public abstract void writeName(final String name);

    public abstract int indexOfName(final String name);

    public abstract void writeStart(final String start);

    public abstract void writeEnd(final String name);

    public abstract int indexOfValue(final String contents);

    public abstract void writeAttributeValue(final String prefix, final String localName, final String namespaceURI, final String contents);

    public abstract void writeChars(final char[] chars, final int offset, final int length)
            throws IOException;

    public abstract void writeRaw(final String text)
            throws IOException;

    public abstract void writeLiteral(final String text);

    /**
     * Writes the whole of the given string.
     *
     * @param str the string.
     */
    public void writeString(final String str) {

        // A null str throws NullPointerException before writeRange is called.
        writeRange(str, 0, str.length());
    }

    public abstract void writeNamespace(final String uri, final String prefix);

    public abstract void writeAttribute(final String name, final String value);

    public abstract int lookupPrefix(final String qualifiedName, final String namespaceURI);

    public abstract void startDocument();

    public abstract void endDocument();

    /**
     * Returns the absolute position.
     *
     * @return the position.
     */
    public final int getAbsolutePosition() {

        // For example, absPos 100 and offset 5 give 105.
        return (absPos + getOffset());
    }

    protected abstract int getOffset();

    public abstract void writeText(final char[] buf, final int start, final int len)
            throws IOException;

    public abstract void writeQualifiedName(final String prefix, final String localName, final char[] buf, final int len)
            throws IOException;

    public abstract void writeEntity(final String name, final String value);

    protected abstract OutputStream createStream();

    protected abstract Writer createWriter();

    public abstract void writeBoolean(boolean isOne)
            throws IOException;

    /** Hands everything buffered so far on to the underlying stream or writer. */
    public abstract void flushPending();

    /**
     * Returns the current line number.
     *
     * @return the line number.
     */
    public final int getDepth() {

        // Returns lineNumber, which starts at 1.
        return lineNumber;
    }

    public abstract void writeCharBuffer(final String index, final char[] buf, final int isOne)
            throws IOException;

    // ======================================================
    // Accessors
    // ======================================================
    /**
     * Returns the column at the current offset.
     *
     * @return the column.
     */
    public final int getColumn() {

    	final int lastLineStart = getOffset();
    	
        // The result is 1-based; for example, offset 25 with columnNumber 20 gives column 6.
        return (lastLineStart - columnNumber + 1);
    }

    /**
     * Declared here but assigned first in the constructor, because the flag reads below depend on
     * it.
     */
    protected final WriterConfig context;
    protected ChunkWriter encoder = null;
    protected int absPos;
    /**
     * Passed to the name rules in checkName.
     */
    protected boolean closed = false;
}
