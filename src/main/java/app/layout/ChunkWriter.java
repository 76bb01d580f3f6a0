/*
 * Builds a 31-byte record with sid 0x195: the loop's header, then an enabled flag byte, then the
 * loop's range.
 */
package app.layout;

class ChunkWriter extends BaseRecord {
  private LoopNode loop;

  ChunkWriter(LoopNode loop, Context2 ctx) {
    sid = 0x195;
    this.loop = loop;

    writeRecord();
  }

  private void writeRecord() {
    data = new byte[31];

    int pos = new HeaderWriter5(loop).write(data);

    if (loop.enabled) {
      data[pos] = 0x01;
    }
    pos += 1;

    ByteWriter.writeRange(loop.range, data, pos);
  }

}
