/*
 * Collects ShadingLimit entries for one StyleKey owner and holds two positions, maxPos and minPos.
 * Infinity marks a position as unset. setScale and setValue store values converted by the owner's
 * kind, and getValue prefers maxPos when it is set. After reset3 marks the set finished, getFill
 * returns one extreme maximum over the entries. getSegments makes one ZoomAction per entry at the
 * current value.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

class TabStopSet implements ShapePath 
{
	private StyleKey owner;
	private boolean leftAlign = true;
	private ArrayList<ShadingLimit> entries;

	private LayoutItem2 context;
	public final LayoutItem2 getSelection() 
	{
		return this.context;
	}

	public final StyleKey getShape() 
	{
		return this.owner;
	}

	public final int getType() 
	{
		return this.owner.getKind();
	}

	public final boolean isEnabled() 
	{
		return this.pending;
	}

	private boolean pending;
	public final void setEnabled(boolean value)
	{
		this.pending = value;
	}

	public final boolean isClosed() 
	{
		return this.finished;
	}

	private boolean finished;

	/**
	 * Both positions start as infinity, meaning unset. getValue and getSegments rely on this.
	 */
	private float maxPos = Float.POSITIVE_INFINITY;
	public final float getScale() 
	{
		return Float.POSITIVE_INFINITY;
	}

	public final void setScale(float value) 
	{
		// The value is converted according to the owner's kind before it is stored.
		this.maxPos = ShadingLimit.convert(this.owner.getKind(), value);
	}

	private float minPos = Float.POSITIVE_INFINITY;
	public final float getValue() 
	{
		// A set maxPos takes precedence. minPos is used only when maxPos is unset.
		if (!Float.isInfinite(this.maxPos))
			return this.maxPos;

		return this.minPos;
	}

	public final void setValue(float value) 
	{
		this.minPos = ShadingLimit.convert(this.owner.getKind(), value);
	}

	public final float getMaximum() 
	{
		return this.minPos;
	}

	public final float getStep() 
	{
		return this.maxPos;
	}

	public final void setLocked(boolean value)
	{
	}

	private float extremum(boolean flag) 
	{
		// Entries with infinite maxima are ignored. For example, maxima 3, infinity and 7 give 7
		// when flag is true and 3 otherwise. The result is infinity when no entry has a finite
		// maximum.
		float returnValue = Float.POSITIVE_INFINITY;
		for (ShadingLimit limit: this.entries)
		{
			if (!Float.isInfinite(limit.getMaximum()))
			{
				if (Float.isInfinite(returnValue))
					returnValue = limit.getMaximum();
				else
				{
					float step = limit.getMaximum();
					if (flag)
						returnValue = Math.max(returnValue, step);
					else
						returnValue = Math.min(returnValue, step);
				}
			}
		}

		return returnValue;
	}

	public final void reset() 
	{
		// While leftAlign is true, infinity is passed through the conversion. After
		// clearLeftAlign, 0 is passed instead.
		this.setValue(this.leftAlign ? Float.POSITIVE_INFINITY : 0.0F);
		this.setScale(this.leftAlign ? Float.POSITIVE_INFINITY : 0.0F);
		this.pending = false;
	}

	public final void reset3() 
	{
		this.finished = true;
	}

	public final void clearLeftAlign() 
	{
		this.leftAlign = false;
	}

	/** Same as {@link #clearLeftAlign()}: from now on reset converts 0 instead of unsetting. */
	public final void refresh()
	{
		this.clearLeftAlign();
	}

	private boolean anyRightAligned() 
	{
		for (ShadingLimit value: this.entries)
		{
			if (value.isFlagged())
				return true;
		}

		return false;
	}

	private boolean anyMarked()
	{
		for (ShadingLimit limit: this.entries)
		{
			if (limit.isEnabled())
				return true;
		}

		return false;
	}

	public final ParentSyncChange getFill() 
	{
		// getFill returns null until reset3 has run, when no entry is enabled, or when no entry
		// has a finite maximum.
		if (!this.finished)
			return null;

		if (!this.anyMarked())
			return null;

		// If any entry is flagged, the largest maximum is used. Otherwise the smallest is used.
		float r = this.extremum(this.anyRightAligned());
		if (Float.isInfinite(r))
			return null;

		return new ParentSyncChange(r, this);
	}

	public final ArrayList<AbstractShape> getSegments() 
	{
		ArrayList<AbstractShape> returnValue = new ArrayList<AbstractShape>();
		float dist = this.getValue();
		// With no value set, the result is an empty list.
		if (Float.isInfinite(dist))
			return returnValue;

		// Every segment gets the same distance, paired with its own entry.
		for (ShadingLimit limit: this.entries)
			Lists.addAndGetIndex(returnValue, new ZoomAction(dist, limit));

		return returnValue;
	}

	public final ArrayList<ShadingLimit> getEntries() 
	{
		return this.entries;
	}

	public TabStopSet(StyleKey st, LayoutItem2 co) 
	{
		this.owner = st;
		this.context = co;
		this.entries = new ArrayList<ShadingLimit>();
	}
}
