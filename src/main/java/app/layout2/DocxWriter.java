package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Writing context of an Office Open XML package: the writer of the part being written, the
 * schema and version settings the part writers consult, and the relationships the part gathers
 * for embedded data and external links.
 */
class DocxWriter implements WriteContext
{
	private final AttributeWriter currentPart;
	private final int compliance;
	private final int compatibilityMode;
	private final int mainPartKind;
	private final EventHandler warningHandler;
	private final ArrayList<byte[]> embeddedData = new ArrayList<>();
	private final ArrayList<String> externalTargets = new ArrayList<>();
	/** The next id allocateId gives out. */
	private int nextId;
	/** The writers of the parts being written, innermost last; the current part is the last one. */
	private final ArrayList<AttributeWriter> partStack = new ArrayList<>();
	/** How many parts of each relationship type were named (getIdForString). */
	private final HashMap<String, Integer> partCounts = new HashMap<>();
	/** The package the parts this writer creates go into; created with the first part. */
	private app.core.OpcPackage2 opcPackage;

	/**
	 * mainPartKind 2 is a word-processing document; warningHandler may be null.
	 */
	DocxWriter(AttributeWriter currentPart, int compliance, int compatibilityMode, int mainPartKind,
		EventHandler warningHandler)
	{
		this.currentPart = currentPart;
		this.compliance = compliance;
		this.compatibilityMode = compatibilityMode;
		this.mainPartKind = mainPartKind;
		this.warningHandler = warningHandler;
	}

	/**
	 * The handler warnings of the written part go to; may be null.
	 */
	final EventHandler getWarningHandler()
	{
		return warningHandler;
	}

	final AttributeWriter getCurrentPart()
	{
		return partStack.isEmpty() ? currentPart : partStack.get(partStack.size() - 1);
	}

	public final PropertyWriter getWriter()
	{
		return getCurrentPart();
	}

	/** Same as getCurrentPart. */
	final AttributeWriter getXmlWriter()
	{
		return getCurrentPart();
	}

	/**
	 * Makes part the current part: what the part writers write goes to it until popPart.
	 */
	final void pushPart(AttributeWriter part)
	{
		partStack.add(part);
	}

	/**
	 * Returns to the part that was current before the last pushPart.
	 */
	final AttributeWriter popPart()
	{
		return partStack.remove(partStack.size() - 1);
	}

	/** Same as pushPart. */
	final void pushWriter(AttributeWriter part)
	{
		pushPart(part);
	}

	/** Same as popPart. */
	final AttributeWriter popWriter()
	{
		return popPart();
	}

	/**
	 * The package the created parts go into.
	 */
	app.core.OpcPackage2 getPackage()
	{
		if (opcPackage == null)
			opcPackage = new app.core.OpcPackage2();
		return opcPackage;
	}

	/**
	 * The number of the next part of a kind (a relationship type): 1 for the first diagram data
	 * part, 2 for the second, and so on; it fills the {0} of a part name such as
	 * "/word/diagrams/data{0}.xml".
	 */
	final int getIdForString(String partKind)
	{
		Integer count = partCounts.get(partKind);
		int next = count == null ? 1 : count + 1;
		partCounts.put(partKind, next);
		return next;
	}

	/**
	 * The relationship types of the package's parts, in the form (strict or transitional) of the
	 * package's compliance.
	 */
	final FileContext getFileContext()
	{
		return new FileContext(compliance == 2);
	}

	/**
	 * The id of an external relationship (TargetMode External) of the current part to the given
	 * address, of the OLE object type a linked chart's data source (c:externalData of a chart
	 * whose workbook is not embedded) is related by; an existing one with the same target is reused.
	 */
	final String getRelationshipTarget(String url)
	{
		return getCurrentPart().getPart().getLinks().createRelationship(getFileContext().getOleSuffix(), url, true);
	}

	/**
	 * Adds a part to the package, related to the current part with the given relationship type;
	 * name is resolved against the current part's name ("people.xml" beside
	 * "/word/document.xml").
	 */
	final AttributeWriter createPart(String name, String contentType, String relationshipType)
	{
		return createPartWithContext(getCurrentPart().getPart(), name, contentType, relationshipType,
			new app.core.ArrayAccessor<String>(null));
	}

