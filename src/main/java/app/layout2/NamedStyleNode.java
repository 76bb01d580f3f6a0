/*
 * A named resource that holds a string. Each createStream call writes that string through a
 * MimeWriter, using the source encoding, into a new in-memory buffer.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.MimeWriter;
import app.core.TextEncoding;

final class NamedStyleNode extends NamedResource
{
	private String content;

	NamedStyleNode(TextEncoding source, String name, String type, String content)
	{
		super(source, name, type);
		this.content = content;
	}

	@Override
	final Buffer2 createStream()
	{
		// Writes the content into a new stream positioned at its start
		Buffer2 stream = new Buffer2();
		MimeWriter writer = new MimeWriter(stream, getSource());
		writer.writeString(content);
		writer.close();

		stream.setPosition(0L);
		return stream;
	}

	final String getContent()
	{
		return content;
	}
}
