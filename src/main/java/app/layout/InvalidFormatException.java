/*
 * Unchecked exception whose constructor takes a reason and byte count but stores neither.
 */
package app.layout;

class InvalidFormatException extends RuntimeException {
	InvalidFormatException(int reason, long maxPendingBytes) {
	}
}
