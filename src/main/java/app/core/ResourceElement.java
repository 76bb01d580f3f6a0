package app.core;

/**
 * Base for stream objects built around one IndexCache. Subclasses supply the resource name.
 */
abstract class ResourceElement extends PdfStreamObject2 {
	private IndexCache resource;

	// Constructors: instance initialization, defaults
	protected ResourceElement(PdfDocument doc, IndexCache resource) {
		super(doc);
		this.resource = resource;
	}

	// Metadata: names, descriptions, types
	abstract String getName();

	// Properties: accessors, mutators
	final IndexCache getResource() {
		return resource;
	}
}
