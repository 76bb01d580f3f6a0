/*
 * A one-method predicate: accepts tells whether an item passes.
 */
package app.core;

public interface ItemAcceptor<T> {
	
	boolean accepts(T t);
	
}
