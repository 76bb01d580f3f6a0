/*
 * Renders a document tree, or one of its nodes, into HTML. It builds a markup tree through a
 * MarkupTreeBuilder and collects CSS rules in a CssRuleCollection, while the node visitor calls
 * back into this class and each kind of content goes to a dedicated helper writer. saveNode and
 * renderSingleNode run the same three stages: prepareNode creates the rule collection, the font
 * saver and the writers; the visitor or writeDocumentBody walks the content; finishNode adds font
 * faces and styles and serializes the tree. When a split page writer exists, output is cut into
 * parts: at each boundary the open sections, frames and document are finished, a new part stream
 * and builder are started, and the head and body are written again. Paragraph callbacks group
 * consecutive boxes so that block and floating elements open once per group.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.CoordinateCodec;
import app.core.Casts;
import app.core.Color2;
import app.core.ChildList;
import app.core.FileStreams;
import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Options;
import app.core.PathUtils;
import app.core.Rectangle;
import app.core.ReverseStack;
import app.core.SequenceConstants;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;
import app.core.XmlWriter2;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Extends the shape visitor so the node visitor's callbacks arrive here, and implements HtmlWriter
 * so the helper writers, which all receive 'this', can reach the current builder, link resolution,
 * escaping, image lookup and the pending action queue.
 */
final class HtmlDocumentWriter2 extends ShapeVisitor implements HtmlWriter
{
	/**
	 * Holds CSS rules, generated class names, page rules and font faces. prepareNode recreates it
	 * before any writer that takes it is constructed.
	 */
	private CssRuleCollection documentBuilder;
	private NoteFieldWriter tableWriter;
	private TableWriter shapeWriter;
	private ListNumberingWriter paragraphWriter;
	private BlockStateTracker sectionWriter;
	private SpanLayoutWriter runWriter;
	private BreakWriter inlineWriter;
	private HtmlElementWriter drawingWriter;

	private FormTextControl warnings;
	private BookmarkWriter linkTracker;
	private RevisionWriter hyperlinkWriter;
	private CommentsWriter sectionRenderer;
	private NodeRenderer textPainter;
	private SpanStyleTracker noteWriter;
	/**
	 * Block start found early by visitGroupNode; resetParagraphState uses it instead of searching
	 * again, then clears it.
	 */
	private StyledBox pendingParagraph;
	private TextDirectionWriter pageFormatter;
	private LinkRenderer sectionTracker;
	private ColorResolver styleTracker;
	private HtmlNodeVisitor nodeVisitor;
	private MarkupTreeBuilder htmlBuilder;
	private StyleConverter elementRenderer;
	private StyleSheetWriter frameWriter;
	private Writer2 runTextWriter;
	private StreamWrapper partOutput;
	/**
	 * Part being written while output is split. endText serves as the part file name, and
	 * endPosition with endOffset mark where the next part begins.
	 */
	private TextSpan currentPart;
	/**
	 * Created only when getMaxTableWidth is non-zero; a null value turns off every part-splitting
	 * branch in this class.
	 */
	private SplitPageWriter pageFlow;
	/**
	 * Set by collectImageInfos; it stays null when no shape qualifies.
	 */
	private ImageInfo[] imageInfos;
	private BlockBookmarkWriter bookmarkHandler;
	private FrameStepper pageBuffer;

	private ListBlockWriter layoutWriter;

	private Document document;
	private ByteSink2 outputStream;
	private String fileName;
	private HtmlSaveOptions saveOptions;
	private SheetCalcState documentPart;
	private ItemList12 partCallback;
	private TocBuilder saveCallback;
	/**
	 * Maps bookmark names to their sanitized form; resolveLink rewrites '#name' links through it.
	 */
	private ChildList<String> bookmarkNames;
	/**
	 * True while saveNode runs and false under renderSingleNode. It selects the node or document
	 * wording of the font and image error messages and is passed to the style sheet and table
	 * writers.
	 */
	private boolean singleNode;
	/**
	 * Length of both header/footer arrays. The indexes 1, 3, 4 and 5 used below, and every
	 * getStyleValue result used as an index, must stay under it.
	 */
	private static int slotCount = 6;

	/**
	 * Last header or footer written for each style value; writing the same instance again labels
	 * it 'linked'.
	 */
	private ContentBlock[] headerFooterUsed;
	/**
	 * Last header or footer accepted by getHeaderFooterStyle for each index, reused for later
	 * sections that have no usable one.
	 */
	private ContentBlock[] headerStyles;
	private SpanIndex headerFooterPicker;

	/**
	 * Set when a part split finds no run to reopen a paragraph from; resetParagraphState then
	 * skips one list ending and clears it.
	 */
	private boolean skipNextParagraph;

	private ScriptHost styleSaver;
	private FontFaceBuilder fontSaver;

	/**
	 * Deferred tree edits, applied in insertion order by finishDocument before trimming and span
	 * merging.
	 */
	private LinkedList<Region2> pendingActions;
	/**
	 * Created only for save formats 53 and 54 and shared with several writers; null for all other
	 * formats.
	 */
	private ImageUrlBuilder imageUrls;

	private FormFieldWriter cssWriter;

	private double labelPadding;

	/**
	 * Structured tags opened by visitStructuredTagStart and popped by beginSection. Tags that
	 * wrote no element are pushed too, so each start still meets its matching end.
	 */
	private ReverseStack<PendingTag> tagStack;

	/**
	 * Finished builders for save formats 53 and 54, which are kept rather than serialized; null
	 * for other formats.
	 */
	ArrayList<MarkupTreeBuilder> writerList;


	/**
	 * Create a new HtmlDocumentWriter instance
	 */
	HtmlDocumentWriter2(
		Document document, ByteSink2 outputStream, String fileName, HtmlSaveOptions saveOptions,
		SheetCalcState documentPart, ItemList12 resourceSavingCallback, TocBuilder documentPartSavingCallback)
	{
		this.document = document;
		this.outputStream = outputStream;
		this.fileName = fileName;
		this.saveOptions = saveOptions;
		this.documentPart = documentPart;
		this.partCallback = resourceSavingCallback;
		this.saveCallback = documentPartSavingCallback;
		// Sanitized names are computed once, before any writer exists, so every part resolves
		// links against the same map.
		bookmarkNames = XmlWriter2.sanitizeNames(documentPart.pendingText);
		this.pendingActions = new LinkedList<Region2>();
		tagStack = new ReverseStack<PendingTag>();
		ArrayList<MarkupTreeBuilder> a;
		// Only save formats 53 and 54 get an image URL builder and a builder list. For others both
		// stay null, and finishDocument serializes each part straight to its stream.
		if ((this.documentPart.owner.getSaveFormat() != 53) && (this.documentPart.owner.getSaveFormat() != 54))
		{
			a = null;
			imageUrls = null;
		}
		else
		{
			imageUrls = new ImageUrlBuilder(this.documentPart.owner.getSaveFormat());
			a = new ArrayList<MarkupTreeBuilder>();
		}
		this.writerList = a;
	}


	/**
	 * Unwinds every open structured tag before a part split. Each pass records the top tag and
	 * lets beginSection pop it and close its div or span; closeTagStack later pops the recorded
	 * tags and reopens each through visitStructuredTagStart in the new part.
	 */
	private ReverseStack<Section2> collectPendingTags()
	{
		ReverseStack<Section2> st = new ReverseStack<Section2>();

		while (tagStack.size() > 0)
		{
			// The loop ends because beginSection pops exactly one entry per pass.
			Section2 sdt = tagStack.peek().isBlockFlag();
			st.push(sdt);
			beginSection();
		}

		return st;
	}

	/**
	 * Gathers shapes of node types 18 and then 17, searched at any depth, whose wrap type is 3,
	 * and builds all their image infos in a single call.
	 */
	private void collectImageInfos()
	{
		ArrayList<ShapeBase> a = new ArrayList<ShapeBase>();
		for (ShapeBase current : (NodeCollection<ShapeBase>)document.getChildNodes(18, true))
			if (current.getWrapType() == 3)
				Lists.add(a, current);

		for (ShapeBase current : (NodeCollection<ShapeBase>)document.getChildNodes(17, true))
			if (current.getWrapType() == 3)
				Lists.add(a, current);

		// An empty list gives null rather than an empty array.
		imageInfos = a.size() != 0 ? ImageInfo.createAll(document, a) : null;
	}

	/**
	 * Applies the document-level style, then pushes a border descriptor carrying the background
	 * shape's fill handle onto the color resolver when the shape exists and has a fill.
	 */
	private void writeBackground()
	{
		elementRenderer.applyDocumentStyle();

		ChartPart pst = document.getBackgroundShape();
		if ((pst != null) && pst.hasFill())
		{
			BorderDescriptor bs = new BorderDescriptor();
			bs.setBackgroundColor(pst.getFillSource().getHandle());
			styleTracker.push(bs);
		}

	}

	/**
	 * Writes the collected style sheet into the markup tree. It must run before finishDocument so
	 * the styles are present when the tree is serialized.
	 */
	private void closeFrames()
	{
		frameWriter.writeStyles(documentBuilder, htmlBuilder);
	}

	/**
	 * Closes every open block state, writes collected notes, then comments, and finally closes the
	 * current node, which after openBody is the body element.
	 */
	private void finishSections()
	{
		sectionWriter.closeAll();
		tableWriter.collectNotes();
		sectionRenderer.writeComments(saveOptions.isExportEnabled());
		htmlBuilder.closeNode();
	}

	private void openBody()
	{
		//HTML body begins here
		htmlBuilder.openNode("body", 0);
		// With list style numbering off and title export on, the default language is set here.
		// writeDocumentBody sets it for the numbered case before the head is written.
		if (!saveOptions.isListStyleNumbered() && saveOptions.isExportDocumentTitle())
			pageFormatter.initDefaultLanguage();

		writeBackground();
	}

	/**
	 * Treats each top-level child of the document as a section, enclosed by openBody and
	 * finishSections.
	 */
	private void writeBodyNodes()
	{
		openBody();

		for (Node2 child = document.getFirstChild(); child != null; child = child.getNextSibling())
		{
			writeSection((FieldResult)child);
		}

		finishSections();
	}

	/**
	 * Writes a document that has a document format as frames. With list style numbering on it
	 * builds a table of iframes whose CSS makes html, body, table and frame fill the page height;
	 * otherwise a frameset writer renders it.
	 */
	private void writeFramesDocument()
	{
		FrameFileWriter frameInfo = new FrameFileWriter(fileName, partCallback);

		if (saveOptions.isListStyleNumbered())
		{
			// Create the HTML body
			htmlBuilder.openNode("body", 0);

			CssStyleSheet2 obj = new CssStyleSheet2();
			obj.setProperty("height", 100.0);
			// html and body both get height 100, and body also gets zero margins, so the table can
			// stretch over the whole viewport.
			documentBuilder.addRule(new PathSet(PathFactory2.forElement("html"), obj));

			obj = new CssStyleSheet2();
			obj.setProperty("height", 100.0);
			obj.setMargin(0.0, 0.0, 0.0, 0.0);
			documentBuilder.addRule(new PathSet(PathFactory2.forElement("body"), obj));

			// Create the table
			String classTable = documentBuilder.createClassName("aw-iframe-table");
			String classFrame = documentBuilder.createClassName("aw-iframe");

			// Add styles to our table and frame.
			obj = new CssStyleSheet2();
			// One rule object is shared by the table class and the frame class, so both get width
			// and height 100.
			obj.setProperty("width", 100.0);
			obj.setProperty("height", 100.0);
			documentBuilder.addRule(new PathSet(PathFactory2.forClass(classTable), obj));
			documentBuilder.addRule(new PathSet(PathFactory2.forClass(classFrame), obj));

			TableConverter2 frameTableWriter = new TableConverter2(htmlBuilder, frameInfo, warnings, classTable, classFrame);
			frameTableWriter.write(document);
			// appendText with a tag name is the closing call paired with openNode throughout this
			// class; here it closes the body.
			htmlBuilder.appendText("body");

		}
		else
		{
			FrameSetWriter frameSetWriter = new FrameSetWriter(htmlBuilder, frameInfo);
			frameSetWriter.write(document);
		}

	}

