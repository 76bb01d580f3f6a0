/*
 * Declares a named byte stream that can be attached to a marker, read from and written to.
 */
package app.core;

public interface ByteStream
{
    String getName();

    void attach(ConfigMarker target);
	
	int read(byte[] buffer, int offset);
	
	void write(byte[] data, int offset, int length);
    
    void writeByte(byte value);
    
    int readByte();
}
