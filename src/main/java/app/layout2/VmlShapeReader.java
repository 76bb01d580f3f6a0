/*
 * Reads VML shape elements into the document being built. readNamespaces records prefixes bound to
 * three VML-related namespace URNs in a map that each later parseShape call passes to its parse
 * context, together with a picture map kept across shapes. Namespace declarations therefore need
 * to be read before the shapes that use them.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

import java.util.HashMap;

final class VmlShapeReader  {
	private DocumentBuilder document;
	private HashMap<String, String> namespaces;
	private HashMap<String, FontFaceParser> pictures;
	private ResourceLoader3 relationships;

	VmlShapeReader(DocumentBuilder document, ResourceLoader3 relationships) {
		this.document = document;
		this.relationships = relationships;
		this.namespaces = new HashMap<>();
		this.pictures = new HashMap<>();
	}

	/**
	 * Any exception while parsing drops the shape, and a warning is reported only when the
	 * document has an event handler. A parsed shape that has no parent yet is inserted into the
	 * document. Both paths return 2.
	 */
	final int parseShape(HtmlElement node) {
		ShapeBase shape;

		try {
            var context = new TextboxRenderContext(document, namespaces, pictures, relationships, node.dump());

			shape = VmlShapeParser.readShapeElement(context);
		} catch (Exception e) {
			if (document.getDocument().getEventHandler() != null) {
                var message = new FormatMapper(
                        1,
                        16,
                        "Malformed VML shape is ignored");

                document.getDocument().getEventHandler().handle(message);
			}

			return 2;
        }

        if (shape != null && shape.getParentNode() == null)
            document.insertNode(shape);

		return 2;
	}

	final void readNamespaces(HtmlElement elem) {
        elem.getTagName();

        for (var attr: elem.getAttributes()) {
			if ("urn:schemas-microsoft-com:office:office".equals(attr.getValue())
					|| "urn:schemas-microsoft-com:vml".equals(attr.getValue())
					|| "urn:schemas-microsoft-com:office:word".equals(attr.getValue())) {

                if (!StringUtils2.contains(attr.getName(), "xmlns:", SequenceConstants.COMPARE_MODE))
                    continue;

                // Drops the first six characters, the length of "xmlns:", so "xmlns:v" gives "v";
                // the check above accepts a name containing that text anywhere.
                String prefix = attr.getName().substring(6);

                // Empty prefixes and prefixes containing a colon are skipped.
                if (StringUtils3.isNotEmpty(prefix) && prefix.indexOf(':') < 0) {
                    MapUtil.add(namespaces, prefix, attr.getValue());
				}
			}
		}
	}
}
