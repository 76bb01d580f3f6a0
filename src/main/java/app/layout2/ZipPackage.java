package app.layout2;

import java.util.ArrayList;

/** 
 * Represents a package read from a Zip stream.
 */
 final class ZipPackage
{
	private EntryCollection entries;

	/** 
	 * Initializes a new instance of the <see cref="ZipPackage"/> class.
	 */
	ZipPackage()
	{
		entries = new EntryCollection();
	}

	/** 
	 * Initializes a new instance of the <see cref="ZipPackage"/> class
	 * from the given stream.
	 */
	ZipPackage(app.core.ByteSink2 stream)
	{
		this();
		readEntries(stream);
	}

	private void readEntries(app.core.ByteSink2 stream)
	{
		app.core.ZipDetectingStream zipStream = new app.core.ZipDetectingStream(stream);
		try
		{
			while (zipStream.isOneShot())
			{
				// Entry names are made absolute.
				PackagePart pc1 = new PackagePart(OdfStyleUtil.toAbsolutePath(zipStream.mediaType()));
				entries.addEntry(pc1);
				zipStream.writeTo(pc1.getContentInfo());
				// Each part is rewound after filling, so readers start at offset 0.
				pc1.getContentInfo().setPosition(0L);
			}
		}
		finally
		{
			// The zip stream is closed even if reading fails.
			zipStream.close();
		}
	}

	/** 
	 * Gets entry corresponding to the given name.
	 */
	final PackagePart findEntry(String name)
	{
		return entries.getEntry(name);
	}

	/** 
	 * Gets the entries included in this package.
	 */
	final EntryCollection getEntries()
	{
		return entries;
	}

	/** 
	 * Writes the entries in this package to the given stream.
	 */
	final void writeEntries(app.core.ByteSink2 destination, String mimeType, ArrayList<PictureRef> bitmapRefs)
	{
		app.core.ZipPdfWriter writer = new app.core.ZipPdfWriter(destination);

		//manage mimetype
		if (findEntry("/mimetype") == null && findEntry("mimetype") == null)
		{
			writer.storeBytes("mimetype", app.core.TextEncoding.getDefault().encode(mimeType));
		}

		for (PackagePart zipPart : entries)
		{
			// Rewound before writing, since the content may have been read earlier.
			zipPart.getContentInfo().setPosition(0L);

			if (OdfStyleUtil.hasMatchingFlag(zipPart, bitmapRefs))
			{
				// The full part path, without the leading slash, is used as the name, so the
				// folder structure is kept.
				writer.storeBytes(toEntryName(zipPart.getName()), zipPart.getContentInfo().toArray());
			}
			else
			{
				// Parts without a matching bitmap reference are written from their stream rather
				// than from a byte array.
				writer.addEntry(toEntryName(zipPart.getName()), zipPart.getContentInfo());
			}
		}
		writer.finish();
	}

	private static String toEntryName(String name)
	{
		return name.startsWith("/") ? name.substring(1) : name;
	}
}
