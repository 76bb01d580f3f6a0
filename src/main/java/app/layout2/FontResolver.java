/*
 * Resolves font names requested by a document into font programs and wraps them as sized font
 * layouts. A lookup first tries the exact name through the render options' engine, then through
 * the document's matching style profile. Failing that, it falls through a fixed chain of
 * substitution lookups on the render options that ends at their default font. Each substitution is
 * reported through the document's exporter value once per distinct message, until finish clears
 * that record.
 */
package app.layout2;

import app.core.StringUtils3;
import app.core.FontProgram;
import app.core.FontFactory;
import app.core.FontLayout;
import app.core.StringIndexMap;
import app.core.StringUtils2;
import app.core.UniqueSet;

final class FontResolver implements FontFactory, Cloneable
{
	/**
	 * Messages already reported, keyed on the full text, so the same font substituted for a
	 * different reason is reported again.
	 */
	private UniqueSet<String> warnedFonts = new UniqueSet();
	private StringIndexMap fontCache = new StringIndexMap();
	private Document fontContext;

	FontResolver(Document context)
	{
		this.fontContext = context;
	}

	private void warnSubstitution(String requestedName, String substitutedName, String reason)
	{
		if (fontContext.getExporterValue() == null)
			return;
		else
			warnOnce(StringUtils2.format("Font '{0}' has not been found. Using '{1}' font instead. Reason: {2}.",
					requestedName, substitutedName, reason));
	}

	private void warnOnce(String msg)
	{
		if (!warnedFonts.contains(msg))
		{
			fontContext.getExporterValue().handle(new FormatMapper(131072, 1, msg));
			warnedFonts.add(msg);
		}
	}

	private static FontProgram findFallbackFace(Profile metrics, int weight)
	{
		if (metrics == null)
			return null;

		// Tries ever looser weight values in turn: for weight 3 the order is 3, then 3 & -3 = 1,
		// then 3 & -2 = 2, then 0, and finally the profile's first segment whatever its weight.
		FontProgram face = metrics.getSegmentAt(weight);
		
		if (face != null)
			return face;

		face = metrics.getSegmentAt(weight & -3);
		
		if (face != null)
			return face;

		face = metrics.getSegmentAt(weight & -2);
		
		if (face != null)
			return face;

		face = metrics.getSegmentAt(0);
		
		if (face != null)
			return face;
		else
			return metrics.getFirstSegment();
	}

	@Override
	public final FontProgram getFont(String name, int weight)
	{
		// A hit by name, including the profile's fallback faces, returns without a warning; only
		// the chain below reports a substitution.
		FontProgram face = findFontByName(name, weight);

		if (face != null)
			return face;

		Profile metrics = findFontInfo(name);

		String reason;
		String resolved;

		// The five lookups run in this fixed order and the first non-null face wins; the reason
		// string records which one it was for the warning.
		face = fontContext.getRenderOptionsOrDefault().findFontByName(name, weight, metrics);

		if (face != null)
		{
			resolved = face.getPsName();
			reason = "font name substitution";
		}
		else {
			face = fontContext.getRenderOptionsOrDefault().findFontByStyle(name, weight, metrics);

			if (face != null)
			{
				resolved = face.getPsName();
				reason = "fontconfig substitution";
			}
			else
			{
				face = fontContext.getRenderOptionsOrDefault().findFontBySize(name, weight, metrics);

				if (face != null)
				{
					resolved = face.getPsName();
					reason = "table substitution";
				}
				else
				{
					face = fontContext.getRenderOptionsOrDefault().findFontByWeight(name, weight, metrics);

					if (face != null)
					{
						resolved = face.getPsName();
						reason = "font info substitution";
					}
					else
					{
						face = fontContext.getRenderOptionsOrDefault().findFontByStretch(name, weight, metrics);

						if (face != null)
						{
							resolved = face.getPsName();
							reason = "default font substitution";
						}
						else
						{
							face = fontContext.getRenderOptionsOrDefault().getDefaultFont();

							// With no default font either, resolution fails with an exception
							// instead of returning null.
							if (face == null)
								throw new IllegalStateException("Cannot find any fonts in specified font sources.");
							else
							{
								resolved = face.getPsName();
								reason = "first available font";
							}
						}
					}
				}
			}
		}

		warnSubstitution(name, resolved, reason);
		return face;
	}

