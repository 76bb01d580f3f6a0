/*
 * Rewrites the binding paths of a repeating section so each repeated item carries its own
 * one-based index. process first trims or pads the section's repeating items to the binding's
 * repeat count. It then walks the direct children in order: each repeating item advances the depth
 * counter shared through ProcessContext, and for items of level 2 or 3 every descendant whose path
 * starts with the section's path gets that index inserted or replaced. Other children only have
 * their binding invalidated. The node's properties object is recorded in the context's visited
 * set, and a second visit with the same context stops at once.
 */
package app.layout2;

import app.core.Lists;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.Iterator;

final class ArrayIndexNormalizer extends CopyableBase
{
  private boolean enabled;
  private String prefix;

  /**
   * State for one process call: the section's binding path used as the match key, the number of
   * repeating items handled so far, and the properties objects already visited.
   */
  private static final class ProcessContext
  {
    private int depth;
    private UniqueSet<ArrayIndexNormalizer> visited;
    private String key;

    ProcessContext(String key)
    {
      this.visited = new UniqueSet<>();
      this.key = key;
    }

    final String getKey()
    {
      return this.key;
    }

    final int getDepth()
    {
      return this.depth;
    }

    final UniqueSet<ArrayIndexNormalizer> getVisited()
    {
      return this.visited;
    }

    final void setDepth(int depth)
    {
      this.depth = depth;
    }
  }

  /**
   * Calls source2.insertBefore with target and the target's next sibling only if both bindings are
   * present, the target's repeat count is positive and above its number of repeating children, and
   * source2 does not hold exactly one repeating child. Example: count 3 with 2 repeating children
   * goes ahead; count 3 with 3 children, or count 0, returns at once.
   */
  private static void mergeInto(Section2 target, Section2 source2)
  {
    if ((target.getBinding().isEmpty()) || (source2.getBinding().isEmpty()))
      return;
    int maxCount = target.getBinding().getRepeatCount();
    int elementCount = countElements(target);
    if ((maxCount == 0) || (elementCount >= maxCount))
      return;
    if (countElements(source2) == 1)
      return;
    source2.insertBefore(target, target.getNextSibling());
  }

  /**
   * Rewrites each node that getChildNodes(28, true) yields, all against the same key and the
   * current depth, so every node of one item gets the same index.
   */
  private static void processChildren(Section2 node, ProcessContext context)
  {
    Iterator iterator = node.getChildNodes(28, true).iterator();
    while (iterator.hasNext())
    {
      Object obj = iterator.next();
      Section2 child = (Section2)obj;
      renameIndexed(node, child, context);
    }
  }

  /**
   * Only levels 2 and 3 are rewritten; level 4 is skipped but still counts, and any other level
   * throws. The depth increments after the item either way, so the first repeating item is
   * numbered 1, the second 2, and so on.
   */
  private static void processLevel(Section2 section, ProcessContext context)
  {
    int level = section.getLevel();
    switch (level)
    {
    case 2:
    case 3:
      processChildren(section, context);
      break;
    case 4:
      break;
    default:
      throw new IllegalStateException("Unexpected SDT level.");
    }
    context.setDepth(context.getDepth() + 1);
  }

  /**
   * Inside the matched text, the digits captured by group 1 are removed and mark is inserted at
   * the same index, using group 1's index and length to find the span.
   */
  private static String substituteIndex(RegexMatcher matcher, String mark)
  {
    String s = matcher.getGroup();
    s = StringUtils2.removeRange(s, matcher.groups().get(1).getIndex(), matcher.groups().get(1).getLength());
    s = StringUtils2.insertAt(s, matcher.groups().get(1).getIndex(), mark);
    return s;
  }

  private static void renameIndexed(Section2 parent, Section2 node, ProcessContext context)
  {
    String key = context.getKey();
    // Matches the key, a bracketed number and anything after it, e.g. key /a/b against /a/b[7]/c.
    Pattern2 pattern = new Pattern2(Pattern2.escape(key) + "\\[(\\d+)\\].*", 66);
    if ((node.getBinding().isEmpty()) || (!StringUtils3.isNotEmpty(node.getBinding().getPath())))
      return;
    String bind = node.getBinding().getPath();
    String mark = Integer.toString(context.getDepth() + 1);
    RegexMatcher matcher = pattern.match(bind);
    // An existing index is replaced: with depth 0, /a/b[7]/c becomes /a/b[1]/c.
    if (matcher.isFound())
    {
      String text = substituteIndex(matcher, mark);
      node.getBinding().setPath(text);
      parent.getBinding().invalidate();
    }
    else if ((bind.length() >= key.length()) && (StringUtils3.startsWith(bind.substring(0, 0 + key.length()), key)) && ((bind.length() == key.length()) || (bind.charAt(key.length()) == '/')))
    {
      // An unindexed path gets an index only if it equals the key or continues with '/' right
      // after it: with depth 1, /a/b/c becomes /a/b[2]/c, while /a/bc is left alone.
      String text = StringUtils2.insertAt(bind, key.length(), "[" + mark + "]");
      node.getBinding().setPath(text);
      parent.getBinding().invalidate();
    }
  }

