/*
 * Writes the document information dictionary as an indirect object: eight standard entries taken
 * from the document's metadata, then, only when the settings' custom property mode is 1, one name
 * and text pair per custom metadata entry. Custom keys that match a standard key name are skipped
 * and reported as document warnings instead of being written.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

public final class DocumentInfo extends PdfIndirectObject
	{
	public DocumentInfo(PdfDocument document)
		{
		super(document);
		}

	/**
	 * Includes Trapped although writeEntries never writes it, so a custom Trapped key is also
	 * rejected.
	 */
	private String [] standardKeys = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer", "CreationDate", "ModDate", "Trapped"};

	private void writeCustomProperties(PdfWriter writer)
		{
		ElementOptions metadata = getDocument().getMetadata();

		// Add all custom keys; standard key names are rejected with a warning
		for (Iterator i = metadata.getEntries().iterator(); i.hasNext();)
			{
			Map.Entry entry = (Map.Entry)i.next();
			String key = (String)(entry.getKey());

			if (ArrayOps.containsString(standardKeys, key))
				getDocument().addWarning("Name of custom property " + key + " is not valid");
			else
				{
				// The key is written as a name and the value, via toString, as a text string,
				// separated by one space inside the << >> opened by writeEntries.
				writer.writeName(key);
				writer.write(" ");
				writer.writeTextString(entry.getValue().toString());
				}
			}
		}

	@Override
	protected final void writeEntries(PdfWriter writer)
		{
		writer.write("<<");
		ElementOptions metadata = getDocument().getMetadata();

		// Standard metadata properties
		writer.writeTextEntry("/Title", metadata.getSystemId());
		writer.writeTextEntry("/Author", metadata.getPrefix());
		writer.writeTextEntry("/Subject", metadata.getName());
		writer.writeTextEntry("/Keywords", metadata.getNamespaceUri());
		writer.writeTextEntry("/Creator", metadata.getQualifiedName());
		writer.writeTextEntry("/Producer", metadata.getPublicId());
		writer.writeDateEntry("/CreationDate", metadata.getEndStyle());
		writer.writeDateEntry("/ModDate", metadata.getFillStyle());

		// Custom metadata properties
		if (getDocument().getSettings().getCustomPropertyMode() == 1)
			writeCustomProperties(writer);

		writer.write(">>");
		}
	}
