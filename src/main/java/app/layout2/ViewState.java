package app.layout2;

/**
 * Read-only view of a node's visibility, lock, enabled and selection flags.
 */
interface ViewState extends NamedNode {
	boolean isHidden();

	boolean isLocked();

	boolean isVisible();

	boolean isEnabled();

	boolean isReadOnly();

	boolean isSelected();

	/**
	 * The element's tag name.
	 */
	String getTagName();

	/**
	 * The value of the named attribute, or null when the element does not have it.
	 */
	String getAttribute(String name);

	/**
	 * The value of the named attribute, or defaultValue when the element does not have it.
	 */
	String getAttributeOrDefault(String name, String defaultValue);

	/**
	 * The element's attributes (an HtmlElement gives its AttributeMap5).
	 */
	Object getAttributes();

	/**
	 * An object attached to the element (for a list item, its marker box); none unless the
	 * implementation keeps one.
	 */
	default Object getAttachment() {
		return null;
	}
}
