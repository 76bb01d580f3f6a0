/*
 * Holds a border's color spec and weight for an owning transformer, with a deep copy, a test for
 * any border at all, and a value comparison.
 */
package app.layout;

public class BorderState
{
	ColorSpec borders;
	int weight;
	Transformer owner;
	
	BorderState(Transformer owner_)
	{
		owner = owner_;
	}
	
	void copyFrom(BorderState value)
	{
		if (value.borders != null)
		{
			borders = new ColorSpec(true);
			borders.copyFrom(value.borders);
		}
		else
		{
			borders = null;
		}
		
		weight = value.weight;
	}
	
	boolean hasBorders()
	{
		return weight != 0 || borders != null;
	}
	
	boolean equalsState(BorderState b)
	{
		// Two null specs match here and fall through to comparing weights; exactly one null spec
		// means unequal.
		if (borders != null || b.borders != null)
		{
			if (borders == null)
			{
				return false;
			}
			
			if (b.borders == null)
			{
				return false;
			}
			
			if (!borders.equalsValue(b.borders))
			{
				return false;
			}
		}
		
		return weight == b.weight;
	}
}
