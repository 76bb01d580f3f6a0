/*
 * Builds one record of type 235 whose body is split into type 60 segments when it is longer than
 * blockLimit bytes. begin works out the whole body size from the owner's size plus the collected
 * picture records and allocates the first buffer. It then writes a header, the owner's handle
 * table, the picture records and the owner's chunks (or a fixed default block). These writes go
 * through writeBytes and writeRecord, which move on to new segment buffers through flushBuffer.
 * flushBuffer records each buffer's filled length in lengths, and write later sends the first
 * record and every segment with those lengths; setData is the other way to fill the record, from
 * an existing body.
 */
package app.layout;

import app.text.codec.ByteEncoder;

import java.util.ArrayList;
import java.util.Iterator;

class BlockWriter extends BiffRecord {
   private PartBuilder owner;
   /**
    * Largest body in bytes for the first record and for each segment: 8224 minus the overhead
    * passed to the constructor.
    */
   private short blockLimit;
   /**
    * Byte count of the picture container: each record's data length plus 8 for its header, plus 8
    * for the container's own header, kept within 32 unsigned bits.
    */
   private long dataLength;
   /**
    * Body bytes not yet given a buffer; begin sets it to the whole body size and flushBuffer takes
    * each new buffer out of it.
    */
   private int remaining;
   /**
    * The buffer being filled: data at first, then each new segment; null once begin returns.
    */
   private byte[] buffer;
   private int offset;
   /**
    * Picture records taken from the owner's string table in table order; writeEntries writes them.
    */
   private ArrayList entries;
   /**
    * Segment buffers after the first record, in the order write sends them.
    */
   private ArrayList segments;
   /**
    * Filled length of the first record, then of each segment in order, so segment i reads entry i
    * + 1.
    */
   ArrayList lengths;

   BlockWriter(Workbook2 model, int overhead) {
      this.setType(235);
      this.blockLimit = (short)(8224 - overhead);
   }

   /**
    * Unwraps each table entry into a PictureRecord and sums their sizes; with records of 100 and
    * 50 data bytes, total is 108 + 58 = 166 and dataLength is 174. A missing or empty table leaves
    * entries and dataLength as they were.
    */
   private void computeDataLength() {
      EntryList list = this.owner.stringTable;
      if(list != null && list.getCount() != 0) {
         this.entries = new ArrayList();

         for(int index = 0; index < list.getCount(); ++index) {
            AbstractByteWriter entry = (AbstractByteWriter) list.getEntry(index);
            // Dirty entries are already picture records; clean ones hold theirs behind a Wrapper.
            if(entry.isDirty()) {
               this.entries.add((PictureRecord)entry);
            } else {
               Wrapper wrapper = (Wrapper)entry;
               this.entries.add(wrapper.unwrap());
            }
         }

         long total = 0L;
         Iterator iterator = this.entries.iterator();
         while(iterator.hasNext()) {
            // Masking each operand to 32 bits treats the record sizes as unsigned.
            total = (total & 4294967295L) + ((4294967295L & ((PictureRecord)iterator.next()).getDataLength()) + 8L);
         }

         this.dataLength = (total & 4294967295L) + 8L;
      }
   }

   /**
    * Sends the first record with its type and recorded length, then each segment; entry 0 of
    * lengths belongs to the first record, which is why the index is advanced before the segment's
    * length is read.
    */
   @Override
   void write(OutputSink writer) {
      int index = 0;
      // lengths is null only when no buffer was ever flushed and setData was not used, so the
      // record's own length applies.
      int firstLength = this.lengths == null?(int)this.getLength():((Integer)this.lengths.get(0)).intValue();
      writer.writeIntAsShort(this.getType());
      writer.writeShort((short)firstLength);
      // copyOf trims data to the recorded length, so the unfilled tail of a short buffer is not
      // sent.
      writer.writeBytes(java.util.Arrays.copyOf(this.data, firstLength));
      if(this.segments != null) {
         while(index < this.segments.size()) {
            byte[] segment = (byte[])this.segments.get(index);
            ++index;
            int length;
            // A segment with no recorded length is sent whole.
            if(index < this.lengths.size()) {
               length = ((Integer)this.lengths.get(index)).intValue();
            } else {
               length = segment.length;
            }

            // Each segment goes out as type 60 with its filled length.
            writer.writeIntAsShort(60);
            writer.writeShort((short)length);
            writer.writeBytes(java.util.Arrays.copyOf(segment, length));
         }
      }

   }

