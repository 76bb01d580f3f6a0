/*
 * Holds three fixed byte sequences, built once in the static initializer and shared through public
 * static fields.
 */
package app.layout2;

final class MarkerBytes
{
	public static final byte[] markerA;
	public static final byte[] markerB;
	public static final byte[] markerC;
	
	static
	{
		markerA = new byte[] { 69, 86, 65, 76, 85, 65, 84, 73, 79, 78 };
		markerB = new byte[] { 76, 73, 67, 69, 78, 83, 69, 68 };
		markerC = new byte[] { 44, 57, 62, 69, 78, 83, 68, 65, 76 };
	}
}
