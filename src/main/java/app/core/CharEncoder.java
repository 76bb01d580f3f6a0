package app.core;

/** An object that converts characters to bytes.
 * 
 */
public interface CharEncoder
{
	public byte[] encode(PendingBytesEncoder destLength, char[] data);
}
