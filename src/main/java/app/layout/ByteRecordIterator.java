package app.layout;

import java.util.Iterator;
import app.text.codec.ByteEncoder;

class ByteRecordIterator implements Iterator {

	private final byte[] data;
	private int startIndex = 0;

	ByteRecordIterator(byte[] data, int startIdx) {
		this.data = data;
		this.startIndex = startIdx;
	}

	/**
	 * returns the value read two bytes before the current position.
	 */
	public int currentValue() {
		return ByteEncoder.readShort(data, startIndex - 2);
	}

	@Override
	public boolean hasNext() {
		// Each call moves four bytes ahead, so calling it twice skips an entry; next then reads
		// the second short of the entry just passed, bytes 2 and 3 after the first call.
		if (startIndex < data.length) {
			// advance by one four-byte entry
			startIndex += 2;
			startIndex += 2;
			return true;
		}
		return false;
	}

	@Override
	public Object next() {
		return ByteEncoder.readShort(data, startIndex - 2);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
