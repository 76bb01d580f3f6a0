/*
 * Answers navigation questions over a DrawingStyleProperties model of points (getItems2, StyleBox)
 * and edges (getStrokes, ShapeProperties) by linear scans that compare SingleRun references with
 * equals. A point is identified by getPrevious; an edge is found by getFill and links the point
 * named by getShadow to the one named by getStroke, and edges with flags 0 give the parent and
 * sibling structure used by depth and nextSibling. A point's mode selects how it is navigated: 1
 * is the root returned by findDocumentPoint, 2 is reached through its incoming edge, 3 and 5 name
 * an edge through getNext, and 4 is matched by its settings.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class TransitionNavigator {
   private DrawingStyleProperties dataModel;

   public TransitionNavigator(DrawingStyleProperties model) {
      this.dataModel = model;
   }

   private StyleBox findPreviousPoint(StyleBox point) {
      // Takes the edge this point names, moves to the next flag-0 edge from the same source,
      // wrapping from last to first, and returns that edge's target point.
      ShapeProperties next = findEdgeByRef(point.getNext());
      ShapeProperties sibling = this.nextSibling(next);
      return findPointByRef(sibling.getStroke());
   }

   private StyleBox findNextPoint(StyleBox point) {
      // Returns the target point of the edge this point names through getNext.
      ShapeProperties edge = findEdgeByRef(point.getNext());
      return findPointByRef(edge.getStroke());
   }

   private StyleBox findOpposingPoint(StyleBox point) {
      ShapeProperties edge = findEdgeByRef(point.getNext());
      return findPointByRef(edge.getStroke());
   }

   private StyleBox findOpposingPrevPoint(StyleBox point) {
      ShapeProperties edge = findEdgeByRef(point.getNext());
      // Returns the source point of the edge this point names.
      return findPointByRef(edge.getShadow());
   }

   public static boolean isCompatibleType(int type, int otherType) {
      // Type 0 accepts any other type; types 1 to 4 and 6 to 9 each accept exactly one, e.g. 3, 4
      // and 6 all accept only 2; type 5 and unlisted types accept none.
      switch(type) {
      case 0:
         return true;
      case 1:
         return otherType == 0;
      case 2:
         return otherType == 1;
      case 3:
         return otherType == 2;
      case 4:
         return otherType == 2;
      case 5:
      default:
         return false;
      case 6:
         return otherType == 2;
      case 7:
         return otherType == 3;
      case 8:
         return otherType == 4;
      case 9:
         return otherType == 5;
      }
   }

   // Returns the edge following the given one among its siblings, wrapping around to the first.
   private ShapeProperties nextSibling(ShapeProperties edge) {
      ArrayList list = collectSortedEdges(edge.getShadow());
      list.contains(edge);

      // Example: for sorted siblings [a, b, c], c gives a and a gives b; an edge not in a
      // non-empty list gives index -1 and so the first entry.
      int index = list.indexOf(edge);
      int nextIndex;
      if (index == list.size() - 1) {
         nextIndex = 0;
      } else {
         nextIndex = index + 1;
      }

      return (ShapeProperties)list.get(nextIndex);
   }

   public final ShapeProperties findEdgeByRef(SingleRun ref) {
      // Returns the first edge, in getStrokes order, whose fill equals ref, or null.
      Iterator iterator = java.util.Arrays.asList(this.dataModel.getStrokes()).iterator();

      ShapeProperties edge;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         edge = (ShapeProperties)iterator.next();
      } while(!edge.getFill().equals(ref));

      return edge;
   }

   /**
    * The data point a presentation point stands for: the point whose model id is the
    * presentation point's presAssocID (presentation setting slot 0), or null when it has none or
    * the model holds no such point.
    */
   public final StyleBox resolveList(StyleBox presentationPoint) {
      if (presentationPoint.getMargin() == null) {
         return null;
      }
      Object assocId = presentationPoint.getMargin().getSettings().get(0);
      if (!(assocId instanceof SingleRun)) {
         return null;
      }
      return findPointByRef((SingleRun) assocId);
   }

   public final StyleBox findPointByRef(SingleRun ref) {
      Iterator iterator = java.util.Arrays.asList(this.dataModel.getItems2()).iterator();

      StyleBox point;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         point = (StyleBox)iterator.next();
      } while(!point.getPrevious().equals(ref));

      return point;
   }

   public final ShapeProperties findRootEdge(SingleRun ref) {
      // The incoming edge of a point: the first flag-0 edge whose stroke equals ref, or null.
      Iterator iterator = java.util.Arrays.asList(this.dataModel.getStrokes()).iterator();

      ShapeProperties edge;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         edge = (ShapeProperties)iterator.next();
      } while(!edge.getStroke().equals(ref) || edge.getFlags() != 0);

      return edge;
   }

   public final ArrayList<ShapeProperties> collectSortedEdges(SingleRun shapeRef) {
      ArrayList<ShapeProperties> list = new ArrayList<>();
      for (ShapeProperties edge : this.dataModel.getStrokes()) {
         if (edge.getShadow().equals(shapeRef) && edge.getFlags() == 0) {
            Lists.addAndGetIndex(list, edge);
         }
      }

      // Order comes from ElementComparator; nextSibling relies on this order for its wrap-around
      // step.
      Collections.sort(list, new ElementComparator());
      return list;
   }

   public final StyleBox findPrevOfTransition(StyleBox transition) {
      // Mode 3 gives the edge's target and mode 5 the target of the next sibling edge, whereas
      // findNextOfTransition gives the edge's source for mode 3 and the edge's own target for mode
      // 5; other modes throw.
      switch(transition.getMode()) {
      case 3:
         return this.findOpposingPoint(transition);
      case 4:
      default:
         throw new IllegalStateException("Unexpected transition type.");
      case 5:
         return this.findPreviousPoint(transition);
      }
   }

   public final StyleBox findNextOfTransition(StyleBox transition) {
      switch(transition.getMode()) {
      case 3:
         return this.findOpposingPrevPoint(transition);
      case 4:
      default:
         throw new IllegalStateException("Unexpected transition type.");
      case 5:
         return this.findNextPoint(transition);
      }
   }

   public final StyleBox findParentPoint(StyleBox point) {
      if (point.getMargin() == null) {
         return null;
      } else {
         // Unlike resolveList, slot 0 is cast without a type check, so any other type there throws
         // ClassCastException.
         SingleRun frameRef = (SingleRun) point.getMargin().getSettings().get(0);
         return findPointByRef(frameRef);
      }
   }

   public final int depth(StyleBox point) {
      // Recursion ends only at a mode 1 point. Example: a mode 2 point whose incoming edge starts
      // at another mode 2 point, whose own edge starts at the mode 1 root, has depth 2.
      if (point.getMode() == 1) {
         return 0;
      } else {
         ShapeProperties edge;
         switch(point.getMode()) {
         case 2:
            edge = findRootEdge(point.getPrevious());
            break;
         case 3:
         case 5:
            edge = findEdgeByRef(point.getNext());
            break;
         case 4:
         default:
            throw new IllegalStateException("Unexpected point type.");
         }

         SingleRun shadowRef = edge.getShadow();
         StyleBox parent = findPointByRef(shadowRef);
         return this.depth(parent) + 1;
      }
   }

   public final StyleBox findPointByKey(SingleRun frameRef, String wrapLabel) {
      // Matches mode 4 points whose settings slot 0 equals frameRef and slot 1 equals wrapLabel,
      // comparing the label null-safely; returns the first in getItems2 order, or null.
      Iterator iterator = java.util.Arrays.asList(this.dataModel.getItems2()).iterator();

      StyleBox point;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         point = (StyleBox)iterator.next();
      } while(point.getMode() != 4 || point.getMargin() == null || !frameRef.equals(point.getMargin().getSettings().get(0)) || !StringUtils2.equalsNullSafe(wrapLabel, (String) point.getMargin().getSettings().get(1)));

      return point;
   }

   public final StyleBox findDocumentPoint() {
      // The first mode 1 point is returned; a model without one throws IllegalStateException.
      Iterator iterator = java.util.Arrays.asList(this.dataModel.getItems2()).iterator();

      StyleBox point;
      do {
         if (!iterator.hasNext()) {
            throw new IllegalStateException("No document point in data model.");
         }

         point = (StyleBox)iterator.next();
      } while(point.getMode() != 1);

      return point;
   }
}
