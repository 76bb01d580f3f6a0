/*
 * Carries a style, its source node, a document, a level and an enabled flag, all set once in the
 * constructor; the visible argument becomes enabled.
 */
package app.layout2;

final class StyleEntry2 {

	private boolean enabled;
	private int level;
	private Document metadata;
	private ContentNode4 style;
	private Node2 source;

	StyleEntry2(ContentNode4 style, Node2 source, Document metadata, int level,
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

	final Document getMetadata() {
		return this.metadata;
	}

	final ContentNode4 getStyle() {
		return this.style;
	}

	final Node2 getSource() {
		return this.source;
	}
}
