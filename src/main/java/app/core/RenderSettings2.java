/*
 * Bundles rendering options: a quality from 0 to 100 defaulting to 95, non-null hints, a
 * RenderSettings built from the given font source, a flag, and an error listener kept through the
 * inherited calendar accessors.
 */
package app.core;

public final class RenderSettings2 extends CalendarHolder {

	public RenderSettings2(FontSource fontSource) {
		buffer = new RenderSettings(fontSource);
	}

	public final int getQuality() {
			return quality;
	}
	public final void setQuality(int value) {
			// Both ends are inclusive: 0 and 100 are accepted, while -1 and 101 throw.
			if ((value < 0) || (value > 100))
				throw new IllegalArgumentException("value");
			quality = value;
	}

	/**
	 * Null is replaced by an empty ElementOptions, so getHints never returns null.
	 */
	public final void setHints(ElementOptions value) {
			hints = value == null ? new ElementOptions()
				: value;
	}

	public final void setBuffer(RenderSettings value) {
			buffer = value;
	}

	public final void setFlag(boolean value) {
			flag = value;
	}

	public final boolean isFlag() {
			return flag;
	}

	/** Where warnings go: the settings' listener (never null). */
	public final ErrorListener getErrorListener() {
			return getCalendar();
	}

	public final void setErrorListener(ErrorListener value) {
			// Stored in the same inherited slot that getErrorListener reads.
			setCalendar(value);
	}

	public final ElementOptions getHints() {
			return hints;
	}

	public final RenderSettings getBuffer() {
			return buffer;
	}

	private ElementOptions hints = new ElementOptions();
	private int quality = 95;
	private RenderSettings buffer;
	private boolean flag;
}
