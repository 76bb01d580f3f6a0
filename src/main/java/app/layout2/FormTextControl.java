/*
 * An event reporter over a document, identified by kind code 16.
 */
package app.layout2;

final class FormTextControl extends EventReporter {

	FormTextControl(Document doc) {
		super(doc);
	}

	@Override
	protected final int getKind() { return 16; }
}
