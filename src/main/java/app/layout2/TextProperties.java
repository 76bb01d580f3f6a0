/*
 * Holds a text and an alternate text, both empty by default, plus a locked flag. copy goes through
 * Object.clone, which copies fields shallowly.
 */
package app.layout2;

abstract class TextProperties extends CopyableBase implements Cloneable {

	private String text = "";
	private String alternateText = "";

	private boolean locked;


	@Override
	protected final Object cloneObject() {
		// The class implements Cloneable, but the checked exception must still be caught, and it
		// is rethrown unchecked.
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	final CopyableBase copy() {
		TextProperties props = (TextProperties) cloneObject();
		return props;
	}

	final String getAlternateText() {
		return alternateText;
	}

	final boolean isLocked() {
		return locked;
	}

	final void setAlternateText(String aValue) {
		this.alternateText = aValue;
	}

	final void setText(String aValue) {
		this.text = aValue;
	}

	final void setLocked(boolean locked) {
		this.locked = locked;
	}

	final String getText() {
		return text;
	}


}
