/*
 * Supplies the base linker's writers: each index it asks for gets a new ElementImpl built from
 * that index.
 */
package app.layout2;

final class ElementFactory extends BookmarkLinker {

	ElementFactory(HtmlSaveOptions options) {
		super(options);
	}

	private static ElementImpl newIndexedElement(int i) {
		return new ElementImpl(i);
	}

	@Override
	protected final Element2 createWriter(int i) {
		return newIndexedElement(i);
	}

}
