/*
 * Abstract base for byte-stream filters that adds only a protected constructor.
 */
package app.core;

public abstract class BaseFilter implements ByteStream {
	protected BaseFilter() {
	}
}
