/*
 * Writes a chart part's OLE object into an ODF package as a draw element, followed by a
 * replacement image element. handleObject bumps the shared counter, which gives each object its
 * own "Object N" path, then calls processObject and writeReplacementImage. processObject fills the
 * per-object fields mediaType, fullPath and embeddedFile and adds package entries and object
 * references to the writer state. resolveMimeType reads mediaType, so it runs after those fields
 * are set.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.ByteReader;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.StorageDirectory;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TokenReader;

final class EmbeddedObjectWriter
{
	/**
	 * Position 0 matches an entry's type attribute and 1 its path attribute; readEmbeddedManifest
	 * relies on these indices.
	 */
	private static final StringIndexMap2 packageKeys = new StringIndexMap2("media-type", "full-path");
	private String mediaType;
	private String fullPath;
	private PackagePart embeddedFile;
	private DocumentContext5 writerState;

	EmbeddedObjectWriter(DocumentContext5 writerState)
	{
		this.writerState = writerState;
	}

	/**
	 * Builds the upper-cased draw:class-id value. An OLE object description that differs from both
	 * ByteReader.PRIMARY and OleObjectHelper.oleClassGuid wins. Next comes property 4113, then the
	 * prog id mapped from mediaType, each with braces stripped, so "{ab-12}" gives "AB-12". A
	 * mapped id equal to ByteReader.PRIMARY is returned unchanged.
	 */
	private String resolveMimeType(ChartPart part)
	{
		String result;
		app.layout2.NamedEntity entity = part.getOleObject();

		if (entity != null)
		{
			String description = entity.getDescription();

			if (description != null && !StringUtils2.equalsNullSafe(description, ByteReader.PRIMARY.toString()) && !StringUtils2.equalsNullSafe(description, OleObjectHelper.oleClassGuid.toString()))
			{
				return description.toUpperCase();
			}

		}

		String classId = BaseBorder.normalize((String) part.getProperty(4113));

		if (!StringUtils2.equalsNullSafe(classId, ByteReader.PRIMARY.toString()))
		{
			result = StringUtils2.stripChars(classId, '{', '}');
		}
		else
		{
			String normalize = BaseBorder.normalize(StyleValueMapper.ppProgIdFromName(mediaType));

			if (StringUtils2.equalsNullSafe(normalize, ByteReader.PRIMARY.toString()))
			{
				return ByteReader.PRIMARY.toString();
			}

			result = StringUtils2.stripChars(normalize, '{', '}');
		}

		return result.toUpperCase();
	}

	/**
	 * A non-empty OLE format handle means the data is embedded. With an empty handle, its text is
	 * resolved as a path against the document's base directory.
	 */
	private void processObject(app.layout2.ChartPart part)
	{
		DocumentPropertyAccessor dataHandle = part.getOleFormat();
		// Cleared per object so values from the previous object never carry over.
		mediaType = null;
		fullPath = null;
		embeddedFile = null;
		NamedEntity entity = part.getOleObject();
		boolean linked = dataHandle.isEmpty();
		String elementName = "draw:object-ole";
		String objectPath;

		if (!linked)
		{
			// Returns without an object element; handleObject still writes the replacement image.
			if (entity == null)
			{
				return;
			}

			objectPath = StringUtils2.format("Object {0}", writerState.getCounter());
			boolean embedded = tryEmbedDocument(part, objectPath);

			if (!embedded)
			{
				// Not an EmbeddedPart2: an EmbeddedOdf stream in the OLE storage is unpacked as an
				// ODF package and the element becomes draw:object. Without that stream, the whole
				// storage goes into a new part at objectPath.
				app.layout2.OleObjectWriter oleObject = entity.getParent();
				BlockContainer container = new BlockContainer(oleObject.getStorage());
				app.core.Buffer2 odfStream = container.openStream("EmbeddedOdf");

				if (odfStream != null)
				{
					readEmbeddedManifest(odfStream, objectPath);
					elementName = "draw:object";
				}
				else
				{
					container.write((embeddedFile = new PackagePart(objectPath)).getContentInfo());
				}

			}

			// Set by tryEmbedDocument or the storage copy; the EmbeddedOdf branch leaves it null
			// and registers its parts itself.
			if (embeddedFile != null)
			{
				String type = embedded ? "application/octet-stream" : "application/vnd.sun.star.oleobject";

				writerState.getObjects().add(new PictureRef(type, objectPath));
				writerState.getPackage().getEntries().addEntry(embeddedFile);
				fullPath = objectPath;
			}

		}
		else
		{
			objectPath = app.layout2.OdfStyleUtil.resolvePath(dataHandle.getText(), writerState.getDocument().getBaseDirectory(), true);
			fullPath = objectPath;
		}

		writeObjectElement(elementName, fullPath, resolveMimeType(part));
	}

	/**
	 * Copies each manifest file entry into the output package under objectPath and lists it among
	 * the objects. An entry at "/" with an OpenDocument media type is the object itself: it sets
	 * fullPath to "./Object N" and mediaType, and is listed as "Object N/". Paths ending in
	 * manifest.xml are not copied. For example, "content.xml" in "Object 2" is copied from
	 * "/content.xml" to "Object 2/content.xml", and it is listed even when that part is missing.
	 */
	private void readEmbeddedManifest(ByteSink2 stream, String objectPath)
	{
		ZipPackage zipPackage = new ZipPackage(stream);
		PackagePart manifest = zipPackage.getEntries().getEntry("/META-INF/manifest.xml");
		TokenReader reader = new ValueReader(manifest.getContentInfo());

		while (reader.isAtElement("manifest"))
		{
			if (!"file-entry".equals(reader.currentName()))
			{
				reader.skip();
			}

			String entryPath = null;
			String entryType = "";

			while (reader.moveToNextAttribute())
			{
				int index = packageKeys.indexOf(reader.currentName());

				if (index == 0)
				{
					entryType = reader.currentValue();

				}
				else if (index == 1)
				{
					entryPath = reader.currentValue();
				}
			}

			if (entryPath != null)
			{
				int mode = app.core.SequenceConstants.MATCH_MODE;

				if (StringUtils2.contains(entryType, "application/vnd.oasis.opendocument.", mode) && "/".equals(entryPath))
				{
					fullPath = StringUtils2.format("./{0}", objectPath);
					writerState.getObjects().add(new PictureRef(entryType, StringUtils2.format("{0}/", objectPath)));
					mediaType = entryType;

				}
				else if (!StringUtils2.endsWithMode(entryPath, "manifest.xml", mode))
				{
					String partName = StringUtils2.format("/{0}", entryPath);
					String targetPath = StringUtils2.format("{0}{1}", objectPath, partName);
					PackagePart sourcePart = zipPackage.getEntries().getEntry(partName);

					if (sourcePart != null)
					{
						writerState.getPackage().getEntries().addEntry(new PackagePart(targetPath, sourcePart.getContentInfo()));
					}

					writerState.getObjects().add(new PictureRef(entryType, targetPath));
				}
			}
		}
	}

	private void writeReplacementImage(String elementName, app.layout2.ChartPart part)
	{
		MathUtil2 picture = part.getImageData();

		// With isAllowed false no picture is stored. A draw:image pointing at the alt text,
		// resolved as a path, is written only when isVertical holds.
		if (!picture.isAllowed())
		{

			if (picture.isVertical())
			{
				String imagePath = OdfStyleUtil.resolvePath(picture.getAltText(), writerState.getDocument().getBaseDirectory(), true);
				writeObjectElement("draw:image", imagePath, null);
			}

			return;
		}

		byte[] pictureBytes = picture.getPictureBytes();
		String replacementPath = StringUtils2.format("ObjectReplacements/Object {0}", writerState.getCounter());
		PackagePart replacement = new PackagePart(replacementPath);
		writerState.getPackage().getEntries().addEntry(replacement);
		writerState.getObjects().add(new PictureRef("", replacementPath));
		replacement.getContentInfo().write(pictureBytes, 0, pictureBytes.length);
		writeObjectElement(elementName, replacementPath, null);
		writerState.completeReplacement();
	}

	/**
	 * Returns false, leaving embeddedFile untouched, unless the OLE object is an EmbeddedPart2. In
	 * that case a package is built from it with property 4113 and written into a new part at
	 * objectPath.
	 */
	private boolean tryEmbedDocument(app.layout2.ChartPart part, String objectPath)
	{
		EmbeddedPart2 embeddedPart = Casts.castTo(part.getOleObject(), EmbeddedPart2.class);

		if (embeddedPart == null)
		{
			return false;
		}

		StorageDirectory directory = OleObjectHelper.createPackage((String) part.getProperty(4113), embeddedPart, true);
		new BlockContainer(directory).write((embeddedFile = new PackagePart(objectPath)).getContentInfo());
		return true;
	}

	private void writeObjectElement(String elementName, String href, String classId)
	{
		app.core.XmlWriter2 writer = writerState.getXmlWriter();

		writer.startElement(elementName);
		writer.writeAttribute("xlink:href", href);
		writer.writeAttribute("xlink:type", "simple");
		writer.writeAttribute("xlink:show", "embed");
		writer.writeAttribute("xlink:actuate", "onLoad");
		writer.writeAttribute("draw:class-id", classId);
		writer.endVoidTag();
	}

	final void handleObject(app.layout2.ChartPart part)
	{
		writerState.setCounter(writerState.getCounter() + 1);
		processObject(part);
		writeReplacementImage("draw:image", part);
	}
}