	@Override
	public final FontProgram deriveFont(FontProgram source, int weight, boolean strict)
	{
		// Delegates to the render options' cache configuration, which gets this resolver back as
		// the factory to use.
		return fontContext.getRenderOptionsOrDefault().getCacheManager().getConfig()
				.findFallbackFont(source, weight, strict, this);
	}

	@Override
	public final FontProgram findFontByName(String name, int weight)
	{
		if (!StringUtils3.isNotEmpty(name))
			return null;

		// The profile is looked up first because both the fallback faces and the alternative name
		// below come from it.
		Profile metrics = findFontInfo(name);

		FontProgram engineFont = fontContext.getRenderOptionsOrDefault().findFont(name, weight);

		if (engineFont != null)
			return engineFont;

		FontProgram face = findFallbackFace(metrics, weight);

		if (face != null)
			return face;

		String altName = (metrics == null) ? "" : metrics.getClasses();

		engineFont = fontContext.getRenderOptionsOrDefault().findFont(altName, weight);

		if (engineFont != null)
		{
			// This is the only warning inside findFontByName; getFont returns its result at once
			// and skips the substitution chain.
			warnSubstitution(name, altName, "alternative name from document");
			return engineFont;
		}

		return null;
	}

	@Override
	public final FontLayout createFont(String name, float size, int style)
	{
		// The one style value serves both as the layout's style and as the weight that picks the
		// face.
		return this.createFontSimple(name, size, style, style, false);
	}

	final String resolveFontName(String name)
	{
		// A direct match returns the face's getPsName value. Otherwise only the name, size and
		// weight lookups are tried, and only when the document has render options of its own
		// rather than the defaults; a match there returns the requested name, not the
		// substitute's.
		FontProgram face = findFontByName(name, 0);

		if (face != null)
			return face.getPsName();
		else if (fontContext.getRenderOptions() != null)
		{
			Profile metrics = findFontInfo(name);
			face = fontContext.getRenderOptions().findFontByName(name, 0, metrics);

			if (face == null)
				face = fontContext.getRenderOptions().findFontBySize(name, 0, metrics);

			if (face == null)
				face = fontContext.getRenderOptions().findFontByWeight(name, 0, metrics);
		}

		if (face != null)
			return name;
		else
			return null;
	}

	final Profile findFontInfo(String name)
	{
		// Case-insensitive; the first matching style wins.
		for (Profile m : fontContext.getStyles())
			if (StringUtils3.equalsIgnoreCase(m.getName(), name))
				return m;

		return null;
	}

	final void setFontCache(StringIndexMap cache)
	{
		fontCache = cache;
	}

	/**
	 * Ends loading: the substitution warnings given while the document was read are forgotten, so
	 * each substitution is reported again once the document is laid out with its own font table.
	 */
	final void finish()
	{
		warnedFonts.clear();
	}

	/**
	 * Drops the font name lookups cached so far; later lookups start from the fonts the document
	 * now holds.
	 */
	final void flush()
	{
		fontCache = new StringIndexMap();
	}

	public final FontLayout createFontSimple(String name, float size, int style, int style2, boolean flag)
	{
		return createFontInternal(name, size, style, style2, false, true, flag, false, false, false);
	}

	public final FontLayout createFontFull(String name, float size, int style, int style2, boolean flag, boolean flag2,
			boolean flag3, boolean flag4, boolean flag5)
	{
		return createFontInternal(name, size, style, style2, flag, true, flag2, flag3, flag4, flag5);
	}

	public final FontLayout createFontInternal(String name, float size, int style, int style2, boolean flag,
			boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7)
	{
		// style2 picks the face and style goes only to the layout; none of the boolean flags
		// affects which font is found.
		FontProgram face = getFont(name, style2);
		return new FontLayout(size, style, face, flag, flag3, flag4, flag5, flag6, flag7);
	}

	final StringIndexMap getFontCache()
	{
		return fontCache;
	}

	/** The document whose fonts this resolves. */
	final Document getDocument()
	{
		return fontContext;
	}
}
