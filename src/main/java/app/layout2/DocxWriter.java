package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Writing context of an Office Open XML package: the writer of the part being written, the
 * schema and version settings the part writers consult, and the relationships the part gathers
 * for embedded data and external links.
 */
class DocxWriter
{
	private final AttributeWriter currentPart;
	private final int compliance;
	private final int compatibilityMode;
	private final int mainPartKind;
	private final EventHandler warningHandler;
	private final ArrayList<byte[]> embeddedData = new ArrayList<>();
	private final ArrayList<String> externalTargets = new ArrayList<>();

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

	final PropertyWriter getWriter()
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

	private static String relationshipId(int index)
	{
		return "rIdData" + (index + 1);
	}
}
