package app.core;

/**
 * Base for stream objects built around one GlyphSubset. Subclasses supply the resource name.
 */
abstract class ResourceElement extends PdfStreamObject2 {
	private GlyphSubset resource;

	// Constructors: instance initialization, defaults
	protected ResourceElement(PdfDocument doc, GlyphSubset resource) {
		super(doc);
		this.resource = resource;
	}

	// Metadata: names, descriptions, types
	abstract String getName();

	// Properties: accessors, mutators
	final GlyphSubset getResource() {
		return resource;
	}
}
