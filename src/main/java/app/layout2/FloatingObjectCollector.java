/*
 * Visits a drawing tree from one root command and pulls out wrapper groups that hold floating
 * drawing contexts, then re-attaches their drawings to the root's layer groups in sorted order.
 * install makes the collector the root's handler, and during the visit shouldVisit diverts each
 * qualifying group into one of six buckets keyed by flag values. When the visitor reaches the root
 * as a page start or options node, applyCollected matches each direct OpacityGroup child to a
 * bucket by its flags. It then adds the converted drawings, wrapped in the accumulated transform
 * and an optional clip box where needed.
 */
package app.layout2;

import app.core.Casts;
import app.core.ContentVisitor;
import app.core.DrawCommand2;
import app.core.Document;
import app.core.FloatMatrix;
import app.core.OpacityGroup;
import app.core.Holder;
import app.core.Lists;
import app.core.MapUtil;
import app.core.Options;
import app.core.PageInfo2;
import app.core.PathSegments;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;

final class FloatingObjectCollector extends ContentVisitor {
   private DrawCommand2 root;
   /**
    * Keys are the same flag values bucketFor returns, and applyCollected matches them against each
    * layer group's flags.
    */
   private HashMap<Integer, ArrayList<DrawingContext>> buckets;

   private FloatingObjectCollector(DrawCommand2 source) {
      this.root = source;
      this.buckets = new HashMap();
      MapUtil.add(this.buckets, 524288, new ArrayList());
      MapUtil.add(this.buckets, 1048576, new ArrayList());
      MapUtil.add(this.buckets, 2097152, new ArrayList());
      MapUtil.add(this.buckets, 4194304, new ArrayList());
      MapUtil.add(this.buckets, 8388608, new ArrayList());
      MapUtil.add(this.buckets, 16777216, new ArrayList());
   }

   private ArrayList<Document> convertAll(ArrayList<DrawingContext> contexts) {
      // Sorts the list with NodeComparator first, so drawings are added in that order.
      NodeComparator.sortNodes(contexts);
      ArrayList<Document> result = new ArrayList();

      for (DrawingContext c : contexts) {
         Document d = this.convertWrapper(c);
         // The layout is cleared only after child 0 has been taken as the drawing, so the drawing
         // is read before its wrapper group is emptied.
         c.getLayout().clear();
         Lists.addAndGetIndex(result, d);
      }

      return result;
   }

   // Combines the transforms of all holders from the root down to the given item.
   private FloatMatrix collectStyle(DrawCommand2 item) {
      if (item == this.root) {
         // Reaching the root ends the recursion. Null means no transform on the path, and a holder
         // without a matrix passes its parent's result through.
         return null;
      } else {
         FloatMatrix parent = this.collectStyle(item.parent());
         Holder node = (Holder)Casts.castOrNull(item, Holder.class);
         if (node == null) {
            return parent;
         } else {
            FloatMatrix current = ((Holder)node).getCurrent();
            if (current == null) {
               return parent;
            } else if (parent == null) {
               return current;
            } else {
               FloatMatrix result = parent.copy();
               result.concat(current, 0);
               return result;
            }
         }
      }
   }

   private void applyCollected(DrawCommand2 cmd) {
      for(int i = 0; i < cmd.getChildCount(); ++i) {
         OpacityGroup fo = (OpacityGroup)Casts.castOrNull(cmd.getChild(i), OpacityGroup.class);
         if (fo != null) {
            ArrayAccessor contextsHolder = new ArrayAccessor<>(null);
            // Children whose flags have no bucket, or only an empty one, are left untouched.
            MapUtil.applyIfPresent(this.buckets, fo.getFlags(), contextsHolder);
            ArrayList<DrawingContext> contexts = (ArrayList)contextsHolder.get();
            if (contexts != null && contexts.size() > 0) {
               addAll(fo, this.convertAll(contexts));
            }
         }
      }

   }

   static void install(DrawCommand2 node) {
      DrawCommand2 h = (DrawCommand2)node;
      h.setHandler(new FloatingObjectCollector(h));
   }

