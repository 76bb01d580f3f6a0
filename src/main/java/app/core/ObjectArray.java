/*
 * Encodes a DER SET of its elements. computeLength sums each element's DER encoded length once and
 * caches it, encodedLength adds the tag byte and the length field to that sum, and writeValue
 * writes the tag and length and then each element through a constructed stream.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

public final class ObjectArray extends ItemVector {
   /**
    * -1 means not yet computed; once set, it is not recalculated if the elements change.
    */
   private int cachedLength = -1;

   public ObjectArray() {
   }

   ObjectArray(ItemList4 items, byte marker) {
      super(items, false);
   }

   private int computeLength() {
      if (this.cachedLength < 0) {
         int length = 0;

         ResultFactory element;
         // Each element is turned into its DER form only to measure it, so this walks every
         // element once.
         for(Enumeration e = this.getObjects(); e.hasMoreElements(); length += element.create().toDerObject().encodedLength()) {
            element = (ResultFactory)e.nextElement();
         }

         this.cachedLength = length;
      }

      return this.cachedLength;
   }

   @Override
   final int encodedLength() {
      int length = this.computeLength();
      // One byte for the tag, the bytes the length field needs, then the contents.
      return 1 + ByteSizes.integerByteCount(length) + length;
   }

   @Override
   final void writeValue(DerOutputStream out) throws IOException {
      // Elements go through the constructed stream while the tag and length go straight to out.
      DerOutputStream dOut = out.constructedStream();
      int length = this.computeLength();
      // 49 is the constructed SET tag
      out.writeByte(49);
      out.writeLength(length);

      ResultFactory obj;
      for(Enumeration e = this.getObjects(); e.hasMoreElements(); dOut.writeDerObject(obj)) {
         obj = (ResultFactory)e.nextElement();
      }

   }
}