	/**
	 * Adds a part to the package, related to parent (the package root when null) with the given
	 * relationship type, whose new id goes to relationshipId, and returns a writer over the part's
	 * data with this writer's compliance and compatibility mode.
	 */
	final AttributeWriter createPartWithContext(app.core.OpcPart parent, String partName, String contentType,
		String relationshipType, app.core.ArrayAccessor<String> relationshipId)
	{
		app.core.OpcPart part = getPackage().createPartWith(parent, partName, contentType, relationshipType,
			relationshipId);
		app.core.Buffer2 data = new app.core.Buffer2();
		part.setData(data);
		AttributeWriter writer = new AttributeWriter(data, app.core.TextEncoding.utf8(), false, compliance,
			compatibilityMode);
		writer.setPart(part);
		return writer;
	}

	/**
	 * Copies the relationships of source (a part read from another package) to target: external
	 * ones as they are, internal ones with a copy of the related part (from related, keyed by
	 * relationship id) added to the package. The relationship ids are kept, since the part's data
	 * refers to them.
	 */
	static void copyPartRelationships(app.core.OpcPart source, HashMap<String, app.core.OpcPart> related,
		app.core.OpcPart target, DocxWriter writer)
	{
		for (app.core.Relationship relationship : source.getLinks().getRelationships())
		{
			if (!relationship.isExternal())
			{
				app.core.OpcPart part = related.get(relationship.getId());
				if (part == null)
					continue;
				String name = app.core.OpcPackage.resolveUri(target.getPartName(), relationship.getTarget());
				if (!writer.getPackage().getParts().containsKey(name))
				{
					app.core.OpcPart copy = new app.core.OpcPart(name, part.getContentType());
					copy.setData(part.getStream());
					writer.getPackage().getParts().add(copy);
				}
			}
			target.getLinks().addRelationship(relationship.getId(), relationship.getType(),
				relationship.getTarget(), relationship.isExternal());
		}
	}

	/**
	 * 2 is the strict schema.
	 */
	final int getCompliance()
	{
		return compliance;
	}

	/**
	 * 2 is the current Office version, 0 the first transitional one.
	 */
	final int getCompatibilityMode()
	{
		return compatibilityMode;
	}

	/**
	 * Same as getCompatibilityMode: 2 writes the wp prefixes of the current Office version.
	 */
	final int getOutputMode()
	{
		return compatibilityMode;
	}

	final int getMainPartKind()
	{
		return mainPartKind;
	}

	/**
	 * Returns the relationship id under which data is embedded in the package. The same bytes
	 * embedded twice share one relationship.
	 */
	final String decodeBytes(byte[] data)
	{
		if (data == null)
			return null;

		for (int i = 0; i < embeddedData.size(); i++)
		{
			if (Arrays.equals(embeddedData.get(i), data))
				return relationshipId(i);
		}
		embeddedData.add(data);
		return relationshipId(embeddedData.size() - 1);
	}

	/**
	 * Returns the relationship id of an external link to target; an empty target has none.
	 */
	final String resolveName(String target)
	{
		if (target == null || target.isEmpty())
			return null;

		int index = externalTargets.indexOf(target);
		if (index < 0)
		{
			externalTargets.add(target);
			index = externalTargets.size() - 1;
		}
		return "rIdLink" + (index + 1);
	}

	/**
	 * Reports a warning to the handler given at construction, if any.
	 */
	final void emitEvent(int code, int source, String description)
	{
		if (warningHandler != null)
			warningHandler.handle(new FormatMapper(code, source, description));
	}

	// ---- WriteContext ----
	// A DrawingML part (a shape's text, a chart, a theme) holds no WordprocessingML document: its
	// runs carry DrawingML run properties (a:rPr, see MathXmlWriter.writeCtrlPr), so the members that
	// need the document, its styles, sections or notes cannot be asked of this writer.

	@Override
	public final DocumentNode2 getDocument()
	{
		if (this.wordDocument != null)
			return this.wordDocument;
		throw new IllegalStateException("A DrawingML part is written without a WordprocessingML document.");
	}

	@Override
	public final String getStyleId(int styleIndex)
	{
		throw new IllegalStateException("A DrawingML part has no WordprocessingML styles.");
	}

	/** A new id, unique within the part written. */
	@Override
	public final int allocateId()
	{
		return nextId++;
	}

	/** Nothing follows the run properties of a run in a DrawingML part. */
	@Override
	public final void applyRunProperties(WriteContext writeContext, RunSource properties)
	{
	}

	@Override
	public final void writeHeaderFooter(ContentNode4 header)
	{
		throw new IllegalStateException("A DrawingML part has no headers or footers.");
	}

	@Override
	public final void writeNoteSettings(PropertySet4 properties, boolean extractList)
	{
		throw new IllegalStateException("A DrawingML part has no note settings.");
	}

	@Override
	public final SheetCalcState getExportState()
	{
		if (this.exportState != null)
			return this.exportState;
		throw new IllegalStateException("A DrawingML part is written without a document export.");
	}

