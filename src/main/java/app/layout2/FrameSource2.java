/*
 * Wraps a byte resource in a decoding reader whose encoding is resolved from the load options and
 * parser state; reset parses that reader and renders the result into a document renderer for the
 * same document.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.DecodingReader;
import app.core.TextEncoding;

final class FrameSource2 implements StreamSource
{
	private DecodingReader sourceRef;
	private DocumentRenderer handler;
	private Document context;
	private LoadOptions callback;

	FrameSource2(ByteSink2 resource, LoadOptions callback, BlockParserState state, Document context)
	{
		TextEncoding encoding = TextFrameRenderer.resolveFont(callback, state);
		
		this.sourceRef = new DecodingReader(resource, encoding);
		this.handler = new DocumentRenderer(context);
		this.context = context;
		this.callback = callback;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public ByteSink2 readNext()
	{
		return null;
	}

	@Override
	public void reset()
	{
		// Each call builds a new parser and a new dispatcher.
		RangeInfo parser = new RangeInfo();
		ShapeEventDispatcher eventer= new ShapeEventDispatcher(context, callback);
		parser.parse(sourceRef, eventer);
		parser.renderTo(handler);
	}

}
