package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;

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
		return currentPart;
	}

	public final PropertyWriter getWriter()
	{
		return currentPart;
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

	private static String relationshipId(int index)
	{
		return "rIdData" + (index + 1);
	}
}
