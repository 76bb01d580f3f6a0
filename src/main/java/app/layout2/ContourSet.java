package app.layout2;

import app.core.FloatMatrix;
import app.core.Lists;
import java.util.ArrayList;

/**
 * Ordered list of Contour2 segments, merged or clipped in place.
 */
final class ContourSet
{
	private ArrayList<Contour2> segments;
	
	ContourSet()
	{
		this.segments = new ArrayList<Contour2>();
	}
	
	ContourSet(ContourSet source)
	{
		this();
		Lists.addAllFrom(this.segments, source.segments);
	}
	
	ContourSet(Contour2 seg)
	{
		this();
		Lists.addAndGetIndex(this.segments, seg);
	}
	
	ContourSet(Contour2 seg1, Contour2 seg2)
	{
		this();
		Lists.addAndGetIndex(this.segments, seg1);
		Lists.addAndGetIndex(this.segments, seg2);
	}	
		
	final void strokeAll()
	{				
		for (int i = 0; i < this.segments.size(); i++)
		{			
			Contour2 seg = this.segments.get(i);			
			seg.reverse(true);			
		}		
	}
	
	/**
	 * Replaces each segment with its union against cont. Results with no points are dropped, so
	 * size() can shrink.
	 */
	final void clipAgainst(Contour2 cont)
	{						 
		ArrayList<Contour2> list1 = new ArrayList<Contour2>(this.segments.size());
		
		for (int i = 0; i < this.segments.size(); i++)
		{			
			Contour2 seg = ContourMerger.union(cont, this.segmentAt(i));			
			if (seg.size() != 0) 
				Lists.addAndGetIndex(list1, seg);         
		}
        
		// Cleared only after the loop, because segmentAt reads the old list on every pass.
		this.segments.clear();        
		Lists.addAllFrom(this.segments, list1);
	}
	
	final void addSegment(Contour2 cont)
	{         
		Lists.addAndGetIndex(this.segments, cont);
	}
	
	final void addAll(ContourSet rgn)
    {        
		for (Contour2 c : rgn.segments)
            this.mergeSegment(c);
    }
	
	/**
	 * Iterates over a snapshot so segments can be changed inside the loop. Whenever combine yields
	 * one contour, both inputs are removed and the result becomes cont, so later segments merge
	 * into the growing result. If nothing merges, cont is appended as given.
	 */
	final void mergeSegment(Contour2 cont)
	{		
		boolean merged = false;
		
		ArrayList<Contour2> list = Lists.newArrayList(this.segments);
        
		for (int i = 0; i < list.size(); i++)
		{			
			Contour2 c = list.get(i);
			
			ContourSet rgn2 =  ContourMerger.combine(c, cont);
            
			if (rgn2.segments.size() == 1)
			{
				this.segments.remove(c);
				this.segments.remove(cont);
				cont = rgn2.segmentAt(0);
				Lists.addAndGetIndex(this.segments, cont);
				merged = true;
			}
		}
        
		if (!merged) 
			Lists.addAndGetIndex(this.segments, cont);
	}
	
	final ArrayList<Contour2> copySegments()
	{		   
		return Lists.newArrayList(this.segments);           		
	}
	
	
	final int size()
	{		
		return this.segments.size();		
	}
	
	final void transformAll(FloatMatrix mat)
    {        
		for (Contour2 seg : this.segments)
			seg.transform(mat);
    }
	
	final Contour2 segmentAt(int index)
	{		   				
		// Valid indexes are 0 to size()-1. Anything else throws IllegalArgumentException, not
		// IndexOutOfBoundsException.
		if (index < 0 || index >= this.segments.size())
		{   
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "index");
		}
        
		return this.segments.get(index);	
	}

}
