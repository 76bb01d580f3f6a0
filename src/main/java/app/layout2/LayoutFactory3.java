/*
 * Builds an SVG document for a sink from the document's base directory, options, exporter,
 * settings and its event hub's border. A new resource loader is built on each call.
 */
package app.layout2;

import app.core.ByteSink2;

final class LayoutFactory3
{

	static SvgDocument createLayout(ByteSink2 sink, Document doc)
	{
		return new SvgDocument(sink, doc.getBaseDirectory(), new ResourceLoader3(doc.getOptionsValue(),
				doc.getExporterValue()), doc.getExporterValue(),
				doc.getSettings(), doc.getEventHub2().getBorder());
	}
}