   /**
    * Copies bytes into the current buffer and spills into new buffers through flushBuffer as each
    * one fills. With 4 bytes free and 7 to write, 4 go in, the buffer is flushed and 3 start the
    * next one, leaving offset at 3. New buffers are sized from remaining, so writes must stay
    * within the size begin reserved.
    */
   @Override
   void writeBytes(byte[] bytes) {
      int position = 0;
      int chunk;
      boolean split;
      do {
         chunk = bytes.length - position;
         split = false;
         if(chunk > this.buffer.length - this.offset) {
            chunk = this.buffer.length - this.offset;
            split = true;
         }

         System.arraycopy(bytes, position, this.buffer, this.offset, chunk);
         position += chunk;
         if(split) {
            // Marking the buffer full makes flushBuffer record its whole length and return nothing
            // to remaining.
            this.offset = this.buffer.length;
            this.flushBuffer();
         }
      } while(split);

      this.offset += chunk;
      // A buffer filled exactly is flushed at once, so the next write starts in a fresh one.
      if(this.offset == this.buffer.length) {
         this.flushBuffer();
      }

   }

   ArrayList getSegments() {
      return this.segments;
   }

   /**
    * Takes a drawing group kept as its record body (the bytes of a file's record 235 and its
    * continuations, read as they are): the first blockLimit bytes stay in this record and the rest
    * go into type 60 segments of at most blockLimit bytes, as write sends them.
    */
   void setData(byte[] bytes) {
      int first = Math.min(bytes.length, this.blockLimit);
      this.data = java.util.Arrays.copyOf(bytes, first);
      this.setLength(first);
      // Lengths restart here; with blockLimit 8200 and 20000 bytes, lengths becomes 8200, 8200,
      // 3600 and two segments are kept.
      this.lengths = new ArrayList();
      ListUtil.add(this.lengths, first);
      // Stays null when the whole body fits in the first record.
      this.segments = null;
      for(int at = first; at < bytes.length; at += this.blockLimit) {
         int size = Math.min(this.blockLimit, bytes.length - at);
         if(this.segments == null) {
            this.segments = new ArrayList();
         }
         this.segments.add(java.util.Arrays.copyOfRange(bytes, at, at + size));
         ListUtil.add(this.lengths, size);
      }
   }

   /**
    * Builds the whole body in one pass and must run before write. size counts the owner's part and
    * the picture container, and adding the 8 header bytes gives total. With blockLimit 8200 and a
    * total of 20000, the first record gets 8200 bytes and 11800 remain for segments.
    */
   void begin(PartBuilder owner) {
      this.owner = owner;
      this.computeDataLength();
      int size = (int)(owner.computeSize() + (this.dataLength & 4294967295L));
      int total = size + 8;
      this.remaining = total;
      this.offset = 0;
      if(total > this.blockLimit) {
         this.setLength(this.blockLimit);
         this.segments = new ArrayList();
         this.remaining -= this.getLength();
      } else {
         this.setLength((short)total);
         this.remaining = 0;
      }

      // The first buffer is the record's own data, so bytes written into it need no later copy.
      this.data = new byte[this.getLength()];
      this.buffer = this.data;
      // Bytes 0, 2 and 3 are fixed, byte 1 stays 0 from allocation, and bytes 4 to 7 carry size,
      // the body length without this header.
      this.buffer[this.offset] = 15;
      this.buffer[this.offset + 2] = 0;
      this.buffer[this.offset + 3] = -16;
      System.arraycopy(app.text.codec.ByteEncoder.toBytes(size), 0, this.buffer, this.offset + 4, 4);
      this.offset += 8;
      // The handle table, the picture records and the chunks follow in this order, each written at
      // the running offset.
      this.writeRecord(owner.getEncoder());
      this.writeEntries();
      ArrayList chunks = this.owner.peekChunks();
      if(chunks != null && chunks.size() != 0) {
         Iterator iterator = chunks.iterator();

         while(iterator.hasNext()) {
            byte[] chunk = (byte[])iterator.next();
            this.writeBytes(chunk);
         }
      } else {
         this.writeBytes(new byte[]{51, 0, 11, -16, 18, 0, 0, 0, -65, 0, 8, 0, 8, 0, -127, 1, 9, 0, 0, 8, -64, 1, 64, 0, 0, 8, 64, 0, 30, -15, 16, 0, 0, 0, 13, 0, 0, 8, 12, 0, 0, 8, 23, 0, 0, 8, -9, 0, 0, 16});
      }

      // Dropping the buffer ends writing; writeBytes called after this has no buffer to fill.
      this.buffer = null;
   }