	/**
	 * Emits one div rule per section, only when outline export or print-only export is on. The
	 * selector is a generated class name built from the one-based section number.
	 */
	private void writeSectionStyles()
	{
		if (!saveOptions.isExportOutlines() && !saveOptions.isExportPrintOnly())
			return;

		for (int sectionIndex = 0; sectionIndex < document.getSections().getCount(); sectionIndex += 1)
		{
			CssStyleSheet2 style = new CssStyleSheet2();
			// The index is zero-based, so the section at index 2 asks for class name 'Section3'.
			String selector = documentBuilder.createClassName("Section" + NumberFormatHelper.toInvariantString(sectionIndex + 1));

			PageSettings pageSettings = document.getSections().get(sectionIndex).getPageSetup();

			// Box properties go into a page rule under the section's selector, and the div rule
			// then refers to it through the 'page' property.
			if (saveOptions.isExportOutlines())
			{
				CssStyleSheet2 tempBuilder = new CssStyleSheet2();
				CssConverter.applyBoxProperties(pageSettings, tempBuilder);

				// Page number and header/footer distance extensions are added only when export is
				// enabled.
				if (saveOptions.isExportEnabled())
				{
					writePageNumbers(pageSettings, tempBuilder);
					writeHeaderFooterDistance(pageSettings, tempBuilder);
				}

				PageRule pageRule = new PageRule(
						 new StringListFilter(new String[] { selector }) , 
						 tempBuilder.build());

				documentBuilder.addPageRule(pageRule);

				style.addTextProperty("page", selector);
			}

			if (saveOptions.isExportPrintOnly())
			{
				// All four margins are written with numeric unit mode 4, taken from the page
				// settings getters shown.
				style.setNumeric("margin-top", pageSettings.getLeftMargin(), 4);
				style.setNumeric("margin-left", pageSettings.getHeaderHeight(), 4);
				style.setNumeric("margin-right", pageSettings.getGutter(), 4);
				style.setNumeric("margin-bottom", pageSettings.getTopMargin(), 4);
			}

			PathSet pathSet = new PathSet(PathFactory2.forElement("div").createNode(selector), style);
			documentBuilder.addRule(pathSet);
		}
	}

	/**
	 * Adds root-level rules. A writing mode on html when the first section maps to a non-zero
	 * orientation, html height 100 for a background fill of format 7 when the background shape is
	 * shown, and the default rules when paddingBottom is non-zero.
	 */
	private void writeRootStyles()
	{
		if (saveOptions.hasHeaderContent())
		{
			int textOrientation = CssConverter.breakTypeFlag(document.getFirstSection().getPageSetup().getSectionNumber());
			if (textOrientation != 0)
			{
				CssStyleSheet2 bodyStyleBuilder = new CssStyleSheet2();
				bodyStyleBuilder.addTextProperty("-epub-writing-mode", CssConverter.textOrientationName(textOrientation));
				PathSet path = new PathSet(PathFactory2.forElement("html"), bodyStyleBuilder);
				documentBuilder.addRule(path);
			}
		}

		if (document.getNotesSettings().showsBackgroundShape() && document.getBackgroundShape() != null && document.getBackgroundShape().hasFill() && 
				(document.getBackgroundShape().getFillSource().getFormat() == 7))
		{
			CssStyleSheet2 bodyStyleBuilder = new CssStyleSheet2();
			bodyStyleBuilder.setProperty("height", 100.0);
			PathSet path = new PathSet(PathFactory2.forElement("html"), bodyStyleBuilder);
			documentBuilder.addRule(path);
		}

		if (saveOptions.getPaddingBottom() != 0)
			documentBuilder.addDefaultRules();
	}

	/**
	 * Writes a self-closing meta element carrying the encoding's web name as charset.
	 */
	private void writeCharsetMeta()
	{
		htmlBuilder.openNode("meta", 1);

		String encoding = saveOptions.getEncoding().getWebName();
		htmlBuilder.addStyleAttribute("charset", encoding);
		htmlBuilder.appendText("meta");
	}

	/**
	 * Writes two meta elements: Content-Type, then Content-Style-Type 'text/css'. With no content
	 * type set and a UTF-8 encoding, the first gets content 'text/html; charset=utf-8'.
	 */
	private void writeContentTypeMeta()
	{
		htmlBuilder.openNode("meta", 1);
		htmlBuilder.addStyleAttribute("http-equiv", "Content-Type");

		String newcontentType;

		if (StringUtils3.isNotEmpty(saveOptions.getContentType()))
			newcontentType = saveOptions.getContentType();
		else
			newcontentType = "text/html";

		htmlBuilder.addStyleAttribute(
				"content", StringUtils2.format("{0}; charset={1}",
						newcontentType, saveOptions.getEncoding().getWebName()));

		htmlBuilder.appendText("meta");

		htmlBuilder.openNode("meta", 1);
		htmlBuilder.addStyleAttribute("http-equiv", "Content-Style-Type");
		htmlBuilder.addStyleAttribute("content", "text/css");
		htmlBuilder.appendText("meta");
	}

	/**
	 * Writes the head: version-dependent meta tags, description, keywords, an optional generator
	 * tag, the escaped title, optional office XML and an optional base target.
	 */
	private void writeHead()
	{
		htmlBuilder.openNode("head", 0);

		// Write optional meta tags for different HTML versions
		int htmlVersion = saveOptions.getListStyle();
		// Versions 0 and 1 fall to the else branch and get the Content-Type meta, 2 gets a charset
		// meta, 3 gets Content-Type, and any other value writes neither.
		if ((htmlVersion != 0) && (htmlVersion != 1))
		{
			if (htmlVersion == 2)
				writeCharsetMeta();
			else if (htmlVersion == 3)
				writeContentTypeMeta();
		}
		else
			writeContentTypeMeta();

		writeMetaTag("description", document.getDocumentProps().getDescription());

		writeMetaTag("keywords", document.getDocumentProps().getKeywords());

		// The generator meta carries a fixed generator string.
		if (saveOptions.isExportGeneratorName())
			writeMetaTag("generator", "Aspose.Words for Android via Java 23.3.0");

		htmlBuilder.openNode("title", 0);
		// The title is escaped with encodeText, so a title 'A & B' is written as 'A &amp; B'.
		htmlBuilder.addRawText(encodeText(document.getDocumentProps().getTitle()));
		htmlBuilder.appendText("title");

		// An empty title is only reported as a warning, and only when list style numbering is on;
		// the empty title element is still written.
		if (saveOptions.isListStyleNumbered() && 
				StringUtils2.equalsNullSafe(document.getDocumentProps().getTitle(), ""))
		{
			warnings.reportEvent(268435456, "Document title is empty that doesn't conform to HTML5 standard (element title must not be empty).");
		}

		// Write customized XML data
		if (saveOptions.isExportOfficeXml())
		{
			Buffer2 stream = new Buffer2();
			XmlWriter2 writer = new XmlWriter2(stream, saveOptions.isPrettyFormat());
			GridSettingsWriter.write(document, writer, true);
			writer.flush();
			// The buffer is rewound before its bytes are taken.
			stream.setPosition(0L);

			String openingTag = new String(stream.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);

			htmlBuilder.addDirective("gte mso 9");
			htmlBuilder.openNode("xml", 0);
			htmlBuilder.addAttribute(openingTag, true);
			htmlBuilder.appendText("xml");
			htmlBuilder.addBreak();
		}

		// A non-empty document variable named 'Base Target' becomes the target of a base element.
		String target = document.getVariables().getValue("Base Target");
		if (StringUtils3.isNotEmpty(target))
		{
			htmlBuilder.openNode("base", 1);
			htmlBuilder.addStyleAttribute("target", target);
			htmlBuilder.appendText("base");
		}

		htmlBuilder.appendText("head");

	}

