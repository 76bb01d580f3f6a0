/*
 * Serves bytes first from a pre-filled buffer between position and limit, then from the wrapped
 * source stream. Once the buffer is fully read or skipped, it is handed back to the owning
 * BufferPool and dropped, and every later call goes to source. While the buffer is held, mark and
 * reset do nothing and markSupported reports false.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class PooledInputStream extends InputStream {
	final BufferPool owner;
	final InputStream source;
	byte[] buffer;
	int position;
	final int limit;

	public PooledInputStream(BufferPool bufferPool, InputStream source, byte[] buffer, int position, int limit) {
		this.owner = bufferPool;
		this.source = source;
		this.buffer = buffer;
		this.position = position;
		this.limit = limit;
	}

	private void releaseBuffer() {
		final byte[] store = this.buffer;
		// Clearing the field first means the buffer goes back to the pool at most once, even when
		// close follows a drained read.
		if (store != null) {
			this.buffer = null;
			final BufferPool owner = this.owner;
			if (owner != null) {
				owner.release(store);
			}
		}
	}

	@Override
	public final int available() throws IOException {
		if (this.buffer != null) {
			return limit - position;
		} else {
			return source.available();
		}
	}

	@Override
	public final void close() throws IOException {
		this.releaseBuffer();
		source.close();
	}

	@Override
	public final void mark(int readLimit) {
		if (this.buffer == null) {
			this.source.mark(readLimit);
		}
	}

	@Override
	public final boolean markSupported() {
		return (this.buffer == null) && this.source.markSupported();
	}

	@Override
	public final int read() throws IOException {
		if (this.buffer != null) {
			// This relies on position < limit whenever buffer is set; releasing the buffer on
			// reaching limit keeps that true for later calls.
			final int value = (int) this.buffer[this.position++] & 0xFF;
			if (this.position >= this.limit) {
				this.releaseBuffer();
			}
			return value;
		} else {
			return this.source.read();
		}
	}

	@Override
	public final int read(byte[] buf) throws IOException {
		return this.read(buf, 0, buf.length);
	}

	@Override
	public final int read(byte[] buf, int offset, int length) throws IOException {
		if (this.buffer != null) {
			// Buffered and source bytes never mix in one call: with 10 bytes left and 64
			// requested, this copies 10, releases the buffer and returns 10.
			int limit = this.limit - this.position;
			if (length > limit) length = limit;
			System.arraycopy(this.buffer, this.position, buf, offset, length);
			this.position += length;
			if (this.position >= this.limit) {
				this.releaseBuffer();
			}
			return length;
		} else {
			return this.source.read(buf, offset, length);
		}
	}

	@Override
	public final void reset() throws IOException {
		if (this.buffer == null) {
			this.source.reset();
		}
	}

	@Override
	public final long skip(long n) throws IOException {
		long skipped = 0L;
		if (this.buffer != null) {
			final long available = this.limit - this.position;
			// With 5 buffered bytes, skip(8) takes 5 here and asks source for 3; skip(5) also
			// releases the buffer and leaves n at 0, so source is not touched.
			if (available > n) {
				this.position += (int) n;
				return n;
			}
			n -= available;
			skipped += available;
			this.releaseBuffer();
		}
		if (n > 0) {
			skipped += this.source.skip(n);
		}
		return skipped;
	}
}
