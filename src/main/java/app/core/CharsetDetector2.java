package app.core;

/**
 * Base of the recognizers that score the detector's input for one charset.
 */
public abstract class CharsetDetector2 {

	/**
	 * Returns null unless a subclass overrides it; only getCharsetName is required.
	 */
	public String getName() {
		return null;
	}

	public abstract String getCharsetName();

	public abstract CharsetMatch probe(CharsetDetector detector);

}
