package app.layout2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The CSS rules of an HTML export: the element and class rules (PathSet), the page rules and the
 * font faces, and the class names handed out for them. The rules are collected while the document
 * is written and read back as one style sheet.
 */
final class CssRuleCollection
{
	private final Document document;
	private final HtmlSaveOptions options;
	private final ArrayList<PathSet> rules = new ArrayList<>();
	private final ArrayList<PageRule> pageRules = new ArrayList<>();
	private final ArrayList<FontFaceRule> fontFaces = new ArrayList<>();
	/** Every class name given out so far, so no two rules share one. */
	private final HashSet<String> usedClassNames = new HashSet<>();
	/** Style names already turned into class names, so one style always gets the same class. */
	private final HashMap<String, String> classNames = new HashMap<>();

	/** The colour resolver of the export is not needed by the rules themselves. */
	CssRuleCollection(Document document, HtmlSaveOptions options, ColorResolver colors)
	{
		this.document = document;
		this.options = options;
	}

	/** Adds an element or class rule. */
	void addRule(PathSet rule)
	{
		rules.add(rule);
	}

	/**
	 * Adds the element rules the HTML5 export relies on instead of the browsers' defaults:
	 * paragraphs without margins (the paragraph spacing is written on each paragraph) and tables
	 * with collapsed borders (the cell borders are written on each cell).
	 */
	void addDefaultRules()
	{
		CssStyleSheet2 paragraph = new CssStyleSheet2();
		paragraph.setMargin(0, 0, 0, 0);
		addRule(new PathSet(PathFactory2.forElement("p"), paragraph));
		CssStyleSheet2 table = new CssStyleSheet2();
		table.addKeywordProperty("border-collapse", "collapse");
		addRule(new PathSet(PathFactory2.forElement("table"), table));
	}

	/** Adds an @page rule. */
	void addPageRule(PageRule rule)
	{
		pageRules.add(rule);
	}

	/** Adds the @font-face rules of the embedded fonts. */
	void addFontFaces(FontFaceRule[] faces)
	{
		if (faces == null)
			return;
		for (FontFaceRule face : faces)
			fontFaces.add(face);
	}

	/** The element and class rules in the order they were added. */
	Collection<PathSet> getStyleSheet()
	{
		return rules;
	}

	/** The rules the run styles are matched against; the same rules as getStyleSheet. */
	Collection<PathSet> getStyles()
	{
		return rules;
	}

	ArrayList<PageRule> getPageRules()
	{
		return pageRules;
	}

	ArrayList<FontFaceRule> getFontFaces()
	{
		return fontFaces;
	}

	/**
	 * Whether styles go to CSS rules that elements refer to by class; with the inline style sheet
	 * type (0) every element carries its own style attribute instead.
	 */
	boolean isCssEnabled()
	{
		return options.getCssStyleSheetType() != 0;
	}

	/**
	 * A class name not given out before: the base itself, else the base with the first free number
	 * appended ("aw-iframe", "aw-iframe1", ...).
	 */
	String createClassName(String base)
	{
		String name = base;
		for (int i = 1; usedClassNames.contains(name); i++)
			name = base + i;
		usedClassNames.add(name);
		return name;
	}

	/**
	 * The class name for a style name: characters CSS does not allow in a class name become '_',
	 * and a name starting with a digit gets a leading '_'. One style name always gives the same class.
	 */
	String toClassName(String styleName)
	{
		String known = classNames.get(styleName);
		if (known != null)
			return known;
		StringBuilder sb = new StringBuilder(styleName.length() + 1);
		for (int i = 0; i < styleName.length(); i++)
		{
			char c = styleName.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c > 0x7f;
			sb.append(ok ? c : '_');
		}
		if (sb.length() == 0 || Character.isDigit(sb.charAt(0)))
			sb.insert(0, '_');
		String name = sb.toString();
		// A class another style name already has gets a number appended. A name given out by
		// createClassName is shared: writeSectionStyles makes the SectionN rules that
		// StyleConverter.startSection asks for here.
		name = classNames.containsValue(name) ? createClassName(name) : name;
		usedClassNames.add(name);
		classNames.put(styleName, name);
		return name;
	}

	/** The name of the document style with the given style identifier, or null when there is none. */
	String styleNameFor(int styleId)
	{
		ElementNode style = document.getStyleCollection().findStyleById(styleId);
		return (style == null) ? null : style.getName();
	}
}
