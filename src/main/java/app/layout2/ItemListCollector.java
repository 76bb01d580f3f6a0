/*
 * Walks an Options tree and replaces each path element with the pieces its decoder splits it into,
 * keeping child order. beginOptions saves the enclosing owner and slot array on stacks and sizes a
 * new slot array to the node's children. visitPathElement fills the slot at the element's index.
 * endOptions splices the slots into the node and restores the outer state, so nesting works at any
 * depth.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.ContentVisitor;
import app.core.DecoderFactory;
import app.core.Marker;
import app.core.Options;
import app.core.PathElement;
import app.core.PointOptions;
import app.core.StrokeStyle;

final class ItemListCollector extends ContentVisitor
{
	private Options owner;
	private app.core.ReverseStack<Options> nodeStack = new app.core.ReverseStack<Options>();
	private Object[] slots;
	private app.core.ReverseStack<Object[]> slotStack = new app.core.ReverseStack<Object[]>();

	static void install(Options node)
	{
		node.accept(new ItemListCollector());
	}

	public final boolean handlesMarker(Marker marker)
	{
		return false;
	}

	@Override
	public final void beginOptions(Options node)
	{
		nodeStack.push(owner);
		owner = node;
		slotStack.push(slots);
		slots = new Object[node.size()];
		super.beginOptions(node);
	}

	@Override
	public final void endOptions(Options node)
	{
		// shift tracks how far later children moved. For example, if slot 1 splits into 3 pieces,
		// original child 2 now sits at index 4; an empty list removes the child and shifts later
		// ones back by 1.
		int shift = 0;
		for (int i = 0; i < slots.length; i++)
		{
			ArrayList items = (ArrayList) slots[i];
			if (items != null)
			{
				int position = i + shift;
				node.removeAt(position);
				for (PathElement element : (ArrayList<PathElement>) items)
				{
					node.insert(position, element);
					position++;
				}
				shift += items.size() - 1;
			}
		}
		owner = nodeStack.pop();
		slots = slotStack.pop();
		super.endOptions(node);
	}

	@Override
	public final void visitPathElement(PathElement item)
	{
		StrokeStyle state = item.getState() == null ? new StrokeStyle() : item.getState().copy();
		ArrayList list = DecoderFactory.create(item, new PointOptions(state, false, false, false)).split();
		// A null split becomes an empty list, so the element is removed instead of left in place.
		if (list == null)
		{
			list = new ArrayList();
		}
		// The index comes from the current owner, so the item must be a direct child of the
		// Options being visited.
		slots[owner.indexOf(item)] = list;
		super.visitPathElement(item);
	}

}
