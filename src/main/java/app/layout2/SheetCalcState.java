/*
 * Holds state shared across a save: flags and collections filled by other save steps, the save
 * options owner, and the shapes gathered for ordering. addToList sorts shapes into three lists by
 * the state's A and B flags; layoutOrder, layoutPositions, spaceItems or assignDefaultOrder then
 * write a number per shape into orderMap, and getOrder reads it back. The save-format tests on
 * owner group numeric save formats into ranges, and needsLayout combines them with the marker
 * count.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Casts;
import app.core.IntDictionary;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtils;
import app.core.SparseArray;
import app.core.StorageDirectory;
import app.core.StringKeyedMap;
import app.core.TypedCollection;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.Map;

final class SheetCalcState {
   private String name;
   private boolean reversed;
   boolean dirty;
   boolean hasChanges;
   private UniqueSet<Comment> markers;
   private IntDictionary<ShapeBase> orderMap;
   private Map<ShapeBase, MathElement> styleMap;
   private ArrayList<ShapeBase> entries;
   private ArrayList<ShapeBase> leftItems;
   private ArrayList<ShapeBase> rightItems;
   UniqueSet<Section2> chartList;
   boolean locked;
   TypedCollection<String> pendingText;
   Document workbook;
   ConfigSource owner;
   StorageDirectory loadLatch;
   StorageDirectory pendingLatch;
   boolean active;
   ByteSink2 sheetData;
   StringKeyedMap<Integer> counters;
   SparseArray<Boolean> flags;
   boolean finished;
   StringKeyedMap<XmlElement> pendingSlots;
   IntKeyDictionary<ShapeBase> queue;
   UniqueSet<Integer> indexList;
   ArrayList<ShapeBase> itemsA;
   ArrayList<ShapeBase> itemsB;
   Object[] buckets;
   /** Set by the save fix-ups when a paragraph belongs to an HTML div (paragraph key 1585). */
   boolean hasDivs;
   /** Set by the save fix-ups when a run has a text fill effect (run key 830). */
   boolean hasTextFill;
   UniqueSet<Integer> pendingIndexes;

   SheetCalcState(Document workbook, ByteSink2 sheetData, String name, ConfigSource owner) {
      this.loadLatch = new StorageDirectory();
      this.pendingLatch = new StorageDirectory();
      this.counters = new StringKeyedMap();
      this.flags = new SparseArray();
      new StringKeyedMap<Integer>();
      this.pendingSlots = new StringKeyedMap();
      this.queue = new IntKeyDictionary();
      this.indexList = new UniqueSet();
      this.itemsA = new ArrayList();
      this.itemsB = new ArrayList();
      // Sixteen buckets, each given its own empty UniqueSet by the loop at the end of the
      // constructor.
      this.buckets = new Object[16];
      this.pendingIndexes = new UniqueSet();
      this.markers = new UniqueSet();
      this.orderMap = new IntDictionary();
      this.entries = new ArrayList();
      this.leftItems = new ArrayList();
      this.rightItems = new ArrayList();
      this.chartList = new UniqueSet();
      this.workbook = workbook;
      this.sheetData = sheetData;
      this.name = name;
      this.owner = owner;

      for(int i = 0; i < this.buckets.length; ++i) {
         this.buckets[i] = new UniqueSet();
      }

   }

   private static ArrayList<ShapeBase> mergeLists(ArrayList<ShapeBase> first, ArrayList<ShapeBase> second) {
      // Adds second's shapes after those of first in the list Lists.newArrayList builds, so left
      // and right shapes are numbered as one sequence.
      ArrayList merged = Lists.newArrayList(first);

      for(ShapeBase shape : second) {
         Lists.addAndGetIndex(merged, shape);
      }

      return merged;
   }

   // Shapes in front of the text count up from startOrder; shapes behind the text fill the range
   // that ends at endOrder.
   private void assignOrder(ArrayList<ShapeBase> shapes, int startOrder, int endOrder) {
      // Sorting first makes the numbers follow NodeComparator's order; the first pass numbers the
      // other shapes and only counts the isFlag954 ones, whose starting value depends on that
      // count.
      if (shapes.size() != 0) {
         NodeComparator.sortNodes(shapes);
         int anchoredCount = 0;

         for(ShapeBase shape : shapes) {
            if (!shape.isTopLevel()) {
               if (shape.isFlag954()) {
                  ++anchoredCount;
               } else {
                  this.orderMap.add(shape, startOrder);
                  ++startOrder;
               }
            }
         }

         // The shapes behind the text end exactly at endOrder. For example, endOrder -1 with 3 such
         // shapes gives -3, -2 and -1. Top-level shapes get no entry at all.
         int anchoredOrder = endOrder - anchoredCount + 1;

         for(ShapeBase shape : shapes) {
            if (!shape.isTopLevel() && shape.isFlag954()) {
               this.orderMap.add(shape, anchoredOrder);
               ++anchoredOrder;
            }
         }
      }

   }

   final String getName() {
      return this.name;
   }

   final void addMarker(Comment marker) {
      this.markers.add(marker);
   }

   final boolean hasMarker(Comment marker) {
      return this.markers.contains(marker);
   }

   private boolean isChartType() {
      // Save formats 24 to 27; isLineType covers 20 to 23, so isPlotType accepts 20 to 27.
      return this.owner.getSaveFormat() == 24 || this.owner.getSaveFormat() == 25 || this.owner.getSaveFormat() == 26 || this.owner.getSaveFormat() == 27;
   }

   final boolean isLineType() {
      return this.owner.getSaveFormat() == 20 || this.owner.getSaveFormat() == 21 || this.owner.getSaveFormat() == 22 || this.owner.getSaveFormat() == 23;
   }

   final boolean isPlotType() {
      return this.isLineType() || this.isChartType();
   }

   /**
    * B takes precedence: a state with both flags goes to rightItems; one with neither goes to
    * entries.
    */
   private ArrayList<ShapeBase> listFor(StateStack2 state) {
      return (ArrayList)(state.isBFlagged() ? this.rightItems : (state.isAFlagged() ? this.leftItems : this.entries));
   }

   private void assignSpacing(ArrayList<ShapeBase> shapes) {
      if (shapes.size() != 0) {
         NodeComparator.sortNodes(shapes);
         // Each call numbers from 0, so spaceItems gives the three lists overlapping index ranges.
         int index = 0;

         for(ShapeBase shape : shapes) {
            if (!shape.isTopLevel()) {
               // The stored value packs the index with a flag that is set only for shapes behind the
               // text whose shape type is not 0.
               this.orderMap.addNew(shape, Bits.of(index, shape.isFlag954() && shape.getShapeType() != 0));
               ++index;
            }
         }
      }

   }

   private void assignPositions(ArrayList<ShapeBase> shapes) {
      if (shapes.size() != 0) {
         NodeComparator.sortNodes(shapes);
         int index = 0;

         for(ShapeBase shape : shapes) {
            // Unlike the other passes, top-level shapes are numbered here when isCanvasShape is
            // true.
            if (!shape.isTopLevel() || shape.isCanvasShape()) {
               this.orderMap.add(shape, index);
               ++index;
            }
         }
      }

   }

   final void setReversed(boolean reversed) {
      this.reversed = reversed;
   }

   final void setStyleMap(Map<ShapeBase, MathElement> styleMap) {
      this.styleMap = styleMap;
   }

   final MathElement getStyle(ShapeBase shape) {
      // Returns null when no style map has been set or the shape has no entry.
      return this.styleMap != null ? (MathElement)MapUtils.mapGetOrNull(this.styleMap, shape) : null;
   }

   final int getOrder(ShapeBase shape) {
      int order = this.orderMap.getValue(shape);
      // Shapes with no entry get 0, which cannot be told apart from a shape numbered 0.
      return IntDictionary.isNotFound(order) ? 0 : order;
   }

   final boolean isBarType() {
      return this.owner.getSaveFormat() == 10 || this.owner.getSaveFormat() == 11;
   }

   final boolean isPieType() {
      // Formats 10, 11, 30 and 31.
      return this.isBarType() || this.owner.getSaveFormat() == 31 || this.owner.getSaveFormat() == 30;
   }

   final boolean needsLayout() {
      // && binds before ||: true for any pie-type format, or for a plot-type format when
      // countMarkers returns 0.
      return this.isPlotType() && this.countMarkers() == 0 || this.isPieType();
   }

   final boolean isReversed() {
      return this.reversed;
   }

   final void addToList(Node2 node, StateStack2 state) {
      // Nodes whose parent has node type 17 are left out; every other node is cast to ShapeBase,
      // so callers must pass shapes.
      if (node.getParentNode() == null || node.getParentNode().getNodeType() != 17) {
         Lists.addAndGetIndex(this.listFor(state), (ShapeBase)node);
      }

   }

   final void layoutPositions() {
      this.assignPositions(this.entries);
      // Left and right shapes share one numbering from 0, separate from the entries' own numbering
      // from 0.
      this.assignPositions(mergeLists(this.leftItems, this.rightItems));
   }

   final void layoutOrder() {
      this.assignOrder(this.entries, 0, -1);
      // Shapes in entries count up from 0 with their behind-text range ending at -1; left and
      // right shapes together count up from -65536 and end behind-text at -65537, so two such
      // shapes get -65538 and -65537.
      this.assignOrder(mergeLists(this.leftItems, this.rightItems), -65536, -65537);
   }

   final void spaceItems() {
      this.assignSpacing(this.entries);
      this.assignSpacing(this.leftItems);
      this.assignSpacing(this.rightItems);
   }

   final void assignDefaultOrder() {
      // Both groups start at 1 and end at -1 here, so entries and left or right shapes can get
      // equal values.
      this.assignOrder(this.entries, 1, -1);
      this.assignOrder(mergeLists(this.leftItems, this.rightItems), 1, -1);
   }

   final boolean hasPendingLoads() {
      return this.pendingLatch.getCount() > 0;
   }

   final int countMarkers() {
      // Casts the owner to SaveOptions2 and counts through NumberingState with the workbook's
      // watermark helper value; needsLayout checks this count against 0.
      return NumberingState.countWith(this.workbook.getWatermarkHelperValue(), Casts.cast(this.owner, SaveOptions2.class));
   }
}
