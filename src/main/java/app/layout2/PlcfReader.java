/*
 * Reads a PLCF table, which is structureCount+1 int offsets, and passes each consecutive pair of
 * offsets to a visitor. readPlcf works out the structure count from the table and structure sizes,
 * and readFcTable reads the offsets and drives the visitor. A static debug flag enables formatting
 * of diagnostic text.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StringUtils2;

final class PlcfReader {
   static boolean debugEnabled = false;

   static void readPlcf(DataReader reader, int tableSize, int structureSize, ItemVisitor visitor, String name) {
      // A zero table size means there is no table, and nothing is read.
      if (tableSize != 0) {
         if (tableSize < 0 || structureSize < 0) {
            throw new IllegalStateException("Invalid PLCF size.");
         }

         // Each structure has one offset of 4 bytes and one extra offset ends the table. Example:
         // tableSize 28 and structureSize 8 give (28-4)/(8+4) = 2 structures.
         int structureCount = (tableSize - 4) / (structureSize + 4);
         if (debugEnabled) {
            StringUtils2.format("\nReading PLCF {0}, tableSize:{1}, structureSize:{2}, structureCount:{3}.", name, tableSize, structureSize, structureCount);
         }

         readFcTable(reader, structureCount, visitor);
      }
   }

   static void readFcTable(DataReader reader, int structureCount, ItemVisitor visitor) {
      // Integer.MAX_VALUE is rejected so that the count plus one cannot overflow.
      if (structureCount < 0 || structureCount == Integer.MAX_VALUE) {
         throw new IllegalStateException("Invalid PLCF structure count.");
      }

      int fcCount = structureCount + 1;
      if (debugEnabled) {
         StringUtils2.format("fcCount:{0}, fc:", fcCount);
      }

      int[] offsets = new int[fcCount];
      int index = 0;

      // All offsets are read before any visit, so the visitor receives the reader positioned just
      // past the offset array.
      while (index < fcCount) {
         offsets[index] = reader.readInt();
         if (debugEnabled) {
            StringUtils2.format("{0} ", offsets[index]);
         }

         index++;
      }

      int entry = 0;

      while (entry < structureCount) {
         int start = offsets[entry];
         // The pre-increment both advances the loop and picks the end offset, so entry i spans
         // offsets[i] to offsets[i+1].
         int end = offsets[++entry];
         visitor.visit(reader, start, end);
      }
   }
}
