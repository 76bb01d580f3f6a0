/*
 * Walks an Options content tree as a visitor and feeds its paths and stream objects to a
 * ShapeBuilder that the subclass creates. attachNode must run first: it stores the flag, builds
 * the renderer and a new output Options, then lets the tree accept this visitor, which drives
 * setInput, beginOptions and the visit methods. Each path element or stream object clears the
 * dirty flag, gives the renderer a transform and starts a path. checkPath records whether the path
 * is closed, so the segments that follow are added as closed or open polylines after scaling.
 */
package app.layout2;

import app.core.ContentVisitor;
import app.core.FloatMatrix;
import app.core.LineSegment;
import app.core.Options;
import app.core.PackedColor;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathShape;
import app.core.PdfStreamObject;
import app.core.ValueChecker;

abstract class TextRenderNode extends ContentVisitor implements ValueChecker {
   protected ShapeBuilder renderer;
   protected Options outputNode;
   private Options inputNode;
   protected boolean dirty;
   private boolean lastValue;
   protected boolean flagged;
   protected FloatMatrix bounds = new FloatMatrix();
   protected LayoutSettings2 source;
   protected int mode;
   private FloatMatrix scratchBounds;

   protected TextRenderNode(LayoutSettings2 settings, int mode) {
      this.source = settings;
      this.mode = mode;
      this.scratchBounds = new FloatMatrix();
      // scratchBounds holds only the x and y scale from the settings; checkSegment applies it to
      // every segment before adding it.
      this.scratchBounds.scale(this.source.getScaleX(), this.source.getScaleY(), 0);
   }

   final Options attachNode(Options options, boolean flag) {
      this.flagged = flag;
      this.renderer = this.createRenderer();
      this.outputNode = new Options();
      options.accept(this);
      return this.outputNode;
   }

   protected abstract ShapeBuilder createRenderer();

   protected void markDirty() {
      this.dirty = true;
   }

   final Options attachNodeDefault(Options options) {
      return this.attachNode(options, false);
   }

   @Override
   public final boolean checkPath(Path2 path) {
      // The stored closure is read by checkSegment, so a path is checked before its segments are
      // visited.
      this.lastValue = path.isClosed();
      return true;
   }

   @Override
   public final boolean verifyPath(Path2 path) {
      return true;
   }

   @Override
   public void setInput(Options options) {
      if (options.getCurrent() != null) {
         // Each input's current matrix is concatenated onto bounds, so transforms accumulate
         // across successive inputs.
         this.bounds.concat(options.getCurrent(), 1);
      }

      this.inputNode = options;
      super.setInput(options);
   }

   @Override
   public final boolean checkColor(PackedColor color) {
      return true;
   }

   @Override
   public final boolean checkSegment(LineSegment segment) {
      segment.transform(this.scratchBounds);
      this.renderer.addPolyline(segment.getPoints(), this.lastValue);
      return true;
   }

   @Override
   public void beginOptions(Options options) {
      // markDirty is overridable; the check calls it only on the transition into the dirty state.
      if (!this.dirty) {
         this.markDirty();
      }

      super.beginOptions(options);
   }

   @Override
   public void visitPathElement(PathElement element) {
      // dirty is cleared before the element's transform and path are set up, so the next
      // beginOptions marks it again.
      this.dirty = false;
      this.renderer.setDocument(TransformUtils.prepareTransform(element.getClip(), this.inputNode, this.mode));
      this.renderer.setFont(element.getState());
      this.renderer.startPath(this.source.getLineWidth(), element.getState(), element.getClip());
      element.getPath().applyTo(this);
      super.visitPathElement(element);
   }

   @Override
   public final void visitStreamObject(PdfStreamObject stream) {
      this.dirty = false;
      // Stream objects are drawn as a rectangle over their reference, with a transform built from
      // their data as a four-element shape.
      this.renderer.setDocument(TransformUtils.applyTransform(new PathShape(stream.getData(), 4), stream.getReference(), this.mode));
      this.renderer.startPathWidth(this.source.getLineWidth());
      this.renderer.addRectangle(stream.getReference());
      super.visitStreamObject(stream);
   }
}
