/*
 * Sorts layout boxes into document order by mapping each box to a document node and comparing the
 * nodes with Node2.isBefore.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class NodeOrderComparator implements Comparator
{
  private static Node2 getNodeProperty(LayoutBox2 box)
  {
    BreakElement2 element;
    // Each supported box type reaches a BreakElement2 as the last item of its source container or
    // block; any other type throws IllegalArgumentException.
    switch(box.getType())
    {
      case 21514:
        element = (BreakElement2)((ContainerBox)((LayoutRun)box.getSource()).getSession()).getLastItem();
        break;
      case 21537:
        element = (BreakElement2)((ContainerBox)box.getSource()).getLastItem();
        break;
      case 21595:
        element = (BreakElement2)((LayoutBox)((TextBlockNode)box.getSource()).getLast()).getSpan();
        break;
      default:
        throw new IllegalArgumentException("Cannot get document node property from the specified reference object.\r\nParameter name: floater");
    }

    // The paragraph the box's paragraph mark belongs to.
    return element.getFieldRun();
  }

  static void sortByOrder(ArrayList<LayoutBox2> boxes)
  {
    Collections.sort(boxes, new NodeOrderComparator());
  }

  /**
   * Distinct nodes never compare equal, so only boxes on the same node keep their relative order
   * under the stable Collections.sort.
   */
  private static int compareNodes(LayoutBox2 first, LayoutBox2 second)
  {
    boolean before;
    try
    {
      Node2 firstNode = getNodeProperty(first);
      Node2 secondNode = getNodeProperty(second);
      if (firstNode.equals(secondNode))
      {
        return 0;
      }

      before = Node2.isBefore(firstNode, secondNode);
    }
    catch (Exception e)
    {
      // Any failure, including an unsupported box type, surfaces wrapped in a RuntimeException.
      throw new RuntimeException(e);
    }

    return before ? -1 : 1;
  }

  @Override
  public final int compare(Object first, Object second)
  {
    return compareNodes((LayoutBox2)first, (LayoutBox2)second);
  }
}
