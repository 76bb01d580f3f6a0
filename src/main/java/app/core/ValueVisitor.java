/*
 * Callback base whose visit receives an index and an IntList.
 */
package app.core;

abstract class ValueVisitor {
	abstract void visit(int index, IntList values);
}
