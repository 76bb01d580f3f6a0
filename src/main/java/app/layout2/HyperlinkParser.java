/*
 * Parses one element into StyleSettings. Attributes fill title, subtitle, caption and action. A
 * child whose name sits at index 8 of the shared name table is read into items by
 * GraphicFrameReader, and every other child is skipped. parse is the entry point and builds a
 * single-use parser over the builder's reader.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class HyperlinkParser extends ShapeTagHandler {
	private static final StringIndexMap2 ATTRIBUTE_NAMES;
	private AbstractBodyBuilder source;
	private ElementReader reader;

	private HyperlinkParser(AbstractBodyBuilder bodyBuilder) {
		source = bodyBuilder;
		reader = bodyBuilder.getReader();
	}

	static StyleSettings parse(AbstractBodyBuilder bodyBuilder) {
		return new HyperlinkParser(bodyBuilder).parseElement();
	}

	private StyleSettings parseElement() {
		// The name is captured before the attributes are read, because readChildOf needs it to
		// tell when this element ends.
		String element = reader.getElementName();
		StyleSettings ret = new StyleSettings();

		// Attributes map by index: 0 ("id") is resolved through the body builder, and 1, 2 and 3
		// ("action") are stored as read. Any other attribute is reported as unexpected.
		while (reader.hasMoreAttributes()) {
			int attr = ATTRIBUTE_NAMES.indexOf(reader.getElementName());

			switch (attr) {
				case 0 :
					ret.setTitle(source.resolveName(reader.getValue()));
					break;

				case 1 :
					ret.setSubtitle(reader.getValue());
					break;

				case 2 :
					ret.setCaption(reader.getValue());
					break;

				case 3 :
					ret.setAction(reader.getValue());
					break;

				default :
					// An unknown attribute is reported through the handler, and the loop then goes
					// on to the next attribute.
					ShapeTagHandler.unexpectedTag(reader);
			}
		}

		// Children are read until the reader leaves the element named at the start.
		while (reader.readChildOf(element)) {
			if (ATTRIBUTE_NAMES.indexOf(reader.getElementName()) == 8)
				ret.setItems(GraphicFrameReader.read(source));
			else
				ShapeTagHandler.skipUnsupported(reader);
		}

		return ret;
	}

	static {
		// Order matters here: parseElement switches on positions 0 to 3 and on position 8 of this
		// list.
		ATTRIBUTE_NAMES = new StringIndexMap2("id", "tgtFrame", "tooltip",
				"action", "endSnd", "highlightClick", "history", "invalidUrl",
				"extLst", "snd");
	}
}
