/*
 * CodecException subtype that only passes its message to the parent.
 */
package app.core;

public final class FontFormatException extends CodecException
{
    public FontFormatException(String msg)
    {
        super(msg);
    }
}
