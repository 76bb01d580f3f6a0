/*
 * Holds a list of names, a sparse table of start entries keyed by offset and a sparse table of end
 * entries keyed by offset, read from and written to the three wordSpecialInfo ranges of a
 * FileInformationBlock. Reading goes names first, then end offsets, then start entries, because
 * each start entry takes its name by position and names the end entry its stored index points at.
 * Writing stores each range's position and length back into the same fib fields. addFont and
 * addAltName build the tables in code, and each end entry is linked to the start entry with the
 * same name.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import app.core.StringIndexMap;
import java.util.ArrayList;

final class FontTable {
   private ArrayList<String> names = new ArrayList<>();
   private TypedSparseArray<NamedSpan> fontTable = new TypedSparseArray<NamedSpan>(0);
   private TypedSparseArray<AltEntry> altTable = new TypedSparseArray<AltEntry>(0);
   private StringIndexMap nameIndex = new StringIndexMap();

   FontTable() {
   }

   FontTable(FileInformationBlock fib, DataReader reader) {
      // Word 95 files use a different string list reader; both fill names in file order, which
      // FontEntryCollector depends on.
      if (FileInformationBlock.isWord95(fib.nFib)) {
         StringCollector3.collectWithinRange(reader, fib.wordSpecialInfo.bookmarkNames, this.names);
      } else {
         StringCollector3.collectRange(reader, fib.wordSpecialInfo.bookmarkNames, this.names);
      }

      reader.getStream().seek(fib.wordSpecialInfo.bookmarkEnds.first);
      // End offsets are read with no per-item data, giving one unnamed AltEntry per offset; this
      // must come before the start pass, whose visitor looks end entries up by index.
      PlcfReader.readPlcf(reader, fib.wordSpecialInfo.bookmarkEnds.second, 0, new AltNameCollector(this), "");
      FontEntryCollector collector = new FontEntryCollector(this);
      reader.getStream().seek(fib.wordSpecialInfo.bookmarkStarts.first);
      // Each start item carries 4 bytes of data: a short index into the end table and an unsigned
      // short span.
      PlcfReader.readPlcf(reader, fib.wordSpecialInfo.bookmarkStarts.second, 4, collector, "");
      // Names that an end entry received twice are handed out afterwards to end entries still
      // unnamed, in the order they were displaced.
      collector.assignCollectedNames();
      this.names.size();
      this.fontTable.size();
      this.names.size();
      this.altTable.size();
      this.fontTable.setLimit(Integer.MAX_VALUE);
      this.altTable.setLimit(Integer.MAX_VALUE);
      this.markUsedFonts(fib);
   }

   private AltEntry getAltEntry(int index) {
      return this.altTable.get(index);
   }

   private NamedSpan getFontEntry(int index) {
      return this.fontTable.get(index);
   }

   private int getAltOffset(int index) {
      return this.altTable.keyAt(index);
   }

   private int getFontOffset(int index) {
      return this.fontTable.keyAt(index);
   }

   private int findNameIndex(String name) {
      int index = this.nameIndex.indexOf(name);
      return StringIndexMap.isMissing(index) ? -1 : index;
   }

   /**
    * Writes each end offset as a 4-byte little-endian int, then the terminator, and returns the
    * bytes written, so 3 entries give 16. An empty table writes nothing, not even the terminator,
    * and returns 0.
    */
   private int writeAltNames(PrimitiveWriter writer, int terminator) {
      int count = this.altTable.size();
      int i = 0;
      if (count == 0) {
         return 0;
      } else {
         long start = writer.getStream().getPosition();

         for(; i < this.altTable.size(); ++i) {
            writer.writeLittleEndianInt(this.getAltOffset(i));
         }

         writer.writeLittleEndianInt(terminator);
         return (int)(writer.getStream().getPosition() - start);
      }
   }

   /**
    * Writes all start offsets and the terminator, then for each entry a little-endian short end
    * index and a short span. It returns the bytes written, so 2 entries give 2*4 + 4 + 2*4 = 20;
    * an empty table writes nothing and returns 0.
    */
   private int writeFontTable(PrimitiveWriter writer, int terminator) {
      int count = this.fontTable.size();
      int j = 0;
      if (count == 0) {
         return 0;
      } else {
         long start = writer.getStream().getPosition();

         for(int i = 0; i < this.fontTable.size(); ++i) {
            writer.writeLittleEndianInt(this.getFontOffset(i));
         }

         writer.writeLittleEndianInt(terminator);

         for(; j < this.fontTable.size(); ++j) {
            NamedSpan entry = this.getFontEntry(j);
            writer.writeLittleEndianShort((short)entry.getIndex());
            writer.writeShort((short)entry.getSpan());
         }

         return (int)(writer.getStream().getPosition() - start);
      }
   }

   /**
    * For each start entry whose offset lies in the interval from 0 to ccpFtn while its paired end
    * offset does not, the end entry's value is fixed to the interval end minus one. With ccpFtn
    * 100, a start at 10 paired with an end at 150 gets 99.
    */
   private void markUsedFonts(FileInformationBlock fib) {
      Interval range = new Interval(0, fib.ccpFtn);

      for(int i = 0; i < this.fontTable.size(); ++i) {
         if (range.contains(this.getFontOffset(i))) {
            int altIndex = this.getFontEntry(i).getIndex();
            if (!range.contains(this.getAltOffset(altIndex))) {
               this.altTable.setFixedValue(altIndex, range.getEnd() - 1);
            }
         }
      }

   }

   /**
    * New entries hold end index -1 until addAltName links them; the span is cut to 16 bits and
    * read unsigned, so 70000 is stored as 4464 and -1 as 65535.
    */
   final void addFont(int offset, String name, int span) {
      Lists.addAndGetIndex(this.names, name);
      int index = this.fontTable.put(offset, new NamedSpan(name, -1, (short)span & 0xffff));
      this.nameIndex.add(name, index);
   }

   /**
    * Copies every entry of other with its offset moved by shift. Start entries are added before
    * end entries because addAltName finds its start entry through the name index that addFont
    * fills.
    */
   final void mergeFrom(FontTable other, int shift) {
      int j = 0;

      for(int i = 0; i < other.fontTable.size(); ++i) {
         int offset = other.getFontOffset(i);
         NamedSpan entry = other.getFontEntry(i);
         this.addFont(offset + shift, entry.getLabel(), entry.getSpan());
      }

      for(; j < other.altTable.size(); ++j) {
         this.addAltName(other.getAltOffset(j) + shift, other.getAltEntry(j).getName());
      }

   }

   /**
    * Writes names, start table and end table in that order, storing in each fib pair the stream
    * position where the part begins and the length the writer reports.
    */
   final void writeOffsets(FileInformationBlock fib, PrimitiveWriter writer, int terminator) {
      this.names.size();
      this.fontTable.size();
      this.names.size();
      this.altTable.size();
      fib.wordSpecialInfo.bookmarkNames.first = (int)writer.getStream().getPosition();
      fib.wordSpecialInfo.bookmarkNames.second = StringCollector3.countStrings(writer, this.names);
      fib.wordSpecialInfo.bookmarkStarts.first = (int)writer.getStream().getPosition();
      fib.wordSpecialInfo.bookmarkStarts.second = this.writeFontTable(writer, terminator);
      fib.wordSpecialInfo.bookmarkEnds.first = (int)writer.getStream().getPosition();
      fib.wordSpecialInfo.bookmarkEnds.second = this.writeAltNames(writer, terminator);
   }

   final TypedSparseArray<AltEntry> getAltTable() {
      return this.altTable;
   }

   final TypedSparseArray<NamedSpan> getFontTable() {
      return this.fontTable;
   }

   /**
    * The start entry with this name must already exist, because it is found through the name index
    * and then pointed at the index the new end entry received.
    */
   final void addAltName(int offset, String name) {
      int index = this.altTable.put(offset, new AltEntry(name));
      this.getFontEntry(this.findNameIndex(name)).setIndex(index);
   }

   private static final class FontEntryCollector implements ItemVisitor {
      private ArrayList<String> collectedNames = new ArrayList<>();
      private FontTable owner;

      public FontEntryCollector(FontTable owner) {
         this.owner = owner;
      }

      /**
       * Returns the first end entry in table order whose name is still null, or null when every
       * entry is named.
       */
      private AltEntry findUnassignedAlt() {
         for(int i = 0; i < this.owner.getAltTable().size(); ++i) {
            AltEntry entry = this.owner.getAltTable().get(i);
            if (entry.getName() == null) {
               return entry;
            }
         }

         return null;
      }

      @Override
      public final void visit(DataReader reader, int offset, int length) {
         // Takes the name at the position equal to the number of start entries loaded so far, so
         // start items are paired with names by reading order.
         String name = this.owner.names.get(this.owner.fontTable.size());
         short altIndex = reader.readShort();
         int span = reader.readUShort();
         NamedSpan entry = new NamedSpan(name, altIndex, span & 0xffff);
         this.owner.fontTable.put(offset, entry);
         AltEntry alt = this.owner.getAltEntry(altIndex);
         // If the referenced end entry is already named, its earlier name is set aside for
         // assignCollectedNames before the entry takes the new name.
         if (alt.getName() != null) {
            Lists.addAndGetIndex(this.collectedNames, alt.getName());
         }

         alt.setName(name);
      }

      /**
       * Stops as soon as no unnamed end entry is left, so any surplus collected names are dropped.
       */
      final void assignCollectedNames() {
         for(int i = 0; i < this.collectedNames.size(); ++i) {
            AltEntry entry = this.findUnassignedAlt();
            if (entry == null) {
               return;
            }

            entry.setName(this.collectedNames.get(i));
         }

      }
   }

   private static final class AltNameCollector implements ItemVisitor {
      private FontTable owner;

      public AltNameCollector(FontTable owner) {
         this.owner = owner;
      }

      @Override
      public final void visit(DataReader reader, int offset, int length) {
         // Adds an unnamed entry for each end offset; FontEntryCollector supplies the names later.
         this.owner.altTable.put(offset, new AltEntry());
      }
   }
}
