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
    
    ParseState2()
    {
        this.dirty = false;
        this.closed = false;
        this.entries = null;
        this.pending = null;
    }
}
