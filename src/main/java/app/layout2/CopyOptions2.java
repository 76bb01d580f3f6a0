/*
 * Holds text display flags read through public getters. Wrapping and auto-size start true and the
 * rest start false, and no setter here changes them.
 */
package app.layout2;

public class CopyOptions2 {

	private boolean visible;

	private boolean italic;

	private boolean underlined;

	private boolean strikethrough;

	private boolean smallCaps;

	private boolean wrapText = true;

	private boolean autoSize = true;

	/**
	 * Set by markDirty and never cleared in this class, so once true it stays true.
	 */
	private boolean dirty;

	public boolean isSmallCaps() {
		return smallCaps;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}

	public boolean isAutoSize() {
		return autoSize;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public boolean isVisible() {
		return visible;
	}

	final void markDirty() {
		dirty = true;
	}

	final boolean isDirty() {
		return dirty;
	}
}
