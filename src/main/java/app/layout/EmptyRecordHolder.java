/*
 * Declares a package-private class with no fields and only a no-argument constructor.
 */
package app.layout;

class EmptyRecordHolder {
	EmptyRecordHolder() {
	}
}
