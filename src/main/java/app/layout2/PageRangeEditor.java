/*
 * Builds a page list from a NameGroup by collecting 1-based page numbers in PageSelection and
 * copying those items in collected order. rearrange reads Integer.MIN_VALUE as an absent bound and
 * dispatches on the signs and sizes of the two bounds. Despite the remove names, every helper adds
 * pages to the selection. An empty selection yields a new empty NameGroup.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.Lists;

final class PageRangeEditor
{
  private static final class PageSelection
  {
    private NameGroup document;
    private ArrayList<Integer> indices;
    
    PageSelection(NameGroup document)
    {
      document.getItems().size();
      this.document = document;
      this.indices = new ArrayList<Integer>(this.document.getItems().size());
    }

    private boolean isIdentity()
    {
      if (indices.size()!=document.getItems().size())
	return false;

      for (int i=0;i<indices.size();i++)
      {
	if (indices.get(i)!=i)
	  return false;
      }
      return true;
    }

    //	Page numbers are 1-based
    final void removeAt(int pageIndex)
    {
      // Numbers outside 1..item count are ignored; page p is stored as index p-1.
      if (pageIndex>0)
      {
	if (pageIndex<=document.getItems().size())
	{
	  Lists.addAndGetIndex(indices, pageIndex-1);
	}
      }
    }

    final void removeFrom(int pageIndex)
    {
      removeRange(pageIndex,document.getItems().size());
    }

    /**
     * Inclusive at both ends; nothing is added when fromIndex exceeds toIndex.
     */
    final void removeRange(int fromIndex, int toIndex)
    {
      for (int i=fromIndex;i<=toIndex;i++)
	removeAt(i);
    }

    final NameGroup toDocument()
    {
      if (indices.size()==0)
	return new NameGroup();		//	Empty Document

      if (isIdentity())
	return document;

      NameGroup retval = new NameGroup(document.getNames());

      for (int n : indices)			//	Copy Selected Pageitems
      {
	retval.getItems().add(document.getItems().get(n));	
      }
      return retval;
    }

    final void removeLast()
    {
      removeAt(document.getItems().size());
    }

    final void removeAll()
    {
      removeRange(1, document.getItems().size());
    }

    final int pageCount()
    {
      return document.getItems().size();
    }
  }

  /**
   * Adds tail-16 pages starting tail pages from the end, then the last page. For example, 20 pages
   * with tail 18 add pages 2, 3 and 20; a tail of 16 or less adds only the last page.
   */
  private static void trimPages(PageSelection list, int tail)
  {
    int toEnd = tail-16;
    for (int i=0;i<toEnd;i++)
    {
      int index=list.pageCount()-tail+i;
      if (index<=0)
	index=1;
      list.removeAt(index);
    }
    list.removeLast();
  }

  /**
   * Adds pages total-max through total-min, clamped below to 1. For example, 10 pages with bounds
   * 2 and 5 add pages 5 to 8.
   */
  private static void removeSpan(PageSelection list, int left, int right)
  {
    int start,end;
    int total = list.pageCount();
    if (left<right)
    {
      start=total-right;
      end=list.pageCount()-left;
    }
    else
    {
      start=total-left;
      end=list.pageCount()-right;
    }
    int count = end-start+1;
    for (int i=0;i<count;i++)
    {
      int index=start+i;
      if (index<=0)
	index=1;
      list.removeAt(index);
    }
  }

  /**
   * A negative value selects all pages, 0 selects the last then the first, and k selects pages
   * 1..k.
   */
  private static void keepTail(PageSelection list, int relativeCurrentPage)
  {
    if (relativeCurrentPage<0)
    {
      list.removeAll();
    }
    else if (relativeCurrentPage==0)
    {
      list.removeLast();
      list.removeAt(1);
    }
    else
    {
      list.removeRange(1,relativeCurrentPage);
    }
  }

  /**
   * Reached only with both bounds negative, which are negated here to positive counts. For
   * example, 10 pages with -3 and -1 give a chop of 4, so pages 7 to 10 come first and then all
   * ten.
   */
  private static void applyRange(PageSelection list, int left, int right)
  {
    int start = -left;
    int end = -right;
    if (start==1)
    {	
      list.removeAll();
    }	
    else if (start<16 && end==1)	
    {	
      int chop = start+1;	
      for (int i=0;i<chop;i++)
      {	
	int index=list.pageCount()-chop+1+i;
	if (index<=0)
	  index=1;
	list.removeAt(index);
      }
      list.removeAll();
    }
    else if (start<16 && end<16)	
    {	
      removeSpan(list,start,end);
    }	
    else if (start<=16 && end<=16)	
    {	
      list.removeLast();
    }
    else if (start>16 && end>16)	
    {	
      removeSpan(list,start,end);
    }	
    else if (start>16)
    {	
      trimPages(list,start);
    }
    else
    {	
      trimPages(list,end);
    }
  }

  static NameGroup rearrange(NameGroup documentIn, int startPage, int endPage)
  {
    PageSelection list = new PageSelection(documentIn);

    if (startPage==Integer.MIN_VALUE && endPage==Integer.MIN_VALUE)
    {
      list.removeAll();
      return list.toDocument();
    }

    if (startPage==Integer.MIN_VALUE)
    {
      keepTail(list, endPage);
      return list.toDocument();
    }

    if (endPage == Integer.MIN_VALUE)
    {
      applyCount(list, startPage);
      return list.toDocument();
    }

    applyPair(list, startPage, endPage);

    return list.toDocument();
  }

  /**
   * A count of 0 adds nothing, so rearrange returns an empty document.
   */
  private static void applyCount(PageSelection list, int startPage)
  {
    if (startPage==-1)
    {
      list.removeAll();
    }
    else if (startPage<-1)
    {
      trimPages(list,-startPage);
    }
    else if (startPage>0)
    {
      list.removeFrom(startPage);
    }
  }

  /**
   * Positive pairs take the inclusive range in either order; a left of 0 adds nothing.
   */
  private static void applyPair(PageSelection list, int left, int right)
  {
    if (left>0 && right>0)
    {
      if (left<right)
	list.removeRange(left,right);
      else
	list.removeRange(right,left);
      return;
    }
    if (left!=0)
    {
      if (right==0)
      {
	if (left>0)
	{
	  list.removeLast();
	  list.removeRange(1,left);
	}
	else if (left==-1)
	{
	  list.removeAt(1);
	}
	else
	{
	  list.removeLast();
	  list.removeAll();
	}
      }
      else if (left>0)
      {
	list.removeFrom(left);
      }
      else if (right>0)
      {
	if (left==-1)
	  list.removeRange(1,right);
	else
	  list.removeFrom(right);
      }
      else
      {
	applyRange(list, left, right);
      }
    }
  }
}
