package app.core;

import java.io.IOException;

/**
 * An I/O failure met while reading or writing XML, passed on as an XmlParseException so that the
 * XML reader and writer methods declare one checked exception. The IOException is the cause.
 */
public class XmlException extends XmlParseException {

    public XmlException(IOException cause) {
        super(cause.getMessage(), cause);
        initCause(cause);
    }
}
