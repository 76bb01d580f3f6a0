/*
 * Settings holder for an indexed, titled entry: name, value, visibility, start and end cap
 * settings and a typeface, plus the item list from ListHolder. copy clones through Object.clone,
 * which copies every field by reference, then gives the clone the result of copyOfItems in place
 * of the shared item list.
 */
package app.layout2;

final class TextStyle3 extends ListHolder implements Cloneable
{
  private int index;
  private String title;
  private boolean visible;
  private String name;
  private StyleSettings startCap;
  private StyleSettings endCap;
  private String value;
  private String typeface;
  
  TextStyle3() {}
  
  TextStyle3(int index, String title)
  {
    this.index = index;
    this.title = title;
  }
  
  private Object cloneInternal()
  {
    try
    {
      return clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Object.clone throws CloneNotSupportedException only for classes not implementing
      // Cloneable; this one does, so this branch only satisfies the checked-exception rule.
      throw new IllegalStateException(e);
    }
  }
  
  final String getValue()
  {
    return value;
  }
  
  final boolean isVisible()
  {
    return visible;
  }
  
  final int getIndex()
  {
    return index;
  }
  
  final String getTitle()
  {
    return title;
  }
  
  final String getName()
  {
    return name;
  }
  
  final void setValue(String val)
  {
    value = val;
  }
  
  final void setVisible(boolean val)
  {
    visible = val;
  }
  
  final void setIndex(int val)
  {
    index = val;
  }
  
  final void setTitle(String t)
  {
    title = t;
  }
  
  final void setName(String val)
  {
    name = val;
  }
  
  final void setEndCap(StyleSettings endCapValue)
  {
    endCap = endCapValue;
  }
  
  final void setStartCap(StyleSettings startCapValue)
  {
    startCap = startCapValue;
  }
  
  final StyleSettings getEndCap()
  {
    return endCap;
  }
  
  final StyleSettings getStartCap()
  {
    return startCap;
  }
  
  /**
   * The theme font name (e.g. "+mn-lt") the shape's text takes, or null.
   */
  final String getTheme()
  {
    return typeface;
  }
  
  final void setTypeface(String themeFont)
  {
    typeface = themeFont;
  }
  
  final TextStyle3 copy()
  {
    TextStyle3 clone = (TextStyle3)cloneInternal();
    // startCap and endCap remain shared with the original, since clone copies references.
    clone.setItems(copyOfItems());
    return clone;
  }
}
