/*
 * Spreads extra width across the movable spans of a layout run. adjustSpacing first locates the
 * start and end spans with findBoundaries. buildRunList then queues the movable spans between them
 * and counts how many units share the width. applyShift adds each queued span's share and
 * repositions every span from the first queued one rightward. Direction matters throughout:
 * right-to-left runs walk from the end and keep their spans in a stack.
 */
package app.layout2;

import app.core.CharClasses;
import app.core.ReverseStack;
import app.core.ArrayAccessor;
import java.util.LinkedList;

final class ParagraphSpacing {
  /**
   * False for format-class spans, three listed tag codes, some other-class spans, and certain tags
   * in locked styles. Otherwise true, except a vanished span whose tag is one of the final five
   * codes.
   */
  private static boolean isSkippableInstr(Span span) {
    if (CharClassifier2.isFormatClass(span.getTagCode())) {
      return false;
    }
    if ((span.getTagCode() == 21537 || span.getTagCode() == 21515
        || span.getTagCode() == 21639)) {
      return false;
    }
    if (CharClassifier2.isOtherClass(span.getTagCode())
        && span.getRenderer() instanceof AbstractSiblingLookup) {
      return false;
    }
    if ((span.getTagCode() == 21514 && ((TextStyle2) span.getTableContext().getStyle()).isLocked())) {
      return false;
    }
    if (((!span.getCharacterFormat().isVanished() && ((TextStyle2) span.getTableContext().getStyle()).isLocked())
        && (span.getTagCode() == 21858 || span.getTagCode() == 21857
            || span.getTagCode() == 21860 || span.getTagCode() == 21859))) {
      return false;
    }
    return (!span.getCharacterFormat().isVanished()) || ((span.getTagCode() != 21858
        && span.getTagCode() != 21857 && span.getTagCode() != 21860
        && span.getTagCode() != 21859 && span.getTagCode() != 21779));
  }

  /**
   * Tag 10782 counts as tab-like only while visible.
   */
  private static boolean isTabLike(Span span) {
    return span.getTagCode() == 10782 && !span.getCharacterFormat().isVanished();
  }

  /**
   * A stack for right-to-left runs and a FIFO list otherwise, so take returns spans in reverse or
   * in gathering order respectively.
   */
  private static final class NodeQueue {
    private boolean isStack;

    private ReverseStack<Span> stack;

    private LinkedList<Span> queue;

    NodeQueue(boolean isStack) {
      this.isStack = isStack;
      if (isStack) {
        stack = new ReverseStack<>();
      } else {
        queue = new LinkedList<>();
      }
    }

    final int size() {
      return isStack ? stack.size() : queue.size();
    }

    final void add(Span item) {
      if (isStack) {
        stack.push(item);
      } else {
        queue.addLast(item);
      }
    }

    final Span take() {
      return isStack ? stack.pop() : queue.removeFirst();
    }
  }

  /**
   * Walks from start to end (swapped for right-to-left), skipping tag 0 and floating spans without
   * touching prev. Each movable span adds its child count to out1 and is queued. A TextRun4 just
   * before a wrappable space or tab is queued too and adds one unit.
   */
  private static NodeQueue buildRunList(Span start, Span end,
      boolean oneLine, Cursor2 out1) {
    Span iter, prev = null;
    boolean isRtl, oneR1;
    NodeQueue runList;
    out1.set(0);
    isRtl = start.getLayoutRun().isRightToLeft();
    iter = isRtl ? end : start;
    end = isRtl ? start : end;
    runList = new NodeQueue(isRtl);
    while (iter != end) {
      if (iter.getTagCode() == 0 || iter.getFloatContext() != null) {
        if (isRtl) {
          iter = iter.getLastLayoutChild();
        }
        else {
          iter = iter.getFirstLayoutChild();
        }
        continue;
      }
      if (!isMovable(iter)) {
        prev = iter;
      } else {
        
        out1.set(out1.get() + iter.getChildCount());
        if (prev != null && prev instanceof TextRun4
            && (isWrappableSpace(iter) || isTabLike(iter))) {
          isMovable(prev);
          runList.add(prev);
          out1.set(out1.get() + 1);
        }
        prev = null;
        runList.add(iter);
      }
      if (isRtl) {
        iter = iter.getLastLayoutChild();
      }
      else {
        iter = iter.getFirstLayoutChild();
      }
    }

    // A wrappable end span adds its child count minus one; for example, 3 children add 2. A
    // trailing TextRun4 is queued unless oneLine and the end has one child. The end itself is
    // queued only with more than one child.
    if (isWrappableSpace(end)) {
      out1.set(out1.get() + end.getChildCount() - 1);
      oneR1 = oneLine && end.getChildCount() == 1;
      if (!oneR1 && prev != null && prev instanceof TextRun4) {
        runList.add(prev);
        out1.set(out1.get() + 1);
      }
      if (end.getChildCount() > 1) {
        runList.add(end);
      }
    }

    return runList;
  }

