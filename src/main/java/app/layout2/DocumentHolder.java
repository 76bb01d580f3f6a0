/*
 * Gives access to a sheet state's workbook and a style-id table, and lazily builds one binary
 * container from the parent's pending entries. Each entry's storage directory is saved, prefixed
 * with its uncompressed length, gzip-compressed and added to the container root as a stream named
 * by the entry key. getOutput builds the container on first use and caches it.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteReader;
import app.core.GzipCodec;
import app.core.StorageDirectory;
import app.core.StreamUtil;

import java.util.Iterator;
import java.util.Map;

final class DocumentHolder
{
  private SheetCalcState parent;
  private StyleIdRegistry stringTable;
  private Buffer2 output;

  DocumentHolder(final SheetCalcState parent, final RevisionAnnotationWriter revisionAnnotationWriter)
  {
    this.parent = parent;
    this.stringTable = new StyleIdRegistry(this.parent.workbook.getStyleCollection());
  }

  private static Buffer2 encodeEntry(final StorageDirectory directory)
  {
    // Saves the whole directory into a buffer so that its length and bytes can be taken before
    // compression.
    final BlockContainer blockContainer = new BlockContainer(directory);
    final Buffer2 buffer2 = new Buffer2();
    blockContainer.save(buffer2);
    buffer2.setPosition(0L);
    final Buffer2 buffer3 = new Buffer2();
    // Uncompressed length first, then the compressed data
    StreamUtil.writeInt((int) buffer2.getLength(), buffer3);
    final byte[] compressed = GzipCodec.compress(buffer2.toArray(), 1);
    buffer3.write(compressed, 0, compressed.length);
    return buffer3;
  }

  private void buildOutput()
  {
    this.parent.hasPendingLoads();
    final BlockContainer container = new BlockContainer(ByteReader.ROOT_ID);
    for (final Iterator iterator = this.parent.pendingLatch.iterator(); iterator.hasNext();)
    {
      // Each pending entry must map a String to a StorageDirectory; any other value type throws
      // ClassCastException here.
      final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
      final String key = entry.getKey();
      final StorageDirectory directory = (StorageDirectory) entry.getValue();
      container.getRoot().addStream(key, encodeEntry(directory));
    }
    // The container is saved only when at least one stream was added. Otherwise output stays null,
    // so each getOutput call rebuilds and returns null.
    if (container.getRoot().getCount() > 0)
    {
      container.save(this.output = new Buffer2());
    }
  }

  final Document getStyleContext()
  {
    return this.parent.workbook;
  }

  final String getString(final int n)
  {
    return this.stringTable.styleIdAt(n);
  }

  final Buffer2 getOutput()
  {
    // Builds at most once while a non-empty container results; later calls return the cached
    // buffer.
    if (this.output == null)
      this.buildOutput();
    return this.output;
  }

  final CodeProvider getDocument()
  {
    return (CodeProvider) this.parent.owner;
  }
}
