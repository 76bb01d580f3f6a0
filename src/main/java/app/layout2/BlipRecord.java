/*
 * Reads and writes a record of type 0xF007: a fixed run of header fields, then nested records for
 * the embedded image. readBody reads the fields, then parses records until the body length is used
 * up. writeBody writes the fields and, when the image flag is set, the image after them, then
 * seeks back to rewrite the fields with the image size. readImageData instead parses an image at
 * the offset held in fileSize.
 */
package app.layout2;

import app.core.Casts;
import app.core.DataReader;

final class BlipRecord extends Action
{
  byte[] uid;

  int headerSize;

  int dataSize;

  int colorSize;
  int fileSize;
  int compression;
  int filter;

  int pixelFormat;

  int nameLength;
  int reserved;

  int flagsExtra;

  private DrawingShape imageData;
  private boolean hasImageFlag;
  BlipRecord()
  {
    super(0xF007, 2);
  }

  private void writeFields(SpanWriter writer)
  {
    writer.writeByte((byte) compression);
    writer.writeByte((byte) filter);
    writer.writeBytes(uid);
    writer.writeShort((short) headerSize);
    writer.writeInt(dataSize);
    writer.writeInt(colorSize);
    // The mask leaves the bits unchanged, so a value above 2^31-1 that readFields stored as
    // negative goes back out as the same 32 bits.
    writer.writeCount((int) (fileSize & 0xffffffffL));
    writer.writeByte((byte) pixelFormat);
    writer.writeByte((byte) nameLength);
    writer.writeByte((byte) reserved);
    writer.writeByte((byte) flagsExtra);
  }

  private void readFields(DataReader reader)
  {
    compression = reader.readByte() & 0xff;
    filter = reader.readByte() & 0xff;
    uid = reader.readBytes(16);
    headerSize = reader.readShort();

    dataSize = reader.readInt();
    colorSize = reader.readInt();
    fileSize = (int) reader.readUnsignedInt();

    pixelFormat = reader.readByte() & 0xff;

    nameLength = reader.readByte() & 0xff;
    reserved = reader.readByte() & 0xff;

    flagsExtra = reader.readByte() & 0xff;

    if (nameLength > 0) {
      throw new IllegalStateException("Found a BLIP with a name and this is not yet supported.");
    }
  }

  @Override
  protected final void readBody(DataReader reader)
  {
    // The end is taken before the fields are read, so it covers the fixed fields too and the loop
    // stops at the end of this record's body.
    int endPosition = (int) (reader.getStream().getPosition()
        + getParams().getLength());

    // Any records after the fixed fields belong to the embedded image; the
    // last drawing shape among them is kept.
    readFields(reader);
    while (reader.getStream().getPosition() < endPosition)
    {
      // The flag is set as soon as any bytes follow the fields, even when no parsed record is a
      // DrawingShape.
      hasImageFlag = true;
      DrawingShape imageAsset = Casts.cast(
          OfficeArtRecordFactory.parse(reader, getOptions()), DrawingShape.class);
      if (imageAsset != null) {
        imageData = imageAsset;
      }
    }
  }

  @Override
  protected final void writeBody(SpanWriter writer)
  {
    int bodyStart = (int) writer.getState().getPosition();
    writeFields(writer);

    if (hasImageFlag)
    {
      // Write the image, then go back and rewrite the fields with its size.
      dataSize = imageData.writeImage(writer);
      int after = (int) writer.getState().getPosition();
      // Every field has a fixed width, so rewriting at bodyStart replaces only the old values and
      // leaves the image bytes after them in place.
      writer.getState().seek(bodyStart);

      writeFields(writer);
      writer.getState().seek(after);
    }
  }

  final void writeSize(SpanWriter writer)
  {
    fileSize = (int) writer.getState().getPosition();
    dataSize = imageData.writeImage(writer);
  }

  final void setHasImage(boolean hasImage)
  {
    hasImageFlag = hasImage;
  }

  final void setImageData(DrawingShape shape)
  {
    this.imageData = shape;
  }

  final DrawingShape getImageData()
  {
    return imageData;
  }

  final boolean hasImage()
  {
    return hasImageFlag;
  }

  final void readImageData(DataReader reader)
  {
    // No image is parsed when fileSize is all ones, colorSize is zero or compression is zero;
    // masking keeps offsets above 2^31-1 positive for the seek.
    if ((fileSize & 0xffffffffL) != 0xffffffffL && colorSize != (
        0) && compression != (0)) {
      reader.getStream().seek(fileSize & 0xffffffffL);
      imageData = Casts.cast(OfficeArtRecordFactory.parse(reader,
          getOptions()), DrawingShape.class);
    }
  }
}
