/*
 * Holds the data of one named document part, such as its path, styles, layout, content, optional
 * binary data and a byte cache keyed by string. getOrCreate registers a part on first lookup,
 * fromBinary wraps compressed bytes in a part with a fixed name, and copy produces a duplicate
 * whose mutable members are copied.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.ChildList;
import app.core.StringKeyedMap;
import app.core.StringUtils2;
import app.core.TokenReader;

final class DocumentPart implements Cloneable
{
	private Object copyShallow()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Impossible
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Returns the stored part for the name, or creates one with no path and stores it, so repeated
	 * calls with one name yield the same instance.
	 */
	static DocumentPart getOrCreate(ChildList<DocumentPart> parts, String name)
	{
		DocumentPart part = parts.get(name);
		if (part == null)
			parts.put(name, part = new DocumentPart(name, null));
		return part;
	}
	DocumentPart(String name, String path)
	{
		this.name = name;
		this.path = path;
	}
	static DocumentPart fromBinary(byte[] data, DocumentNode2 parent)
	{
		Style binData = new Style();
		binData.setContext(parent);
		binData.setCompressedData(data);
		// The part's name is a fixed identifier string; the binary data carries the parent as its
		// context.
		DocumentPart po = new DocumentPart("{96DAC541-7B7A-43D3-8B79-37D633B846F1}", null);
		po.binaryData = binData;
		return po;
	}
	final boolean isVisible()
	{
		return visible;
	}
	private boolean visible;
	final TextStyle3 getSettings()
	{
		return settings;
	}
	private TextStyle3 settings;
	final ChartProperties getStyles()
	{
		return styles;
	}
	private ChartProperties styles;
	final FormatState2 getSource()
	{
		return source;
	}
	private FormatState2 source;
	final LayoutBox3 getContent()
	{
		return content;
	}
	private LayoutBox3 content;
	final String getPath()
	{
		return path;
	}
	private String path;
	/**
	 * Starts from a field-by-field clone, then replaces each non-null member with its own copy;
	 * name, path, title, locale, the flags and the cache keep the original references, so the copy
	 * and the original share one cache map.
	 */
	final DocumentPart copy()
	{
		DocumentPart copy = (DocumentPart) copyShallow();
		if (source != null)
			copy.source = source.copy();
		if (content != null)
			copy.content = content.getContainer();
		if (styles != null)
			copy.styles = styles.copy();
		if (layout != null)
			copy.layout = layout.copy();
		if (fonts != null)
			copy.fonts = fonts.copyConfig();
		if (lists != null)
			copy.lists = lists.duplicate();
		if (binaryData != null)
			copy.binaryData = binaryData.deepCopy();
		return copy;
	}
	final String getName()
	{
		return name;
	}
	private String name;
	/**
	 * Returns the path unchanged when its current text already has only the requested case: with
	 * casing 2 it must contain upper-case letters and no lower-case ones, with any other value the
	 * reverse. Otherwise, e.g. "AbC" with casing 2, the markup is re-read through a CaseConverter;
	 * text without letters is always re-read.
	 */
	final String formatPath(int casing)
	{

		TokenReader tokens = new TokenReader(path, null);
		boolean desiredCase = casing == 2;
		boolean sourceCase = !StringUtils2.equalsNullSafe(tokens.currentText(), ChartUtil.toLowerCase(tokens.currentText()));
		if (sourceCase != !StringUtils2.equalsNullSafe(tokens.currentText(), ChartUtil.toUpperCase(tokens.currentText())) && sourceCase == desiredCase)
			return path;
		return tokens.readOuterXml(new CaseConverter(desiredCase), null);
	}
	final void setLocale(ByteReader value)
	{
		locale = value;
	}
	private ByteReader locale = ByteReader.DEFAULT_LOCALE;
	final void setTitle(String value)
	{
		title = value;
	}
	final void setPath(String value)
	{
		path = value;
	}
	final void setContent(LayoutBox3 value)
	{
		content = value;
	}
	final void setBinaryData(Style value)
	{
		binaryData = value;
	}
	private StringKeyedMap<byte[]> cache = new StringKeyedMap<byte[]>();
	final void setModified(boolean value)
	{
		modified = value;
	}
	final void setVisible(boolean value)
	{
		visible = value;
	}
	final void setStyles(ChartProperties value)
	{
		styles = value;
	}
	final void setSource(FormatState2 value)
	{
		source = value;
	}
	final void setFonts(DataLabels value)
	{
		fonts = value;
	}
	final void setSettings(TextStyle3 value)
	{
		settings = value;
	}
	final void setLayout(Dimensions2 value)
	{
		layout = value;
	}
	final boolean isModified()
	{
		return modified;
	}
	private boolean modified;
	final StringKeyedMap<byte[]> getCache()
	{
		return cache;
	}
	final Style getBinaryData()
	{
		return binaryData;
	}
	final String getTitle()
	{
		return title;
	}
	private String title;
	final ByteReader getLocale()
	{
		return locale;
	}
	/**
	 * Created on first access, so callers never get null; copy duplicates it only once it exists.
	 */
	final VersionedValue getLists()
	{
		if (lists == null)
			lists = new VersionedValue();
		return lists;
	}
	private VersionedValue lists;
	final DataLabels getFonts()
	{
		return fonts;
	}
	private DataLabels fonts;
	final Dimensions2 getLayout()
	{
		return layout;
	}
	private Dimensions2 layout;
	private Style binaryData;
}
