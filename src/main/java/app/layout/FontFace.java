package app.layout;

import app.core.TokenReader;

import java.util.HashMap;

import app.layout.TableSource;
import app.layout.FontData;

/**
 * Font face record, with a registry of known typefaces
 * read from typefaces.xml.
 */
abstract class FontFace
{
	static final HashMap registry;

	/**
	 * Runs once at class load; any failure is rethrown unchecked, so the class fails to initialise
	 * and later uses fail as well.
	 */
	static
	{
		try
		{
			registry = new HashMap();

			byte[] buffer = FontData.load();

			ByteBuffer2 bb = new ByteBuffer2(buffer);

			try
			{
				TokenReader r;

				r = PackageWriter.open(TableSource.open(bb),
					"typefaces.xml", false);

				r.moveToContent();
				r.next();

				while (ElementUtils.readBooleanToken(r))
				{
					// Each entry is keyed by name; a later entry with the same name replaces the
					// earlier one.
					FontFace f = new EastAsianFont();

					FontFace.loadEntry(r, f);
					registry.put(f.name, f);
				}
			}
			finally
			{
				// Closed even when parsing throws.
				bb.close();
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	String name;
	byte family;
	String fallbackName;
	int rank = 1;

	abstract int getFamilyClass();

	static FontFace createWithFallback(int familyClass, String name)
	{
		FontFace f = createByKind(familyClass, name);

		// Names starting with "+" skip the registry.
		if (name.startsWith("+"))
			return f;

		FontFace g = (FontFace)registry.get(name);

		if (g != null)
			f.copyFrom(g);

		return f;
	}

	static FontFace createByKind(int familyClass, String name)
	{
		FontFace f = null;

		// familyClass must be 0 to 4; any other value leaves f null and the name assignment throws
		// NullPointerException.
		switch (familyClass)
		{
			case 0:
				f = new LatinFont();
				break;
			case 1:
				f = new EastAsianFont();
				break;
			case 2:
				f = new ComplexScriptFont();
				break;
			case 3:
				f = new FixedKindNode();
				break;
			case 4:
				f = new FixedKindNode();
				break;
		}

		f.name = name;

		return f;
	}

	/**
	 * Reads one typeface of the table into f: its name, family, rank and fallback name from the
	 * element's attributes of those names (a missing attribute keeps f's value); the reader is left
	 * after the element.
	 */
	private static void loadEntry(TokenReader r, FontFace f)
	{
		f.name = r.getAttribute("name", f.name);
		f.family = (byte) r.getIntAttr("family", f.family);
		f.rank = r.getIntAttr("rank", f.rank);
		f.fallbackName = r.getAttribute("fallbackName", f.fallbackName);
		r.skipPast();
	}

	void copyFrom(FontFace other)
	{
		// The name is copied too; on a registry hit it matches the looked-up name.
		name = other.name;
		family = other.family;
		rank = other.rank;
		fallbackName = other.fallbackName;
	}
}
