package app.core;

import java.io.IOException;

/**
 * An IOException whose getCause returns its own stored cause field.
 */
final class TrimSpan extends IOException
{
	private final Throwable cause;

	TrimSpan(String message, Throwable cause)
	{
		super(message);
		this.cause = cause;
	}

	@Override
	public final Throwable getCause()
	{
		return cause;
	}
}
