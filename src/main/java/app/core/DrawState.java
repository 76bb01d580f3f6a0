/*
 * Holds a draw type code, four long bounds and a FloatMatrix handler, all set only by the
 * constructor and read through getters.
 */
package app.core;

final class DrawState {
   private int type;
   private long left;
   private long top;
   private long right;
   private long bottom;
   private FloatMatrix handler;

   /**
    * The zero assignments are overwritten by the parameters below, so each field ends up holding
    * exactly the value passed in.
    */
   public DrawState(int type, long left, long top, long right, long bottom, FloatMatrix handler) {
      this.left = 0L;
      this.top = 0L;
      this.right = 0L;
      this.bottom = 0L;
      this.type = type;
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.handler = handler;
   }

   public final FloatMatrix getHandler() {
      return this.handler;
   }

   public final long getBottom() {
      return this.bottom;
   }

   public final long getRight() {
      return this.right;
   }

   public final long getTop() {
      return this.top;
   }

   public final long getLeft() {
      return this.left;
   }

   public final int getType() {
      return this.type;
   }
}
