/*
 * Abstract chunk consumer in which only writeChunk must be supplied; the other hooks by default
 * accept every level and item, report neither complete nor empty, and return null.
 */
package app.layout;

abstract class ChunkFilter {

	public boolean acceptsLevel(int level) {
		return true;
	}

	public boolean acceptsItem(Sheet item) {
		return true;
	}

	public abstract boolean writeChunk(byte[] data, int offset, int length);

	public byte[] getPayload() {
		return null;
	}

	public boolean isComplete() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	public ValueState getStream() {
		return null;
	}
}
