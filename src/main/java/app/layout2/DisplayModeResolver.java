/*
 * Sorts a layout run into an integer kind from 1 to 8. computeRole is the entry point. It first
 * tries a parent-based kind through resolveParentKind, then falls back to resolveKind, which
 * switches on the tag code of the trailing run. isFlowContent and isBreakable (with findMarker and
 * hasNodes) choose among kinds 5, 3 and 4. Kind 1 from resolveParentKind means "no decision", so
 * callers return its result only when it differs from 1. Every method is static and no state is
 * kept.
 */
package app.layout2;

import app.core.Casts;

final class DisplayModeResolver
{
  /**
   * Returns 7 when the parent run is a special lead and 8 when the parent can join the next line,
   * in both cases only if this run itself cannot join the next line; every other case yields 1.
   */
  private static int resolveParentKind(LayoutRun _element)
  {
    LayoutRun parent = (LayoutRun)Casts.cast(_element.getParentLayout(), LayoutRun.class);
    if ((parent != null) && (!_element.canJoinNextLine()))
    {
      if (parent.isSpecialLead())
        return 7;
      if (parent.canJoinNextLine())
        return 8;
    }
    return 1;
  }

  /**
   * True when the node is not the last child. Under a type-2 parent it is also true when that
   * block is not last in its parent or group. When the block is last in its group and every block
   * before it back to the group head is empty, the result is false; otherwise it is the inverse of
   * _row.
   */
  static boolean isFlowContent(LayoutEntity _node, boolean _row)
  {
    // The checks below then look at the first run of the group rather than the type-32 node
    // itself.
    if (_node.getNodeType() == 32)
      _node = ((LayoutRun)_node).findFirstInGroup();
    if (!_node.isLastChild())
      return true;
    if (_node.getParent().getNodeType() == 2)
    {
      BlockNode2 block = (BlockNode2)_node.getParent();
      if (!block.isLastInParent())
        return true;
      if (!block.isLastInGroup())
        return true;
      // skip transparent blocks back to the group head
      BlockNode2 head = block.getGroupHead();
      BlockNode2 current = block;
      // Stops at the first non-empty previous block, so reaching the head means every block after
      // it is empty.
      while ((current != head) && (((BlockNode2)current.getPreviousNode()).isEmpty()))
        current = (BlockNode2)current.getPreviousNode();
      if (current == head)
        return false;
    }
    return !_row;
  }

  private static int resolveKind(LayoutRun _p)
  {
    // Tag codes are compared as given. A code not listed, or a listed case whose condition fails,
    // falls out to the default kind 1, and code 10528 is rejected with an exception.
    switch (_p.findTrailingRun().getTagCode())
    {
      case 21537:
        if ((_p.isInlineTabRun()) && (_p.getPresentation().isActive()))
        {
          LayoutRun id = (LayoutRun )Casts.cast(_p.getParentLayout(), LayoutRun .class);
          if ((id != null) && (id.isSpecialLead()))
            return 7;
          return 4;
        }
        break;
      case 21779:
        if (_p.getPresentation().isActive())
          return 3;
        break;
      case 21788:
        if (_p.getPresentation().isActive())
          return 4;
        break;
      case 21577:
      case 21586:
      case 21595:
      case 21639:
        return 2;
      case 21857:
      case 21858:
      case 21859:
      case 21860:
      case 21861:
        // The same mark ends a header or footer story (NodeSpanBuilder.createStyledSpan): only in
        // a column of the main text does it break the page.
        if (((_p.getPresentation().isActive()) || (_p.isFirstChildRecursive())) && isInColumn(_p))
          return 2;
        break;
      case 10528:
        throw new IllegalStateException();
    }
    return 1;
  }

  /** Whether the line stands in a column of the main text (node type 2), where breaks apply. */
  private static boolean isInColumn(LayoutRun _p)
  {
    return _p.getParent() != null && _p.getParent().getNodeType() == 2;
  }

  /**
   * A missing top box reads the same as an empty one.
   */
  private static boolean hasNodes(BlockBox _container)
  {
    FloatSurface box = _container.getTopBox(false);
    if (box == null)
      return false;
    return box.getCount() > 0;
  }

  /**
   * Checks run in a fixed order, so kind 6 (drawable in a non-type-16 parent) wins over everything
   * else; later branches are reached only when it does not apply.
   */
  static int computeRole(LayoutRun _p, int _run, boolean _item)
  {
    if (_p != null)
    {
      _p.isAttached();
    }
    // Kind 6 is for a run whose parent is not of type 16 and that is drawable within that parent.
    if ((_p.getParent().getNodeType() != 16) && (_p.isDrawable(_p.getParent())))
      return 6;
    // Example: wrapHeight 10, height 20 and _run 15 try resolveParentKind first; with height 12
    // they go straight to resolveKind. Only a wrap height above _run reaches the checks below.
    if (_p.getWrapHeight() <= _run)
    {
      if (_p.getHeight() >= _run)
      {
        int parentKind = resolveParentKind(_p);
        if (parentKind != 1)
          return parentKind;
      }
      return resolveKind(_p);
    }
    if (_p.isSpecialLead())
      return 3;
    if (_p.canJoinNextLine())
    {
      // Kind 5 needs all three: _run at most zero, flow content and a breakable drop-cap marker.
      // Otherwise the tag of the run found by findRunOfType decides between 3 and 4.
      if ((_run <= 0) && (isFlowContent(_p, _item)) && (isBreakable(_p)))
      {
        return 5;
      }
      if (21779 == _p.findRunOfType(true, true).getTagCode())
        return 3;
      return 4;
    }
    if (isFlowContent(_p, _item))
      return 5;
    // Lines that neither join nor flow fall back to the parent kind, then to 4 for inline tab runs
    // and 3 for the rest.
    int parentKind = resolveParentKind(_p);
    if (parentKind != 1)
      return parentKind;
    if (_p.isInlineTabRun())
      return 4;
    return 3;
  }

  /**
   * Scanning back from the last child, returns the first drop-cap layout that wraps. If none
   * wraps, it returns the non-wrapping one seen last in the scan, which is the one nearest the
   * front. The scan stops on reaching the first child, and the result is null when no scanned
   * child has a drop cap.
   */
  private static ParagraphFormat3 findMarker(LayoutRun _p)
  {
    Span first = (Span)_p.getFirstChild();
    first.getTagCode();
    Span run = (Span)_p.getLastChild();
    ParagraphFormat3 marker = null;
    // walk backwards from the last child, preferring a wrapping drop cap
    while (run != (Span)_p.getFirstChild())
    {
      if ((run.getTagCode() == 25604) && (run.getLayoutFont().getLayout().hasDropCap()))
      {
        marker = run.getLayoutFont().getLayout();
        if (ParagraphFormat3.isWrapping(marker.getDropCap()))
          return marker;
      }
      run = (Span)run.getPreviousNode();
    }
    return marker;
  }

  /**
   * A wrapping drop cap is always breakable; a non-wrapping one is breakable only when the section
   * ancestor's top box holds nodes. No marker means false.
   */
  static boolean isBreakable(LayoutRun _p)
  {
    ParagraphFormat3 marker = findMarker(_p);
    if (marker != null)
    {
      if (ParagraphFormat3.isWrapping(marker.getDropCap()))
        return true;
      if (hasNodes(_p.getSectionAncestor()))
        return true;
    }
    return false;
  }
}
