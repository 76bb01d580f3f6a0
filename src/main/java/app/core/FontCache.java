package app.core;

/**
 * {@code FontCache} manages font resource tracking and caching for the current PDF document.
 * <p>
 * It ensures that the same fonts are not resolved multiple times and keeps a mapping between
 * font keys, resolved fonts, and their associated resource entries.
 */
public final class FontCache {

	// Resolved fonts by font key
	private StringKeyedMap<StringPair> fontsByName = new StringKeyedMap<>();
	
	// Map of resource name to NodeRefWriter instance
	private StringKeyedMap<NodeRefWriter> fontResources = new StringKeyedMap<>();

	// Map of object data and owner to the NodeRefWriter instance
	private ByteKeyMap<NodeRefWriter> fontsByRef = new ByteKeyMap<>();

	// A reference to the current document managing the resources
    private ComponentRegistry document;
	
	/**
	 * Returns the resource name prefix; the index is ignored and the image prefix is always returned.
	 *
	 * @param index the type of resource
	 * @return the image prefix
	 */
	private static String getPrefix(int index) {
		return prefixes[2].getSecond();
	}
	
	// Prefix table for resource naming conventions
	private static StringPair[] prefixes = new StringPair[3];

	static {
		// prefixes[0] is never set. getPrefix reads only slot 2, whatever index it is given.
		prefixes[1] = new StringPair("Font", "F");
		prefixes[2] = new StringPair("Image", "I");
	}

	/**
	 * Constructs a new {@code FontCache} associated with the specified {@link ComponentRegistry}.
	 *
	 * @param pdf the PDF document
	 */
	FontCache(ComponentRegistry pdf) {
		this.document = pdf;
	}
	
	/**
	 * Loads a font into the cache, using its key.
	 * If the font has already been loaded, the existing entry is returned.
	 *
	 * @param layout the font to load
	 * @return the resolved font
	 */
	final StringPair loadFont(FontLayout layout) {
		String key = layout.getFont().getKey();
		// A substituted font is cached under the requested key too. So resolveFont, and its
		// warning, runs once per key.
		StringPair result = MapUtil.getOrNullByName(fontsByName, key);
		if (result == null) {
			result = resolveFont(layout);
			fontsByName.put(key, result);
		}
		return result;
	}

	/**
	 * Resolves the given font by name.
	 * If no match is found, it falls back to a substitution font and raises a warning.
	 *
	 * @param layout the font to resolve
	 * @return the resolved font
	 */
	private StringPair resolveFont(FontLayout layout) {
		// The fallback order is the requested name, then the event handlers' font name, then
		// "Arial". Only when all three miss is an exception thrown.
		StringPair result = document.getFontCache().find(layout.getFont().getFaceName());
		if (result != null) {
			return result;
		}
		result = document.getFontCache().find(document.getEventHandlers().getFontName());
		if (result == null) {
			result = document.getFontCache().find("Arial");
		}
		if (result == null) {
			throw new IllegalStateException("Arial font is not found");
		}
		// The warning is raised for either fallback, but never when the requested name resolves.
		document.reportWarning(3, StringUtils2.format(
				"Font {0} is substituted with {1}", layout.getFontName(), result.getSecond()));

		return result;
	}

	/**
	 * Returns the resource entry for the given object, creating and registering it on first use.
	 *
	 * @param reference the object to look up
	 * @return a {@link NodeRefWriter} for the resource
	 */
	final NodeRefWriter getFontResource(PdfStreamObject reference) {
		// The lookup uses data and owner together. The same data with a different owner gets its
		// own entry and resource name.
		NodeRefWriter result = fontsByRef.get(reference.getData(), reference.getOwner());

		if (result == null) {
			result = new NodeRefWriter(document, reference);
			fontsByRef.put(reference.getData(), reference.getOwner(), result);
			fontResources.put(result.getName(), result);
		}

		return result;
	}

	/**
	 * Generates the next resource name from the prefix and the resource count.
	 *
	 * @return the generated resource name
	 */
	final String nextResourceName() {
		// Names count up from 1 after the existing resources. With 2 registered, the next name is
		// the prefix followed by 3. Nothing here checks the name against fontResources.
		return StringUtils2.format("{0}{1}", getPrefix(2), fontResources.getCount() + 1);
	}
}