	/** The part goes into an Office Open XML package. */
	@Override
	public final boolean isPackageFormat()
	{
		return true;
	}

	/** The compliance of the package (2 strict). */
	@Override
	public final int getFlags()
	{
		return compliance;
	}

	/** The vocabulary is always that of Office Open XML. */
	@Override
	public final boolean isStrict()
	{
		return true;
	}

	@Override
	public final boolean usesAlternateCodes()
	{
		return false;
	}

	/** Equations in DrawingML text are math zones of their own (a14:m), not inline in a run. */
	@Override
	public final boolean isInlineMath()
	{
		return false;
	}

	/** How deep the math element being written lies below the outermost one of the zone. */
	@Override
	public final int getNestingLevel()
	{
		return Math.max(0, getWriter().getNestingDepth() - 1);
	}

	/** Property changes put the old properties into their own properties element. */
	@Override
	public final boolean isChangeTracked()
	{
		return true;
	}

	// The WordprocessingML side, for the part writers of a Word document (CommentsPart ...): the
	// document whose parts are written, the paragraph ids given out and the durable ids in use.

	/** The Word document whose parts this writer writes; null for a DrawingML part. */
	private Document wordDocument;

	/** The w14:paraId given to each paragraph written so far (a comment's last paragraph ...). */
	private final HashMap<StyledBox, Integer> paraIds = new HashMap<>();

	/** The durable ids (w16cid:durableId) given out in the document, so that none repeats. */
	private final java.util.HashSet<Integer> usedIds = new java.util.HashSet<>();

	/**
	 * The state of the Word document save (what the save visit recorded: SheetCalcState.dirty when
	 * the document has footnotes, locked when it has endnotes); null for a DrawingML part.
	 */
	private SheetCalcState exportState;

	/** The visitor that writes the content of a story (the body writer of the Word document). */
	private NodeVisitor9 bodyWriter;

	final void setExportState(SheetCalcState state)
	{
		this.exportState = state;
	}

	final NodeVisitor9 getBodyWriter()
	{
		return this.bodyWriter;
	}

	final void setBodyWriter(NodeVisitor9 writer)
	{
		this.bodyWriter = writer;
	}

	/**
	 * Writes an empty element carrying only a w:id (such as the w:footnote reference to a
	 * separator note inside w:footnotePr) into the current part.
	 */
	final void writeIdElement(String element, int id)
	{
		AttributeWriter writer = getCurrentPart();
		writer.startElement(element);
		writer.setAttributeInt("w:id", id);
		writer.endElement();
	}

	/**
	 * Whether the runs written are field code (between a field's begin and separator), whose text
	 * goes into w:instrText instead of w:t; set by the writer of the field characters.
	 */
	private boolean inFieldCode;

	final boolean hasPendingObjects()
	{
		return this.inFieldCode;
	}

	final void setInFieldCode(boolean value)
	{
		this.inFieldCode = value;
	}

	/**
	 * The bidirectional embedding elements (w:dir, w:bdo) opened in each paragraph and not yet
	 * closed, innermost on top; RunWriter4 pushes one for every embedding control character.
	 */
	private final HashMap<StyledBox, java.util.ArrayDeque<String>> paragraphStacks = new HashMap<>();

	final java.util.ArrayDeque<String> getParagraphStack(StyledBox paragraph)
	{
		java.util.ArrayDeque<String> stack = this.paragraphStacks.get(paragraph);
		if (stack == null)
		{
			stack = new java.util.ArrayDeque<String>();
			this.paragraphStacks.put(paragraph, stack);
		}
		return stack;
	}

	/** Makes this writer write the parts of a Word document (getDocument then returns it). */
	final void setWordDocument(Document document)
	{
		this.wordDocument = document;
	}

	/**
	 * The Word version level the document's content needs (NumberingState.requireLevel, recorded
	 * while the save visits the document: 16 for durable comment ids, 17 for UTC comment dates or
	 * intelligent placeholders); 0 when nothing was recorded or for a DrawingML part.
	 */
	final int getPartCount()
	{
		if (this.wordDocument == null || this.wordDocument.getWatermarkHelperValue() == null)
			return 0;
		return this.wordDocument.getWatermarkHelperValue().getRequiredLevel();
	}

	final HashMap<StyledBox, Integer> getParaIds()
	{
		return this.paraIds;
	}

	final java.util.HashSet<Integer> getUsedIds()
	{
		return this.usedIds;
	}

	private static String relationshipId(int index)
	{
		return "rIdData" + (index + 1);
	}
}
