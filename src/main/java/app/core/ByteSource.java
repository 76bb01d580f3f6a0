/*
 * A marker type whose content can be read as a byte array.
 */
package app.core;

public interface ByteSource extends BaseMarker {
	public byte[] getBytes();
}
