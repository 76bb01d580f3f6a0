package app.layout2;

/**
 * The office math handling of formats that keep math as it is (OOXML, ODT, RTF templates, HTML
 * with MathML and so on): no math element is turned into a shape.
 */
final class DefaultMathConverter extends MathConverter {
	DefaultMathConverter(Document document) {
		super(document, 0);
	}

	/**
	 * The element stays office math, so nothing is converted.
	 */
	@Override
	final int convertIfSupported(MathElement elem, DocumentSaveVisitor serializer) {
		return convertSkipped(elem, serializer);
	}
}
