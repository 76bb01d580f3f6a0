package app.core;

import java.io.IOException;
import java.net.URL;

/**
 * One input of an XML parser: the document itself or an entity expanded inside it. Sources nest:
 * an entity's source keeps the source it was expanded from as its parent, so a location can name
 * the whole chain. The parser's read state ({@link XmlNameRules}: buffer, position, length,
 * processed count, line and line start) is filled by the source and saved back into it when
 * another source takes over.
 */
public abstract class FontInput {
    /** The source this one was expanded from, or null for the document itself. */
    protected final FontInput parent;
    /** The name of the entity this source reads, or null for the document itself. */
    protected final String name;

    protected FontInput(FontInput parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public final FontInput getParent() {
        return parent;
    }

    /** The name of the entity this source reads, or null for the document itself. */
    public final String getEntityName() {
        return name;
    }

    /** The system id of the source as text, or null when it has none. */
    public abstract String getSourceName();

    /** The URL the source was read from, or null. */
    public abstract URL getUrl();

    /** A location in this source, chained to the current location of the parent source. */
    public abstract SourceSpan createSpan(long offset, int line, int column);

    /** The location of the character the parser reads now. */
    protected abstract SourceSpan createLastSpan();

    /** Whether the source is the text of an internal entity held in memory. */
    public abstract boolean isSeekable();

    /** Sets the read state's counters for the first read from this source. */
    protected abstract void applyMetrics(XmlNameRules state);

    /** Saves the parser's counters into this source before another source takes over. */
    public abstract void fillState(XmlNameRules state);

    /** Puts the counters saved by {@link #fillState} back into the parser's read state. */
    public abstract void restoreState(XmlNameRules state);

    /**
     * Reads the next block of characters into the read state's buffer; the count read, or -1 at
     * the end of the source.
     */
    public abstract int readChars(XmlNameRules state);

    /**
     * Makes at least minNeeded characters readable from the read state's position, keeping the
     * unread ones; false when the source ends before that.
     */
    public abstract boolean loadBuffer(XmlNameRules state, int minNeeded);

    /** Releases the buffers and, when the source owns it, closes the underlying reader. */
    public abstract void close() throws IOException;

    @Override
    public String toString() {
        return "<" + getClass().getName() + " (" + (name == null ? "[document]" : name) + ") from "
                + getSourceName() + ">";
    }
}