  /**
   * Visible, margin-collapsible, and not starting with a Hangul character; charAt(0) requires the
   * span text to be non-empty.
   */
  private static boolean isWrappableSpace(Span node) {
    return !node.getCharacterFormat().isVanished() && node.isMarginCollapsible()
        && !CharClasses.isHangul(node.getText().charAt(0));
  }

  /**
   * Walks right siblings from the first queued span. Each time the walk reaches the current
   * target, movable targets get baseUnits added to their border extra and others get it through
   * ValueDistributor, then the next target is taken. Every span visited is repositioned:
   * left-to-right spans start where the previous item size ended, and right-to-left spans end
   * where the previous one began.
   */
  private static void applyShift(NodeQueue runList, int baseUnits, boolean rtl) {
    int val2;
    Span iter, target;
    target = runList.take();
    iter = target;
    val2 = rtl ? target.getEndPosition() : target.getPosition();
    while (iter != null) {
      if (iter == target) {
        if (isMovable(iter)) {
          iter.setBorderMode(iter.getBorderExtra() + baseUnits);
        } else {
          ValueDistributor.addToProperty(iter, baseUnits);
        }
        // moves on to the next queued span, if any
        if (runList.size() == 0) {
          target = null;
        } else {
          target = runList.take();
        }
      }
      if (rtl) {
        iter.setPosition(val2 - iter.getWidth());
        val2 = iter.getPosition();
      }
      else {
        iter.setPosition(val2);
        val2 = LayoutPositioner.getItemSize(iter);
      }
      iter = iter.getRightSibling();
    }

  }

  static void adjustSpacing(LayoutRun x, int y) {
    Span iter, trailingMargin;
    ArrayAccessor<Span> outMarginStart, outMarginEnd;
    NodeQueue moveable;
    Cursor2 outDistp;
    int val, val2;
    // checks to see whether the trailing node is a candidate for repositioning
    trailingMargin = x.findTrailingRun();
    // Nothing is spread when the trailing span is not skippable and the run is not wrapped.
    if (!isSkippableInstr(trailingMargin) && !x.isWrapped()) {
      return;
    }

    // identifies the range of nodes that meets the margins for the first run
    outMarginStart = new ArrayAccessor<Span>(null);
    outMarginEnd = new ArrayAccessor<Span>(null);
    outDistp = new Cursor2(0);
    findBoundaries(x, outMarginStart, outMarginEnd);

    // checks to see whether the range meets the margins for the first run
    iter = outMarginStart.get();
    trailingMargin = outMarginEnd.get();
    if (iter == null || trailingMargin == null) {
      return;
    }

    // generates a runList of nodes ranging from the start to the end margin

    moveable = buildRunList(iter, trailingMargin, x.isWrapped(), outDistp);

    val = outDistp.get();

    // assigns a distance between each node on the runList
    if (val == 0) {
      return;
    }
    // Integer share per unit; for example, y 10 over 3 units gives 3 each and the remaining 1 is
    // dropped.
    val2 = y / val;

    applyShift(moveable, val2, x.isRightToLeft());

  }

  /**
   * Scans left to right, ignoring non-standard-flow, floating and collapsible spans, and tag 10754
   * spans before a start exists. Tag 12803 clears both bounds. Start becomes the first other span
   * after the last clear, and end the last one RunLayout.isSkippable accepts.
   */
  private static void findBoundaries(LayoutRun x, ArrayAccessor<Span> outMarginStart,
      ArrayAccessor<Span> outMarginEnd) {
    outMarginStart.set(null);
    outMarginEnd.set(null); 
    for (Span iter = x.getStartRun(); iter != null; iter = iter.getRightSibling()) {
      if (iter.isNotStandardFlow() || iter.getFloatContext() != null) {
        continue;
      }
      if (iter.isCollapsible() || (outMarginStart.get() == null && iter.getTagCode() == 10754)) {
        continue;
      }
      if (iter.getTagCode() == 12803) {

        // resets the starting and trailing margins
        outMarginStart.set(null);
        outMarginEnd.set(null);

      }
      else {
        if (outMarginStart.get() == null) {
          outMarginStart.set(iter);
        }

        if (RunLayout.isSkippable(iter)) {
          // assigns the trailing margin to the designated node
          outMarginEnd.set(iter);
        }
      }
    }
  }

  /**
   * Hidden spans never move; otherwise tag 10754, tab-like and wrappable-space spans do.
   */
  private static boolean isMovable(Span node) {
    if (node.isHidden()) {

      return false;
    }
    return node.getTagCode() == 10754 || isTabLike(node) || isWrappableSpace(node);
  }

}
