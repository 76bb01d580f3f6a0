/*
 * Anything that can report an integer measure through a single method.
 */
package app.layout2;

interface Measurable
{
	int measure();
}
