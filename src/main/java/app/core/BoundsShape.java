/*
 * Holds a single rectangle and turns it into a one-figure path when needed. transform builds that
 * path, maps it through the matrix and wraps it in a ForwardingBuilder. translate leaves this node
 * unchanged and returns a new BoundsShape whose rectangle keeps its size but has its origin moved
 * by dx and dy.
 */
package app.core;

public final class BoundsShape extends IdList {
   private Rectangle bounds;

   public BoundsShape(Rectangle bounds) {
      this.bounds = bounds;
   }

   @Override
   public final IdList transform(FloatMatrix transform) {
      PathSegments segments = this.buildSegments();
      segments.drawTo(transform);
      return new ForwardingBuilder(segments);
   }

   @Override
   public final IdList asNode() {
      return this;
   }

   @Override
   protected final PathSegments buildSegments() {
      PathSegments segments = new PathSegments(1);
      Lists.addAndGetIndex(segments.getSegments(), Path2.fromRect(this.bounds));
      return segments;
   }

   @Override
   public final IdList translate(float dx, float dy) {
      Rectangle offset = new Rectangle(this.bounds.getX() + dx, this.bounds.getY() + dy, this.bounds.getWidth(), this.bounds.getHeight());
      return new BoundsShape(offset);
   }

   @Override
   public final void accept(PathVisitor2 visitor) {
      visitor.visitBounds(this);
   }

   public final Rectangle getBounds() {
      return this.bounds;
   }
}
