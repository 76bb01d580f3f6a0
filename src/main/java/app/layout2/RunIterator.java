/*
 * Walks layout runs backwards through previous siblings, starting at a positioned item's first
 * child, with a running offset. A node of type 8 is read as a Paragraph whose table's target
 * container supplies its first child block, unless the container is missing or its first span's
 * tag code is private-use, which ends the walk. advance must succeed before getCurrent or
 * endPosition.
 */
package app.layout2;

final class RunIterator
{
  private LayoutRun current;
  
  private int offset;
  
  private LayoutRun next;
  
  RunIterator(PositionedItem positioned)
  {
  	ChartItem item=(ChartItem)positioned.getFirstChild();
	  if(item.getNodeType() == 8)
	  {
		  ContainerBox container=TreeUtil.findTargetNode(((Paragraph)item).getTable());
		  if(container != null && !CharClassifier2.isPrivateUseClass(((Span)container.getFirstChildBlock().getFirstChild()).getTagCode()))
		  {
			  next=container.getFirstChildBlock();
		  }
	  }
	  else
	  {
		  next=(LayoutRun)item;
	  }
  }
  
  final boolean advance()
  {
	  if(next==null)
	  {
		  return false;
	  }
	  if(current==null)
	  {
		  current=next;
		  // The first offset is the run's own Y.
		  offset=current.getY();
	  }
	  else
	  {
		  LayoutRun nextRun;
		  ChartItem item=(ChartItem)current.getPreviousSibling();
		  int eLen=current.getLength();
		  if(item==null)
		  {
			  return false;
		  }
		  if(item.getNodeType() == 8)
		  {
			  ContainerBox container= TreeUtil.findTargetNode(((Paragraph)item).getTable());
			  if(container!=null && !CharClassifier2.isPrivateUseClass(((Span)container.getFirstChildBlock().getFirstChild()).getTagCode()))
			  {
				  nextRun=container.getFirstChildBlock();
			  }
			  else
			  {
				  return false;
			  }
		  }
		  else
		  {
			  nextRun=(LayoutRun)item;
		  }
		  
		  current=nextRun;
		  // Adds the length of the run just left: lengths 3 and 4 from Y 10 give offsets 10, 13,
		  // 17.
		  offset += eLen;
	  }
	  return true;
  }
  
  final int endPosition()
  {
    return offset + current.getLength();
  }
  
  final int getOffset()
  {
    return offset;
  }
  
  final LayoutRun getCurrent()
  {
    return current;
  }
  
  final void advanceToEnd()
  {
    while (advance()) {
      ;
    }
  }
}
