/*
 * Pairs a two-number dimension record with raw image bytes; the array is kept and returned as
 * given, without copying.
 */
package app.layout2;

final class ImagePayload {

	private ParseState2 dimensions;
	private byte[] data;
	
	ImagePayload(int i,int j,byte[] data) {
		this.dimensions = new ParseState2(i,j);
		this.data = data;
	}
	
	final byte[] getData() {
		return data;
	}
	
	final ParseState2 getDimensions() {
		return dimensions;
	}
}
