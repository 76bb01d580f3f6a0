/*
 * A character cursor that tests a peeked char, looks ahead, finds the next index and advances.
 */
package app.layout2;

interface CharScanner {
	boolean accepts(char peek);
	int nextIndex(int cpos);
	int lookAhead(int n);
	void advance(int count);
}
