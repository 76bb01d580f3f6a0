/*
 * Keeps elements in insertion order and stamps each one, as it is added, with the data source
 * given to the constructor, so every element added reports that same owner.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

// Collects elements and assigns each one the owning data source
final class ElementList5 implements Iterable<NameValueMap>
{
  private ArrayList<NameValueMap> elements;
  private BinaryDataSource owner;
  
  ElementList5(BinaryDataSource data)
  {
    elements = new ArrayList();
    owner = data;
  }
  
  final void addElement(NameValueMap element)
  {
    Lists.addAndGetIndex(elements, element);
    element.setOwner(owner);
  }
  
  public final Iterator<NameValueMap> iterator()
  {
    return elements.iterator();
  }	
}
