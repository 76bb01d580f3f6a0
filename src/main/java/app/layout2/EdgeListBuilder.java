/*
 * Builds a grid of linked LayoutNode8 points from a sequence of styled rectangles, then sends the
 * styled segments between those points to an OutputSink. Nodes that share a y are chained left to
 * right through getPreviousLine, and the node below is reached through getNextSibling. Each
 * addRectangle or addBoxWithStyle call first insets the rectangle by its visible border widths. It
 * then moves the cursor fields startEdge, endEdge, topEdge and bottomEdge through the grid,
 * splitting or creating nodes so the rectangle's corners exist, and leaves the cursor just right
 * of the rectangle. build or flush runs prepare and the vertical, horizontal and edge passes, and
 * reset then clears the grid for reuse.
 */
package app.layout2;

import app.core.Lists;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;
import java.util.ArrayList;

final class EdgeListBuilder {

      /**
       * Cursor node at the current rectangle's top-left corner; each new rectangle searches along
       * the line from here.
       */
      private LayoutNode8 startEdge;

      /**
       * Node after startEdge on the cursor's line, or null when there is none; addBottomSpan
       * leaves it at the current rectangle's right x.
       */
      private LayoutNode8 endEdge;

      /**
       * Node where a lower line begins, created by extendBottom or set by extendTop; resetToTop
       * moves the cursor back onto it.
       */
      private LayoutNode8 topEdge;

      /**
       * Bottom node of the current rectangle; it is null after resetToTop, so the next rectangle
       * creates a new one in extendTop.
       */
      private LayoutNode8 bottomEdge;

      /**
       * Every node created or split off, registered through Lists.addAndGetIndex and cleared by
       * reset.
       */
      private ArrayList<LayoutNode8> nodes;

      /**
       * First node of the grid, created by the first rectangle; every traversal starts here, and
       * hasNodes tests it.
       */
      private LayoutNode8 firstNode;

      /**
       * 0 makes every render call pass true as its flag; 2 turns on normalizeXRange in prepare.
       */
      private int mode;

      private OutputSink painter;

      /**
       * Runs only for the first rectangle after construction or reset, because startEdge stays
       * non-null afterwards and later rectangles reuse the grid.
       */
      private void initStart(long point) {
          if (startEdge == null) {
              startEdge = newNode();
              startEdge.setBits(point);
              firstNode = startEdge;
          }
      }

      /**
       * Walks along the line from node until some node has a next sibling, then returns that
       * sibling's first sibling as the start of the next run. It returns null when no node on the
       * line has a sibling, and that null ends every traversal loop in this class.
       */
      private static LayoutNode8 nextRun(LayoutNode8 node) {
          LayoutNode8 sib = null;
          do {
              sib = node.getNextSibling();
              node = node.getPreviousLine();
          } while (sib == null && node != null);
          return sib == null ? null : sib.findFirstSibling();
      }

      /**
       * Creates the node at endEdge's x and bottomEdge's y, closing the current rectangle's
       * bottom-right corner. The node is linked below endEdge and after bottomEdge on the bottom
       * line. Needs endEdge and bottomEdge non-null, which addRect leaves set.
       */
      private LayoutNode8 appendNode(LineFormat leftStyle, LineFormat topStyle) {
          LayoutNode8 node = newNode();
          node.setBits(PackedPoint.pack(Float.intBitsToFloat((int) endEdge.getBits()), PackedPoint.getY(bottomEdge.getBits())));
          node.setLeftBound(leftStyle);
          node.setTopBound(topStyle);
          endEdge.setNextSibling(node);
          node.setNextLine(endEdge);
          bottomEdge.setPreviousLine(node);
          node.setPreviousSibling(bottomEdge);
          return node;
      }

