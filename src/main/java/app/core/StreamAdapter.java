/*
 * Exposes a ByteSink2 as a java.io.InputStream by delegating reads, length, position and seeking
 * to it. Exceptions from the sink become IOException with the original message. mark records the
 * current position and reset seeks back to it; the read limit is ignored. reset before any mark
 * does nothing, because the position starts at -1.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class StreamAdapter extends InputStream
{
	private long position = -1;
	
	ByteSink2 source;
	
	public StreamAdapter(ByteSink2 source)
	{
		this.source = source;
	}
	
	@Override public final int available() throws IOException
	{
		try
		{
			// The remaining byte count is truncated to int, as InputStream requires.
			return (int) (source.getLength() - source.getPosition());
		}
		catch (Exception t)
		{
			throw new IOException(t.getMessage());
		}
	}
	
	@Override public final void close() throws IOException
	{
		try
		{
			source.close();
		}
		catch (Exception t)
		{
			throw new IOException(t.getMessage());
		}
	}
	
	@Override public final boolean markSupported()
	{
		return true;
	}
	
	@Override public final synchronized void mark(int readlimit)
	{
		try
		{
			position = source.getPosition();
		}
		catch (Exception e)
		{
			LogConfig.logWarningError(e);
		}
	}
	
	@Override public final int read() throws IOException
	{
		try
		{
			return source.readByte();
		}
		catch (Exception t)
		{
			throw new IOException(t.getMessage());
		}
	}
	
	@Override public final int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		try
		{
			int result = source.read(b, off, len);
			// A zero count from the source is taken as end of stream and reported as -1. The len
			// == 0 check above keeps a real zero-length request returning 0.
			return result == 0 ? -1 : result;
		}
		catch (Exception t)
		{
			throw new IOException(t.getMessage());
		}
	}
	
	@Override public final synchronized void reset()
	{
		if (position > -1)
		{
			try
			{
				source.setPosition(position);
			}
			catch (Exception e)
			{
				LogConfig.logWarningError(e);
			}
		}
	}
	
	@Override public final long skip(long byteCount) throws IOException
	{
		try
		{
			long start = source.getPosition();
			long length = source.getLength();
			
			if (start >= length)
			{
				return 0;
			}
			
			// The skip is clamped to the remaining bytes. At position 90 of 100, a request for 25
			// bytes seeks 10 and returns 10, computed from the position the seek returns.
			if (start + byteCount > length)
			{
				byteCount = length - start;
			}
			
			long position = source.seek(byteCount, 1);
			return position - start;
		}
		catch (Exception t)
		{
			throw new IOException(t.getMessage());
		}
	}
}
