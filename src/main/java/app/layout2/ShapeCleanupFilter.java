/*
 * Filters content, deferring some removals and record starts until reset. accept removes a box at
 * once, but queues any box for which getChild(9, 0, true) or getChild(10, 0, true) finds a node.
 * matches writes a page's start immediately unless shouldKeep asks to queue it. reset then writes
 * the queued starts and removes queued boxes still in the tree.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

class ShapeCleanupFilter implements ContentHandler
{
	private ArrayList<StyledBox> pendingShapes = new ArrayList<StyledBox>();
	private ArrayList<FieldBase> pendingRecords = new ArrayList<FieldBase>();
	
	@Override
	public final boolean accept(StyledBox box)
	{
		if (isRemovable(box))
		{
			pendingShapes.add(box);
			return false;
		}
		
		box.remove();
		return true;
	}
	
	@Override
	public final void reset()
	{
		for (FieldBase node : pendingRecords)
		{
			SeparatorWriter.writeStart(node);
		}
		
		Iterator<StyledBox> iterator = pendingShapes.iterator();
		while (iterator.hasNext())
		{
			StyledBox shape = iterator.next();
			if (shape.getParentNode() != null)
				shape.remove();
		}
	}
	
	@Override
	public final boolean matches(LayoutBox6 box)
	{
		return processNode(box);
	}
	
	protected boolean isRemovable(StyledBox box)
	{
		if (box.getChild(9, 0, true) != null)
			return true;
		
		return box.getChild(10, 0, true) != null;
	}
	
	/**
	 * Returns false by default, so matches writes every page's start at once unless a subclass
	 * overrides this.
	 */
	protected boolean shouldKeep(LayoutBox6 node)
	{
		return false;
	}
	
	protected final void addPendingRecord(FieldBase node)
	{
		pendingRecords.add(node);
	}
	
	protected boolean processNode(LayoutBox6 box)
	{
		boolean removable = shouldKeep(box);
		FieldBase node = box.getPage();
		if (removable)
		{
			addPendingRecord(node);
			return false;
		}
		SeparatorWriter.writeStart(node);
		return true;
	}
}
