/*
 * Accepts marker, length, data and escape byte writes and discards each one.
 */
package app.font.cff;

public class ByteSinkAdapter {
	public void writeMarker(byte marker) {
	}

	public void writeLength(int length) {
	}

	public void writeData(byte value) {
	}

	public void writeEscape(byte value) {
	}
}
