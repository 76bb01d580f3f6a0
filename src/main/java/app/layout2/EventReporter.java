/*
 * Forwards an event code, the subclass's kind and a detail string to the host document's exporter,
 * doing nothing when none is set.
 */
package app.layout2;

abstract class EventReporter {
	private Document host;

	protected EventReporter(Document engine) {
		host = engine;
	}

	protected abstract int getKind();

	final void reportEvent(int eventCode, String detail) {
		if (host.getExporterValue() != null) {
			host.getExporterValue().handle(new FormatMapper(eventCode, getKind(), detail));
		}
	}
}
