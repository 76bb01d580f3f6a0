/*
 * Holds a label with the start and end row and column.
 */
package app.layout;

class RecordInfo {
	String label;
	int startRow;
	int startColumn;
	int endColumn;
	int endRow;
}
