package app.core;

import app.layout.Guid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Iterates over the entries of a ZIP archive read from a {@link ByteSink2}. A source without a
 * file path is first copied to a temporary file, which is deleted on {@link #close()}.
 */
final class ZipEntryReader2 extends ResponseBody {
  private boolean deleteOnClose;
  private Enumeration<? extends ZipEntry> entries;
  private File tempFile;
  ZipEntryReader2(ByteSink2 sink) {
    try {
      // A FileStream2 is opened in place from its path and never deleted. Any other sink is
      // copied to a temp file that close() deletes.
      if (sink instanceof FileStream2) {
        tempFile = new File(((FileStream2)sink)
                .getPath());
        deleteOnClose = false;
      } else {

        tempFile = File.createTempFile(
          Guid.newGuid().toString(), ".zip");

        deleteOnClose = true;

        final FileOutputStream stream = new FileOutputStream(tempFile);
        try {
          StreamCopier.copy(sink, stream);
        } catch (final Throwable copyFailure) {
          try {
            stream.close();
          } finally {
            tempFile.delete();
          }
          throw copyFailure;
        }
        stream.close();
      }
      this.zipFile = new ZipFile(tempFile);
      entries = zipFile.entries();
    } catch (final Throwable thrown) {
      if (deleteOnClose) {
        tempFile.delete();
      }
      throw sneakyThrow(thrown);
    }
  }
  /**
   * Returns the currently selected entry's name.
   *
   * @return the entry’s name
   */
  @Override
  public final String mediaType() {
    return currentEntry.getName();
  }
  @Override
  public final boolean isOneShot() {
    // Advances to the next entry and reports whether one existed. currentEntry stays null until
    // the first call, so accessors require it first.
    final boolean hasMore = entries.hasMoreElements();
    if (hasMore) {
      this.currentEntry = entries.nextElement();
    }
    return hasMore;
  }
  @Override
  public final void close() {
    try {
      zipFile.close();
      if (deleteOnClose) {
        tempFile.delete();
      }
    } catch (final Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  @Override
  public final void writeTo(ByteSink2 target) {
    try {
      final InputStream in = zipFile.getInputStream(currentEntry);
      // Copying is bounded by the entry size. ZipEntry.getSize() returns -1 when the size is
      // unknown.
      StreamCopier.copyBounded(in,
              target, (int)currentEntry.getSize());
      in.close();
    } catch (final Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  @Override
  public final int contentLength() {
    return (int)currentEntry.getSize();
  }
  @Override
  public final CalendarDate contentType() {
    return CalendarDate.fromDate(
      new java.util.Date(currentEntry.getTime()));
  }
  @Override
  public final int bodyLength() {
    // ZipEntry.getMethod() returns the compression method: STORED (0), DEFLATED (8), or -1.
    return currentEntry.getMethod();
  }

  /** Rethrows any throwable unchecked. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked throwable propagate unchanged. The return type lets
    // callers write throw.
    throw (T) thrown;
  }

  private ZipFile zipFile;
  private ZipEntry currentEntry;
}