  /**
   * Always returns true. Only direct children are walked, so the index numbering follows their
   * order.
   */
  private static boolean visitNode(Section2 node, ProcessContext context)
  {
    ArrayIndexNormalizer data = (ArrayIndexNormalizer)node.getProperties();
    if (context.getVisited().contains(data))
      return true;
    NodeCollection nodes = node.getChildNodes(28, false);
    Iterator iterator = nodes.iterator();
    while (iterator.hasNext())
    {
      Object obj = iterator.next();
      Section2 current = (Section2)obj;
      if (current.isRepeatingItem())
        processLevel(current, context);
      else
        current.getBinding().invalidate();
    }

    context.getVisited().add(data);
    return true;
  }

  /**
   * Counts only direct children that are repeating items; other children do not count toward the
   * repeat count.
   */
  private static int countElements(Section2 node)
  {
    int result = 0;
    Iterator iterator = node.getChildNodes(28, false).iterator();
    while (iterator.hasNext())
    {
      Object obj = iterator.next();
      Section2 entry = (Section2)obj;
      if (entry.isRepeatingItem())
        result++;
    }

    return result;
  }

  /**
   * Makes the number of repeating items match the binding's repeat count. Items with children are
   * kept up to the count; empty ones and those past the count are removed, then the last kept item
   * is deep-copied until the count is reached. Example: count 2 with A(children), B(empty),
   * C(children), D(children) keeps A and C and removes B and D; count 3 with only A(children) adds
   * two copies of A.
   */
  private static void reorderChildren(Section2 node)
  {
    NodeCollection nodes = node.getChildNodes(28, false);
    // Stays -1 when there is no binding, so index < maxCount never holds and every repeating item
    // is removed; process only calls this after checking that the binding is not empty.
    int maxCount = -1;
    if (!node.getBinding().isEmpty())
      maxCount = node.getBinding().getRepeatCount();
    // A repeat count of 0 leaves the children as they are.
    if (maxCount == 0)
      return;
    int index = 0;
    Section2 keeper = null;
    ArrayList list = new ArrayList();
    for (int i = 0; i < nodes.getCount(); i++)
    {
      Section2 child = (Section2)nodes.nodeAt(i);
      NodeCollection grandChildren = child.getChildNodes(28, false);
      int j;
      for (j = 0; j < grandChildren.getCount(); j++)
      {
        Section2 sub = (Section2)grandChildren.nodeAt(j);
        if ((child.isRepeatingItem()) && (sub.isRepeatingSection()))
          mergeInto(sub, node);
      }

      if (child.isRepeatingItem())
        if ((child.hasChildNodes()) && (index < maxCount))
        {
          keeper = child;
          index++;
        }
        else if (!list.contains(child))
        {
          Lists.addAndGetIndex(list, child);
        }
    }

    Iterator iterator = list.iterator();
    while (iterator.hasNext())
    {
      Object obj = iterator.next();
      Section2 item = (Section2)obj;
      item.remove();
    }

    if (keeper == null)
      return;
    // Each copy goes directly after keeper, so all copies sit between keeper and whatever followed
    // it.
    while (index < maxCount)
    {
      Section2 sdt = (Section2)keeper.copy(true);
      node.insertAfter(sdt, keeper);
      index++;
    }
  }

  /**
   * Returns true for an unbound section and false for a bound one with an empty path; otherwise it
   * reorders the items, then rewrites paths using the binding path as the key.
   */
  static boolean process(Section2 data)
  {
    if (data.getBinding().isEmpty())
      return true;
    if (!StringUtils3.isNotEmpty(data.getBinding().getPath()))
      return false;
    reorderChildren(data);
    ProcessContext context = new ProcessContext(data.getBinding().getPath());
    // Stops showing the placeholder when none is set.
    if ((data.isShowingPlaceholder()) && (data.getPlaceholder() == null))
      data.setShowingPlaceholder(false);
    return visitNode(data, context);
  }

  @Override
  final int getSize()
  {
    return 14;
  }

  final void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  final boolean getEnabled()
  {
    return this.enabled;
  }

  final String getPrefix()
  {
    return this.prefix;
  }
}