	/**
	 * Escapes only &, < and >, and quotes are left as is. For example, "a<b & c" becomes "a&lt;b
	 * &amp; c". Null gives null.
	 */
	private static String encodeText(String text)
	{
		if (text == null)
			return null;

		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				default:
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the parent path of the CSS style sheet file name, or "" when that name is empty.
	 */
	private String getBaseFileName()
	{
		return StringUtils2.equalsNullSafe(saveOptions.getCssStyleSheetFileName(), "") ? "" : PathUtils.getParentPath(saveOptions.getCssStyleSheetFileName());
	}

	/**
	 * True when a resource folder or resource alias is set but neither an images folder nor an
	 * images alias is. For example, resource folder 'res' with no images settings gives true;
	 * adding images folder 'img' gives false.
	 */
	private boolean isEmbeddedImages()
	{
		return ((!StringUtils2.equalsNullSafe(saveOptions.getResourceFolder(), "")) ||
				(!StringUtils2.equalsNullSafe(saveOptions.getResourceFolderAlias(), "")))
						&& (StringUtils2.equalsNullSafe(saveOptions.getImagesFolder(), ""))
						&& (StringUtils2.equalsNullSafe(saveOptions.getImagesFolderAlias(), ""));
	}

	/**
	 * Same test as isEmbeddedImages, applied to the fonts folder and fonts alias instead of the
	 * images settings.
	 */
	private boolean isFontStreamEmpty()
	{
		return ((!StringUtils2.equalsNullSafe(saveOptions.getResourceFolder(), "")) ||
				(!StringUtils2.equalsNullSafe(saveOptions.getResourceFolderAlias(), "")))
						&& (StringUtils2.equalsNullSafe(saveOptions.getFontsFolder(), ""))
						&& (StringUtils2.equalsNullSafe(saveOptions.getFontsFolderAlias(), ""));
	}

	/**
	 * False only when the renderer's hidden flag is set and the box holds only bookmarks with at
	 * least one non-internal name; visitStyledBoxBefore passes the result on as its writeBookmarks
	 * flag.
	 */
	private static boolean isPageBreakNeeded(StyledBox b)
	{
		return !b.createRenderer().isHiddenFlag() || !hasUnnamedElements(b);
	}

	/**
	 * Takes the isFontStreamEmpty conditions and additionally requires paddingBottom to equal 2
	 * and no CSS base path.
	 */
	private boolean isFontSavedAsDataUri()
	{
		return ((!StringUtils2.equalsNullSafe(saveOptions.getResourceFolder(), "")) ||
				(!StringUtils2.equalsNullSafe(saveOptions.getResourceFolderAlias(), "")))
						&& (StringUtils2.equalsNullSafe(saveOptions.getFontsFolder(), ""))
						&& (StringUtils2.equalsNullSafe(saveOptions.getFontsFolderAlias(), ""))
						&& (saveOptions.getPaddingBottom() == 2)
						&& (StringUtils2.equalsNullSafe(getBaseFileName(), ""));
	}

	/**
	 * Returns true if the specified box contains only internal bookmarks.
	 */
	private static boolean hasOnlyInternalBookmarks(StyledBox b)
	{
		// Any node type other than 9 or 10 ends the check with false, and a box without children
		// also gives false.
		boolean hasInternal = false;
		Node2 node = b.getFirstChild();

		while (node != null)
		{
			switch (node.getNodeType())
			{
				case 9:
				case 10:
					if (!BookmarkWriter.isInternalBookmark(Casts.cast(node, NamedElement.class).getName()))
						return false;

					hasInternal = true;
					break;
				default:
					return false;
			}

			node = node.getPreviousSibling();
		}

		return hasInternal;
	}

	/**
	 * The fonts folder and alias each fall back to their resource counterpart when empty. The
	 * builder also receives the data-URI and empty-stream decisions computed here.
	 */
	private FontFaceBuilder createFontSaver()
	{
		String fontsFolder;
		if (!StringUtils2.equalsNullSafe(saveOptions.getFontsFolder(), ""))
			fontsFolder = saveOptions.getFontsFolder();
		else
			fontsFolder = saveOptions.getResourceFolder();

		String fontsFolderAlias;
		if (!StringUtils2.equalsNullSafe(saveOptions.getFontsFolderAlias(), ""))
			fontsFolderAlias = saveOptions.getFontsFolderAlias();
		else
			fontsFolderAlias = saveOptions.getResourceFolderAlias();

		// singleNode selects the wording of the error raised when a font file cannot be written.
		String streamErrorMessage = singleNode ?
				"Font file cannot be written to disk. When saving the node either FontsFolder should be specified or custom streams should be provided via FontSavingCallback. Please see documentation for details."
				: "Font file cannot be written to disk. When saving the document to a stream either FontsFolder should be specified or custom streams should be provided via FontSavingCallback. Please see documentation for details.";

		return new FontFaceBuilder(fileName, partCallback, fontsFolder, fontsFolderAlias, streamErrorMessage, isFontSavedAsDataUri(), isFontStreamEmpty(), imageUrls, document, saveOptions);
	}

	/**
	 * Returns true if the specified box contains only bookmarks and at least one of them is not internal.
	 */
	private static boolean hasUnnamedElements(StyledBox b)
	{
		// An empty box gives false; an internal bookmark keeps the scan going without setting the
		// flag.
		boolean hasUnnamed = false;
		Node2 node = b.getFirstChild();

		while (node != null)
		{
			switch (node.getNodeType())
			{
				case 9:
				case 10:
					if (!BookmarkWriter.isInternalBookmark(Casts.cast(node, NamedElement.class).getName()))
						hasUnnamed = true;
					break;
				default:
					return false;
			}

			node = node.getNextSibling();
		}

		return hasUnnamed;
	}

	/**
	 * The images folder and alias each fall back to their resource counterpart when empty;
	 * isEmbeddedImages and the spacing unit option are passed along unchanged.
	 */
	private ImageWriter2 createImageSaver()
	{
		String imagesFolder;
		if (!StringUtils2.equalsNullSafe(saveOptions.getImagesFolder(), ""))
			imagesFolder = saveOptions.getImagesFolder();
		else
			imagesFolder = saveOptions.getResourceFolder();

		String imagesFolderAlias;
		if (!StringUtils2.equalsNullSafe(saveOptions.getImagesFolderAlias(), ""))
			imagesFolderAlias = saveOptions.getImagesFolderAlias();
		else
			imagesFolderAlias = saveOptions.getResourceFolderAlias();

		String streamErrorMessage = singleNode ?
				"Image file cannot be written to disk. When saving the node ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback or ExportImagesAsBase64 option should be true. Please see documentation for details."
				: "Image file cannot be written to disk. When saving the document to a stream either ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback. Please see documentation for details.";

		return new ImageWriter2(
			fileName, partCallback, imagesFolder, imagesFolderAlias, streamErrorMessage, isEmbeddedImages(), saveOptions.getSpacingUnit());
	}

	/**
	 * Returns true if the box has runs and contains only whitespace runs and internal bookmarks.
	 */
	private static boolean isSimpleRun(StyledBox box)
	{
		// A box without runs is rejected first, so a box holding only bookmarks never counts as
		// simple.
		if (box.getRuns().getCount() == 0)
			return false;

		for (Node2 node : (NodeCollection<Node2>)box.getChildNodes())
		{
			int nodeType = node.getNodeType();
			// Node type 21 is cast to TextRun2 here; it counts only when its text is all spaces.
			if ((nodeType == 21) && (StringUtils3.isAllSpaces(((TextRun2)node).getText())))
			{
				// Ignore nodes with spaces.
			}
			else if ((nodeType == 9) || (nodeType == 10))
			{
				// Ignore internal bookmarks starts and ends.
				if (!BookmarkWriter.isInternalBookmark(Casts.cast(node, NamedElement.class).getName()))
					return false;
			}
			else
				return false;
		}

		return true;
	}

	private void finishDocument()
	{

		// Complete pending actions.
		while (pendingActions.size() != 0)
			pendingActions.removeFirst().apply();

		// Trim document.
		if (!saveOptions.isExportComments() && (htmlBuilder.getRootNode() != null))
			MarginTrimmer.trimDocument(htmlBuilder.getRootNode(), documentBuilder.getStyleSheet(), saveOptions, document.getExporterValue());

		// fix nested spans. Merge spans when possible.
		if (htmlBuilder.getRootNode() != null)
			SpanMerger.mergeSpans(htmlBuilder.getRootNode());
			
		// Formats 53 and 54 keep the finished builder in writerList and only report the part to
		// the save callback when splitting; no bytes are written here.
		int n = documentPart.owner.getSaveFormat();
		if ((n == 53) || (n == 54))
		{

			Lists.add(writerList, htmlBuilder);

			if (pageFlow != null && saveCallback != null)
			{
				saveCallback.addSection(currentPart.endText, currentPart.startText);
			}

		}
		else
		{
			// Other formats serialize the tree through a binary XML writer into the current part
			// stream.
			ByteSink2 htmlWriter = partOutput.getData();

			if (htmlBuilder.getRootNode() != null)
			{
				BinaryXmlWriter binaryWriter = new BinaryXmlWriter(htmlWriter, saveOptions);
				htmlBuilder.getRootNode().accept(binaryWriter);
				binaryWriter.close();
			}

			// When splitting, a resource callback receives the part's bytes, read back from the
			// stream, under the part file name before the stream is finished; the save callback
			// then records the part.
			if (pageFlow != null)
			{
				if (partCallback != null)
				{
					byte[] body = StreamUtil.readAllBytes(partOutput.getData());
					ByteResource info = new ByteResource(saveOptions.getEncoding(), saveOptions.getContentType(), 
							currentPart.endText, body, 0, body.length);
					partCallback.add(info);
				}

				partOutput.finish();

				if (saveCallback != null)
					saveCallback.addSection(currentPart.endText, currentPart.startText);
			}
		}

	}


	/**
	 * Checks if specified group contains only breaks.
	 */
	private static boolean isAllBreakNodes(StyledBox box)
	{
		// Only node type 24 counts; any other node gives false, and a box with none of them gives
		// false.
		boolean hasParagraphBreaks = false;
		Node2 node = box.getFirstChild();

		while (node != null)
		{
			switch (node.getNodeType())
			{
				case 24:
					hasParagraphBreaks = true;
					break;
				default:
					return false;
			}

			node = node.getPreviousSibling();
		}

		return hasParagraphBreaks;
	}

	/**
	 * Opens the output for the part about to be written and gives it a fresh markup builder.
	 * Without splitting, the output stream is simply wrapped.
	 */
	private void startNewPart()
	{
		StreamWrapper partOutput = null;
		if (pageFlow == null)
		{
			partOutput = new StreamWrapper(outputStream, true);
		}
		else
		{
			boolean cannotRedirect = false;

			// The part saving callback may rename the part and supply its own stream. When a
			// resource callback is also present, a supplied stream is refused with an exception.
			if (saveOptions.getHeaderFooterOptions() != null)
			{
				HtmlPartSavingArgs args = new HtmlPartSavingArgs(document, currentPart.endText);
				saveOptions.getHeaderFooterOptions().onSave(args);

				cannotRedirect = (partCallback != null) && args.isStreamProvided();
				if (cannotRedirect)
					throw new IllegalStateException("DocumentPartStream cannot be specified. When saving to EPUB format that is a container based on HTML, all document parts must be encapsulated into the output package.");

				currentPart.endText = args.getFileName();
				if (args.isStreamProvided())
					partOutput = args.getStream();
			}

			// Fallback order: the caller's stream for the first part only (no earlier part
			// output), an in-memory buffer when a resource callback exists, a file beside
			// fileName, otherwise an exception. With fileName 'out/doc.html' and part name
			// 'doc-2.html', the file resolves inside 'out'.
			if (partOutput == null)
			{
				if ((this.partOutput == null) && (outputStream != null))
					partOutput = new StreamWrapper(outputStream, true);
				else if (partCallback != null)
					partOutput = new StreamWrapper(new Buffer2(), true);
				else if (StringUtils3.isNotEmpty(fileName))
				{
					String dirName = PathUtils.getParentPath(fileName);
					String outDocPartFileName = PathUtils.resolvePath(dirName, currentPart.endText);
					partOutput = new StreamWrapper(FileStreams.create(outDocPartFileName), false);
				}
				else
					throw new IllegalStateException("Document part file cannot be written. When saving the document either output file name should be specified or custom streams should be provided via DocumentPartSavingCallback. Please see documentation for details.");
			}
		}

		this.partOutput = partOutput;

		// Each part gets its own builder, so nodes from earlier parts never reach this part's
		// serialization.
		htmlBuilder = new MarkupTreeBuilder();

		pendingActions.size();
	}


	/**
	 * Returns true is specified box contains hyperlink field.
	 */
	private static boolean isHyperlinkField(StyledBox box)
	{
		// Uses the run returned by findLastMarker(false); the box qualifies when that run's text
		// ends with ControlChars.charVt under comparison mode FIVE.
		TextRun2 r = box.findLastMarker(false);
		return (r != null) && StringUtils2.endsWithMode(r.getText(), ControlChars.charVt, SequenceConstants.FIVE);
	}


	/**
	 * Creates and initializes all writers.
	 */
	private void initializeWriters()
	{
		// Both arrays are recreated on every preparation, so header reuse tracking starts empty
		// for each save.
		headerStyles = new ContentBlock[slotCount];
		headerFooterUsed = new ContentBlock[slotCount];

		warnings = new FormTextControl(document);
		styleTracker = new ColorResolver();
		pageFormatter = new TextDirectionWriter(document, saveOptions.isExportDocumentTitle(), this);
		hyperlinkWriter = new RevisionWriter(document.getEventHub2().getRevisionOptions(), this);
		frameWriter = new StyleSheetWriter(fileName, saveOptions, document, singleNode, partCallback, warnings, imageUrls);
		linkTracker = new BookmarkWriter(bookmarkNames, saveOptions, this);
		sectionTracker = new LinkRenderer(document, saveOptions.hasHeaderContent(), this, linkTracker);
		// fontSaver is assigned in prepareNode before this call, and stays null unless font
		// resources are exported.
		this.styleSaver = new ScriptHost(fontSaver);
		this.textPainter = new NodeRenderer(this, sectionTracker, saveOptions.getLayoutOptions(), createImageSaver(), partCallback, app.core.FontManager2.getInstance(), styleSaver, saveOptions.isExportHiddenText(), saveOptions.hasHeaderContent(), saveOptions.isPrettyFormat(), saveOptions.getEncoding(), imageUrls);
		// Needs documentBuilder from prepareNode and the text painter built just above, so this
		// ordering must be kept.
		elementRenderer = new StyleConverter(document, documentBuilder, this, saveOptions, styleTracker, textPainter);
		
		sectionWriter = new BlockStateTracker(this, document.getEventHub(), saveOptions.isExportEnabled());
		paragraphWriter = new ListNumberingWriter(document, this, saveOptions, saveCallback, pageFormatter, styleTracker);
		runWriter = new SpanLayoutWriter(document, this, pageFormatter, saveOptions);
		drawingWriter = new HtmlElementWriter(this, elementRenderer, hyperlinkWriter, saveOptions, documentPart, warnings, imageUrls);
		tableWriter = new NoteFieldWriter(this, sectionTracker, linkTracker, runWriter, document.getFontHelper(), document.getLayoutHelper(), saveOptions.isExportEnabled());
		sectionRenderer = new CommentsWriter(document, this, sectionTracker, linkTracker, documentPart);
		shapeWriter = new TableWriter(document, this, pageFormatter, saveOptions, sectionWriter, singleNode);

		// The break writer wraps the run and table writers, so both must exist before it.
		this.inlineWriter = new BreakWriter(runWriter, this, shapeWriter);

		// Title export selects space mode 3; otherwise mode 1 is used.
		int spaceMode = saveOptions.isExportDocumentTitle() ? 3 : 1;
		runTextWriter = new Writer2(inlineWriter, document.getViewSettings(), spaceMode);

		NodeBatch styleScope = new NodeBatch(this, linkTracker);
		layoutWriter = new ListBlockWriter(
					saveOptions, pageFormatter, this, paragraphWriter, runTextWriter, hyperlinkWriter, documentBuilder, saveCallback, styleScope);
		bookmarkHandler = new BlockBookmarkWriter(this, layoutWriter);

		// The span style tracker exists only when paddingBottom is 0; every use elsewhere checks
		// it for null.
		if (saveOptions.getPaddingBottom() == 0)
			noteWriter = new SpanStyleTracker(this, saveOptions.isExportEnabled());

		this.cssWriter = new FormFieldWriter(document, saveOptions, runTextWriter, sectionTracker, this, runWriter, linkTracker);

		// Splitting is on when getMaxTableWidth is non-zero. The first part is taken at once, so
		// currentPart is set before prepareNode calls startNewPart.
		if (saveOptions.getMaxTableWidth() != 0)
		{
			pageFlow = new SplitPageWriter(document, this.fileName, saveOptions, cssWriter, saveOptions.getPaddingBottom() == 0);
			currentPart = pageFlow.nextPage();
		}

		ShapeArranger shapeArranger = new ShapeArranger(this, textPainter, layoutWriter);
		// pageBuffer comes from prepareNode, which creates it before calling this method.
		nodeVisitor = new HtmlNodeVisitor(
				layoutWriter, this, cssWriter, linkTracker, shapeWriter, styleTracker, shapeArranger, styleScope, pageBuffer);

		collectImageInfos();
	}


	/**
	 * Checks if specified group contains only shapes, apart from bookmarks.
	 */
	private static boolean isInlineShapeOnly(StyledBox box)
	{
		// Nodes of type 9 and 10 are passed over. A plain shape that either is not wrap type 3 or
		// needs no wrapping returns false, and so does any non-shape node.
		Node2 node = box.getFirstChild();
		boolean hasShape = false;

		while (node != null)
		{
			switch (node.getNodeType())
			{
				case 9:
				case 10:
					break;
				default:
					if (node instanceof ShapeBase)
					{
						ShapeBase shape = (ShapeBase) node;
						if (ShapeArranger.isPlainShape(shape) && ((shape.getWrapType() != 3) || !ShapeArranger.needsWrapping(shape)))
							return false;

						hasShape = true;
					}
					else
						return false;
					break;
			}

			node = node.getPreviousSibling();
		}

		return hasShape;
	}

	/**
	 * Font faces are added to the rules before closeFrames writes the style sheet, so they appear
	 * in the output.
	 */
	private void finishNode()
	{
		if (fontSaver != null)
		{
			FontFaceRule[] fontFaces = fontSaver.buildFontFaces();
			documentBuilder.addFontFaces(fontFaces);
		}

		closeFrames();

		finishDocument();

		// Without splitting, the save callback is told of the single part with null names.
		if (pageFlow == null)
		{
			if (saveCallback != null)
				saveCallback.addSection(null, null);
		}

		pageBuffer.advance(true);
	}

	/**
	 * Returns true if the box must be written as its own block element.
	 */
	private static boolean needsOwnBlock(StyledBox box)
	{
		// For an empty box: inside a cell with a DocumentContext3 just before it gives false;
		// otherwise true when outside the main text, last in its container, or in a cell. An empty
		// main-text paragraph that is neither last nor in a cell gives false.
		if (!box.hasChildNodes())
			return !box.isInCell() || !(box.getPreviousSibling() instanceof DocumentContext3) ? !box.isInMainText() || box.isLastInContainer() || (box.isInCell()) : false;

		// Special handling for paragraphs that contain shapes, or a hyperlink field, or a group of breaks.
		return isInlineShapeOnly(box) || isHyperlinkField(box) || isAllBreakNodes(box);
	}


	/**
	 * Sets up one save. Order matters: the rule collection and font saver first, floating shapes
	 * arranged, section and root styles, the frame stepper, the writers, then the first part.
	 */
	private void prepareNode()
	{
		styleTracker = new ColorResolver();
		documentBuilder = new CssRuleCollection(document, saveOptions, styleTracker);

		if (saveOptions.isExportFontResources())
		{
			fontSaver = createFontSaver();
			fontSaver.initialize();
		}

		// Floating shapes are arranged before any style or writer reads their positions.
		if (document.hasFloatingShapes())
			document.arrangeFloatingShapes();

		writeSectionStyles();
		writeRootStyles();

		pageBuffer = new FrameStepper(document, saveOptions, 262144);
		initializeWriters();
		// Must follow initializeWriters, because the split page writer and the first part are
		// created there.
		startNewPart();
	}

	/**
	 * Ends the current part inside a block and starts the next one. Lists, bookmarks and
	 * structured tags are closed, the section's footer and div and the document are finished, the
	 * next part opens with a new head and body, and the section div, tags and bookmarks are
	 * reopened. Callers reach it only when splitting is on.
	 */
	private void writeCompositeNode(StyledBox block)
	{
		layoutWriter.closeList();
		bookmarkHandler.closeAll();

		ReverseStack<Section2> stack = collectPendingTags();

		writeFooterBlock(block.getHeader());
		finishSections();
		closeFrames();
		finishDocument();

		currentPart = pageFlow.nextPage();
		startNewPart();

		htmlBuilder.beginDocument();

		writeHead();
		openBody();
		writeBlockStart(block.getHeader());
		closeTagStack(stack);
		bookmarkHandler.reopen(block, saveOptions.isExportEnabled());
	}


	/**
	 * Closes any list the visited content left open, so lists never cross into the next sibling's
	 * markup.
	 */
	private void applyVisitor(Node2 node)
	{
		node.accept(nodeVisitor);
		layoutWriter.closeList();
	}

	/**
	 * Compares the part's end position by identity; always false without splitting.
	 */
	private boolean isCurrentPart(StyledBox box)
	{
		if (pageFlow == null)
			return false;

		return currentPart.endPosition == box;
	}


	/**
	 * Maps 1 to 6 to the matching heading tag; any other value, such as 0 or 7, gives 'p'.
	 */
	static String getHeadingTag(int styleId)
	{
		switch (styleId)
		{
			case 1:
				return "h1";
			case 2:
				return "h2";
			case 3:
				return "h3";
			case 4:
				return "h4";
			case 5:
				return "h5";
			case 6:
				return "h6";
			default:
				return "p";
		}
	}

	/**
	 * A null or empty value writes nothing.
	 */
	private void writeMetaTag(String tagName, String value)
	{
		StringUtils3.isNotEmpty(tagName);
		if (!StringUtils3.isNotEmpty(value))
			return;

		htmlBuilder.openNode("meta", 1);
		htmlBuilder.addStyleAttribute("name", tagName);
		htmlBuilder.addStyleAttribute("content", value);
		htmlBuilder.appendText("meta");
	}

	/**
	 * Writes the footer, then closes the section div opened by writeBlockStart.
	 */
	private void writeFooterBlock(FieldResult section)
	{
		writeHeaderFooter(section, false);
		htmlBuilder.appendText("div");
	}

	/**
	 * Starts the tree, writes the head, and then either the frame output, when the document has a
	 * document format, or the normal body.
	 */
	private void writeDocumentBody()
	{
		htmlBuilder.beginDocument();

		if (saveOptions.isListStyleNumbered())
			pageFormatter.initDefaultLanguage();

		writeHead();

		if (document.getDocumentFormat() != null)
			writeFramesDocument();
		else
			writeBodyNodes();
	}

	/**
	 * Opens the section div, marks it with node type 2, applies section style and direction, and
	 * writes the header inside it. writeFooterBlock closes the div.
	 */
	private void writeBlockStart(FieldResult section)
	{
		htmlBuilder.openNode("div", 0);
		htmlBuilder.getCurrentNode().setNodeType(2);

		elementRenderer.startSection(section);
		pageFormatter.writeDirectionOf(section);

		// Render page-specific header and footer inside the page box
		writeHeaderFooter(section, true);
	}


	private static boolean isPlainBlock(StyledBox box)
	{
		// Such boxes are in the main text, neither last nor in a cell, and empty or holding only
		// internal bookmarks; visitStyledBoxBefore opens and closes their bookmarks and returns
		// without writing an element.
		return (!box.hasChildNodes() || hasOnlyInternalBookmarks(box)) && box.isInMainText() && !box.isLastInContainer() && !box.isInCell();
	}


	/**
	 * Opens a div for a group of floating paragraphs.
	 */
	private void writeFloatingBox(DocumentProperties props)
	{
		// Values are divided by 20 to get points; for example 2880 becomes 144.
		double w = props.getColumnSpacing() / 20d;
		double h = props.getBreakCode() / 20d;

		CssStyleSheet2 style = new CssStyleSheet2();

		// Width and height are written only when keys 1310 and 1430 are present; otherwise each is
		// 'auto'.
		if (props.containsKey(1310))
			style.setNumeric("width", w, 4);
		else
			style.addTextProperty("width", "auto");

		if (props.containsKey(1430))
			style.setNumeric("height", h, 4);
		else
			style.addTextProperty("height", "auto");

		// A non-zero indent gives a float, right for height value 3 or 5 and left for any other.
		if (props.getIndentRight() != 0)
			style.addTextProperty("float", (props.getHeightValue() == 3) || (props.getHeightValue() == 5) ? "right" : "left");

		htmlBuilder.openNode("div", 0);

		elementRenderer.emitStyle(style);
	}


	/**
	 * True if specified boxes and their props can be grouped in floating box.
	 */
	private static boolean isSameFloatGroup(StyledBox nextBox, DocumentProperties nextProps, StyledBox box, DocumentProperties props)
	{
		// A null box on either side gives false. Both boxes must pass hasLineSpacing and share
		// width value and line break.
		return (nextBox != null) && (box != null)
				&& OoxmlValues.hasLineSpacing(nextBox, nextProps)
				&& OoxmlValues.hasLineSpacing(box, props)
				&& (nextProps.getWidthValue() == props.getWidthValue())
				&& (nextProps.getLineBreak() == props.getLineBreak());
	}


	/**
	 * Flushes pending runs and closes lists first so the break sits at block level. The flag picks
	 * the property: true writes 'mso-column-break-before', false 'page-break-before'; both also
	 * clear floats.
	 */
	private void writeColumnBreak(boolean isPageBreak)
	{
		runWriter.flush();
		layoutWriter.closeList();

		htmlBuilder.openNode("br", 1);

		CssStyleSheet2 style = new CssStyleSheet2();
		style.addTextProperty(isPageBreak ? "mso-column-break-before" : "page-break-before", "always");
		style.addTextProperty("clear", "both");
		elementRenderer.emitStyle(style);

		htmlBuilder.appendText("br");
	}


	private void finishParagraph(StyledBox block, DocumentProperties props, StyledBox nextBlock, DocumentProperties nextProps)
	{
		// Ends the box's bookmarks and block state, then closes the floating div unless the next
		// box continues the same float group.
		bookmarkHandler.endBlock(block);
		sectionWriter.endSection(block);

		// Close the floating box unless the next paragraph belongs to the same group.
		if (OoxmlValues.hasLineSpacing(block, props) 
				&& !HtmlDocumentWriter2.isSameFloatGroup(block, props, nextBlock, nextProps))
		{
			htmlBuilder.appendText("div");
		}
	}


	/**
	 * Walks forward from blockStart while no break point separates neighbours, returning the last
	 * box of the group. With boxes A, B, C and a break between B and C, starting at A returns B.
	 */
	private StyledBox findOuterBlock(StyledBox blockStart, DocumentProperties startProps)
	{
		StyledBox prevBlock = blockStart;
		StyledBox block = Casts.cast(blockStart.getNextNodeInFlow(), StyledBox.class);
		DocumentProperties prevProps = startProps;
		DocumentProperties props = OoxmlValues.getParagraphProperties(block);

		while (!isBreakPoint(prevBlock, prevProps, block, props))
		{
			StyledBox nextBlock = Casts.cast(block.getNextNodeInFlow(), StyledBox.class);
			DocumentProperties nextProps = OoxmlValues.getParagraphProperties(nextBlock);
			prevBlock = block;
			block = nextBlock;
			prevProps = props;
			props = nextProps;
		}

		return prevBlock;
	}


	private static void writeHeaderFooterDistance(PageSettings pageSetup, CssStyleSheet2 style)
	{
		style.setNumeric("-aw-header-distance", pageSetup.getBottomMargin(), 4);
		style.setNumeric("-aw-footer-distance", pageSetup.getRightMargin(), 4);
	}


	/**
	 * Any of these ends a group: a missing box, a non-zero paddingBottom (which makes every box
	 * its own group), the next box starting a part, either box holding only bookmarks with a
	 * non-internal one, or the boxes being separated.
	 */
	private boolean isBreakPoint(StyledBox block, DocumentProperties props, StyledBox nextBlock, DocumentProperties nextProps)
	{
		return block == null 
				|| nextBlock == null 
				|| saveOptions.getPaddingBottom() != 0
				|| isCurrentPart(nextBlock)
				|| hasUnnamedElements(block)
				|| hasUnnamedElements(nextBlock)
				|| OoxmlValues.isSeparated(block, props, nextBlock, nextProps);
	}

	private ContentBlock getHeaderFooterStyle(FieldResult section, int index)
	{
		// A found entry whose hasContent is false is remembered for this index; otherwise the
		// remembered one is returned, which is null until some section provides one.
		ContentBlock primaryHf = section.getHeadersFooters().findById(index);
		if (primaryHf != null && !primaryHf.hasContent())
			headerStyles[index] = primaryHf;
		else
			primaryHf = headerStyles[index];

		return primaryHf;
	}


	/**
	 * Walks back to the first box of the group, then moves forward past empty boxes, stopping at a
	 * break point or the first box with children.
	 */
	private StyledBox findBlockStart(StyledBox blockStart, DocumentProperties startProps)
	{
		// Find the most outer block (border).
		StyledBox block = blockStart;
		StyledBox prevBlock = Casts.cast(blockStart.getPreviousNodeInFlow(), StyledBox.class);
		
		DocumentProperties props = startProps;
		DocumentProperties prevProps = OoxmlValues.getParagraphProperties(prevBlock);

		while (!isBreakPoint(prevBlock, prevProps, block, props))
		{
			StyledBox prevBlock2 = Casts.cast(prevBlock.getPreviousNodeInFlow(), StyledBox.class);
			DocumentProperties prevProps2 = OoxmlValues.getParagraphProperties(prevBlock2);

			block = prevBlock;
			props = prevProps;

			prevBlock = prevBlock2;
			prevProps = prevProps2;
		}

		StyledBox nextBlock = Casts.cast(block.getNextNodeInFlow(), StyledBox.class);
		DocumentProperties nextProps = OoxmlValues.getParagraphProperties(nextBlock);

		// Skip leading empty paragraphs.
		while (!isBreakPoint(block, props, nextBlock, nextProps)
				&& !block.hasChildNodes())
		{
			StyledBox nextBlock2 = Casts.cast(nextBlock.getNextNodeInFlow(), StyledBox.class);
			DocumentProperties nextProps2 = OoxmlValues.getParagraphProperties(nextBlock2);

			block = nextBlock;
			nextBlock = nextBlock2;

			props = nextProps;
			nextProps = nextProps2;
		}

		return block;
	}


	private static void writePageNumbers(PageSettings pageSetup, CssStyleSheet2 style)
	{
		// Each page number property is written only when its source value is set: non-zero style
		// and separator, a positive chapter level, and a start number only with facing pages.
		if (pageSetup.getPageWidth() != 0)
			style.addTextProperty("-aw-page-numbers-style", AttributeValues.numberFormatName(pageSetup.getPageWidth()));

		if (pageSetup.getColumnCount() != 0)
			style.addTextProperty("-aw-page-numbers-chapter-separator", ValueConverter2.formatPunctuation(pageSetup.getColumnCount(), true));

		if (pageSetup.getHeaderDistance() > 0)
			style.setScalar("-aw-page-numbers-chapter-level", pageSetup.getHeaderDistance());

		if (pageSetup.isFacingPages())
			style.setScalar("-aw-page-numbers-start", pageSetup.getPaperSize());
	}


	/**
	 * Closes a floating box and clears floats when required.
	 */
	private void writeBlockSeparator(StyledBox block, DocumentProperties props, StyledBox nextBlock, DocumentProperties nextProps)
	{
		if (OoxmlValues.hasLineSpacing(block, props) && !isSameFloatGroup(block, props, nextBlock, nextProps))
		{
			layoutWriter.closeList();

			htmlBuilder.appendText("div");

			// After closing the float group, indent value 1 or 3 adds a br that clears both sides
			// so following content starts below the floats.
			switch (props.getIndentRight())
			{
				case 1:
				case 3:
				{
					htmlBuilder.openNode("br", 1);
					CssStyleSheet2 t = new CssStyleSheet2();
					t.addTextProperty("clear", "both");
					htmlBuilder.addStyleReference(t.build());
					htmlBuilder.appendText("br");
					break;
				}
				default:
					break;
			}
		}
	}


	private void writeSection(FieldResult section)
	{
		boolean first = false;

		// When a part ends at this section, the current part is finished and a new one started.
		// 'first' becomes true when a next part exists, which suppresses the section page break.
		if ((pageFlow != null) && (currentPart.endPosition == section))
		{
			layoutWriter.closeList();
			
			finishSections();
			closeFrames();
			finishDocument();

			currentPart = pageFlow.nextPage();
			first = currentPart != null;

			startNewPart();

			htmlBuilder.beginDocument();

			writeHead();
			openBody();
		}

		// Nested visits write only the section body, without the break, div, header or footer.
		if (!nodeVisitor.isNested())
		{
			// Page break before every section except the first one of a part.
			if (!first 
					&& !section.isFirstChild() 
					&& !saveOptions.hasHeaderContent())
			{
				htmlBuilder.openNode("br", 1);
				CssStyleSheet2 sb = new CssStyleSheet2();
				// The break before each later section carries a page-break style chosen from the
				// section's start page setting.
				CssConverter.applyPageBreak(section.getPageSetup().getStartPage(), sb);
				elementRenderer.emitStyle(sb);
				htmlBuilder.appendText("br");
			}

			writeBlockStart(section);
		}

		writeSectionFormat(section.getBody());

		if (!nodeVisitor.isNested())
			writeFooterBlock(section);
	}


	private void closeTagStack(ReverseStack<Section2> tagsStack)
	{
		// Reopens each recorded tag through visitStructuredTagStart, which pushes it onto tagStack
		// again.
		while (tagsStack.size() > 0)
			visitStructuredTagStart(tagsStack.pop());
	}

	private void writeSectionFormat(HeaderFooterBuilder sectionFormat)
	{
		if (sectionFormat != null)
			applyVisitor(sectionFormat);
	}

	/**
	 * Renders ruby text for far-eastern languages.
	 */
	private void writeRuby(TextRunBase2 run, TextRunPair runRuby)
	{
		htmlBuilder.openNode("ruby", 0);

		CssStyleSheet2 style = new CssStyleSheet2();
		CssStyleSheet2 styleRt = new CssStyleSheet2();
		String alignValue;

		// Sets ruby alignment
		switch (runRuby.startMark)
		{
			case 0:
				alignValue = "center";
				style.addTextProperty("ruby-align", alignValue);
				styleRt.addTextProperty("text-align", alignValue);
				break;
			case 1:
				alignValue = "distribute-letter";
				style.addTextProperty("ruby-align", alignValue);
				break;
			case 2:
				alignValue = "distribute-space";
				style.addTextProperty("ruby-align", alignValue);
				break;
			case 3:
				alignValue = "left";
				style.addTextProperty("ruby-align", alignValue);
				styleRt.addTextProperty("text-align", alignValue);
				break;
			case 4:
				alignValue = "right";
				style.addTextProperty("ruby-align", alignValue);
				styleRt.addTextProperty("text-align", alignValue);
				break;
			case 5:
				alignValue = "right-vertical";
				style.addTextProperty("ruby-align", alignValue);
				break;
			default:
				break;
		}

		PropertySet4 charStyle = run.getCharStyle().getOrCreateStyle(0).getOrCreateProperties(1);
		RunSource propsRb = new RunSource();

		// Add all run props to parent props.
		charStyle.copyAllInto(propsRb);
		runRuby.getRightText().getFirstRun().data.copyAllInto(propsRb);

		// Write <rb>, ruby base section.
		htmlBuilder.openNode("rb", 0);
		runTextWriter.write(runRuby.getRightText().getText(), new CharacterProperties(propsRb, run.getDocument()));
		htmlBuilder.appendText("rb");

		// The section <rt>, ruby text.
		RunSource propsRt = new RunSource();

		// Add all run props to parent props.
		charStyle.copyAllInto(propsRt);
		runRuby.getLeftText().getFirstRun().data.copyAllInto(propsRt);
		// endMark is stored with setIndentLeft and that value copied into setSpacingLine for the
		// annotation text.
		propsRt.setIndentLeft(runRuby.endMark);
		propsRt.setSpacingLine(propsRt.getIndentLeft());

		htmlBuilder.openNode("rt", 0);
		runTextWriter.write(runRuby.getLeftText().getText(), new CharacterProperties(propsRt, run.getDocument()));

		if (styleRt.getCount() > 0)
			elementRenderer.emitStyle(styleRt);

		htmlBuilder.appendText("rt");

		// Emit aligning styles to ruby.
		elementRenderer.emitStyle(style);
		// The section </ruby>
		htmlBuilder.appendText("ruby");
	}


	private void writeSoftBreaks(StyledBox block, BlockMode blockMode, DocumentProperties props)
	{
		// && binds tighter than ||. Inline paragraphs always qualify. Others qualify only with
		// page break before (1060) set, getMaxTableWidth neither 1 nor 2, and content that is not only
		// form feeds.
		if (blockMode.isInline() || ((Boolean) props.getOrDefault(1060)) && (saveOptions.getMaxTableWidth() != 1) && (saveOptions.getMaxTableWidth() != 2) && !OoxmlValues.hasOnlyFormFeeds(block))
		{
			// Inside an open table no breaks are written.
			if (shapeWriter.hasOpen())
				return;

			// Write a break for each leading page or column break character.
			Node2 node = block.getFirstChild();
			// Each leading form feed writes a page break and each 0x0E a column break; the first
			// other character or non-run node stops the scan. Text '\f\fAbc' writes two breaks.
			while (node != null)
			{
				if (!(node instanceof TextRunBase2))
					return;

				String text = node.getText();
				int textLength = text.length();

				for (int i = 0; i < textLength; i++)
				{
					char c = text.charAt(i);
					switch (c)
					{
						case '\f':
							writeColumnBreak(false);
							break;
						case 0x0E:
							writeColumnBreak(true);
							break;
						default:
							return;
					}
				}

				node = node.getNextNodeInFlow();
			}
		}
	}


	private void writeMeasuringCopy(StyledBox block, BlockMode blockMode, DocumentProperties props, StyledBox nextBlock, DocumentProperties nextProps)
	{
		// The deep copy is attached to the same parent so inherited formatting resolves as for the
		// original.
		StyledBox dummyCopy = (StyledBox) block.copy(true);
		dummyCopy.setParentNode(block.getParentNode());

		if (blockMode.isInline())
			dummyCopy.copyBookmarksFrom(block);

		// Spacing is zeroed so the copy adds no vertical space.
		dummyCopy.getProps().setSpaceBefore(0d);
		dummyCopy.getProps().setSpaceAfter(0d);

		TextRun2 firstDummyRun = dummyCopy.getFirstRun();
		String oldText = firstDummyRun.getText();
		// The first run temporarily holds fixed text while the paragraph opens, then gets its
		// original text back.
		firstDummyRun.setText("firstDummyRun");

		nodeVisitor.beginParagraph(dummyCopy);

		firstDummyRun.setText(oldText);

		// Make the dummy runs invisible.
		for (TextRun2 run : dummyCopy.getRuns())
		{
			if (!run.getHelper().getUnderlineColor().isTransparent())
				run.getHelper().setUnderlineColor(Color2.TRANSPARENT);

			if (run.getHelper().getUnderlineStyle() != 0)
				run.getHelper().setUnderline(false);

			if (run.getHelper().isStrikeFlag())
				run.getHelper().setStrike(false);

			if (run.getHelper().isDoubleStrike())
				run.getHelper().setDoubleStrike(false);

			run.accept(nodeVisitor);
		}

		// The copy's paragraph is closed only at a group break, matching how the grouped
		// paragraphs close.
		if (isBreakPoint(block, props, nextBlock, nextProps))
			nodeVisitor.endParagraph(dummyCopy);
	}


	/**
	 * Writes the header or footer of the section, wrapped in a div when its type is known.
	 */
	private void writeHeaderFooter(FieldResult section, boolean isHeader)
	{
		ContentBlock headerFooter = null;
		ContentBlock candidate;

		// Dpi 1 uses indexes 1 and 3 in every section, dpi 2 uses them only for the first
		// section's header and last section's footer, dpi 3 uses indexes 4 and 5, and any other
		// value writes nothing.
		switch (saveOptions.getDpi())
		{
			case 1:
				candidate = getHeaderFooterStyle(section, isHeader ? 1 : 3);
				break;

			case 2:
			{
				int index = isHeader ? 1 : 3;
				candidate = getHeaderFooterStyle(section, index);
				if (((index == 1) && !section.isFirstChild()) || ((index == 3) && !section.isLastChild()))
				{
					candidate = null;
				}
				break;
			}

			case 3:
				candidate = getHeaderFooterStyle(section, isHeader ? 4 : 5);
				break;

			default:
				candidate = null;
				break;
		}

		if (candidate != null)
		{
			// The picker is built lazily from the layout engine the first time a candidate exists.
			if (headerFooterPicker == null)
				headerFooterPicker = new SpanIndex(document.getLayoutState().getEngine());

			if (headerFooterPicker.hasFlag(section, candidate.getStyleValue()))
				headerFooter = candidate;
		}

		if (headerFooter == null)
			return;

		String headerFooterName;
		switch (headerFooter.getStyleValue())
		{
			case 1:
				headerFooterName = "header-primary";
				break;

			case 3:
				headerFooterName = "footer-primary";
				break;

			case 4:
				headerFooterName = "header-first";
				break;

			case 5:
				headerFooterName = "footer-first";
				break;

			default:
				headerFooterName = "";
				break;
		}

		if (StringUtils3.isNotEmpty(headerFooterName))
		{
			htmlBuilder.openNode("div", 0);
			htmlBuilder.getCurrentNode().setNodeType(3);

			ContentBlock primaryHeaderFooter = section.getHeadersFooters().findById(headerFooter.getStyleValue());
			// When the section has no entry of this style value, or its entry has content, and the
			// chosen one was already written last time for the same value, it is labelled
			// 'linked'.
			if ((primaryHeaderFooter == null || primaryHeaderFooter.hasContent()) && (headerFooter == headerFooterUsed[headerFooter.getStyleValue()]))
				headerFooterName = "linked";

			CssStyleSheet2 sb = new CssStyleSheet2();
			if (saveOptions.isExportEnabled())
			{
				// Header/footer type and different-first-page extensions are written only when
				// export is enabled; 'clear: both' always is.
				sb.addTextProperty("-aw-headerfooter-type", headerFooterName);

				if (section.getPageSetup().isAutoFit())
					sb.addTextProperty("-aw-different-first-page", "true");
			}

			sb.addTextProperty("clear", "both");
			elementRenderer.emitStyle(sb);
		}

		applyVisitor(headerFooter);
		headerFooterUsed[headerFooter.getStyleValue()] = headerFooter;

		if (StringUtils3.isNotEmpty(headerFooterName))
			htmlBuilder.appendText("div");
	}

	private boolean resetParagraphState(StyledBox block, DocumentProperties props)
	{
		// Uses the start saved by visitGroupNode when present, clearing it, otherwise searches for
		// it. A pending skip is consumed once; else the list ends unless the block is inline
		// outside a list item. Returns whether it is inline.
		StyledBox blockStart = pendingParagraph;
		if (blockStart == null)
			blockStart = findBlockStart(block, props);

		BlockMode blockMode = BlockMode.of(blockStart);
		pendingParagraph = null;

		if (skipNextParagraph)
			skipNextParagraph = false;
		else if (!blockMode.isInline() || layoutWriter.isInListItem())
			paragraphWriter.endList();

		return blockMode.isInline();
	}

	private static boolean needsFloatSeparator(StyledBox block, DocumentProperties props, StyledBox nextBlock, DocumentProperties nextProps)
	{
		// True when the box starts a float: it has line spacing and its neighbour is not in the
		// same float group.
		return OoxmlValues.hasLineSpacing(block, props)
				&& !isSameFloatGroup(nextBlock, nextProps, block, props);
	}

	private byte[] resizeImageBytes(byte[] imageBytes, double width, double height)
	{
		Buffer2 stream = new Buffer2(imageBytes);
		try
		{
			// The image is parsed into an SVG document; its size is set only when it has none of
			// its own.
			SvgDocument doc = LayoutFactory3.createLayout(stream, document);

			if (!doc.hasExplicitSize())
			{
				doc.setSize(width, height);
			}

			// Bytes are taken before the document is drawn to the script host; the stream is
			// closed in all cases.
			byte[] imageData = doc.toBytes(saveOptions.isPrettyFormat());
			doc.drawTo(styleSaver);

			return imageData;
		}
		finally
		{
			stream.close();
		}
	}

	private void closeStyleScope()
	{
		// Lists are closed only when the bookmark handler is in state 3.
		if (this.bookmarkHandler.getState() == 3)
		{
			layoutWriter.closeList();
		}
	}


	@Override
	final void visitAnchor(Shape anchor)
	{
		tableWriter.writeBodyStart(anchor);
	}

	@Override
	final int visitPageNode(TextGroup section)
	{
		// Save format 52 returns 1 without writing the range start; visitSection does the same for
		// the range end.
		if (saveOptions.getSaveFormat() == 52)
			return 1;

		return sectionRenderer.writeRangeStart(section);
	}

	@Override
	final int visitSection(Section cell)
	{
	    if (saveOptions.getSaveFormat() == 52)
			return 1;

		return sectionRenderer.writeRangeEnd(cell);
	}

	@Override
	final void visitText(ShapeBase node, boolean isRreplacing, String orig, int match, Rectangle rect, Options options)
	{
		// Revision marks for the shape wrap the element, and closeRevisions ends them after it is
		// written.
		MathElement to = documentPart.getStyle(node);
		if (to != null)
		{
			if (to.isInsertRevision())
				hyperlinkWriter.writeInsert(false,false,"", CalendarDate.MIN_VALUE ,false);
			if (to.isDeleteRevision())
				hyperlinkWriter.writeDelete(false, false, "", CalendarDate.MIN_VALUE, false);
		}

		drawingWriter.writeElement(node, isRreplacing, orig, match, rect, options);
		hyperlinkWriter.closeRevisions();
	}

	@Override
	final void visitOleObject(OleObjectHandler np)
	{
		htmlBuilder.addAttribute(np.getData(), false);
	}

	@Override
	final void visitBinary(ShapeBase node, byte[] imageBytes, Rectangle rect, boolean isReplacing)
	{
		byte[] fillData;
		// With replacing set, the image is resized to the shape's width and height; otherwise the
		// bytes are used as given.
		if (isReplacing)
			fillData = resizeImageBytes(imageBytes, node.getWidth(), node.getHeight());
		else
			fillData = imageBytes;

		drawingWriter.writeInlineImageData(node, fillData, rect);
	}

	@Override
	final void beginGroup()
	{
		// Only a warning is recorded; no markup is written.
		warnings.reportEvent(65536, "Absolute position tabs are not supported in HTML, using regular tab character.");
	}

	@Override
	final void endGroup()
	{
		htmlBuilder.appendText("span");
	}

	@Override
	final void beginSection()
	{
		tagStack.size();
		tagStack.peek();
		// Pops one tag. Tags that wrote nothing are dropped; block tags close their list before
		// their div, others close a span.
		PendingTag pendingTag = tagStack.pop();
		if (!pendingTag.needsCloseFlag())
			return;

		if (pendingTag.getTag())
		{
			layoutWriter.closeList();
			htmlBuilder.appendText("div");
		}
		else
			htmlBuilder.appendText("span");
	}

	@Override
	final boolean hasNext()
	{
		return false;
	}

	@Override
	final int visitStyledBoxAfter(StyledBox block)
	{
		DocumentProperties props = OoxmlValues.getParagraphProperties(block);
		StyledBox nextOuterBlock = Casts.cast(block.getNextSibling(), StyledBox.class);
		DocumentProperties nextProps = OoxmlValues.getParagraphProperties(nextOuterBlock);

		// Do not write block elements twice, if this is an outer block.
		StyledBox outerBlock = findOuterBlock(block, props);
		if (outerBlock != block)
			return 0;

		runWriter.flush();
		// Pops the tab set pushed in visitStyledBoxBefore.
		styleTracker.pop();

		// Boxes that need their own block get a trailing space written with mode 7.
		if (needsOwnBlock(block))
			runWriter.writeSpace(block.createRenderer(), 7);

		sectionTracker.flush();
		linkTracker.closeOpenBookmark();

		if (noteWriter != null)
			noteWriter.reset();

		// Direction spans are merged before the paragraph is closed.
		DirectionSpanMerger.mergeDirections(htmlBuilder.getCurrentNode());

		// Must run before the separator so list state matches the finished group; inline groups
		// then end their list item.
		boolean hasParagraphs = resetParagraphState(block, props);
		writeBlockSeparator(block, props, nextOuterBlock, nextProps);
		closeStyleScope();
		bookmarkHandler.endBlock(block);
		sectionWriter.endSection(block);

		if (hasParagraphs)
			layoutWriter.endListItem();

		return 0;
	}

	@Override
	final int visitStyledBoxBefore(StyledBox box)
	{
		// Reads the previous sibling as nextOuterBlock and the next sibling as outerBlock, each
		// with its paragraph properties.
		DocumentProperties props = OoxmlValues.getParagraphProperties(box);
		StyledBox nextOuterBlock = Casts.cast(box.getPreviousSibling(), StyledBox.class);
		DocumentProperties nextProps = OoxmlValues.getParagraphProperties(nextOuterBlock);
		StyledBox outerBlock = Casts.cast(box.getNextSibling(), StyledBox.class);
		DocumentProperties outerProps = OoxmlValues.getParagraphProperties(outerBlock);

		// Do not write block elements twice, if this is an outer box.
		StyledBox blockStart = findBlockStart(box, props);
		// Only the first box of a group writes the opening markup.
		if (box != blockStart)
			return 0;

		// Start a new part when this box begins it.
		if (isCurrentPart(box))
		{
			pageFlow.hasNextPage();
			writeCompositeNode(box);
		}

		boolean writeBookmarks = isPageBreakNeeded(box);
		runWriter.setFrame(box, writeBookmarks);

		if (needsFloatSeparator(box, props, nextOuterBlock, nextProps))
		{
			layoutWriter.closeList();
			writeFloatingBox(props);
		}

		sectionWriter.startSection(box);
		bookmarkHandler.beginBlock(box, props, saveOptions.isExportEnabled());

		// Plain boxes only open and close their bookmarks and return 1, as the simple-run path
		// does.
		if (isPlainBlock(box))
		{
			bookmarkHandler.endBlock(box);
			sectionWriter.endSection(box);
			return 1;
		}

		BlockMode blockMode = BlockMode.of(box);
		if (isSimpleRun(box))
		{
			// A box of spaces and internal bookmarks is written as an invisible measuring copy and
			// closed at once.
			writeMeasuringCopy(box, blockMode, props, outerBlock, outerProps);
			finishParagraph(box, props, outerBlock, outerProps);
			return 1;
		}

		styleTracker.push(box.getProps().getTabSet());
		writeSoftBreaks(box, blockMode, props);
		
		// Inline boxes become list paragraphs; others close any list and get a paragraph element.
		if (blockMode.isInline())
		{
			layoutWriter.writeParagraph(box, props, bookmarkHandler.getState(), writeBookmarks);
		}
		else
		{
			layoutWriter.closeList();
			paragraphWriter.writeElement(box, props, bookmarkHandler.getState(), writeBookmarks);
		}

		tableWriter.writeBodyEnd();
		sectionRenderer.flushPendingLabel();
		sectionTracker.notifyIfSet();

		return 0;
	}

	@Override
	final void visitOffset(double width, double height)
	{
		// Opens a block span sized by width and height in unit mode 4; it stays open for a later
		// close.
		htmlBuilder.openNode("span", 2);
		CssStyleSheet2 obj = new CssStyleSheet2();
		obj.addTextProperty("display", "block");
		obj.setNumeric("width", width, 4);
		obj.setNumeric("height", height, 4);
		elementRenderer.emitStyle(obj);
	}

	/**
	 * Writes the given node.
	 *
	 * @param node The node to save.
	 */
	final void saveNode(Node2 node)
	{
		singleNode = true;

		// The listed types are visited directly and closed by applyVisitor; 1 writes the whole
		// document, 2 writes a section with its header and footer, 29 is visited without closing
		// lists, and 31, 32 and all other types throw.
		switch (node.getNodeType())
		{
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			{
				prepareNode();
				applyVisitor(node);
				finishNode();
				break;
			}
			case 1:
			{
				prepareNode();
				writeDocumentBody();
				finishNode();
				break;
			}
			case 2:
			{
				prepareNode();
				FieldResult section = (FieldResult)node;

				writeBlockStart(section);
				writeSectionFormat(section.getBody());
				writeFooterBlock(section);
				
				finishNode();
				break;
			}
			case 29:
			{
				prepareNode();
				node.accept(nodeVisitor);
				finishNode();
				break;
			}
			case 31:
				throw new IllegalStateException("GlossaryDocument isn't supported!");
			case 32:
				throw new IllegalStateException("BuildingBlock isn't supported!");
			default:
				throw new IllegalStateException("Unexpected node type.");
		}

	}


	/**
	 * Applies the generator to the specified node.
	 */
	@Override
	public final void applyToNode(Node2 node)
	{
		node.accept(nodeVisitor);
	}

	@Override
	public final String resolveLink(String href)
	{
		if (UriUtils.isBookmarkLink(href))
		{
			// The link name excludes the leading '#'. With names mapping 'Intro' to 'Intro_1',
			// '#Intro' becomes '#Intro_1'; when that name lies in part 'p2.html' and p2.html is
			// not the current part, the result is 'p2.html#Intro_1'.
			String linkName = href.substring(1);
			ChildList<String> names = bookmarkNames;
			if (names != null)
			{
				String correctLinkName = names.get(linkName);
				if (correctLinkName != null)
					href = "#" + correctLinkName;
			}

			// The part lookup uses the name as written in the link.
			if (pageFlow != null)
			{
				TextSpan span = pageFlow.findPage(linkName);
				// If link has target in another part, we need to prepend the file name of that part.
				if ((span != null) && (span != currentPart))
				{
					href = span.endText + href;
				}
			}
		}
		else if (!UriUtils.isAbsoluteUri(href) && UriUtils.isLocalPath(href))
		{
			href = StringUtils2.format("file:///{0}", href);
		}

		return href;
	}

	@Override
	public final StyleConverter getElementRenderer()
	{
		return elementRenderer;
	}

	@Override
	public final String getCurrentPartName()
	{
		// Without splitting there is no part and the name is "".
		return currentPart != null ? currentPart.endText : "";
	}

	@Override
	public final ImageInfo findImageInfo(ShapeBase shape)
	{
		// Matches shapes by identity and returns null when none matches.
		for (ImageInfo info : imageInfos)
			if (info.getShape() == shape)
				return info;

		return null;
	}

	/**
	 * Read from the layout the document already has (none is built for this): the shape's
	 * bounds are measured from its place in the anchoring line, and that place from the left edge
	 * and top of the paragraph's first line. Layout units are thousandths of a point.
	 */
	@Override
	public final AnchorPlacement findAnchor(ShapeBase shape)
	{
		if (!document.hasLayout())
			return null;

		LayoutNode6 record = document.getLayoutState().findShapeRecord(shape);
		if (record == null)
			return null;

		LayoutRun line = Casts.tryCast(record.getParent(), LayoutRun.class);
		if (line == null)
			return null;

		// Packed offsets hold X in the low 32 bits and Y in the high 32 bits. A line offset with X
		// 12000 and Y 5000, and a record position 300, give anchorX 12300 and anchorY 5000.
		long lineOffset = line.getPageOffset();
		int anchorX = (int) lineOffset + record.getPosition();
		int anchorY = (int) (lineOffset >> 32);

		LayoutRun firstLine = line.getOwnerBox().getFirstChildBlock();
		if (firstLine == null)
			firstLine = line;
		long firstOffset = firstLine.getPageOffset();
		// The paragraph's left edge is the first line's X offset minus that line's own X.
		int paragraphX = (int) firstOffset - firstLine.getX();
		int paragraphY = (int) (firstOffset >> 32);

		long shapeOffset = record.getPageOffset();
		// Thousandths are divided by 1000 to points, so a width of 12000 becomes 12.0.
		Rectangle bounds = new Rectangle(((int) shapeOffset - anchorX) / 1000f, ((int) (shapeOffset >> 32) - anchorY) / 1000f,
				record.getWidth() / 1000f, record.getHeight() / 1000f);
		return new AnchorPlacement(bounds,
				app.core.PackedPoint.pack((anchorX - paragraphX) / 1000f, (anchorY - paragraphY) / 1000f));
	}

	@Override
	public final String escape(String text)
	{
		return encodeText(text);
	}

	@Override
	public final MarkupTreeBuilder getHtmlBuilder()
	{
		return htmlBuilder;
	}

	@Override
	public final boolean isInTable()
	{
		// Reports whether the table writer has an open element.
		return shapeWriter.hasOpen();
	}

	@Override
	public final void setLabelPadding(double padding)
	{
		labelPadding = padding;
	}

	/**
	 * The list label padding of the paragraph being written, as the style converter set it.
	 */
	final double getLabelPadding()
	{
		return labelPadding;
	}

	@Override
	public final void writeCommentContent(Comment comment)
	{
		writeChildren(comment);
	}

	@Override
	public final void writeFootnoteContent(Footnote note)
	{
		writeChildren(note);
	}

	/**
	 * Writes each child of the story through the node visitor and closes any list left open.
	 */
	private void writeChildren(ContentNode4<Node2> story)
	{
		for (Node2 child = story.getFirstChild(); child != null; child = child.getNextSibling())
			child.accept(nodeVisitor);
		layoutWriter.closeList();
	}


	@Override
	public final void addPendingAction(Region2 action)
	{
		// An action that intersects one already queued is dropped, so the earlier action wins.
		for (Region2 task : pendingActions)
			if (action.intersects(task))
				return;

		pendingActions.addLast(action);
	}

	@Override
	public final boolean hasPendingRuns()
	{
		return nodeVisitor.hasPendingContent();
	}

	@Override
	final void visitHorizontalRule(ChartPart chart)
	{
		// Pending height and relative layout are applied before the shape's size is read.
		chart.applyPendingHeight();
		chart.applyRelativeLayout();

		CssStyleSheet2 divClose = drawingWriter.openDivStyle(chart);

		htmlBuilder.openNode("hr", 1);
		// A paragraph splitter is queued for the hr node and runs when finishDocument drains the
		// queue.
		addPendingAction(new ParagraphSplitter(htmlBuilder.getCurrentNode()));

		CssStyleSheet2 styleHr = new CssStyleSheet2();
		ImageInfo info = new ImageInfo(chart);

		// A percentage width is used when present; otherwise the width in pixels is rounded and
		// written with unit mode 6.
		if (!Double.isNaN(info.getWidthPercent()))
			styleHr.setProperty("width", info.getWidthPercent());
		else
			styleHr.setNumeric("width", MathUtil.round(CoordinateCodec.toPixels(chart.getWidth())), 6);

		// With list style numbering on, size, alignment margins and no-shade colors go into CSS;
		// otherwise size, align and noshade are written as attributes.
		if (saveOptions.isListStyleNumbered())
		{
			styleHr.setNumeric("height", chart.getHeight(), 4);

			switch (info.getAlignment())
			{
				case 0:
					styleHr.setScalar("margin-left", 0.0);
					break;
				case 2:
					styleHr.setScalar("margin-right", 0.0);
					break;
				default:
					break;
			}
			
			if (info.isNoShade())
			{
				styleHr.setCustomProperty("color", Color2.fromArgb(chart.getFillColor()));
				styleHr.setCustomProperty("background-color", Color2.fromArgb(chart.getFillColor()));
				styleHr.setScalar("border-width", 0.0);
			}
		}
		else
		{
			htmlBuilder.addIntStyleAttribute("size", MathUtil.round(CoordinateCodec.toPixels(chart.getHeight())));
			htmlBuilder.addStyleAttribute("align", OoxmlValues.horizontalAlignName(info.getAlignment()));
			if (info.isNoShade())
			{
				htmlBuilder.addStyleAttribute("noshade", "");
				styleHr.setCustomProperty("color", Color2.fromArgb(chart.getFillColor()));
				styleHr.setCustomProperty("background-color", chart.getFillSource().getHandle());
			}
		}

		elementRenderer.emitStyle(styleHr);
		htmlBuilder.appendText("hr");

		// The style from openDivStyle is emitted and its div closed after the hr.
		elementRenderer.emitStyle(divClose);
		htmlBuilder.appendText("div");
	}
	
	@Override
	final void visitGroupNode(GroupNode2 sp)
	{
		// The block start is found once and kept until resetParagraphState consumes it.
		if (pendingParagraph == null)
		{
			StyledBox block = sp.getCharStyle();
			pendingParagraph = findBlockStart(block, OoxmlValues.getParagraphProperties(block));
		}
	}

	@Override
	final int visitTextRun(TextRunBase2 run)
	{
		runWriter.setElement(run);
		if (noteWriter != null)
		{
			int flags = noteWriter.beginRun(run);
			runWriter.setFlags(flags);
		}

		// Split the run where a new part begins.
		boolean handledByFlow = false;
		if (pageFlow != null)
		{
			int runOffset = 0;
			// Loops while the current part ends inside this run, writing the text before the part
			// end. For text 'HelloWorld' with runOffset 0 and endOffset 5, 'Hello' is written.
			while (currentPart.endPosition == run)
			{
				String text = run.getText();
				int endOffset = currentPart.endOffset;
				if (endOffset > runOffset)
				{
					String beforePart = text.substring(runOffset, (endOffset - runOffset) + runOffset);
					runTextWriter.write(beforePart, run.getHelper());
				}

				// Without a next part, the visitor is stopped and 1 returned.
				if (!pageFlow.hasNextPage())
				{
					nodeVisitor.stop();
					return 1;
				}

				if (noteWriter != null)
					noteWriter.reset();

				DirectionSpanMerger.mergeDirections(htmlBuilder.getCurrentNode());
				runWriter.flush();

				// Outside a list item the list ends; inside one only the li is closed.
				if (!layoutWriter.isInListItem())
					paragraphWriter.endList();
				else
					htmlBuilder.appendText("li");

				writeCompositeNode(run.getCharStyle());

				Node2 child;
				// Walks back from the new part's start to the nearest run and reopens its
				// paragraph element; with no run found, the next list ending is skipped.
				for (child = currentPart.startPosition; child != null && !(child instanceof TextRunBase2); child = child.getPreviousSibling())
				{
				}

				if (child instanceof TextRunBase2)
				{
					skipNextParagraph = false;
					StyledBox block = ((TextRunBase2) child).getCharStyle();
					DocumentProperties props = block.createStyleWithFlags(259);
					paragraphWriter.writeElement(block, props, 0, true);
				}
				else
					skipNextParagraph = true;

				// When the new part starts in this same run, the text from its start offset is
				// written unless the new part also ends in this run, in which case the loop
				// repeats.
				if (currentPart.startPosition == run)
				{
					runOffset = currentPart.startOffset;
					if (currentPart.endPosition != run)
					{
						String afterPart = text.substring(runOffset);
						runTextWriter.write(afterPart, run.getHelper());
					}
				}

				handledByFlow = true;
			}
		}

		if (!handledByFlow)
		{
			if (run.getRunPr().hasInsertion())
				hyperlinkWriter.writeInsert(true, saveOptions.isExportEnabled(), run.getRunPr().getInsertion().getName(), 
						run.getRunPr().getInsertion().getValue(), false);

			if (run.getRunPr().hasDeletion())
				hyperlinkWriter.writeDelete(true, saveOptions.isExportEnabled(), run.getRunPr().getDeletion().getName(), 
						run.getRunPr().getDeletion().getValue(), false);

			// The run's color is pushed for the write and popped just after.
			styleTracker.push(run.getRunPr().getColorAt160());

			// Property 885 holds ruby data; a run with it is written as ruby instead of plain
			// text.
			TextRunPair ruby = (TextRunPair) run.getRunPr().getProperty(885);
			if (ruby != null)
				writeRuby(run, ruby);
			else
			{
				RunSource props = null;
				// Write the run with a copy of its properties while revisions are registered.
				if (run.getRunPr().hasInsertion() || run.getRunPr().hasDeletion())
				{
					// While a revision is marked, the run is written with a resolved copy of its
					// properties carrying the revision formatting, and the original properties are
					// put back afterwards.
					props = run.getRunPr();

					run.setRunProps((RunSource)props.copyResolved());

					if (run.getRunPr().hasInsertion())
						hyperlinkWriter.applyInsertRunFormat(run.getHelper(), run.getRunPr().getInsertion().getName(), false);

					if (run.getRunPr().hasDeletion())
						hyperlinkWriter.applyDeleteRunFormat(run.getHelper(), run.getRunPr().getDeletion().getName(), false);

				}

				runTextWriter.write(run);

				// Restore the original properties.
				if (props != null)
					run.setRunProps(props);
			}

			styleTracker.pop();
			hyperlinkWriter.closeRevisions();
		}

		if (noteWriter != null)
		{
			noteWriter.endRun(run);
			runWriter.setFlags(0);
		}

		return 0;
	}

	@Override
	final int visitCommentBefore(Comment comment)
	{
		layoutWriter.closeList();

		return sectionRenderer.writeCommentBody(comment);
	}

	@Override
	final int visitCommentAfter(Comment comment)
	{
		return sectionRenderer.writeCommentStart(comment);
	}

	@Override
	final void visitCharacterProperties(CharacterProperties props)
	{
		// Writes spacing for the given properties with mode 0.
		runWriter.writeSpace(props, 0);
	}

	@Override
	final int visitFootnoteBefore(Footnote footnote)
	{
		layoutWriter.closeList();
	  	return tableWriter.startField(footnote);
	}

	@Override
	final int visitFootnoteAfter(Footnote footnote)
	{
		return tableWriter.finishField(footnote);
	}

	@Override
	final void visitStructuredTagStart(Section2 structuredDocumentTag)
	{
		if (!saveOptions.isExportEnabled() 
				|| (structuredDocumentTag.getLevel() == 3) 
				|| (structuredDocumentTag.getLevel() == 4))
		{
			// The tag is still pushed so that its end can be matched.
			tagStack.push(new PendingTag(structuredDocumentTag, false, false));
			return;
		}

		// A div is used when there is no current node or the tag level is 2, closing lists first;
		// otherwise a span.
		boolean writeDiv = (htmlBuilder.getCurrentNode() == null)|| (structuredDocumentTag.getLevel() == 2);
		if (writeDiv)
			layoutWriter.closeList();

		htmlBuilder.openNode(writeDiv ? "div" : "span", 0);

		CssStyleSheet2 builder = new CssStyleSheet2();
		// The tag is always written; the title only when non-empty, and a placeholder marker only
		// while the placeholder shows.
		builder.addNamedProperty("-aw-sdt-tag", structuredDocumentTag.getTag());
		if (StringUtils3.isNotEmpty(structuredDocumentTag.getTitle()))
			builder.addProperty("-aw-sdt-title", structuredDocumentTag.getTitle());
		if (structuredDocumentTag.isShowingPlaceholder())
			builder.addTextProperty("-aw-sdt-content", "placeholder");

		htmlBuilder.addStyleReference(builder.build());
		tagStack.push(new PendingTag(structuredDocumentTag, true, writeDiv));
	}


	@Override
	final int visitMathElement(MathElement element)
	{
		// Story count 2 returns 0 without writing, 1 writes the math, and any other value returns
		// 1 without writing.
		switch (saveOptions.getStoryCount())
		{
			case 2:
				return 0;
			case 1:
				break;
			default:
				return 1;
		}

		if (element.isInsertRevision())
			hyperlinkWriter.writeInsert(false, false, "" , CalendarDate.MIN_VALUE, false);

		if (element.isDeleteRevision())
			hyperlinkWriter.writeDelete(false, false, "" , CalendarDate.MIN_VALUE, false);

		HtmlMathWriter.write(element, new DelegatingHandler(htmlBuilder), false);
		hyperlinkWriter.closeRevisions();
		return 1;
	}


	/**
	 * Entry of the structured tag stack. getTag returns the block flag and isBlockFlag returns the
	 * tag itself, and callers use them that way.
	 */
	private static final class PendingTag
	{
		private Section2 tag;
		private boolean needsClose;
		private boolean isBlock;

		PendingTag(Section2 tag, boolean needsClose, boolean isBlock)
		{
			this.tag = tag;
			this.needsClose = needsClose;
			this.isBlock = isBlock;
		}

		final boolean getTag()
		{
			return isBlock;
		}

		final boolean needsCloseFlag()
		{
			return needsClose;
		}

		final Section2 isBlockFlag()
		{
			return tag;
		}

	}

	final void renderSingleNode()
	{
		// Clears singleNode, then runs the same stages as saveNode does for node type 1.
		singleNode = false;
		prepareNode();
		writeDocumentBody();
		finishNode();
	}
	
}
