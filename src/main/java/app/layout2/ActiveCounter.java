/*
 * Counts events from non-blank field nodes in two counters. Node type 22 raises both counters.
 * Type 23 lowers countB. Type 24 lowers countA, and also lowers countB unless the node is flagged.
 * hasPending reports a non-zero countB.
 */
package app.layout2;

import app.core.Casts;

final class ActiveCounter {
   private int countB;
   private int countA;

   ActiveCounter() {
      this(false);
   }

   ActiveCounter(boolean startActive) {
      if (startActive) {
         ++this.countA;
      }

   }

   /**
    * tryCast yields null for anything that is not a FieldNode2, so non-field nodes and blank
    * fields are never counted.
    */
   static boolean isCountable(Node2 node) {
      FieldNode2 field = (FieldNode2)Casts.tryCast(node, FieldNode2.class);
      return null != field && !field.isBlank();
   }

   private void decrementA() {
      --this.countA;
   }

   private void decrementB() {
      --this.countB;
   }

   final boolean hasPending() {
      return this.countB != 0;
   }

   final void handleEvent(Node2 node) {
      if (isCountable(node)) {
         switch(node.getNodeType()) {
         case 22:
            ++this.countB;
            ++this.countA;
            return;
         case 23:
            this.decrementB();
            return;
         case 24:
            // A flagged type-24 node leaves countB unchanged and lowers only countA.
            if (!((FlaggedShape)node).isFlagged()) {
               this.decrementB();
            }

            this.decrementA();
            return;
         default:
         }
      }

   }

   final int getCountA() {
      return this.countA;
   }

   final boolean isCountANonZero() {
      return this.countA != 0;
   }
}
