/*
 * Contract taking three byte sinks and a string. process may throw DocumentCorruptException or
 * CryptoException, while validate declares no checked exceptions.
 */
package app.layout2;

import app.core.ByteSink2;

interface ThreeWayHandler {
	void process(ByteSink2 first, ByteSink2 second, ByteSink2 third, String text) throws DocumentCorruptException, CryptoException;

	void validate(ByteSink2 first, ByteSink2 second, ByteSink2 third, String text);
}
