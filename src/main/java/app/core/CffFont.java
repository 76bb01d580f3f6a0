/*
 * Holds a parsed single-font CFF program and helpers for subsetting and writing it back out. parse
 * reads the header, name, top dict, string and global-subroutine indexes in their fixed order. It
 * then seeks to the charstrings, builds the encoding codec and optional charset, and picks a CID
 * or non-CID subclass. Subclasses provide glyph collection, charstring building and writeTo. write
 * and toBytes route serialization through writeTo.
 */
package app.core;

import java.util.ArrayList;

abstract class CffFont {
   protected static byte[] ENDCHAR_OP;
   protected static byte[] RETURN_OP;
   protected StreamData header;
   protected SubrTable topDictIndex;
   protected CharString topDict;
   SubrTable stringIndex;
   protected SubrTable charStrings;
   private SubrTable localSubrs;
   private CffCharset encoding;

   protected CffFont(StreamData header, SubrTable topDictIndex, CharString topDict, SubrTable stringIndex, SubrTable charStrings, SubrTable localSubrs, CffCharset encoding) {
      this.header = header;
      this.topDictIndex = topDictIndex;
      this.topDict = topDict;
      this.stringIndex = stringIndex;
      this.charStrings = charStrings;
      this.localSubrs = localSubrs;
      this.encoding = encoding;
   }

   /**
    * Keeps the source count so glyph and subroutine numbers stay valid. Used entries are copied
    * and all others become replacement. For example, count 3 with used {1} gives [replacement,
    * source[1], replacement]. A null source gives null. An empty usedIndices gives null or an
    * empty table, chosen by nullIfEmpty.
    */
   protected static SubrTable subsetIndex(SubrTable source, IntIntHashMap usedIndices, byte[] replacement, boolean nullIfEmpty) {
      if (source == null) {
         return null;
      } else if (usedIndices.size() == 0) {
         if (nullIfEmpty) {
            return null;
         } else {
            ArrayList emptyList = new ArrayList();
            return new SubrTable(emptyList);
         }
      } else {
         ArrayList entries = new ArrayList(source.count());

         for(int i = 0; i < source.count(); ++i) {
            Lists.addAndGetIndex(entries, (byte[])(usedIndices.containsKey(i) ? source.get(i) : replacement));
         }

         return new SubrTable(entries);
      }
   }

   public static CffFont parse(DataReader2 input) {
      CffReader reader = new CffReader(input);
      StreamData header = StreamData.read(reader);
      SubrTable nameIndex = SubrTable.read(reader);
      // Both the name index and the top dict index must hold exactly one entry, or parsing stops
      // with an exception.
      if (nameIndex.count() != 1) {
         throw new IllegalStateException("CFF data with multiple fonts is not supported.");
      } else {
         SubrTable dictIndex = SubrTable.read(reader);
         if (dictIndex.count() != 1) {
            throw new IllegalStateException("CFF data with multiple fonts is not supported.");
         } else {
            CharString dict = CffDictCodec.parse(dictIndex.get(0));
            SubrTable strings = SubrTable.read(reader);
            SubrTable globalSubrs = SubrTable.read(reader);
            // A zero charstrings offset is rejected because the glyph index cannot be located
            // without it.
            if (dict.getCharStringsOffset() == 0) {
               throw new IllegalStateException("Invalid CFF data.");
            } else {
               reader.seekRelative(dict.getCharStringsOffset());
               SubrTable glyphs = SubrTable.read(reader);
               // The codec is built from the encoding offset whether or not that offset is zero.
               // Only the non-CID subclass receives it.
               IndexCodec codec = IndexCodec.create(reader, dict.getEncodingOffset());
               CffCharset charset = null;
               // The charset stays null when the top dict gives offset 0. Otherwise it is read for
               // as many glyphs as the charstrings index holds.
               if (dict.getCharsetOffset() != 0) {
                  reader.seekRelative(dict.getCharsetOffset());
                  charset = CffCharset.read(reader, glyphs.count());
               }

               return (CffFont)(dict.isCid()?new CffSubsetFont(reader, header, nameIndex, dict, strings, globalSubrs, glyphs, charset):new CffFont2(reader, header, nameIndex, dict, strings, globalSubrs, glyphs, charset, codec));
            }
         }
      }
   }

   final SubrTable getLocalSubrs() {
      return this.localSubrs;
   }

   public final CffCharset getEncoding() {
      return this.encoding;
   }

   public abstract boolean isCidFont();

   /**
    * The buffer is closed in finally, so it is released even if write throws.
    */
   public final byte[] toBytes() {
      Buffer2 buffer = new Buffer2();

      byte[] bytes;
      try {
         this.write(buffer);
         bytes = buffer.toByteArray();
      } finally {
         buffer.close();
      }

      return bytes;
   }

   /**
    * Writes a one-entry index whose single entry is the encoded top dict.
    */
   protected final void writeNameIndex(OffsetWriter writer) {
      ArrayList entries = new ArrayList();
      Lists.addAndGetIndex(entries, this.topDict.encode());
      (new SubrTable(entries)).write(writer);
   }

   public abstract IntKeyDictionary<PathSegments> createCharStringType(IntList glyphIds);

   public abstract void collectGlyphs(SparseArray<Integer> glyphs);

   final void setLocalSubrs(SubrTable localSubrs) {
      this.localSubrs = localSubrs;
   }

   public abstract void writeTo(ByteWriter writer);

   public final void write(ByteSink2 sink) {
      ByteWriter writer = new ByteWriter(sink);
      this.writeTo(writer);
   }

   static {
      // Single-byte charstring operators: 14 is endchar and 11 is return. They suit use as the
      // replacement body in subsetIndex.
      ENDCHAR_OP = new byte[]{14};
      RETURN_OP = new byte[]{11};
   }
}
