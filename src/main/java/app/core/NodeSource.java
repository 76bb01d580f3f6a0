/*
 * Interface that gives a count and an iterable of Measurable children.
 */
package app.core;

public interface NodeSource
{
	int count();
	Iterable<Measurable> children();
}
