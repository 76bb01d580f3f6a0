/*
 * The base for resources that carry a name, a MIME type and an optional text encoding. Subclasses
 * supply the bytes through createStream. hasSource is false when the encoding is null.
 */
package app.layout2;

import app.core.TextEncoding;

abstract class NamedResource
{
	protected NamedResource(TextEncoding source, String name, String mimeType)
	{
		this.source = source;
		this.name = name;
		this.mimeType = mimeType;
	}

	private app.core.TextEncoding source;
	private String name;
	private String mimeType;

	abstract app.core.Buffer2 createStream();

	final String getName()
	{
		return name;
	}

	final String getMimeType()
	{
		return mimeType;
	}

	final boolean hasSource()
	{
		return source != null;
	}

	final app.core.TextEncoding getSource()
	{
		return source;
	}
}
