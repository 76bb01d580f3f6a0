/*
 * Image shape whose bytes come either from the constructor, which accepts only shape ids 5, 6 and
 * 7, or from a file record. For a record, readBody leaves the bytes in a Payload that getData
 * loads on first request and then caches in rawBytes.
 */
package app.layout2;

import app.core.ByteArrayKey;
import app.core.DataReader;
import app.core.ImageFormats;

/** Image shape holding raw image data. */
final class ImageBlock extends DrawingShape {
  private int position;
  private byte[] rawBytes;
  private Payload payload;

  ImageBlock() {
  }

  ImageBlock(ByteArrayKey key, byte[] rawData, int shapeType) {
    super(key);
    position = shapeType;
    int imageCode = ImageFormats.detectFormat(rawData);
    setFormat(CodeTables.typeOf(imageCode));
    int shapeId = getShapeId();
    if (shapeId != 5 && shapeId != 6 && shapeId != 7) {
      throw new IllegalStateException("Not expected other image formats here.");
    }
    rawBytes = rawData;
  }

  @Override
  protected final void readBody(DataReader reader) {
    int startPos = (int) reader.getStream().getPosition();
    readExtents(reader);
    position = reader.readByte() & 255;
    // The payload length is the record length minus what the extents and the type byte took: a
    // 1000-byte record with 17 such bytes leaves 983.
    int extraSize = (int) reader.getStream().getPosition() - startPos;
    int dataLength = getParams().getLength() - extraSize;
    int dataStart = (int) reader.getStream().getPosition();
    payload = new Payload(reader, dataStart, dataLength, getShapeId());
    // Seeks to the record end so the next record is read from the right place even though the
    // payload itself was not read.
    reader.getStream().seek(startPos + getParams().getLength());
  }

  @Override
  protected final void writeBody(SpanWriter writer) {
    // Data read from a file is loaded first; nothing may have asked for it before the save.
    getData();
    writeExtents(writer);
    writer.writeByte((byte) position);
    if (getShapeId() == 7) {
      // For shape id 7 the first 14 stored bytes are left out of the output.
      writer.writeSlice(rawBytes, 14, rawBytes.length - 14);
    } else {
      writer.writeBytes(rawBytes);
    }
  }

  @Override
  final byte[] getData() {
    if (rawBytes == null && payload != null) {
      rawBytes = payload.load();
    }
    return rawBytes;
  }

  @Override
  final int getShapeType() {
    return position;
  }

  /** Reads the image data lazily from the reader. */
  private static final class Payload {
    private int offset;
    private int length;
    private int shapeType;
    private DataReader reader;

    Payload(DataReader reader, int offset, int length, int header) {
      this.reader = reader;
      this.offset = offset;
      this.length = length;
      shapeType = header;
    }

    final byte[] load() {
      // Moves the shared reader's stream to the payload start, which changes the position seen by
      // other users of that reader.
      reader.getStream().seek(offset);
      return shapeType == 7 ? ImageFormats.convertToBmpSimple(reader, length) : reader.readBytes(length);
    }
  }
}
