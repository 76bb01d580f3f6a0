/*
 * Fans one visitPair call out to a list of PairVisitor children in the order they were added, so a
 * group of visitors can be passed where one is expected.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class CompositeHandler2 implements PairVisitor
{
  private ArrayList<PairVisitor> children = new ArrayList<>();
  
  static PairVisitor of(PairVisitor... visitors)
  {
    CompositeHandler2 composite = new CompositeHandler2();
    // Reads exactly visitors[0] and visitors[1]; a null entry is skipped, so of(a, null) yields a
    // composite holding only a.
    for (int i=0;i<2;i++)
    {
    	PairVisitor visitor=visitors[i];
      if (visitor != null) {
        composite.add(visitor);
      }
    }
    return composite;
  }
  
  public final void visitPair(Node2 t1, Node2 t2)
  {
	  // Every child receives the same pair; an empty composite does nothing.
	  for (PairVisitor visitor : children)
	    {
	      visitor.visitPair(t1,t2);
	    }
  }
  
  final void add(PairVisitor visitor)
  {
    Lists.addAndGetIndex(children, visitor);
  }
}
