/*
 * Base for input streams that wrap another stream and carry an int limit.
 */
package app.core;

import java.io.InputStream;

abstract class LimitedInputStream extends InputStream
{
	protected final InputStream wrapped;

	private int limit;

	LimitedInputStream(InputStream in, int limit) {
		this.wrapped = in;
		this.limit = limit;
	}

	int getLimit() {
		return this.limit;
	}

	protected final void finishWrapped() {
		InputStream s = wrapped;
		// Only an IndefiniteLengthStream gets setEofOnZeros(true); any other wrapped stream is
		// left unchanged.
		if (s instanceof IndefiniteLengthStream) {
			((IndefiniteLengthStream) s).setEofOnZeros(true);
		}
	}
}