   /**
    * Writes an 8-byte header whose bytes 2 and 3 are fixed and whose bytes 4 to 7 hold the table
    * size. Then come four 4-byte values (header size, entry count plus one, used, modified) and 8
    * bytes for each pair. The first 24 bytes go straight into the buffer, so the buffer needs room
    * for them.
    */
   void writeRecord(HandleTable table) {
      this.buffer[this.offset + 2] = 6;
      this.buffer[this.offset + 3] = -16;
      System.arraycopy(app.text.codec.ByteEncoder.toBytes(table.getSize()), 0, this.buffer, this.offset + 4, 4);
      this.offset += 8;
      System.arraycopy(app.text.codec.ByteEncoder.toBytes(table.getHeader().size), 0, this.buffer, this.offset, 4);
      this.offset += 4;
      System.arraycopy(app.text.codec.ByteEncoder.toBytes(table.getEntries().size() + 1), 0, this.buffer, this.offset, 4);
      this.offset += 4;
      System.arraycopy(app.text.codec.ByteEncoder.toBytes(table.getHeader().used), 0, this.buffer, this.offset, 4);
      this.offset += 4;
      System.arraycopy(app.text.codec.ByteEncoder.toBytes(table.getHeader().modified), 0, this.buffer, this.offset, 4);
      this.offset += 4;
      Iterator iterator = table.getEntries().iterator();

      while(iterator.hasNext()) {
         Pair2 pair = (Pair2)iterator.next();
         System.arraycopy(app.text.codec.ByteEncoder.toBytes(pair.id), 0, this.buffer, this.offset, 4);
         System.arraycopy(app.text.codec.ByteEncoder.toBytes(pair.count), 0, this.buffer, this.offset + 4, 4);
         this.offset += 8;
         // flush when the buffer is full or cannot hold another pair
         if(this.offset == this.buffer.length || this.offset + 8 > this.buffer.length) {
            this.flushBuffer();
         }
      }

   }

   /**
    * Writes nothing when there are no entries. Otherwise it writes an 8-byte header whose first
    * two bytes come from the record count shifted left by 4 with 15 in the low bits (3 records
    * give 63), and whose bytes 4 to 7 hold dataLength minus that header's own 8 bytes. Each
    * record's header bytes and any extended payload follow.
    */
   void writeEntries() {
      if(this.entries != null && this.entries.size() != 0) {
         byte[] header = new byte[8];
         System.arraycopy(app.text.codec.ByteEncoder.toBytes(this.entries.size() << 4 | 15), 0, header, 0, 2);
         header[2] = 1;
         header[3] = -16;
         System.arraycopy(app.text.codec.ByteEncoder.toBytes((this.dataLength & 4294967295L) - 8L), 0, header, 4, 4);
         this.writeBytes(header);
         Iterator iterator = this.entries.iterator();

         while(iterator.hasNext()) {
            PictureRecord record = (PictureRecord)iterator.next();
            // Sized as getTotalSize plus 8 and filled by writeHeader.
            byte[] recordBytes = new byte[record.getTotalSize() + 8];
            record.writeHeader(recordBytes);
            this.writeBytes(recordBytes);
            if(record.getExtendedInfo() != null && record.getExtendedInfo().getPayload() != null) {
               this.writeBytes(record.getExtendedInfo().getPayload());
            }
         }
      }

   }

   /**
    * Closes the current buffer by recording its filled length, then opens the next segment buffer
    * of up to blockLimit bytes while body remains.
    */
   void flushBuffer() {
      // Unused tail bytes go back into remaining so later segments still hold the whole body;
      // closing an 8200-byte buffer at offset 8196 returns 4 bytes.
      if(this.offset < this.buffer.length) {
         this.remaining += this.buffer.length - this.offset;
      }

      if(this.lengths == null) {
         this.lengths = new ArrayList();
      }

      ListUtil.add(this.lengths, this.offset);
      // With nothing left to place, the last buffer stays current and no segment is added.
      if(this.remaining == 0) {
         return;
      }

      if(this.remaining <= this.blockLimit) {
         this.buffer = new byte[this.remaining];
         this.remaining = 0;
      } else {
         this.buffer = new byte[this.blockLimit];
         this.remaining -= this.blockLimit;
      }

      ListUtil.add(this.segments, this.buffer);
      this.offset = 0;
   }
}
