/*
 * Holds a named, switchable group of paragraph, font, shading and border collections plus a parent
 * Style. The four collections are created in the constructor and have no setters, so their getters
 * never return null. Name and parent stay null, and enabled stays false, until set.
 */
package app.layout2;

public class PropertyContainer3 {

	private NameValueList paragraph;
	private ShapeCollection font;
	private WebExtensionBindingCollection shading;
	private ListInfo borders;
	private String name;
	private boolean enabled;
	private Style parent;

	PropertyContainer3() {
		this.borders = new ListInfo();
		this.shading = new WebExtensionBindingCollection();
		this.paragraph = new NameValueList();
		this.font = new ShapeCollection();
	}

	public ShapeCollection getFont() {
		return this.font;
	}

	public WebExtensionBindingCollection getShading() {
		return this.shading;
	}

	public String getName() {
		return this.name;
	}

	public NameValueList getParagraph() {
		return this.paragraph;
	}

	public ListInfo getBorders() {
		return this.borders;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setName(String value) {
		this.name = value;
	}

	final void setParent(Style value) {
		this.parent = value;
	}

	final Style getParent() {
		return this.parent;
	}
}
