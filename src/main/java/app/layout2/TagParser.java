/*
 * Turns an element node into a computed style: a handler is picked by tag name, or the SVG handler
 * when the node's label is the SVG namespace URI, and is applied to a fresh property map with the
 * stored options, whose snapshot is returned. The tag table is built once, on the first
 * parseElement call, and captures mode and strictMode as they are then. Tags not in the table,
 * such as span, fall back to a default handler created at the same time.
 */
package app.layout2;

import app.core.MapUtils;
import app.core.StringKeyedMap;

final class TagParser
{
	/**
	 * Passed only to the form, img, input, object, table, td and th handlers.
	 */
	private int mode;
	/**
	 * Forwarded unchanged to every handler's apply call.
	 */
	private int options;
	private StringKeyedMap<ElementStyleBase> tagHandlers;
	private EmptyStyleFilter defaultHandler;
	/**
	 * Set from the constructor's lenient argument and read only by the blockquote handler.
	 */
	private boolean strictMode;
	/** Elements of the SVG namespace: only their width and height attributes give them a style. */
	private SetupPass svgHandler;

	TagParser(int mode, int options, boolean lenient)
	{
		this.mode = mode;
		this.options = options;
		this.strictMode = lenient;
	}

	private AttributeMapper selectHandler(NamedNode node)
	{
		// When the lookup finds no entry for the node's tag it yields null, which is replaced by
		// defaultHandler.
		AttributeMapper mapper = 
				MapUtils.getOrNullByName(tagHandlers, node.getTag());
		return mapper != null ? mapper : defaultHandler;
	}

