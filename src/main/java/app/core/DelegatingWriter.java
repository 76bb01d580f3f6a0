package app.core;

/**
 * Forwards every visitor call to the delegate, and setDelegate must be called before the first
 * visit. Only beginCurve and endCurve can be overridden.
 */
public abstract class DelegatingWriter extends ContentVisitor
	{
	private ContentVisitor delegate;

	@Override
	public final void beginCommandBlock(CommandBlock cmd)
		{
		delegate.beginCommandBlock(cmd);
		}

	@Override
	public final boolean visitGraphicsState(GraphicsStateNode gstate)
		{
		// Returns the delegate's result unchanged.
		return delegate.visitGraphicsState(gstate);
		}

	public final void setDelegate(ContentVisitor delegate)
		{
		this.delegate = delegate;
		}

	@Override
	public final void visitLine(LineNode line)
		{
		delegate.visitLine(line);
		}

	@Override
	public final void visitText(TextNode text)
		{
		delegate.visitText(text);
		}

	@Override
	public void beginCurve(CurveNode closeCurve)
		{
		delegate.beginCurve(closeCurve);
		}

	@Override
	public final void visitGlyphs(GlyphsNode glyphs)
		{
		delegate.visitGlyphs(glyphs);
		}

	@Override
	public final void beginFont(FontNode font)
		{
		delegate.beginFont(font);
		}

	@Override
	public final void beginStreaming(StreamingNode streaming)
		{
		delegate.beginStreaming(streaming);
		}

	@Override
	public void endCurve(CurveNode closeCurve)
		{
		delegate.endCurve(closeCurve);
		}

	@Override
	public final void visitImage(ImageNode image)
		{
		delegate.visitImage(image);
		}

	@Override
	public final void visitMark(MarkNode mark)
		{
		delegate.visitMark(mark);
		}

	@Override
	public final void visitPatternText(PatternTextNode patternText)
		{
		delegate.visitPatternText(patternText);
		}

	@Override
	public final void endStreaming(StreamingNode streaming)
		{
		delegate.endStreaming(streaming);
		}

	@Override
	public final void visitPath(PathNode path)
		{
		delegate.visitPath(path);
		}

	@Override
	public final void visitGraphicsGroup(GraphicsGroup gs)
		{
		delegate.visitGraphicsGroup(gs);
		}

	@Override
	public final void endFont(FontNode fontTag)
		{
		delegate.endFont(fontTag);
		}

	@Override
	public final void endCommandBlock(CommandBlock bt)
		{
		delegate.endCommandBlock(bt);
		}

	@Override
	public final void visitStream(StreamNode stream)
		{
		delegate.visitStream(stream);
		}

	@Override
	public final void visitXObject(XObjectNode x)
		{
		delegate.visitXObject(x);
		}
	}
