package app.layout2;

/**
 * An offset that is worked out once and then shared: the first field that needs it resolves it
 * and stores it here, later fields read the stored value.
 */
final class OffsetHolder {
   private int offset;
   private boolean resolved;

   final boolean isResolved() {
      return this.resolved;
   }

   final int getOffset() {
      return this.offset;
   }

   final void setOffset(int offset) {
      this.offset = offset;
      this.resolved = true;
   }
}
