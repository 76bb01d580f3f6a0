package app.layout2;

import app.core.FileStream2;
import app.core.FileStreams;
import app.core.PathUtils;
import app.core.StringUtils3;

/**
 * Puts the CSS rules collected during an HTML export into the output: as a style element in the
 * head, or, for the external style sheet type (2), into a .css resource that a link element in the
 * head refers to. The inline type (0) has no rules to write, since every element carries its own
 * style attribute.
 */
final class StyleSheetWriter
{
	private final String fileName;
	private final HtmlSaveOptions options;
	private final boolean singleNode;
	private final ItemList12 resources;
	private final FormTextControl warnings;
	private final ImageUrlBuilder packageUrls;

	StyleSheetWriter(String fileName, HtmlSaveOptions options, Document document, boolean singleNode,
			ItemList12 resources, FormTextControl warnings, ImageUrlBuilder packageUrls)
	{
		this.fileName = fileName;
		this.options = options;
		this.singleNode = singleNode;
		this.resources = resources;
		this.warnings = warnings;
		this.packageUrls = packageUrls;
	}

	/**
	 * Writes the rules into the head of the markup built so far. Nothing is written when there are
	 * no rules or the markup has no head (a single node saved on its own).
	 */
	final void writeStyles(CssRuleCollection rules, MarkupTreeBuilder markup)
	{
		String css = buildCss(rules);
		if (css.length() == 0 || markup.getRootNode() == null)
			return;
		GridBuilder head = findHead(markup.getRootNode());
		if (head == null)
			return;

		// Package formats (EPUB, Mobi) keep the styles inside the part.
		if (options.getCssStyleSheetType() == 2 && packageUrls == null && !singleNode)
		{
			String name = saveExternal(css);
			if (name != null)
			{
				GridBuilder link = new GridBuilder("link", GridBuilder.EMPTY);
				head.getChildren().add(link);
				link.getAttributes().add(new NamedEntry2("href", name));
				link.getAttributes().add(new NamedEntry2("type", "text/css"));
				link.getAttributes().add(new NamedEntry2("rel", "stylesheet"));
				return;
			}
		}

		GridBuilder style = new GridBuilder("style");
		head.getChildren().add(style);
		style.getAttributes().add(new NamedEntry2("type", "text/css"));
		style.getChildren().add(new RawText(css));
	}

	/** The font faces, page rules and element rules, one per line. */
	private static String buildCss(CssRuleCollection rules)
	{
		StringBuilder sb = new StringBuilder();
		for (FontFaceRule face : rules.getFontFaces())
			sb.append(face.toCss()).append('\n');
		for (PageRule page : rules.getPageRules())
			sb.append(page.toCss()).append('\n');
		for (PathSet rule : rules.getStyleSheet())
			sb.append(rule.describe()).append('\n');
		return sb.toString();
	}

	/**
	 * Saves the style sheet as a resource (when a resource collector is given) or as a file beside
	 * the output file, and returns the name the link uses; null when there is nowhere to save it.
	 */
	private String saveExternal(String css)
	{
		String name = options.getCssStyleSheetFileName();
		if (!StringUtils3.isNotEmpty(name))
		{
			if (!StringUtils3.isNotEmpty(fileName))
			{
				warnings.reportEvent(65536, "The style sheet cannot be saved without an output file name; it is embedded instead.");
				return null;
			}
			name = PathUtils.replaceExtension(PathUtils.getFileName(fileName), ".css");
		}

		byte[] data = options.getEncoding().getBytes(css);
		if (resources != null)
		{
			resources.add(new ByteResource(options.getEncoding(), "text/css", name, data, 0, data.length));
			return name;
		}
		if (!StringUtils3.isNotEmpty(fileName))
			return null;

		FileStream2 stream = FileStreams.create(PathUtils.resolvePath(PathUtils.getParentPath(fileName), PathUtils.getFileName(name)));
		try
		{
			stream.write(data, 0, data.length);
		}
		finally
		{
			stream.close();
		}
		return name;
	}

	/** The head element: a child of the root, or of its html element. */
	private static GridBuilder findHead(GridBuilder root)
	{
		if ("head".equals(root.getName()))
			return root;
		GridBuilder head = root.getChildren().findGroup("head");
		if (head != null)
			return head;
		GridBuilder html = root.getChildren().findGroup("html");
		return html == null ? null : html.getChildren().findGroup("head");
	}
}
