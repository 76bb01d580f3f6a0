/*
 * Pairs each added layout item with a target rectangle taken from its renderer and keeps the
 * group's bounds as the union of all targets. Targets can be shifted to the origin, logged, or
 * written back to the items, while zooming and relayout act only on the renderers.
 */
package app.layout2;

import app.core.Lists;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;

final class BoxGroup
{
	/**
	 * Held as given; each item passed to addElement needs a renderer here, or createEntry fails on
	 * the null lookup result.
	 */
	private HashMap<LayoutItem2, BoxRenderer> renderers;
	
	private ArrayList<PairHolder> entries = new ArrayList<PairHolder>();
	private Rectangle bounds = new Rectangle();
	
	public BoxGroup(HashMap<LayoutItem2, BoxRenderer> itemRenderers)
	{
		renderers = itemRenderers;
	}
	
	private void applyScale(float dx, float sy)
	{
		for(PairHolder lb: entries)
		{
			BoxRenderer render = this.rendererFor(lb);
			render.scale(dx, sy);
		}
	}

	private PairHolder createEntry(LayoutItem2 item)
	{
		PairHolder lb = new PairHolder(item);
		BoxRenderer render = rendererFor(lb);
		
		// The target uses wherever the renderer stands at the moment the item is added.
		Rectangle target = new Rectangle(render.getBounds().getLocation(), item.getOffset());
		lb.setTarget(target);
		
		return lb;
	}
	
	private BoxRenderer rendererFor(PairHolder lb)
	{
		return renderers.get(lb.getSource());
	}
	
	// scale factors are capped at 1, so entries are only ever shrunk
	public final void applyZoom(long xy, boolean withAspect)
	{
		// The low 32 bits of xy hold the raw bits of the view width as a float. Example: bounds
		// 200 by 100 and a view of 100 by 80 give dx 0.5 and dy 0.8; with withAspect both become
		// 0.5.
		int v = (int)xy;
		float dx = Float.intBitsToFloat(v) < bounds.getWidth() ?
				Float.intBitsToFloat(v) / bounds.getWidth() : 1.0f;
		float dy = PackedPoint.getY(xy) < bounds.getHeight() ?
				PackedPoint.getY(xy) / bounds.getHeight() : 1.0f;
		if(MathUtil.nearlyEquals(dx, 1.0f) && MathUtil.nearlyEquals(dy, 1.0f))
			return;
		if(withAspect)
		{
			dx = Math.min(dx, dy);
			dy = Math.min(dx, dy);
		}
		
		applyScale(dx, dy);
	}

	public final boolean fitsView(long xy)
	{
		return MathUtil.isLessOrEqual(bounds.getWidth(), Float.intBitsToFloat((int)xy)) && 
				MathUtil.isLessOrEqual(bounds.getHeight(), PackedPoint.getY(xy));
	}
	
	public final void paintAll(LayoutLogger writer)
	{
		for(PairHolder match: entries)
		{
			writer.logLocation(match.getSource(), match.getTarget());
		}
	}
	
	public final void addElement(LayoutItem2 item)
	{
		PairHolder lb = createEntry(item);
        Lists.add(entries, lb);
        bounds = Rectangle.union(bounds, lb.getTarget());
	}
	
	public final Rectangle getBounds()
	{
		return bounds;
	}
	
	public final void flushStyles()
	{
		for(PairHolder pair: entries)
		{
			LayoutItem2 box = pair.getSource();
			box.setExtent(pair.getTarget().getLocation());
		}
	}

	// moves all entries so that the group's bounds start at the origin
	public final void recenter()
	{
		// Example: bounds at (10, -5) shift every target by (-10, 5), keeping sizes and relative
		// positions.
		long q = PackedPoint.pack(-bounds.getX(), -bounds.getY());
		
		for(PairHolder pair: entries)
		{
			Rectangle lr = pair.getTarget();
			lr = new Rectangle(PackedPoint.add(lr.getLocation(), q), lr.getSize());
			pair.setTarget(lr);
		}
		
		bounds = new Rectangle(0L, bounds.getSize());
	}

	public final void relayout()
	{
		for(PairHolder lb: this.entries)
		{
			rendererFor(lb).layout();
		}
	}
	
	
}
