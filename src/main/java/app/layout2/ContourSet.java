/*
 * Holds an ordered list of Polygon segments and edits it in place. Segments are appended, merged
 * with existing ones through ContourMerger.combine, replaced by their union with a clipping
 * polygon, reversed or transformed.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.Lists;
import java.util.ArrayList;

/**
 * Ordered list of Polygon segments, merged or clipped in place.
 */
final class ContourSet
{
	private ArrayList<Polygon> segments;
	
	ContourSet()
	{
		this.segments = new ArrayList<Polygon>();
	}
	
	ContourSet(ContourSet source)
	{
		// Fills a new list from source, so adding or removing segments on either set does not
		// change the other's list.
		this();
		Lists.addAllFrom(this.segments, source.segments);
	}
	
	ContourSet(Polygon seg)
	{
		this();
		Lists.addAndGetIndex(this.segments, seg);
	}
	
	ContourSet(Polygon seg1, Polygon seg2)
	{
		this();
		Lists.addAndGetIndex(this.segments, seg1);
		Lists.addAndGetIndex(this.segments, seg2);
	}	
		
	final void strokeAll()
	{				
		for (int i = 0; i < this.segments.size(); i++)
		{			
			Polygon seg = this.segments.get(i);			
			seg.reverse(true);			
		}		
	}
	
	final void clipAgainst(Polygon cont)
	{						 
		// Each segment becomes ContourMerger.union(cont, segment). Empty results are dropped and
		// the rest keep their order.
		ArrayList<Polygon> kept = new ArrayList<Polygon>(this.segments.size());
		
		for (int i = 0; i < this.segments.size(); i++)
		{			
			Polygon seg = ContourMerger.union(cont, this.segmentAt(i));			
			if (seg.size() != 0) 
				Lists.addAndGetIndex(kept, seg);         
		}
        
		this.segments.clear();        
		Lists.addAllFrom(this.segments, kept);
	}
	
	final void addSegment(Polygon cont)
	{         
		Lists.addAndGetIndex(this.segments, cont);
	}
	
	final void addAll(ContourSet rgn)
    {        
		for (Polygon c : rgn.segments)
            this.mergeSegment(c);
    }
	
	final void mergeSegment(Polygon cont)
	{		
		boolean merged = false;
		
		// Iterates a snapshot because matched segments are removed from this.segments inside the
		// loop.
		ArrayList<Polygon> list = Lists.newArrayList(this.segments);
        
		for (int i = 0; i < list.size(); i++)
		{			
			Polygon c = list.get(i);
			
			ContourSet rgn2 =  ContourMerger.combine(c, cont);
            
			// When combine yields a single segment, it replaces both the old segment and cont, and
			// then becomes cont for the later segments, so one new segment can absorb several.
			// Example: adding B to [A, C] where A and C each join B merges A and B into AB, then
			// AB and C into ABC, leaving [ABC].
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
	
	final ArrayList<Polygon> copySegments()
	{		   
		return Lists.newArrayList(this.segments);           		
	}
	
	
	final int size()
	{		
		return this.segments.size();		
	}
	
	final void transformAll(FloatMatrix mat)
    {        
		for (Polygon seg : this.segments)
			seg.transform(mat);
    }
	
	final Polygon segmentAt(int index)
	{		   				
		// An out-of-range index raises IllegalArgumentException, not IndexOutOfBoundsException.
		if (index < 0 || index >= this.segments.size())
		{   
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "index");
		}
        
		return this.segments.get(index);	
	}

}
