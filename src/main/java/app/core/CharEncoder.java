package app.core;

/** An object that converts characters to bytes.
 * 
 */
public interface CharEncoder
{
	public byte[] encode(PendingBytesEncoder2 destLength, char[] data);
}
