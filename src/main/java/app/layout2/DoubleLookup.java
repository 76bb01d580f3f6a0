/*
 * Single-method contract that turns a string into a double, so it can be supplied as a lambda or
 * method reference.
 */
package app.layout2;

interface DoubleLookup {
	double parse(String v);
}
