/*
 * Declares the contract for turning a byte array into decoded characters.
 */
package app.core;

public interface ByteDecoder2 {

	char[] decode(byte[] bytes);

}
