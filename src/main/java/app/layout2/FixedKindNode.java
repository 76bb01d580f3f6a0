/*
 * Property defaults for a node whose kind is fixed at construction to one of eight values. It
 * reports itself as never enabled or extended, matches list-like nodes, and carries an offset
 * clamped to [-2, 2].
 */
package app.layout2;

final class FixedKindNode extends PropertyDefaults {
   private int offset = 0;
   private int kind;

   FixedKindNode(int kind) {
      // Any other kind throws, so every instance holds one of these eight values.
      if (kind != 7 && kind != 8 && kind != 11 && kind != 12 && kind != 14 && kind != 16 && kind != 24 && kind != 25) {
         throw new IllegalStateException("Please report exception");
      } else {
         this.kind = kind;
      }
   }

   @Override
   final int getKind() {
      return this.kind;
   }

   @Override
   final boolean matchesKind(Node2 node) {
      return isListLike(node);
   }

   @Override
   final boolean isEnabled() {
      return false;
   }

   @Override
   final boolean isExtended() {
      return false;
   }

   final int getOffset() {
      return this.offset;
   }

   // Clamped to [-2, 2]; zero leaves the current offset unchanged.
   final void setOffset(int value) {
      // e.g. setOffset(5) stores 2, setOffset(-7) stores -2, and setOffset(0) keeps the old value.
      if (value < -2) {
         value = -2;
      } else if (value > 2) {
         value = 2;
      }

      if (value != 0) {
         this.offset = value;
      }

   }
}
