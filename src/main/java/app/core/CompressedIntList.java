/*
 * Holds a list of ints that is serialized either as 16-bit halves or as full 32-bit values,
 * depending on a compact flag. readFrom decodes a byte run of a given length in one of the two
 * formats. updateCompact picks the format that fits the current contents, and writeTo emits the
 * values in the chosen format.
 */
package app.core;

final class CompressedIntList extends RecordSerializer {
   private boolean compact;
   private IntList values;

   public CompressedIntList() {
      this.values = IntList.create();
   }

   private CompressedIntList(boolean compact) {
      this.values = IntList.create();
      this.compact = compact;
   }

   public static CompressedIntList readFrom(DataReader2 reader, int byteLength, boolean compact) {
      CompressedIntList result = new CompressedIntList(compact);
      int count;
      if (compact) {
         // The length is read as unsigned, and each compact entry takes two bytes, so 10 bytes
         // give 5 values. Each stored short is doubled back, so 0xFFFF becomes 131070.
         count = (int)(((long)byteLength & 4294967295L) / 2L);

         for(int i = 0; i < count; ++i) {
            result.values.add((reader.readShort() & 0xffff) * 2);
         }
      } else {
         count = (int)(((long)byteLength & 4294967295L) / 4L);

         for(int i = 0; i < count; ++i) {
            result.values.add(reader.readUnsignedInt());
         }
      }

      return result;
   }

   @Override
   final void writeTo(ByteWriter writer) {
      for(int i = 0; i < this.values.size(); ++i) {
         if (this.compact) {
            // Halving mirrors the doubling in readFrom, so only even values up to 131070 come back
            // unchanged, which is what updateCompact checks for.
            writer.writeShort(this.values.get(i) / 2);
         } else {
            writer.writeInt(this.values.get(i));
         }
      }

   }

   public final void setCompact(boolean compact) {
      this.compact = compact;
   }

   public final boolean isCompact() {
      return this.compact;
   }

   public final IntList getValues() {
      return this.values;
   }

   // compact form holds only even values that fit into an unsigned short after halving
   public final void updateCompact() {
      int max = 0;

      for(int i = 0; i < this.values.size(); ++i) {
         if (this.values.get(i) % 2 != 0) {
            this.compact = false;
            return;
         }

         max = Math.max(max, this.values.get(i));
      }

      // 131070 is 65535 times two, the largest value whose half fits an unsigned short; an empty
      // list ends up compact.
      this.compact = max <= 131070;
   }
}
