package app.core;

import java.io.InputStream;

/**
 * Combines a stream source and a result factory in one type.
 */
public interface StreamSource extends StreamSource2, ResultFactory
{
    /**
     * Gets the input stream
     * 
     * @return the stream
     */
    public InputStream openStream2();
}
