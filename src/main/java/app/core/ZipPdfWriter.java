/*
 * Writes entries into a ZipOutputStream over a ByteSink2 sink, compressing at level 5 unless
 * another level is given. Entries can be streamed from a sink with a chosen modification time or
 * stored uncompressed from a byte array. finish must be called to write the zip's closing records,
 * because close does nothing. Checked exceptions from the zip stream surface unchecked.
 */
package app.core;

import java.io.Closeable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipPdfWriter implements Closeable {
   private ZipOutputStream zip;

   public ZipPdfWriter(ByteSink2 stream) {
      this.zip = new ZipOutputStream(new StreamOutputAdapter(stream));
      this.zip.setLevel(5);
   }

   public ZipPdfWriter(ByteSink2 stream, int compressionLevel) {
      this(stream);
      // The level is first set to 5 and then replaced. A level outside the range Deflater accepts
      // makes setLevel throw IllegalArgumentException.
      this.zip.setLevel(compressionLevel);
   }

   public final void finish() {
      try {
         this.zip.finish();
         this.zip.flush();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Left empty, so closing this writer neither finishes the zip nor closes the sink; finish has
    * to be called explicitly.
    */
   @Override
   public final void close() {
   }

   public final void addEntry(String name, ByteSink2 source) {
      this.writeEntry(name, source, CalendarDate.EMPTY);
   }

   public final void storeBytes(String name, byte[] data) {
      try {
         // Create a ZipEntry instance
         ZipEntry entry = new ZipEntry(name);
         // ZipOutputStream needs the size, compressed size and CRC of a STORED entry before
         // putNextEntry, so all three are computed from data first.
         entry.setMethod(ZipEntry.STORED); // No compression

         entry.setSize(data.length);
         entry.setCompressedSize(data.length);
         entry.setTime(System.currentTimeMillis());

         CRC32 crc = new CRC32();
         crc.update(data);
         entry.setCrc(crc.getValue());

         // Write the entry
         this.zip.putNextEntry(entry);
         this.zip.write(data);
         this.zip.closeEntry();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   final void writeEntry(String name, ByteSink2 source, CalendarDate modificationTime) {
      try {
         ZipEntry entry = new ZipEntry(name);
         // A null or EMPTY date falls back to the current time. This is how addEntry always stamps
         // its entries with the current time.
         long timeInMillis = modificationTime != null && !CalendarDate.EMPTY.equals(modificationTime)
 ? modificationTime.toUniversalTime().getMillis()
 : System.currentTimeMillis();
         entry.setTime(timeInMillis);
         this.zip.putNextEntry(entry);
         StreamCopier.copy(source, this.zip);
         this.zip.closeEntry();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast is erased at runtime, so the original exception is rethrown as it is.
      // The declared return type only lets callers write throw before the call.
      throw (T) thrown;
   }
}
