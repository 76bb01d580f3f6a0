/*
 * Holds an archive-style table source and rewrites it in memory without the entries named in a
 * replacement map.
 */
package app.layout;

import java.util.HashMap;

import app.layout.ArchiveIndexRef;
import app.layout.ClipSpan;
import app.layout.EntryCopier;
import app.layout.TableSource;
import app.text.codec.StreamUtils;

class ResourceCache {
  TableSource source = null;

  /**
   * Reads the whole stream from its start into a new memory buffer and opens that; a missing
   * stream gives null.
   */
  public static TableSource cloneStream(TableSource stream) {
    ByteStream sourceStream = stream.getStream();
    if (sourceStream == null)
      return null;
    sourceStream.seek(0L, 0);
    ByteBuffer2 out = new ByteBuffer2((int) sourceStream.getLength());
    StreamUtils.copyStream(sourceStream, out);
    out.setPosition(0L);
    return TableSource.open(out);
  }

  void setStream(ByteStream stream) {
    source = TableSource.open(stream);
  }

  /**
   * A null map changes nothing, and an empty map clones when a stream exists. Otherwise each entry
   * whose name is not a key is copied; only keys are read. Returns false, with the old source
   * closed and not reopened, when no entry was copied.
   */
  boolean flushChanges(HashMap replacements) {
    if (replacements == null)
      return true;

    boolean needEdit = false;
    if (replacements.size() < 1) {
      TableSource stream2 = cloneStream(source);
      if (stream2 != null) {
        source = stream2;
        return true;
      }
    }

    ByteBuffer2 outStream = new ByteBuffer2();
    ClipSpan qout = new ClipSpan(outStream);
    qout.setMethod(1);

    for (ArchiveIndexRef qe : (Iterable<ArchiveIndexRef>) source) {
      if (replacements.containsKey(qe.getName())) {
        continue;
      }

      qout.putEntry(qe.getName());

      EntryCopier.copy(source, qe, qout);

      needEdit = true;
    }

    source.close();

    if (!needEdit)
      return false;

    qout.flush();

    qout.finish();

    outStream.setPosition(0L);

    source = TableSource.open(outStream);

    return true;
  }
}
