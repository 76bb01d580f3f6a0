package app.layout2;

import app.core.ByteReader;
import app.core.StringUtils3;

/**
 * Manages the identity values stored in a part's property map.
 *
 * <p>On construction, it ensures that properties 1921 and 1922 are present,
 * storing a fresh GUID and an all-zero GUID respectively if they are empty.
 */
public class PartIdentity
{
	/** Backing part entry. */
	private ChartPart properties;
	/** {@link #register()} does nothing while this is positive. */
	private int lockDepth;

	/**
	 * Constructs a {@code PartIdentity} for the given part, filling in
	 * missing GUID values.
	 *
	 * @param part backing part entry
	 */
	PartIdentity(ChartPart part)
	{
		properties = part;

		// Property 1921 is the ID that lookupEntry searches by. A missing or empty value is
		// replaced with a new GUID in the same upper-case "B" form that setId writes.
		if (StringUtils3.isNotEmpty((String) part.getPropertyValue(1921)) == false)
		{
			properties.setProperty(1921, ByteReader.newGuid().format("B").toUpperCase());
		}

		if (StringUtils3.isNotEmpty((String) properties.getPropertyValue(1922)) == false)
		{
			// An existing non-empty value in property 1922 is kept unchanged.
			properties.setProperty(1922, "{00000000-0000-0000-0000-000000000000}");
		}
	}

	/**
	 * Returns the image bytes for this identity: the looked-up entry's
	 * content if valid (or a rendered image if it has none), a rendered
	 * signature image if an entry exists, or the part's own image data.
	 */
	final byte[] resolveBytes()
	{
		// The order matters. A valid entry gives its own content, an existing but invalid entry
		// gives a rendered signature image, and no entry falls back to the part's image data.
		if (isEmbedded() == false)
		{
			if (hasEmbedding())
			{
				return SignatureStamp.renderSignatureImage(this);
			}

			return properties.getImageData().getBytesData();
		}

		// isEmbedded being true means lookupEntry is not null here. Null content falls back to a
		// rendered commented image.
		byte[] imageContent = lookupEntry().getFallbackBytes();
		return (imageContent) == null ? SignatureStamp.renderCommentedImage(this) : imageContent;
	}

	/**
	 * Returns the backing part for this identity.
	 */
	final ChartPart getProperties()
	{
		return properties;
	}

	/**
	 * Returns the boolean stored under property 1980.
	 */
	public boolean isEnabled()
	{
		// The cast and unboxing assume property 1980 holds a Boolean.
		return ((Boolean) properties.getPropertyValue(1980)).booleanValue();
	}

	/**
	 * Returns the string stored under property 1923, or the empty string
	 * if absent.
	 */
	public String getGuid()
	{
		String guid = (String) properties.getPropertyValue(1923);
		return (guid) != null ? guid : "";
	}

	/**
	 * Returns the string stored under property 1924, or the empty string
	 * if absent.
	 */
	public String getRevisionGuid()
	{
		String reviewGuid = (String) properties.getPropertyValue(1924);
		return ((reviewGuid) != null) ? reviewGuid : "";
	}

	/**
	 * Returns {@code true} when an entry exists for the current ID.
	 */
	public boolean hasEmbedding()
	{
		return lookupEntry() != null;
	}

	/**
	 * Returns {@code true} when an entry exists for the current ID and it
	 * is valid.
	 */
	public boolean isEmbedded()
	{
		return (hasEmbedding()) && lookupEntry().isValid();
	}

	/**
	 * Replaces the ID with the upper-case {@code "B"} form of the given GUID.
	 */
	final void setId(ByteReader id)
	{
		properties.setProperty(1921, id.format("B").toUpperCase());
	}

	/**
	 * Looks up the entry for the current ID in the owning document.
	 */
	final Environment2 lookupEntry()
	{
		Document doc = (Document)properties.getDocument();
		String signatureID = (String)properties.getPropertyValue(1921);
		return doc.getSaveContext().find(signatureID);
	}

	/**
	 * Returns a {@code ByteReader} built from the current ID string.
	 */
	final ByteReader getId()
	{
		String signatureID = (String)properties.getPropertyValue(1921);
		return new ByteReader(signatureID);
	}

	/**
	 * Renders the signature summary and stores it as the part's image data,
	 * unless {@code lockDepth} is positive.
	 */
	final void register()
	{
		if ((lockDepth) <= 0)
		{
			// Each call renders the summary again and overwrites the previous image bytes.
			properties.getImageData().setPictureBytes(SignatureStamp.renderSignatureSummary(this));
		}
	}
}
