/*
 * Contract for turning a byte buffer, of which length bytes are used, into a MathElement.
 */
package app.layout2;

interface ByteDecoder
{
    public MathElement decode(byte[] data, int length);
}
