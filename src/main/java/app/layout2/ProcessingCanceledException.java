/*
 * A checked exception with a fixed message that wraps the exception raised when a progress
 * callback cancels processing.
 */
package app.layout2;

class ProcessingCanceledException extends Exception
{
	ProcessingCanceledException(Exception cause)
	{
		super("Processing was canceled from progress callback.", cause);
	}
}
