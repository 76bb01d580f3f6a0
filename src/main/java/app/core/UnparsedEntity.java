/*
 * An external entity that carries a notation name and is never parsed: isParsed is false and
 * process always throws IllegalStateException, so callers must check isParsed before asking for
 * input.
 */
package app.core;

import java.net.URL;

public final class UnparsedEntity extends ExternalEntity
{
	final String notationName;

	public UnparsedEntity(FontMetrics fontMetrics, String name, URL systemId, String publicId, String baseUri,
			String notationName)
	{
		super(fontMetrics, name, systemId, publicId, baseUri);
		this.notationName = notationName;
	}

	@Override
	public final String getNotationName()
	{
		return this.notationName;
	}

	@Override
	public final boolean isParsed()
	{
		return false;
	}

	@Override
	public final FontInput process(FontInput resolver, ScriptEvaluator evaluator,
			ReaderConfig pool, int source)
	{
		throw new IllegalStateException(
				"Internal error: createInputSource() called for unparsed (external) entity.");
	}
}
