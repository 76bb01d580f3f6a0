/*
 * Computes an integer index from a target object and an input index.
 */
package app.layout2;

interface IndexProvider {
	int computeIndex(Object target, int index);
}
