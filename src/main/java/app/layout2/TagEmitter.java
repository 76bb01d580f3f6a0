/*
 * Passes 31 to MathConverter and stores each created element's rendered bytes as property 780 on
 * its chart part.
 */
package app.layout2;

final class TagEmitter extends MathConverter {
	TagEmitter(Document doc) {
		super(doc, 31);
	}
	@Override
	protected final void onShapeCreated(MathElement element, ChartPart mom) {
		mom.setProperty(780, DocumentSerializer.renderToBytes(element, true));
	}
}