      /**
       * Ensures a node exists at leftX on the cursor's line and makes it startEdge, with endEdge
       * the node after it. The walk moves right while leftX lies more than 0.005 past the node,
       * and stops early at a node whose isFirstLine holds.
       */
      private void splitLeft(float leftX) {
          LayoutNode8 leftNode = startEdge;
          while (leftX - Float.intBitsToFloat((int) leftNode.getBits()) > 0.005f && !leftNode.isFirstLine()) {
              leftNode = leftNode.getPreviousLine();
          }
          LayoutNode8 rightNode = null;
          // Within the 0.005 tolerance the existing node is the corner; for example, leftX 10.003
          // matches a node at 10.0.
          if (Math.abs(leftX - Float.intBitsToFloat((int) leftNode.getBits())) < 0.005f) {
              rightNode = leftNode.getPreviousLine();
          } else if (leftX > Float.intBitsToFloat((int) leftNode.getBits())) {
              leftNode = leftNode.splitRight(leftX);
              Lists.addAndGetIndex(nodes, leftNode);
              leftNode.setLeftBound(LineFormat.defaultInstance);
          } else {
              LayoutNode8 savedLeft = leftNode;
              boolean isFirstXInLine = leftNode.isFirstSibling();
              rightNode = leftNode.splitLeft(leftX);
              if (isFirstXInLine) {
                  Lists.addAndGetIndex(nodes, rightNode);
                  leftNode.setLeftBound(LineFormat.defaultInstance);
                  leftNode = rightNode;
                  rightNode = savedLeft;
              } else {
                  Lists.addAndGetIndex(nodes, rightNode);
                  rightNode.setLeftBound(leftNode.getLeftBound());
                  leftNode = rightNode;
                  rightNode = savedLeft;
              }
          }
          startEdge = leftNode;
          endEdge = rightNode;
      }

      /**
       * Third pass: a node with a styled bottom bound gets a segment to findNext, and a node with
       * a styled right bound gets one to findPrevious; a missing neighbour skips that segment. In
       * this class only addBoxWithStyle sets these bounds.
       */
      private void emitEdges(Painter context) {
          LayoutNode8 lineStart = firstNode;
          while (lineStart != null) {
              for (LayoutNode8 node = lineStart; node != null; node = node.getPreviousLine()) {
                  LineFormat bottom = node.getBottomBound();
                  if (bottom != null && node.getBottomBound().isStyled() && node.findNext() != null) {
                      painter.render(node, node.findNext(), mode == 0, context);
                  }
                  if (node.getRightBound() != null && node.getRightBound().isStyled() && node.findPrevious() != null) {
                      painter.render(node, node.findPrevious(), mode == 0, context);
                  }
              }
              lineStart = nextRun(lineStart);
          }
      }

      /**
       * When the rectangle's top-left point lies more than 0.005 below startEdge, a new line is
       * opened: a node at that point is hung below startEdge with a default top bound, and
       * resetToTop moves the cursor onto it. At the same y the cursor stays where the previous
       * rectangle left it, so the rectangles of one row share a line.
       */
      private void extendBottom(long point) {
          if (PackedPoint.getY(point) - PackedPoint.getY(startEdge.getBits()) > 0.005f) {
              topEdge = newNode();
              topEdge.setBits(point);
              startEdge.setNextSibling(topEdge);
              topEdge.setNextLine(startEdge);
              topEdge.setTopBound(LineFormat.defaultInstance);
              resetToTop();
          }
      }

      /**
       * Second pass: walks each line in pairs and renders from prev to node when prev's
       * getPreviousLeft is styled; it starts at the second node because the first node only serves
       * as prev.
       */
      private void emitHorizontal(Painter context) {
          LayoutNode8 lineStart = firstNode;
          while (lineStart != null) {
              LayoutNode8 node = lineStart.getPreviousLine();
              LayoutNode8 prev = lineStart;
              while (node != null) {
                  if (prev.getPreviousLeft().isStyled()) {
                      // an enclosing node is skipped without becoming the previous node
                      if (node.isEnclosing()) {
                          node = node.getPreviousLine();
                          continue;
                      }
                      painter.render(prev, node, mode == 0, context);
                  }
                  prev = node;
                  node = node.getPreviousLine();
              }
              lineStart = nextRun(lineStart);
          }
      }

