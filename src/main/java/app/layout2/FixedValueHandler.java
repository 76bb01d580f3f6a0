/*
 * An EventReporter for a document whose kind is always 18.
 */
package app.layout2;

final class FixedValueHandler extends EventReporter {

	public FixedValueHandler(Document document) {
		super(document);
	}

	@Override
	protected final int getKind() {
		return 18;
	}
}
