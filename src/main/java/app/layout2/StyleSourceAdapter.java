/*
 * Adapts a NodeRange to ShapeStyleSource: the range serves as the line, and each getFill call
 * builds a new fill from its extracted default.
 */
package app.layout2;

final class StyleSourceAdapter implements ShapeStyleSource {
	
	private NodeRange source;
	
	StyleSourceAdapter(NodeRange story) {
		this.source = story;
	}

	@Override
	public final AbstractEncoding getFill() {
		return new FontRef2(TextExtractor2.extractDefault(this.source));
	}

	@Override
	public final NodeRange getLine() {
		return this.source;
	}
}
