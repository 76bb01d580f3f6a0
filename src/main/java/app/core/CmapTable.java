/*
 * Reads the cmap table from a font: its version and encoding records, and one subtable picked by a
 * fixed order of preference. The result is a concrete CmapTable whose glyphMap links character
 * codes to glyph indices. It can write itself back as header, records and subtable bytes, or build
 * a FontLookupTable of per-glyph metrics plus those mappings.
 */
package app.core;

import java.util.ArrayList;

abstract class CmapTable extends RecordSerializer {
   public SparseArray<Integer> glyphMap;
   protected int numGlyphs;

   protected CmapTable(SparseArray<Integer> glyphMap, int numGlyphs) {
      this.glyphMap = glyphMap;
      this.numGlyphs = numGlyphs;
   }

   protected abstract SerialRecord[] getSubtables();

   /**
    * Returns the first record in list order that matches, or null when none does.
    */
   private static CmapRecord findRecord(CmapRecord[] records, int platformId, int format) {
      for (CmapRecord rec : records) if (rec.getPlatformId() == platformId && rec.getFormat() == format) return rec;
      return null;
   }

   public static CmapTable readCmap(DataReader2 reader) {
      // Any nonzero stored version becomes 0 here and throws, so only a stored 0 is accepted.
      int version = (reader.readShort() & '\uffff') != 0 ? 0 : 1;
      if (version == 0) throw new IllegalStateException("Unexpected cmap table version.");

      int numRecords = reader.readShort() & '\uffff';
      CmapRecord[] records = readRecords(reader, numRecords);
      return selectSubtable(reader, records);
   }

   public abstract boolean isUnicode();

   /**
    * Like findRecord, but the platform is fixed at 3 and the encoding must match as well.
    */
   private static CmapRecord findWindowsRecord(CmapRecord[] records, int encodingId, int format) {
      for (CmapRecord rec : records) if (rec.getPlatformId() == 3 && rec.getEncodingId() == encodingId && rec.getFormat() == format) return rec;
      return null;
   }

   private static CmapTable selectSubtable(DataReader2 reader, CmapRecord[] records) {
      // '\n' is 10, so the first choice is platform 3, encoding 10, format 12. After that come
      // (3,0,4), (3,1,4), any platform 0 format 4 and then platform 3 format 2. The last two are
      // tagged as 3,1 in the result.
      CmapRecord rec = findWindowsRecord(records, '\n', 12);
      if (rec != null) {
         SerialRecord sub = Format12CmapTable.read(reader, rec);
         return new RuleSet(sub.getRanges(), sub.getCount());
      } else if ((rec = findWindowsRecord(records, 0, 4)) != null) {
         SerialRecord sub = GlyphIndexTable.read(reader, rec);
         return new BlockNode(sub.getRanges(), sub.getCount(), rec.getPlatformId(), rec.getEncodingId());
      } else if ((rec = findWindowsRecord(records, 1, 4)) != null) {
         SerialRecord sub = GlyphIndexTable.read(reader, rec);
         return new BlockNode(sub.getRanges(), sub.getCount(), rec.getPlatformId(), rec.getEncodingId());
      } else if ((rec = findRecord(records, 0, 4)) != null) {
         SerialRecord sub = GlyphIndexTable.read(reader, rec);
         return new BlockNode(sub.getRanges(), sub.getCount(), 3, 1);
      } else if ((rec = findRecord(records, 3, 2)) != null) {
         SerialRecord sub = SymbolCmapReader.read(reader, rec);
         return new BlockNode(sub.getRanges(), sub.getCount(), 3, 1);
      } else {
         throw new IllegalStateException("Cannot find a required cmap encoding record.");
      }
   }

   private static CmapRecord[] readRecords(DataReader2 reader, int count) {
      // The version and record-count shorts (4 bytes) have already been read, so base is the start
      // of the table, which record offsets are relative to.
      long base = reader.getInput().position() - 4L;
      CmapRecord[] records = new CmapRecord[count];

      for (int i = 0; i < count; ++i) {
         int platformId = reader.readShort() & '\uffff';
         int encodingId = reader.readShort() & '\uffff';
         int offset = reader.readUnsignedInt();
         // Each record's format is peeked at its subtable offset, and the reader then seeks back
         // so that the next record is read in sequence.
         long pos = reader.getInput().position();
         long subOffset = base + offset;
         reader.getInput().seek(subOffset);
         int format = reader.readShort() & '\uffff';
         reader.getInput().seek(pos);
         records[i] = new CmapRecord(platformId, encodingId, format, subOffset);
      }

      return records;
   }

   @Override
   final void writeTo(ByteWriter writer) {
      SerialRecord[] subtables = this.getSubtables();
      ArrayList<byte[]> data = new ArrayList<>();

      // Subtables are serialized first so that their byte lengths are known before the offsets are
      // written.
      for (int i = 0; i < subtables.length; ++i) Lists.addAndGetIndex(data, subtables[i].toBytes());

      writer.writeShort(0);
      writer.writeShort(subtables.length);
      // The header is 4 bytes plus 8 per record. With two subtables, the first data starts at 20
      // and the second at 20 plus the first's length.
      int dataOffset = 4 + subtables.length * 8;

      for (int j = 0; j < subtables.length; ++j) {
         writer.writeShort(subtables[j].getOffset());
         writer.writeShort(subtables[j].getFlags());
         writer.writeInt(dataOffset);
         dataOffset += data.get(j).length;
      }

      for (int k = 0; k < subtables.length; ++k) writer.writeBytes(data.get(k));
   }

   public final FontLookupTable buildCharMap(RecordBlock records, TableGroup width, int numGlyphs) {
      FontLookupTable cmap = new FontLookupTable();

      // One LayoutSlot per glyph index. With no width table, the advance and bearing are repeated
      // for the second pair.
      for (int i = 0; i < numGlyphs; ++i) {
         GlyphMetric rec = records.getRecord(i);
         LayoutSlot mapping;
         if (width != null) {
            ShortPair sizes = width.getTable(i);
            mapping = new LayoutSlot(i, rec.advanceWidth, rec.leftSideBearing, sizes.first, sizes.second);
         } else {
            mapping = new LayoutSlot(i, rec.advanceWidth, rec.leftSideBearing, rec.advanceWidth, rec.leftSideBearing);
         }

         cmap.addSecondary(mapping);
      }

      // Glyph 0 becomes the default, which needs at least one glyph. 0xFFFF is mapped to it before
      // the glyphMap entries are applied.
      cmap.setDefaultGlyph(cmap.getSecondary(0));
      cmap.mapGlyph('\uffff', 0);

      for (int j = 0; j < this.glyphMap.size(); ++j) {
         cmap.mapGlyph(this.glyphMap.keyAt(j), this.glyphMap.valueAt(j));
      }

      return cmap;
   }
}
