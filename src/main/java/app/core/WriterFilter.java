package app.core;

import java.io.Writer;

/**
 * Makes writers that pass text on to another writer, changing it on the way (escaping, for
 * instance).
 */
public interface WriterFilter {

    /** A writer that writes through wrapped. */
    Writer wrap(Writer wrapped);
}
