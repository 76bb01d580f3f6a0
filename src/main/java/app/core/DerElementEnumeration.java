package app.core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The values of an encoded SEQUENCE or SET body, parsed when the enumeration is made.
 */
final class DerElementEnumeration implements Enumeration<ResultFactory> {
    private final ItemList4 elements;
    private int next;

    /** @throws DerObjectException when the body does not parse */
    DerElementEnumeration(byte[] body) {
        try {
            this.elements = DerParser.parseElements(body);
        } catch (IOException e) {
            throw new DerObjectException("malformed DER construction: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean hasMoreElements() {
        return next < elements.getCount();
    }

    @Override
    public ResultFactory nextElement() {
        if (next >= elements.getCount()) {
            throw new NoSuchElementException();
        }
        return elements.get(next++);
    }
}
