package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Rewrites the bodies of the records of a stream in place.
 */
class StreamRecordRewriter {
  /**
   * Set by decryptStreamWithCodec through setCodec; decodeBlock reads it, so it must be set before
   * decodeBlock runs.
   */
  private ColorSet codec;

  public StreamRecordRewriter() { }

  private void setCodec(ColorSet colors) {
        // A null set falls back to ColorSet.getDefault(), so codec is never null after this call.
        codec = colors != null ? colors: ColorSet.getDefault();
    }

	private byte[] decodeBlock(ByteStream stream, byte[] bytes) {
        // Called right after the block is read, so position minus length is the stream offset of
        // the block's first byte. A 10-byte block read up to position 50 starts at offset 40.
        long offset = stream.getPosition() - bytes.length;
        return codec.process(bytes, 0, bytes.length, offset);
    }

  private byte[] decodeWithKey(ByteStream stream, byte[] bytes,
      PasswordCipher cipher) {
    // The offset is narrowed to int and the length to short, so a block longer than 32767 bytes
    // arrives with a negative length.
    return cipher.decodeBytes(bytes, (int)(stream.getPosition() - bytes.length),
        (short)bytes.length);
  }

  private byte[] decodeWithCipher(ByteStream stream, byte[] bytes,
      ArrayFormula cipher) {
    return cipher.process(bytes, (stream.getPosition() - bytes.length));
  }

  private byte[] encodeWithKey(ByteStream stream, byte[] bytes,
      PasswordCipher cipher) {
    return cipher.encodeBytes(bytes, (int)(stream.getPosition() - bytes.length),
        (short)bytes.length);
  }

  /**
   * Counts bytes from the current position to the end. It runs before every body read, so a
   * truncated body is never read.
   */
  private static boolean hasRemaining(ByteStream stream, int length) {
    return stream.getLength() - stream.getPosition() >= length;
  }

