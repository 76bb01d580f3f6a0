/*
 * Callback that applies a value with four integers and measures from two integers.
 */
package app.layout2;

interface BoxCallback {
	void apply(int first, int second, int third, int fourth, Object value);

	int measure(int first, int second);
}
