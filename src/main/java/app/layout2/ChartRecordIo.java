/*
 * Stores a tree of Config groups and a table of format kinds as a run of blocks inside the byte
 * range in fib.listInfo.range. Each block is a little-endian int length that counts itself, an int
 * record type and a payload; writers put 0 as the length and endBlock patches it once the payload
 * is done. readGroups walks the range and rebuilds the tree with a stack that nesting records push
 * and pop, while writeAll stores the range start and byte count around its writes. Types 0 to 6
 * are root start, group header, nesting flag, title, label, root format and format kinds.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Stack;

final class ChartRecordIo {
   /**
    * Accepts 0 through 31680 inclusive; writeFormat writes 0 for any limit outside that range, so
    * for example 40000 is stored as 0.
    */
   private static boolean isValidWidth(int width) {
      return width >= 0 && width <= 31680;
   }

   /**
    * Type-0 record with no payload, so its length is 8. readGroups turns it into a fresh root
    * Config, so it must come before the root's group header.
    */
   private static void writeEmptyBlock(PrimitiveWriter writer) {
      long blockStart = writer.getStream().position();
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(0);
      endBlock(writer, blockStart);
   }

   private static void writeFormat(PrimitiveWriter writer, Config section) {
      // No type-5 block is written for an auto format with limit 0 and mode 1; readGroups then
      // leaves those root fields as the new Config holds them.
      if (section.getFormat().isAuto() && section.getLimit() == 0 && section.getMode() == 1) {
         return;
      }

      int blockStart = (int)writer.getStream().position();
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(5);
      writer.writeLittleEndianInt(isValidWidth(section.getLimit()) ? section.getLimit() : 0);
      writer.writeLittleEndianInt(PaletteColors.toPacked(section.getFormat()));
      // Mode maps to the bit field readGroups decodes: mode 0 writes bit 1, mode 2 writes bit 2,
      // and mode 1 or any other value writes 0, which reads back as mode 1.
      switch(section.getMode()) {
      case 0:
         writer.writeLittleEndianInt(1);
         break;
      case 2:
         writer.writeLittleEndianInt(2);
         break;
      default:
         writer.writeLittleEndianInt(0);
      }

      endBlock(writer, blockStart);
   }

   /**
    * Type-2 record, 12 bytes long: payload 1 opens nesting under the current group, 0 closes it.
    */
   private static void writeFlag(PrimitiveWriter writer, boolean value) {
      long blockStart = writer.getStream().position();
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(2);
      writer.writeLittleEndianInt(value ? 1 : 0);
      endBlock(writer, blockStart);
   }

   /**
    * Returns null when the range is empty; otherwise returns the Config built from the type-0
    * record, or null if none was seen. Format kinds from type-6 records go straight into
    * metadata's formats.
    */
   static Config readGroups(FileInformationBlock fib, DataReader reader, ListCollection metadata) {
      IntPair range = fib.listInfo.range;
      if (range.second == 0) {
         return null;
      } else {
         reader.getStream().seek((long)range.first);
         Config root = null;
         Config current = null;
         Stack stack = new ReverseStack();

         // Loops while the bytes consumed since range.first are below range.second; a block that
         // runs past the end is still read in full before the loop stops.
         while(reader.getStream().position() - (long)range.first < (long)range.second) {
            // The block length is kept so that a record of unknown type can be skipped. Each known
            // record is parsed by its type alone.
            long blockStart = reader.getStream().position();
            int blockLength = reader.readInt();
            int recordType = reader.readInt();
            boolean flag = false;
            switch(recordType) {
            case 0:
               current = new Config();
               root = current;
               break;
            case 1:
               // With nothing on the stack the header fills the current Config, which after a
               // type-0 record is the root itself; inside an open nesting it creates a child of
               // the group on top of the stack.
               if (stack.size() > 0) {
                  current = new Config();
                  ((Config)stack.peek()).getStore().add(current);
               }

               current.setWeight(reader.readInt());
               current.setLevel(reader.readInt());
               current.setFrequency(reader.readInt());
               // This int and the one after the flags are read only to keep the field positions;
               // their values are dropped.
               reader.readInt();
               current.setCount(reader.readInt());
               current.setLength(reader.readInt());
               current.setStartIndex(reader.readInt());
               // Bit 1 sets the enabled flag and bit 2 the visible flag; for example 3 sets both,
               // 2 only the visible one.
               int groupFlags = reader.readInt();
               current.setEnabledFlag((groupFlags & 1) != 0);
               flag = false;
               if ((groupFlags & 2) != 0) {
                  flag = true;
               }

               current.setVisibleFlag(flag);
               reader.readInt();
               break;
            case 2:
               flag = false;
               if ((reader.readInt() & 1) != 0) {
                  flag = true;
               }

               // A set flag opens a nested group, a clear one closes it.
               if (flag) {
                  stack.push(current);
               } else {
                  // Closing restores the parent as current, so later title, label or header
                  // records apply to it again.
                  current = (Config)stack.pop();
               }
               break;
            case 3:
               current.setTitle(CommentReader.readText(reader, true, true));
               break;
            case 4:
               current.setLabel(CommentReader.readText(reader, true, true));
               break;
            case 5:
               // Format settings always go to the root, whichever group is current.
               root.setLimit(reader.readInt());
               root.setFormat(PaletteColors.fromArgb(reader.readInt()));
               int modeFlags = reader.readInt();
               boolean firstBit;
               boolean secondBit;
               if ((modeFlags & 2) != 0) {
                  secondBit = true;
               } else {
                  secondBit = false;
               }

               if ((modeFlags & 1) != 0) {
                  firstBit = true;
               } else {
                  firstBit = false;
               }

               // Bit 1 wins over bit 2: flags 3 give mode 0, flags 2 give mode 2, and flags 0 give
               // mode 1.
               if (firstBit) {
                  root.setMode(0);
               } else if (secondBit) {
                  root.setMode(2);
               } else {
                  root.setMode(1);
               }
               break;
            case 6:
               // Each entry is a short format index and an unsigned short; only the low 12 bits of
               // the second are kept as the kind, so the 0x1000 bit that writeObjects adds for
               // leading-edge formats is dropped here.
               int entryCount = reader.readInt();

               for(int i = 0; i < entryCount; ++i) {
                  short formatIndex = reader.readShort();
                  int kind = reader.readUnsignedShort() & 0xffff & 0xfff;
                  // Indexes at or beyond the metadata's format count are ignored.
                  if (formatIndex < metadata.getFormatCount()) {
                     metadata.getFormatAt(formatIndex).setKind(kind);
                  }
               }
               break;
            default:
               StringUtils2.format("Invalid Dofrt value {0}.", recordType);
               // Unknown types are skipped by their stored length, and taking the larger position
               // never seeks backwards. For example a block at 100 with length 12 resumes at 112.
               reader.getStream().seek(Math.max(blockStart + (long)blockLength, reader.getStream().position()));
            }
         }

         return root;
      }
   }

   /**
    * Null or empty text writes no block, so the reader leaves the group's title or label unset.
    */
   private static void writeText(PrimitiveWriter writer, int recordType, String text) {
      if (StringUtils3.isNotEmpty(text)) {
         long blockStart = writer.getStream().position();
         writer.writeLittleEndianInt(0);
         writer.writeLittleEndianInt(recordType);
         StringWriter.writeString(text, Integer.MAX_VALUE, writer, true, true);
         endBlock(writer, blockStart);
      }
   }

   // Writes the block length at blockStart and returns to the current position.
   private static void endBlock(PrimitiveWriter writer, long blockStart) {
      long end = writer.getStream().position();
      writer.getStream().seek(blockStart);
      // The length covers the length field, the type and the payload: a block running from 100 to
      // 112 gets 12.
      writer.writeLittleEndianInt((int)(end - blockStart));
      writer.getStream().seek(end);
   }

   /**
    * Type-1 record with nine ints after the type, so its length is 44 bytes.
    */
   private static void writeGroupHeader(PrimitiveWriter writer, Config section) {
      long blockStart = writer.getStream().position();
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(1);
      writer.writeLittleEndianInt(section.getLevel());
      writer.writeLittleEndianInt(section.getStartIndex());
      writer.writeLittleEndianInt(section.getCount2());
      writer.writeLittleEndianInt(!section.isEmpty() ? 2 : 1);
      writer.writeLittleEndianInt(section.getLength());
      writer.writeLittleEndianInt(section.getCount2());
      writer.writeLittleEndianInt(section.getWeight());
      // Bit 1 comes from isVisible and bit 2 from isVisibleFlag, the same bit positions readGroups
      // checks for the enabled and visible flags.
      int groupFlags = (section.isVisible() ? 1 : 0) | 0 | (section.isVisibleFlag() ? 2 : 0);
      writer.writeLittleEndianInt(groupFlags);
      writer.writeLittleEndianInt(6);
      endBlock(writer, blockStart);
   }

   /**
    * Writes the header, then title and label if present, and, when isEmpty returns true, the
    * children recursively between an opening and a closing flag record. Only the root gets the
    * leading type-0 block and a format block.
    */
   private static void writeGroup(PrimitiveWriter writer, Config section, boolean isRoot) {
      if (isRoot) {
         writeEmptyBlock(writer);
      }

      writeGroupHeader(writer, section);
      writeText(writer, 3, section.getTitle());
      writeText(writer, 4, section.getLabel());
      if (isRoot) {
         writeFormat(writer, section);
      }

      if (section.isEmpty()) {
         writeFlag(writer, true);

         for(Config child : section.getStore()) {
            writeGroup(writer, child, false);
         }

         writeFlag(writer, false);
      }

   }

   /**
    * Type-6 record: the format count, then for each format its position as a short and its kind as
    * a short, with 0x1000 added for leading-edge formats.
    */
   private static void writeObjects(PrimitiveWriter writer, ListCollection metadata) {
      long blockStart = writer.getStream().position();
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(6);
      writer.writeLittleEndianInt(metadata.getFormatCount());

      for(int i = 0; i < metadata.getFormatCount(); ++i) {
         StyleNode3 format = metadata.getFormatAt(i);
         writer.writeLittleEndianShort((short)i);
         int kind = format.getKind();
         if (format.isLeadingEdge()) {
            kind |= 0x1000;
         }

         writer.writeLittleEndianShort((short)kind);
      }

      endBlock(writer, blockStart);
   }

   /**
    * Writes nothing and leaves the range unchanged when there is no root and no format; otherwise
    * the range start is set before writing and the byte count after, both cast to int.
    */
   static void writeAll(FileInformationBlock fib, PrimitiveWriter writer, ListCollection metadata, Config root) {
      if (root != null || metadata.getFormatCount() != 0) {
         fib.listInfo.range.first = (int)writer.getStream().position();
         // The group tree is written only when root.isEmpty returns true; the format table follows
         // only when formats exist.
         if (root != null && root.isEmpty()) {
            writeGroup(writer, root, true);
         }

         if (metadata.getFormatCount() > 0) {
            writeObjects(writer, metadata);
         }

         fib.listInfo.range.second = (int)(writer.getStream().position() - (long)fib.listInfo.range.first);
      }

   }
}
