/*
 * A container node of type 37 that accepts any child and keeps an index given at construction.
 * Visiting it goes straight to its children, and isEmptyBar checks whether its single box child
 * sets anything beyond a fixed set of bar defaults.
 */
package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;

class SingleNodeHolder extends ContentNode4<Node2>
{
	SingleNodeHolder(DocumentNode2 gs, int index)
	{
		super(gs);
		this.index = index;
	}

	@Override
	public int getNodeType()
	{
		return 37;
	}

	@Override
	final int visitStart(NodeVisitor9 childType)
	{
		return 0;
	}

	@Override
	final int visitEnd(NodeVisitor9 childType)
	{
		return 0;
	}

	@Override
	final boolean canInsertChild(Node2 newChild)
	{
		return true;
	}

	@Override
	public boolean accept(NodeVisitor9 other)
	{
		return this.acceptChildren(other);
	}

	final int getIndex()
	{
		return this.index;
	}

	// True when the only child is a box whose properties add nothing beyond the bar defaults.
	final boolean isEmptyBar()
	{
		if (this.getChildNodes().getCount() > 1)
		{
			return false;
		}
		StyledBox section = Casts.castTo(this.getChildNodes().nodeAt(0), StyledBox.class);
		if (section == null)
		{
			return false;
		}
		DocumentProperties props = (DocumentProperties) section.getProps().copyResolved();
		props.removeIgnored();
		int num = 0;
		// Entries whose value is the same object the box returns for that key are dropped; num
		// advances only when an entry stays, so the entry now at num is checked next.
		while (num < props.getCount())
		{
			int key = props.keyAt(num);
			Object pVal = section.getProperty(key);
			if (ObjectUtils.isSameObject(props.getValue(key), pVal))
			{
				props.removeAt(num);
			}
			else
			{
				num++;
			}
		}
		// Bar defaults are 0 for 1000 and 1220 and LineSpacing2(240, 2) for 1650; after the merge,
		// keys 1580, 1610, 1620 and 1630 are deleted, so only other remaining keys make the result
		// non-empty.
		PropertySet4 barProps = new DocumentProperties();
		barProps.setValue(1000, 0);
		barProps.setValue(1220, 0);
		barProps.setValue(1650, new LineSpacing2(240, 2));
		props.mergeInto(barProps);
		props.delete(1580);
		props.delete(1610);
		props.delete(1620);
		props.delete(1630);
		return props.getCount() <= 0;
	}

	private int index;
}
