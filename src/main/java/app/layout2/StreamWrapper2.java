/*
 * Names a stream target. openWriter wraps the held stream and its close-after flag in a new
 * StreamWrapper, and hasStream reports whether a stream is held.
 */
package app.layout2;

import java.io.OutputStream;

public class StreamWrapper2
{
    private OutputStream stream;
    private boolean closeAfter;
    private String name;

    StreamWrapper2(ShapeBase owner, boolean closeAfter, String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    final StreamWrapper openWriter()
    {
        return new StreamWrapper(this.stream, this.closeAfter);
    }

    final boolean hasStream()
    {
        return this.stream != null;
    }
}
