/*
 * Passes each ContentVisitor callback straight through to another visitor, so a subclass can stand
 * in front of a real writer and change only the handling of option blocks. The target is swapped
 * through setDelegate and read on every call, so a visit made after switching goes to the new
 * delegate.
 */
package app.core;

/**
 * Forwards every visitor call to the delegate, and setDelegate must be called before the first
 * visit. Only beginOptions and endOptions can be overridden.
 */
public abstract class DelegatingWriter extends ContentVisitor
	{
	/**
	 * Null until setDelegate runs; a visit before then throws NullPointerException.
	 */
	private ContentVisitor delegate;

	@Override
	public final void visitBefore(Segment cmd)
		{
		delegate.visitBefore(cmd);
		}

	@Override
	public final void visitTaggedValue(TaggedValue gstate)
		{
		delegate.visitTaggedValue(gstate);
		}

	/**
	 * Can be called again mid-stream; callbacks already forwarded stay with the previous delegate.
	 */
	public final void setDelegate(ContentVisitor delegate)
		{
		this.delegate = delegate;
		}

	@Override
	public final void visitStyledText(StyledText line)
		{
		delegate.visitStyledText(line);
		}

	@Override
	public final void visitTextShape(TextShape text)
		{
		delegate.visitTextShape(text);
		}

	/**
	 * An override that does not call super stops the delegate from seeing the start of the options
	 * block while it still receives the block's contents.
	 */
	@Override
	public void beginOptions(Options closeCurve)
		{
		delegate.beginOptions(closeCurve);
		}

	@Override
	public final void visitRenderItem(RenderItem glyphs)
		{
		delegate.visitRenderItem(glyphs);
		}

	@Override
	public final void visitFontNameKey(FontNameKey font)
		{
		delegate.visitFontNameKey(font);
		}

	@Override
	public final void visitPageStart(PageInfo2 streaming)
		{
		delegate.visitPageStart(streaming);
		}

	@Override
	public void endOptions(Options closeCurve)
		{
		delegate.endOptions(closeCurve);
		}

	@Override
	public final void visitStreamObject(PdfStreamObject image)
		{
		delegate.visitStreamObject(image);
		}

	@Override
	public final void visitSymbolText(SymbolText mark)
		{
		delegate.visitSymbolText(mark);
		}

	@Override
	public final void visitStyledTextRun(StyledTextRun patternText)
		{
		delegate.visitStyledTextRun(patternText);
		}

	@Override
	public final void visitPageEnd(PageInfo2 streaming)
		{
		delegate.visitPageEnd(streaming);
		}

	@Override
	public final void visitPathElement(PathElement path)
		{
		delegate.visitPathElement(path);
		}

	@Override
	public final void visitAnimatedShape(AnimatedShape gs)
		{
		delegate.visitAnimatedShape(gs);
		}

	@Override
	public final void visitAfter(Segment bt)
		{
		delegate.visitAfter(bt);
		}
	}
