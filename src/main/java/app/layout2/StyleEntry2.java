package app.layout2;

/**
 * Style entry whose fields are all fixed at construction; enabled comes from the visible argument.
 */
final class StyleEntry2 {

	private boolean enabled;
	private int level;
	private Document2 metadata;
	private Container2 style;
	private DocumentNode2 source;

	StyleEntry2(Container2 style, DocumentNode2 source, Document2 metadata, int level,
			boolean visible) {
		this.style = style;
		this.source = source;
		this.metadata = metadata;
		this.level = level;
		this.enabled = visible;
	}

	final boolean isEnabled() {
		return this.enabled;
	}

	final int getLevel() {
		return this.level;
	}

	final Document2 getMetadata() {
		return this.metadata;
	}

	final Container2 getStyle() {
		return this.style;
	}

	final DocumentNode2 getSource() {
		return this.source;
	}
}