	private void initHandlers()
	{
		// A non-null table marks the build as done, so later calls return at once and the handlers
		// are reused across nodes.
		if(tagHandlers != null)
			return;
		// Tags that share a handler type, like article and aside, still get separate instances.
		tagHandlers = new StringKeyedMap<ElementStyleBase>(false);
		tagHandlers.put("a", new LinkStyler());
		tagHandlers.put("abbr", new TitleBorderRules());
		tagHandlers.put("address", new DefaultDisplayStyle());
		tagHandlers.put("article", new DisplayNameProperty());
		tagHandlers.put("aside", new DisplayNameProperty());
		tagHandlers.put("applet", new ImageAlignHandler());
		tagHandlers.put("b", new FontWeightStyle());
		tagHandlers.put("big", new FontSizeStyleRule());
		tagHandlers.put("bdo", new BidiStyleRule());
		tagHandlers.put("blockquote", new PageMarginStyle(strictMode));
		tagHandlers.put("body", new BodyStyleMapper());
		tagHandlers.put("br", new ClearAttributeHandler());
		tagHandlers.put("caption", new CaptionStyleMapper());
		tagHandlers.put("center", new DisplayTextAlignRules());
		tagHandlers.put("cite", new FontStyleRule());
		tagHandlers.put("code", new FontFamilyStyleHandler());
		tagHandlers.put("col", new DisplayStyleHandler());
		tagHandlers.put("colgroup", new HiddenTableStyle());
		tagHandlers.put("del", new EmptyStateHandler());
		tagHandlers.put("dfn", new FontStyleRule());
		tagHandlers.put("dir", new ListStyleRule());
		tagHandlers.put("div", new DisplayNode());
		tagHandlers.put("dd", new MarginStyleDefaults());
		tagHandlers.put("dl", new DisplayStyleHandler3());
		tagHandlers.put("dt", new DisplayStyleInitializer());
		tagHandlers.put("em", new FontStyleRule3());
		tagHandlers.put("embed", new ImageAlignHandler());
		tagHandlers.put("figcaption", new DisplayOnlyStyleWriter());
		tagHandlers.put("figure", new DisplayMarginStyle());
		tagHandlers.put("font", new FontTagHandler());
		tagHandlers.put("footer", new DisplayNameProperty());
		// Handlers built with mode take its value at build time; nothing in this class changes
		// mode after construction.
		tagHandlers.put("form", new RowDisplayStyleRule(mode));
		tagHandlers.put("h1", new HeadingFontSizer());
		tagHandlers.put("h2", new TitleStyleConverter());
		tagHandlers.put("h3", new TextStyleAdjust());
		tagHandlers.put("h4", new TextDefaults());
		tagHandlers.put("h5", new BoldHeadingStyles());
		tagHandlers.put("h6", new FootnoteStyleBuilder());
		tagHandlers.put("header", new DisplayNameProperty());
		tagHandlers.put("hgroup", new DisplayNameProperty());
		tagHandlers.put("hr", new HorizontalRuleConverter());
		tagHandlers.put("html", new DisplayStyleHandler2());
		tagHandlers.put("i", new FontStyleDefaults());
		tagHandlers.put("iframe", new ImageHandler());
		tagHandlers.put("img", new ImageAlignStyler(mode));
		tagHandlers.put("input", new InputStyler(mode));
		tagHandlers.put("ins", new EmptyRowStyleRule());
		tagHandlers.put("kbd", new DefaultFontStyle());
		tagHandlers.put("legend", new DisplayPropertyHandler());
		tagHandlers.put("li", new ListStyleWriter());
		tagHandlers.put("listing", new DefaultStyleSheet());
		tagHandlers.put("mark", new ColorStyleDefaults());
		tagHandlers.put("marquee", new ImageSpacingConverter());
		tagHandlers.put("menu", new ListStyleRule());
		tagHandlers.put("nav", new DisplayNameProperty());
		tagHandlers.put("object", new ImageAlignStyler(mode));
		tagHandlers.put("ol", new OrderedListStyler());
		tagHandlers.put("p", new DisplayNode());
		tagHandlers.put("plaintext", new PreformattedStyle());
		tagHandlers.put("pre", new PreformattedStyle());
		tagHandlers.put("s", new TextDecorationStyle());
		tagHandlers.put("samp", new FontFamilyStyle());
		tagHandlers.put("section", new DisplayNameProperty());
		tagHandlers.put("select", new SelectStyle());
		tagHandlers.put("small", new SmallFontStyle());
		tagHandlers.put("strike", new TextDecorationRule());
		tagHandlers.put("strong", new FontWeightStyle());
		tagHandlers.put("sub", new FontSizeRules());
		tagHandlers.put("summary", new DisplayPropertyInitializer());
		tagHandlers.put("sup", new InlineStyleRule());
		tagHandlers.put("table", new TableStyleMapper(mode));
		tagHandlers.put("tbody", new TableSectionStyle());
		tagHandlers.put("td", new TableStyler2(mode));
		tagHandlers.put("textarea", new FontStyleRule4());
		tagHandlers.put("tfoot", new TableSectionStyle());
		tagHandlers.put("th", new TableStyler2(mode));
		tagHandlers.put("thead", new TableSectionStyle());
		tagHandlers.put("tr", new TableRowStyle());
		tagHandlers.put("tt", new FontFamilyRule());
		tagHandlers.put("u", new TextDecorationStyler());
		tagHandlers.put("ul", new ListStyleRule());
		tagHandlers.put("var", new FontStyleRule2());
		tagHandlers.put("video", new VideoStyle());
		tagHandlers.put("xmp", new DefaultTextStyles());

		// Created together with the table, so selectHandler can rely on it once initHandlers has
		// run.
		defaultHandler = new EmptyStyleFilter();
		
		svgHandler = new SetupPass();
	}

	final ComputedStyle parseElement(NamedNode node)
	{
		// Must run first, because selectHandler and svgHandler both depend on the lazily built
		// fields.
		initHandlers();
		
		// A new map per call keeps one element's properties from leaking into the next.
		PropertyMap2 cfg = new PropertyMap2();
		AttributeMapper h;
		
		// Calling equals on the literal means a node with a null label simply goes to tag lookup.
		if("http://www.w3.org/2000/svg".equals(node.getLabel()))
		{
			h = svgHandler;
		}
		else
		{
			h = selectHandler(node);
		}
		
		h.apply(node, cfg, options);
		return cfg.snapshot();
	}
	
}
