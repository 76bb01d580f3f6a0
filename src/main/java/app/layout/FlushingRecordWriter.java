/*
 * Wraps another RenderSink and forwards each call to it. Before drawing, measuring or drawing
 * symbols, it pushes the owner's current state into the delegate. Before computing a path's
 * bounds, it also pushes the owner's transform, so the delegate works from the owner's latest
 * settings.
 */
package app.layout;

import app.layout.Path2;

class FlushingRecordWriter implements RenderSink
{
	private RenderStateOwner owner;
	private RenderSink delegate;

	public FlushingRecordWriter(RenderStateOwner owner, RenderSink delegate)
	{
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public float widthOf(DrawingFont g)
	{
		return delegate.widthOf(g);
	}

	@Override
	public Size drawText(String id, DrawingFont g, Point pos,
		PaintState opts)
	{
		delegate.setState(owner.state());

		return delegate.drawText(id, g, pos, opts);
	}

	@Override
	public Size measureText(String id, DrawingFont g)
	{
		delegate.setState(owner.state());

		return delegate.measureText(id, g);
	}

	@Override
	public Size drawTextIn(String id, DrawingFont g, Size viewport,
		PaintState opts)
	{
		delegate.setState(owner.state());

		return delegate.drawTextIn(id, g, viewport, opts);
	}

	@Override
	public Rect3 boundsOf(Path2 path)
	{
		// Only bounds pull in the owner's transform; the text calls use whatever transform the
		// delegate already holds.
		delegate.setTransform(owner.transform());
		delegate.setState(owner.state());

		return delegate.boundsOf(path);
	}

	@Override
	public void setState(int kind)
	{
		delegate.setState(kind);
	}

	@Override
	public void setTransform(Transform tr)
	{
		delegate.setTransform(tr);
	}

	@Override
	public Size drawSymbol(String id, DrawingFont g, int ch,
		PaintState opts)
	{
		delegate.setState(owner.state());

		return delegate.drawSymbol(id, g, ch, opts);
	}

	@Override
	public boolean isVisible(Path2 path)
	{
		// Passes straight through without syncing state or transform, unlike the drawing calls.
		return delegate.isVisible(path);
	}

	@Override
	public void flush()
	{
		delegate.flush();
	}
}
