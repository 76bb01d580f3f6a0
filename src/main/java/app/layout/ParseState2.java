package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entries and pending stay null until something fills them.
 */
class ParseState2
{
    boolean dirty;
    boolean closed;
    HashMap entries;
    ArrayList pending;

    /**
     * The formula's token bytes being written.
     */
    byte[] buf;

    /**
     * The next byte to write in buf; while sizes are counted, the size so far.
     */
    int pos;

    /**
     * Where the next extra data (array constants and the like, kept after the tokens) goes in buf.
     */
    int extraPos;
    
    ParseState2()
    {
        this.dirty = false;
        this.closed = false;
        this.entries = null;
        this.pending = null;
    }

    /**
     * A state that writes tokens into buf from its start.
     */
    ParseState2(byte[] buf)
    {
        this();
        this.buf = buf;
    }
}
