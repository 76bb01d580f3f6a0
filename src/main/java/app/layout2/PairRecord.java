/*
 * Action record with type code 61460 holding two ints, read and written in the same order: first,
 * then second.
 */
package app.layout2;

import app.core.DataReader;

final class PairRecord extends Action
{
   int first;
   int second;

   PairRecord()
   {
      super(61460, 0);
   }

   @Override
   protected final void readBody(DataReader reader)
   {
      this.first = reader.readInt();
      this.second = reader.readInt();
   }

   @Override
   protected final void writeBody(SpanWriter writer)
   {
      writer.writeInt(this.first);
      writer.writeInt(this.second);
   }
}
