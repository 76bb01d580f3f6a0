/*
 * Abstract base for Provider2 implementations; the package-private constructor means only classes
 * in this package can extend it.
 */
package app.core;

public abstract class AbstractSource<T> implements Provider2<T> {
	AbstractSource() {
	}
}