  /**
   * Each record is a 2-byte opcode, a 2-byte body length and the body. Bodies pass through the
   * cipher and are written back in place. A record whose length does not fit the stream ends the
   * pass, and later records stay unchanged.
   */
  void decryptStream(ByteStream stream, PasswordCipher cipher) {
    byte[] bytes = {0x00, 0x00};
    byte[] outBytes = null;
    int opcode = 0;
    int l = 0;

    stream.seek(0, 0);
    while (stream.getPosition() < stream.getLength()) {
      stream.read(bytes,0,2);
      opcode = ByteEncoder.readUInt16(bytes, 0);
      switch (opcode) {
        case 0x0085 :
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          // A body under 4 bytes would make l-4 negative, so the pass stops here.
          if (l < 4 || !hasRemaining(stream, l)) {
            return;
          }
          //Get the bytes of the record body.
          //Note: the first 4 bytes are left unchanged.
          outBytes = new byte[l];
          stream.read(outBytes,0,outBytes.length);
          outBytes = decodeWithKey(stream, outBytes, cipher);
          // The whole body went through the cipher at its start offset, but only bytes 4 onward
          // are written back. For l = 12, the seek of -8 lands on body byte 4 and 8 bytes are
          // written.
          stream.seek(4 - l, 1);
          stream.write(outBytes,4,l-4);
          break;
        case 0x2f:
        case 0xe1:
        case 0x809:
          //Here only the two bytes of the
          //records-body-length are read and added to the current
          //file-pointer.
          stream.read( bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          // These bodies are skipped by their length and left as they are.
          stream.seek(l, 1);
          break;
        default:
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          // An empty body has nothing to rewrite, so the loop goes straight to the next header.
          if (l != 0) {
            if (!hasRemaining(stream, l)) {
              return;
            }
            //Get the bytes of the record body.
            outBytes = new byte[l];
            stream.read(outBytes,0,outBytes.length);
            outBytes = decodeWithKey(stream, outBytes, cipher);
            // Steps back over the body just read so the rewritten bytes replace it.
            stream.seek(-l, 1);
            stream.write(outBytes, 0, l);
          }
      }
    }
  }

  /**
   * Same record walk as decryptStream, but through the colour set passed in, or the default when
   * it is null.
   */
  void decryptStreamWithCodec(ByteStream stream, ColorSet codec1) {
	this.setCodec(codec1);
    byte[] bytes = {0x00, 0x00};
    byte[] outBytes = null;
    int opcode = 0;
    int l = 0;

    stream.seek(0, 0);
    while (stream.getPosition() < stream.getLength()) {
      stream.read(bytes,0,2);
      opcode = ByteEncoder.readUInt16(bytes, 0);
      switch (opcode) {
        case 0x0085 :
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          if (l < 4 || !hasRemaining(stream, l)) {
            return;
          }
          //Get the bytes of the record body.
          //Note: the first 4 bytes are skipped.
          stream.seek(4, 1);
          outBytes = new byte[l-4];
          stream.read(outBytes,0,outBytes.length);
          outBytes = decodeBlock(stream,outBytes);
          stream.seek(4 - l, 1);
          stream.write(outBytes,0,l-4);
          break;
        case 0xe1:
          // Skipped by a fixed 4 bytes past the opcode, length field included, without reading the
          // length.
          stream.seek(4, 1);
          break;
        case 0x809:
          // Skipped by a fixed 18 bytes past the opcode, length field included.
          stream.seek(18, 1);
          break;
        case 0x2f:
          //Here only the two bytes of the
          //records-body-length are read and added to the current
          //file-pointer.
          stream.read( bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          stream.seek(l, 1);
          break;
        default:
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          if (l != 0) {
            if (!hasRemaining(stream, l)) {
              return;
            }
            //Get the bytes of the record body.
            outBytes = new byte[l];
            stream.read(outBytes,0,outBytes.length);
            outBytes = decodeBlock(stream,outBytes);
            stream.seek(-l, 1);
            stream.write(outBytes, 0, l);
          }
      }
    }
  }

  void processStreamWithCipher(ByteStream stream, ArrayFormula cipher) {
    byte[] bytes = {0x00, 0x00};
    byte[] outBytes = null;
    int opcode = 0;
    int l = 0;

    stream.seek(0, 0);
    while (stream.getPosition() < stream.getLength()) {
      stream.read(bytes,0,2);
      opcode = ByteEncoder.readUInt16(bytes, 0);
      switch (opcode) {
        case 0x5c:
          // len, blockLen and blob are declared here but share the switch scope. The 0x0085 case
          // assigns them again before use.
          int len = 2;
          stream.read(bytes,0,len);
          int blockLen = ByteEncoder.readUInt16(bytes, 0);
          if (!hasRemaining(stream, blockLen)) {
            return;
          }
          byte[] blob = new byte[blockLen];
          stream.read(blob, 0, blob.length);
          byte[] objectCmdId = decodeWithCipher(stream, blob, cipher);
          stream.seek(-blockLen, 1);
          stream.write(objectCmdId, 0, blockLen);
          //Hand the rewritten body back to the cipher.
          cipher.reset(0);
          cipher.update(objectCmdId, (stream.getPosition() - blockLen));
          break;
        case 0x0085 :
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,len = 2);
          blockLen = ByteEncoder.readUInt16(bytes, 0);
          if (blockLen < 4 || !hasRemaining(stream, blockLen)) {
            return;
          }
          //Get the bytes of the record body.
          //Note: the first 4 bytes are skipped.
          stream.seek(4, 1);
          blob = new byte[blockLen - 4];
          stream.read(blob,0,blob.length);
          byte[] objectBlock = decodeWithCipher(stream, blob, cipher);
          stream.seek(4 - blockLen, 1);
          stream.write(objectBlock,0,blockLen-4);
          break;
        case 0xe1:
          stream.seek(4, 1);
          break;
        case 0x809:
          stream.seek(18, 1);
          break;
        case 0x2f:
          //Here only the two bytes of the
          //records-body-length are read and added to the current
          //file-pointer.
          stream.read( bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          stream.seek(l, 1);
          break;
        default:
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          if (l != 0) {
            if (!hasRemaining(stream, l)) {
              return;
            }
            //Get the bytes of the record body.
            outBytes = new byte[l];
            stream.read(outBytes,0,outBytes.length);
            outBytes = decodeWithCipher(stream, outBytes, cipher);
            stream.seek(-l, 1);
            stream.write(outBytes, 0, l);
          }
      }
    }
  }

  void encryptStream(ByteStream stream, PasswordCipher cipher) {
    byte[] bytes = {0x00, 0x00};
    byte[] outBytes = null;
    int opcode = 0;
    int l = 0;

    stream.seek(0, 0);
    while (stream.getPosition() < stream.getLength()) {
      stream.read(bytes,0,2);
      opcode = ByteEncoder.readUInt16(bytes, 0);
      switch (opcode) {
        case 0x0085 :
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          if (l < 4 || !hasRemaining(stream, l)) {
            return;
          }
          //Get the bytes of the record body.
          //Note: the first 4 bytes are left unchanged.
          outBytes = new byte[l];
          stream.read(outBytes,0,outBytes.length);
          outBytes = decodeWithKey(stream, outBytes, cipher);
          stream.seek(4 - l, 1);
          stream.write(outBytes,4,l-4);
          break;
        case 0x2f:
          // Here 0x2f is skipped by a fixed 8 bytes without reading its length field.
          stream.seek(8, 1);
          break;
        case 0xe1:
          stream.seek(4, 1);
          break;
        case 0x809:
          stream.seek(18, 1);
          break;
        default:
          //Read the next two bytes for the length of the record body.
          stream.read(bytes,0,2);
          l = ByteEncoder.readUInt16(bytes, 0);
          if (l != 0) {
            if (!hasRemaining(stream, l)) {
              return;
            }
            //Get the bytes of the record body.
            outBytes = new byte[l];
            stream.read(outBytes,0,outBytes.length);
            outBytes = decodeWithKey(stream, outBytes, cipher);
            stream.seek(-l, 1);
            stream.write(outBytes, 0, l);
          }
      }
    }
  }

}
