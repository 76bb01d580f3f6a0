/*
 * Record with a fixed type code that carries two ints, read and written in the same order:
 * firstValue, then secondValue.
 */
package app.layout2;

import app.core.DataReader;

final class DualIntAtom extends Action {
   int firstValue;
   int secondValue;

   DualIntAtom() {
      super(61463, 0);
   }

   @Override
   protected final void readBody(DataReader in) {
      this.firstValue = in.readInt();
      this.secondValue = in.readInt();
   }

   @Override
   protected final void writeBody(SpanWriter batch) {
      batch.writeInt(this.firstValue);
      batch.writeInt(this.secondValue);
   }
}