   /**
    * True when the drawing of the context is clipped (PageRenderer clips a shape's drawing to its
    * box): its items then need a box of their own, clipped to the context's bounds.
    */
   private static boolean isClipped(DrawingContext oc) {
      Options drawing = (Options)Casts.castOrNull(oc.getSource(), Options.class);
      return drawing != null && drawing.getClip() != null;
   }

   /** Puts the drawings into the group (a layer group of their kind, or a wrapper), in order. */

   private static void addAll(DrawCommand2 layer, ArrayList<Document> drawings) {

      for (Document drawing : drawings) {
         layer.add(drawing);
      }
   }

   /**
    * The group must hold the drawing it was made for (PageRenderer wraps each shape's drawing in
    * its own group), as child 0.
    */
   private static void prepare(OpacityGroup group) {
      if (group.getChildCount() == 0) {
         throw new IllegalStateException("The floating object holds no drawing.");
      }
   }

   /**
    * Returns true only after queuing the group's drawing context in its bucket, which requires the
    * context to belong to a floating node. shouldVisit then skips the group.
    */
   private boolean collectWrapper(OpacityGroup fo) {
      DrawingContext oc = (DrawingContext)Casts.castOrNull(fo.getData(), DrawingContext.class);
      if (oc == null) {
         return false;
      } else if (!oc.getContext().isFloatingNode()) {
         return false;
      } else {
         int kind = bucketFor(oc);
         ArrayList<DrawingContext> items = (ArrayList)this.buckets.get(kind);
         Lists.addAndGetIndex(items, oc);
         return true;
      }
   }

   private Document convertWrapper(DrawingContext oc) {
      prepare(oc.getLayout());
      Document result = oc.getLayout().getChild(0);
      // Contexts needing no wrapper hand back the bare drawing. Otherwise the transforms of the
      // source's ancestors are collected, and a missing or identity transform also leaves the
      // drawing bare.
      if (!oc.getInfo().needsWrapper()) {
         return result;
      } else {
         FloatMatrix transform = this.collectStyle(((DrawCommand2) oc.getSource()).parent());
         if (transform != null && !transform.isIdentity()) {
            Options options = new Options();
            options.setCurrent(transform);
            options.setContent(result);
            if (oc.getItems() != null) {
               applyLinkStyle(oc, options);
            }

            return options;
         } else {
            return result;
         }
      }
   }

   /**
    * Right-to-left contexts use the upper three flag values and the rest the lower three. Within
    * each side, inverted takes precedence over collapsible, and anything else takes the side's
    * remaining bucket.
    */
   private static int bucketFor(DrawingContext oc) {
      if (oc.usesRtl()) {
         if (oc.isInverted()) {
            return 4194304;
         } else {
            return oc.isCollapsible() ? 8388608 : 16777216;
         }
      } else if (oc.isInverted()) {
         return 524288;
      } else {
         return oc.isCollapsible() ? 1048576 : 2097152;
      }
   }

   private static void applyLinkStyle(DrawingContext oc, Options options) {
      if (!isClipped(oc)) {
         addAll(options, oc.getItems());
      } else {
         Options boxLayout = new Options();
         boxLayout.setCurrent(new FloatMatrix());
         // The clip path is the context's matrix mapped through the source holder's own matrix,
         // while the box itself gets a new FloatMatrix.
         boxLayout.setTransform(PathSegments.fromRect(Casts.castOrNull(oc.getSource(), Holder.class).getCurrent().transformRect(oc.getMatrix())));
         addAll(boxLayout, oc.getItems());
         options.add(boxLayout);
      }
   }

   @Override
   public final boolean shouldVisit(Document node) {
      OpacityGroup item = (OpacityGroup) Casts.castOrNull(node, OpacityGroup.class);
      // Groups without the wrapper flag are visited normally. A wrapper group is skipped only if
      // it was collected.
      if (item == null || item.getFlags() != 33554432) {

         return true;
      } else {
         return !this.collectWrapper(item);
      }
   }

   @Override
   public final void visitPageStart(PageInfo2 info) {
      PageInfo2 top = (PageInfo2)info;
      // Only the root itself triggers applyCollected. Nested page starts and options nodes are
      // ignored.
      if (top == this.root) {
         this.applyCollected(top);
      }

   }

   @Override
   public final void beginOptions(Options options) {
      Options o = (Options)options;
      if (o == this.root) {
         this.applyCollected(o);
      }

   }
}
