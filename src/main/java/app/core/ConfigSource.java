/*
 * Resolves font names, counts matches in a list, exposes font metrics and applies named
 * properties.
 */
package app.core;

public interface ConfigSource {
	String resolve(String fontName);

	int countMatches(String list, String fontName, String style1, String fontFamily2);

	FontMetrics getState();

	void apply(NamedProperty entry);
}
