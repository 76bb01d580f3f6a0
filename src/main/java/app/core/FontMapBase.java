/*
 * Keeps two lookups for encodings. One goes by code page, using the map the subclass builds; the
 * other goes by name, ignoring case, and is filled from each encoding's name and then from the
 * subclass aliases.
 */
package app.core;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

abstract class FontMapBase extends TypeRegistry
{
	// region Fields
	private final Map<String, Integer> aliasIndex;
	private final Map<Integer, TextEncoding> fontsByCode;
	// endregion

	// region Public Constructors
	protected FontMapBase()
	{
		// CASE_INSENSITIVE_ORDER makes "UTF-8" and "utf-8" find the same entry.
		this.aliasIndex = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		// createFonts and extraAliases run inside this constructor, before any subclass field
		// initializers, so they must not depend on subclass fields.
		this.fontsByCode = this.createFonts();

		for (TextEncoding font : this.fontsByCode.values())
		{
			this.aliasIndex.put(font.getName(), font.getCodePage());
		}
		// Aliases go in last, so an alias with the same name as a font replaces that font's code
		// page.
		this.aliasIndex.putAll(this.extraAliases());
	}
	// endregion

	// region Public Methods
	@Override
	public TextEncoding lookupCode(int code) {
		return fontsByCode.get(code);
	}
	@Override
	public Integer lookupName(String name) {
		return aliasIndex.get(name);
	}
	// endregion
	
	// region Protected Methods
	protected abstract Map<Integer, TextEncoding> createFonts();
	protected Map<String, Integer> extraAliases() { 
		return Collections.emptyMap(); 
	}
	// endregion
}
