/*
 * Supplies ByteSink2 items through readNext, with isEmpty and reset.
 */
package app.layout2;

import app.core.*;

interface StreamSource
{
    boolean isEmpty();

    ByteSink2 readNext() throws DocumentCorruptException, UnsupportedException, CryptoException;

    void reset();
}
