/*
 * Immutable holder of a name, value, text and enabled flag, passing 2 to Sized2. The constructor's
 * second and third arguments become value and text.
 */
package app.layout2;

final class TextMessage extends Sized2 {
	private boolean enabled;
	private String value;
	private String name;
	private String text;
	TextMessage(String name, String val, String str, boolean val2) {
		super(2);
		this.name = name;
		value = val;
		text = str;
		enabled = val2;
	}
	final String getName() {
		return name;
	}
	final String getValue() {
		return value;
	}
	final String getText() {
		return text;
	}
	final boolean isEnabled() {
		return enabled;
	}
}
