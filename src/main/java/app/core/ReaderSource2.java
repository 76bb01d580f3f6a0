/*
 * Feeds characters from a Reader into a pooled char buffer for the scanner state (XmlNameRules).
 * readChars refills the whole buffer, while loadBuffer keeps the unconsumed tail and reads until
 * the requested count is present. The buffer is borrowed in the constructor and returned by close,
 * after which reads give -1 or false. offset counts the valid characters in the buffer, and
 * applyMetrics copies column, line and offset2 into the state.
 */
package app.core;

import java.io.IOException;
import java.io.Reader;

/**
 * A source of characters read from a Reader.
 */
public class ReaderSource2 extends AbstractLocatedSource
{
	int column = 0;
	/** Line number, 1-based. */
	int line = 1;
	final BufferPool bufferPool;
	final boolean closeReader;
	protected Reader reader;
	int offset2 = 0;

	public ReaderSource2(BufferPool pool, FontInput pre, String entityName, String systemId, ParseContext ctx,
			Reader reader, boolean closeReader)
	{
		super(pre, entityName, systemId, ctx);
		this.bufferPool = pool;
		this.reader = reader;
		this.closeReader = closeReader;
		// The buffer is owned until releaseBuffer gives it back; its length caps every single
		// read.
		final char[] chars = pool.allocate(pool.bufferSize());
		this.chars = chars;
	}

	private void releaseBuffer(boolean releaseReader) throws IOException
	{
		if (this.chars != null)
		{
			final char[] chars = this.chars;
			this.chars = null;
			this.bufferPool.release(chars);
		}
		Reader reader = this.reader;
		if (reader != null)
		{
			// A ByteCharReaderBase is released even when closeReader is false and the reader stays
			// open.
			if (reader instanceof ByteCharReaderBase)
			{
				((ByteCharReaderBase) reader).release();
			}
			if (releaseReader)
			{
				reader = this.reader;
				this.reader = null;
				reader.close();
			}
		}
	}

	@Override
	public final void close() throws IOException
	{
		// chars is null after the first release, so repeated close calls do nothing.
		if (this.chars != null)
		{
			this.releaseBuffer(this.closeReader);
		}
	}

	@Override
	public int readChars(XmlNameRules state)
	{
		try
		{
			final char[] chars = this.chars;
			if (chars == null)
			{
				// We're probably running the release in response to a close.
				return -1;
			}
			final int read = this.reader.read(chars, 0, chars.length);
			// End of input leaves an empty window (position and length 0) and returns -1. A zero
			// count is treated as a misbehaving Reader and raises a located error.
			if (read <= 0)
			{
				this.offset = 0;
				state.position = 0;
				state.length = 0;
				if (read == 0)
				{
					throw new XmlLocatedException("Reader (of type " + this.reader.getClass().getName()
							+ ") returned 0 characters, even when asked to read up to " + this.chars.length,
							this.createLastSpan());
				}
				return -1;
			}
			state.buffer = this.chars;
			state.position = 0;
			this.offset = read;
			state.length = read;
			return read;
		}
		catch (final Throwable ex)
		{
			// rethrow lets a checked IOException escape unwrapped from a method that declares
			// none.
			throw rethrow(ex);
		}
	}

	@Override
	public final boolean isSeekable()
	{
		return false;
	}

	@Override
	protected final void applyMetrics(XmlNameRules state)
	{
		state.hash = this.column;
		state.level = this.line;
		state.mark = this.offset2;
	}

	@Override
	public boolean loadBuffer(XmlNameRules state, int markPos)
	{
		try
		{
			final char[] chars = this.chars;
			if (chars == null)
			{
				return false;
			}
			final int position = state.position;
			// Count of characters in the buffer not yet consumed.
			int readable = this.offset - position;
			// hash, which applyMetrics seeds with the column, advances by the characters dropped,
			// and mark shifts down by the same amount, so both stay relative to the new buffer
			// start.
			state.hash += position;
			// Also push the lastMark down.
			state.mark -= position;
			// Example: offset 100, position 90 and markPos 30 move 10 unread characters to index
			// 0, then read until at least 20 more arrive and return true. End of stream first
			// returns false with what was gathered.
			int toCopy = markPos;
			// If there are any recoverable characters, move them down to the start of the coming buffer
			// and read fewer characters from the stream.
			if (readable > 0)
			{
				System.arraycopy(chars, position, chars, 0, readable);
				toCopy -= readable;
			}
			state.buffer = this.chars;
			state.position = 0;
			this.offset = readable;
			while (toCopy > 0)
			{
				final int maxCopy = this.chars.length - readable;
				final int count = this.reader.read(this.chars, readable, maxCopy);
				if (count > 0)
				{
					readable += count;
					toCopy -= count;
					continue;
				}
				else if (count == 0)
				{
					throw new XmlLocatedException("Reader (of type " + this.reader.getClass().getName()
							+ ") returned 0 characters, even when asked to read up to " + maxCopy, this
							.createLastSpan());
				}
				this.offset = readable;
				state.length = readable;
				return false;
			}
			// The requested characters were read.
			this.offset = readable;
			state.length = readable;
			return true;
		}
		catch (final Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	/**
	 * Sets the values applyMetrics later copies into the state.
	 */
	public final void setPosition(int col, int ln, int mk)
	{
		this.column = col;
		this.line = ln;
		this.offset2 = mk;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		// The cast to T is erased, so any Throwable is thrown as it is; the RuntimeException
		// return type only lets callers write throw.
		throw (T) t;
	}
}