      /**
       * Moves endEdge to a node at rightX, merging style with pickBetter into the left bound of
       * each node it passes. If the walk runs off the line, a node is split right of the last one
       * with style itself. An exact match within 0.005 merges style into that node. Otherwise a
       * node is split in at rightX with pickBetter of the following node's bound and style.
       * Example: endEdge at 40, next at 100, rightX 60: style merges into 40, then a node at 60 is
       * split in.
       */
      private void addBottomSpan(float rightX, LineFormat style) {
          LayoutNode8 rightNode = endEdge;
          LayoutNode8 leftNode = startEdge;
          while (rightNode != null && rightX - Float.intBitsToFloat((int) rightNode.getBits()) > 0.005f) {
              rightNode.setLeftBound(LineFormat.pickBetter(rightNode.getLeftBound(), style));
              leftNode = rightNode;
              rightNode = rightNode.getPreviousLine();
          }
          if (rightNode == null) {
              rightNode = leftNode.splitRight(rightX);
              Lists.addAndGetIndex(nodes, rightNode);
              rightNode.setLeftBound(style);
          } else {
              if (Math.abs(rightX - Float.intBitsToFloat((int) rightNode.getBits())) < 0.005f) {
                  rightNode.setLeftBound(LineFormat.pickBetter(rightNode.getLeftBound(), style));
              } else {
                  leftNode = leftNode.splitRight(rightX);
                  Lists.addAndGetIndex(nodes, leftNode);
                  leftNode.setLeftBound(LineFormat.pickBetter(rightNode.getLeftBound(), style));
                  rightNode = leftNode;
              }
          }
          endEdge = rightNode;
      }

      /**
       * Closes the rectangle with its bottom-right node and moves the cursor one cell right.
       * startEdge becomes the old endEdge, endEdge the node after it, and bottomEdge the new node,
       * so the next rectangle in the row shares this one's right side. The second argument becomes
       * the new node's left bound.
       */
      private void appendEdge(LineFormat topStyle, LineFormat leftStyle) {
          LayoutNode8 node = appendNode(leftStyle, topStyle);
          startEdge = endEdge;
          endEdge = startEdge.getPreviousLine();
          bottomEdge = node;
      }

      /**
       * The order matters: extendBottom and initTop need the startEdge that initStart guarantees.
       * splitLeft then fixes the left corner, addBottomSpan starts from the endEdge that splitLeft
       * leaves, and extendTop hangs the bottom node below the final startEdge. The inset height,
       * not a bottom y, is passed on as an offset from startEdge's y.
       */
      private void addRect(Rectangle rect, LineFormat leftStyle, LineFormat topStyle, LineFormat rightStyle, LineFormat bottomStyle) {
          rect = inset(rect, leftStyle, topStyle, rightStyle, bottomStyle);
          long point = PackedPoint.pack(rect.getLeft(), rect.getTop());
          initStart(point);
          extendBottom(point);
          rect.getTop();
          float right = rect.getRight();
          initTop(right, rightStyle);
          float left = rect.getLeft();
          splitLeft(left);
          float bottom = rect.getHeight();
          addBottomSpan(right, rightStyle);
          extendTop(bottom, leftStyle);
      }

      /**
       * Every fresh node is registered in nodes before it is linked.
       */
      private LayoutNode8 newNode() {
          LayoutNode8 node = new LayoutNode8();
          Lists.addAndGetIndex(nodes, node);
          return node;
      }

      /**
       * Puts the cursor back on topEdge's line and clears bottomEdge so the next rectangle creates
       * its own bottom node; before the first rectangle it does nothing.
       */
      final void resetToTop() {
          if (startEdge == null) {
              return;
          }
          startEdge = topEdge;
          endEdge = startEdge.getPreviousLine();
          bottomEdge = null;
      }

