/*
 * Holds a node with a depth, a position, a span, a label and a list of child formats, linked
 * through its kind to a style in the document's attachments. A node is a leading edge when that
 * style's target resolves back to it, and a trailing edge when it resolves elsewhere. findMaster
 * follows those links to a node that holds children. Nodes order by position and can be cloned
 * into another document.
 */
package app.layout2;

import app.core.IntComparator;
import app.core.NumberFormatter;
import app.core.Pair;
import app.core.UniqueSet;

final class StyleNode3
  implements Cloneable, Comparable
{
  private DocumentNode2 document;
  private int position;
  private int depth = 1;
  private ItemList10 children;
  private int span;
  private int kind = 12;
  private boolean merged;
  private String label;

  StyleNode3(DocumentNode2 doc)
  {
    document = doc;
    children = new ItemList10();
  }

  StyleNode3(DocumentNode2 doc, int idx, int dep, int sp)
  {
    document = doc;
    position = idx;
    depth = dep;
    span = sp;
    children = new ItemList10(doc, dep);
  }

  private Object cloneSelf()
  {
    try
    {
      return clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // The class implements Cloneable, so the checked exception is only rethrown as an unchecked
      // one.
      throw new IllegalStateException(ex);
    }
  }

  private int compareIndex(StyleNode3 other)
  {
    return IntComparator.compare(position, other.position);
  }

  final ElementNode findNeighbor()
  {
    // Kinds 12 and 12287 have no linked style; setKind already stores 12287 as 12.
    if ((kind == 12287) || (kind == 12))
    {
      return null;
    }
    ElementNode n = document.getAttachments().findStyleByStyleId(kind, true);
    // A found style counts only when its style type is 4.
    return (n != null) && (n.getStyleType() == 4) ? n : null;
  }

  final int getKind()
  {
    return kind;
  }

  final boolean isLeadingEdge()
  {
    ElementNode n = findNeighbor();
    // Without a linked style, both isLeadingEdge and isTrailingEdge are false.
    return (n != null) && (n.getTarget().resolveState() == this);
  }

  final ItemList10 getChildren()
  {
    return children;
  }

  final boolean isTrailingEdge()
  {
    ElementNode n = findNeighbor();
    return (n != null) && (n.getTarget().resolveState() != this);
  }

  final int getExtent()
  {
    return span;
  }

  final int getDepth()
  {
    return depth;
  }

  /**
   * Whether the list has more than one level (a multilevel list rather than a simple one).
   */
  final boolean isMultilevel()
  {
    return depth > 1;
  }

  final StyleNode3 findMaster()
  {
    StyleNode3 node = this;
    // Walks linked targets while each node is a trailing edge, stopping at a leading edge or an
    // unlinked node.
    while (node.isTrailingEdge())
    {
      node = node.findNeighbor().getTarget().resolveState();
    }
    if (node.children.getCount() > 0)
    {
      return node;
    }
    DocumentNode2 doc = node.document;
    // A node without children falls back to the target of style id 12, looked up with the flag
    // false.
    return doc.getAttachments().findStyleByStyleId(12, false).getTarget().resolveState();
  }

  final void setMerged(boolean value)
  {
    merged = value;
  }

  final boolean isMerged()
  {
    return merged;
  }

  final void resetChildren()
  {
    children = new ItemList10(document, depth);
  }

  final boolean isEquivalent(StyleNode3 other, UniqueSet<Pair> seen)
  {
    if (other == null)
    {
      return false;
    }
    if (depth != other.depth)
    {
      return false;
    }
    if (children.getCount() != other.children.getCount())
    {
      return false;
    }
    if (isLeadingEdge() != other.isLeadingEdge())
    {
      return false;
    }
    if (isTrailingEdge() != other.isTrailingEdge())
    {
      return false;
    }
    ElementNode n1 = findNeighbor();
    // The neighbour is compared only when this node has one.
    if ((n1 != null) && (!n1.matches(other.findNeighbor())))
    {
      return false;
    }
    for (int i = 0; i < children.getCount(); i++)
    {
      ParagraphFormat child = children.get(i);
      ParagraphFormat otherChild = other.children.get(i);
      // The seen set is passed down to each child comparison.
      if (!child.isEquivalentTo(otherChild, seen))
      {
        return false;
      }
    }
    return true;
  }

  final void setKind(int value)
  {
    kind = value;
    if (kind == 12287)
    {
      kind = 12;
    }
  }

  final void setExtent(int value)
  {
    span = value;
  }

  final void setDepth(int value)
  {
    depth = value;
  }

  final void setPosition(int value)
  {
    position = value;
  }

  final DocumentNode2 getDocument()
  {
    return document;
  }

  final ItemList10 getEffectiveChildren()
  {
    // A trailing-edge node with no children of its own uses its master's children.
    return (isTrailingEdge()) && (children.getCount() == 0) ? findMaster().children : children;
  }

  @Override
  public final int compareTo(Object obj)
  {
    return compareIndex((StyleNode3)obj);
  }

  @Override
  public final int hashCode()
  {
    // The hash covers depth, the edge flags and the children; position, kind, span and label are
    // left out.
    int hash = depth;
    hash = hash * 397 ^ NumberFormatter.toInt(isLeadingEdge());
    hash = hash * 397 ^ NumberFormatter.toInt(isTrailingEdge());
    for (ParagraphFormat child : children)
    {
      hash = hash * 397 ^ child.hashCode();
    }
    return hash;
  }

  final void setLabel(String value)
  {
    label = value;
  }

  final StyleNode3 copyFor(DocumentNode2 parent, int idx)
  {
    // The clone copies every field, then the document, position and children are replaced; the
    // children are copied with copyWith for the new document.
    StyleNode3 res = (StyleNode3)cloneSelf();
    res.document = parent;
    res.position = idx;
    res.children = children.copyWith(parent);
    return res;
  }

  final String getLabel()
  {
    return label;
  }

  final int getPosition()
  {
    return position;
  }
}