      /**
       * Shrinks the rectangle by each visible style's effective width. A left style moves the left
       * edge right and narrows the width, a top style only narrows, a right style moves the top
       * down and shortens the height, and a bottom style only shortens. Example: (10, 20, 100, 50)
       * with only a visible left style of width 2 gives (12, 20, 98, 50).
       */
      private static Rectangle inset(Rectangle rect, LineFormat leftStyle, LineFormat topStyle, LineFormat rightStyle, LineFormat bottomStyle) {
          float left = rect.getLeft();
          float top = rect.getTop();
          float width = rect.getWidth();
          float height = rect.getHeight();
          if (leftStyle.isVisible()) {
              left += leftStyle.getEffectiveWidth();
              width -= leftStyle.getEffectiveWidth();
          }
          if (topStyle.isVisible()) {
              width -= topStyle.getEffectiveWidth();
          }
          if (rightStyle.isVisible()) {
              top += rightStyle.getEffectiveWidth();
              height -= rightStyle.getEffectiveWidth();
          }
          if (bottomStyle.isVisible()) {
              height -= bottomStyle.getEffectiveWidth();
          }
          return new Rectangle(left, top, width, height);
      }

      /**
       * Each builder gets its own OutputSink, and mode survives reset.
       */
      EdgeListBuilder(int mode) {
          this.mode = mode;
          painter = new OutputSink();
          nodes = new ArrayList();
      }

      /**
       * Creates the top-right node at rightX on startEdge's y, with style as its left bound, only
       * when endEdge is null, and links it after startEdge.
       */
      private void initTop(float rightX, LineFormat style) {
          if (endEdge == null) {
              endEdge = newNode();
              endEdge.setBits(PackedPoint.pack(rightX, PackedPoint.getY(startEdge.getBits())));
              endEdge.setLeftBound(style);
              startEdge.setPreviousLine(endEdge);
              endEdge.setPreviousSibling(startEdge);
          }
      }

      private void normalizeXRange() {
          if (mode != 2) {
              return;
          }
          float minX = 2.14748365E9f;
          float maxX = -2.14748365E9f;
          for (LayoutNode8 firstNode = this.firstNode; firstNode != null; firstNode = firstNode.getNextSibling()) {
              minX = Math.min(minX, Float.intBitsToFloat((int) firstNode.getBits()));
              maxX = Math.max(maxX, Float.intBitsToFloat((int) firstNode.getPreviousLine().getBits()) - minX);
          }
          for (LayoutNode8 firstNode = this.firstNode; firstNode != null; firstNode = firstNode.getNextSibling()) {
              firstNode.setBits(PackedPoint.pack(minX, PackedPoint.getY(firstNode.getBits())));
              firstNode.getPreviousLine().setBits(PackedPoint.pack(minX + maxX, PackedPoint.getY(firstNode.getBits())));
          }
      }

      /**
       * Runs before any emit pass so that computeState sees the final coordinates, including the
       * normalized x range.
       */
      private void prepare() {
          normalizeXRange();
          LayoutNode8 lineStart = firstNode;
          while (lineStart != null) {
              for (LayoutNode8 node = lineStart; node != null; node = node.getPreviousLine()) {
                  node.computeState();
              }
              lineStart = nextRun(lineStart);
          }
      }

      /**
       * Drops the whole grid so the next rectangle starts a fresh one through initStart; mode and
       * painter are kept.
       */
      void reset() {
          nodes.clear();
          firstNode = null;
          startEdge = null;
          endEdge = null;
          bottomEdge = null;
          topEdge = null;
      }

      /**
       * Renders into the caller's Options with a fresh SourceData context; nothing happens when no
       * rectangle was added since the last reset.
       */
      final void render(Options ops) {
          if (!hasNodes()) {
              return;
          }
          Painter context = new Painter(ops, new SourceData());
          flush(context);
      }

      /**
       * Adds a plain cell: bottomStyle becomes the closing bottom-right node's left bound and
       * topStyle its top bound.
       */
      final void addRectangle(Rectangle rect, LineFormat leftStyle, LineFormat topStyle, LineFormat rightStyle, LineFormat bottomStyle) {
          addRect(rect, leftStyle, topStyle, rightStyle, bottomStyle);
          appendEdge(topStyle, bottomStyle);
      }

      /**
       * Works like addRectangle but also stores the styles read by emitEdges: topLeftStyle and
       * direction go on the top-left node, and bottomRightStyle goes on the bottom node that
       * extendTop set.
       */
      final void addBoxWithStyle(Rectangle rect, LineFormat leftStyle, LineFormat topStyle, LineFormat rightStyle, LineFormat bottomStyle, LineFormat topLeftStyle, LineFormat bottomRightStyle, int direction) {
          addRect(rect, leftStyle, topStyle, rightStyle, bottomStyle);
          startEdge.setRightBound(topLeftStyle);
          startEdge.setDirection(direction);
          bottomEdge.setBottomBound(bottomRightStyle);
          appendEdge(topStyle, bottomStyle);
      }

      /**
       * prepare must run before the three emit passes, and reset comes last so the builder can
       * take new rectangles.
       */
      final void flush(Painter context) {
          if (!hasNodes()) {
              return;
          }
          prepare();
          emitVertical(context);
          emitHorizontal(context);
          emitEdges(context);
          reset();
      }

      /**
       * On a fresh line, creates the bottom node at startEdge's x and startEdge's y plus the
       * height, hangs it below startEdge, and makes it topEdge so that a later resetToTop
       * continues from that lower line. A following rectangle in the row finds bottomEdge already
       * set by appendEdge, and only merges style into its top bound.
       */
      private void extendTop(float bottom, LineFormat style) {
          if (bottomEdge == null) {
              bottomEdge = newNode();
              bottomEdge.setBits(PackedPoint.pack(Float.intBitsToFloat((int) startEdge.getBits()), PackedPoint.getY(startEdge.getBits()) + bottom));
              bottomEdge.setTopBound(style);
              startEdge.setNextSibling(bottomEdge);
              bottomEdge.setNextLine(startEdge);
              topEdge = bottomEdge;
          } else {
              bottomEdge.setTopBound(LineFormat.pickBetter(bottomEdge.getTopBound(), style));
          }
      }

      /**
       * First pass: for each node whose isLastLine holds, walks down its sibling chain and renders
       * from prev to the next node when prev's getNextTop is styled.
       */
      private void emitVertical(Painter context) {
          LayoutNode8 lineStart = firstNode;
          while (lineStart != null) {
              for (LayoutNode8 node = lineStart; node != null; node = node.getPreviousLine()) {
                  if (node.isLastLine()) {
                      LayoutNode8 runStart = node.getNextSibling();
                      LayoutNode8 prev = node;
                      while (runStart != null) {
                          if (prev.getNextTop().isStyled()) {
                              // a contained node is skipped without becoming the previous node
                              if (runStart.isContained()) {
                                  runStart = runStart.getNextSibling();
                                  continue;
                              }
                              painter.render(prev, runStart, mode == 0, context);
                          }
                          prev = runStart;
                          runStart = runStart.getNextSibling();
                      }
                  }
              }
              lineStart = nextRun(lineStart);
          }
      }

      /**
       * Moves every node down by offset, keeping x, and visits the nodes in the same run-by-run
       * order as prepare.
       */
      final void shiftY(float offset) {
          LayoutNode8 firstNode = this.firstNode;
          while (firstNode != null) {
              for (LayoutNode8 node = firstNode; node != null; node = node.getPreviousLine()) {
                  node.moveBy(0.0f, offset);
              }
              firstNode = nextRun(firstNode);
          }
      }

      /**
       * True once a rectangle has been added since the last reset.
       */
      final boolean hasNodes() {
          return firstNode != null;
      }

      /**
       * Runs the same passes as flush, but into a new Options that it returns; it returns null
       * when no rectangle was added since the last reset.
       */
      final Options build() {
          Options ops = null;
          if (hasNodes()) {
              ops = new Options();
              Painter context = new Painter(ops, new SourceData());
              prepare();
              emitVertical(context);
              emitHorizontal(context);
              emitEdges(context);
              reset();
          }
          return ops;
      }
}
