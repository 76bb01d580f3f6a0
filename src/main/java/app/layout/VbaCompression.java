/*
 * Compresses and decompresses bytes in a chunked LZ77 scheme: a leading signature byte 1, then
 * chunks of at most 4096 uncompressed bytes, each with a 2-byte header that holds a size field, a
 * compressed flag in bit 15, and bits 12 and 13 set. In a compressed chunk each flag byte governs
 * up to eight tokens, each a literal byte or a 2-byte copy token. The methods share cursor fields
 * and the masks that computeOffsetBits derives from the position inside the chunk, so it runs
 * before every token is encoded or decoded.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class VbaCompression {

    ByteStream compressedOut;
    ByteStream decompressedOut;
    private byte[] data;
    private int outPos = 0; // how far into the out array we are
    private int inPos = 0; // how far into the data array we are
    private int windowStart = 0; // start position of the current buffer window
    private int maxMatchLength;
    private int lengthMask;
    private int offsetMask;
    private int offsetBits;

    /**
     * Returns input OR state shifted left by bit; bit 3, state 1 and flags 0 give 8.
     */
    private int setBitField( int bit, int state, int input ) {
      state =  state << bit;

      // Turn on the shifted bit, keeping the other bits of the input.
      input = input | state;

      return input;
    }

    private int writeFlagBit(int bufferEnd, int windowEnd, int bitPos, int flags)
    {
      int[] res = findLongestMatch(windowEnd);
      int matchOffset = res[0];
      int length = res[1];

      // Offset 0 is findLongestMatch's no-match marker, since a real offset is at least 1.
      if (matchOffset != 0) { // we are in a match
        // With no room for two more bytes, outPos is pinned to bufferEnd; this ends the flag loops
        // and makes compress store the chunk raw.
        if (outPos + 1 < bufferEnd) {

          int matchTuple = encodeMatch(matchOffset, length);
          byte[] tupleBytes = ByteEncoder.toBytes((short) matchTuple);

          compressedOut.write(tupleBytes, 0, 2);
          flags = setBitField(bitPos, 1, flags);
          outPos+=2;
          inPos+=length;
        } else {
          outPos = bufferEnd;
        }
      } else { // we aren't in a match, copy over
        if (outPos < bufferEnd) {
          compressedOut.writeByte(data[inPos]);
          outPos++;
          inPos++;
        } else {
          outPos = bufferEnd;
        }
      }

      return flags;
    }

    /**
     * Attempts to find the longest match between the current input stream position
     * and data preceding that match up to 4096 bytes prior.
     *
     * @param windowEnd - the end of the current buffer window
     * @return array of matching offset from current position & length of a match
     */
    private int[] findLongestMatch(int windowEnd)
    {
      int posSearch, posFind, posComp, count, maxLength, matchPos;

      matchPos = 0;
      maxLength = 0;

      posSearch = windowStart;

      // Scans every earlier position in the chunk. A comparison may run past inPos into the bytes
      // being matched, which allows overlapping runs. Strict > keeps the farthest position among
      // equal lengths.
      while (posSearch < inPos) {
        posFind = posSearch;
        posComp = inPos;
        count = 0;

        while ((posComp < windowEnd) && (data[posComp] == data[posFind])) {
          count++;
          posComp++;
          posFind++;
        }

        if (count > maxLength) {
          matchPos = posSearch;
          maxLength = count;
        }

        posSearch++;
      }

      // Matches shorter than 3 are not encoded; longer ones are clamped to what the length field
      // can hold at this position.
      if (maxLength >= 3) {
        computeOffsetBits(inPos, windowStart);
        maxLength = Math.min(maxLength, maxMatchLength);
        return new int[]{(inPos - matchPos), maxLength};
      }

      return new int[]{0, 0};
    }

    //encodes a length and offset into a two-byte tuple
    private int encodeMatch(int offset, int length) {
      computeOffsetBits(inPos, windowStart);

      // Offset minus 1 goes in the top offsetBits bits and length minus 3 in the rest; with 4
      // offset bits, offset 5 and length 10 give (4 << 12) | 7 = 16391.
      offset--;
      length-=3;

      int bitOffset = 16 - offsetBits;
      offset = (offset << bitOffset);

      return offset | length;
    }

    void computeOffsetBits(int bufferSize, int windowSize) {
      double tmpBits;
      // Offset bits grow with the distance into the chunk, at least 4. At 100 bytes in, ceil(log2
      // 100) = 7, the length mask is 511 and the max length 514.
      tmpBits = Math.ceil(PowerMath.logBase(bufferSize - windowSize, 2.0));
      offsetBits = (int)tmpBits;
      offsetBits = Math.max(offsetBits, 4);

      lengthMask = (65535 >> offsetBits);
      offsetMask = ~lengthMask;
      maxMatchLength = (65535 >> offsetBits) + 3;
    }

    void compress(ByteStream buffer, int offset) {
      int byteCount = 0;   // Position of the current flag byte
      int chunkStart;
      int dataSize;
      int windowEnd;

      byte[] tmpData = new byte[2];

      outPos = 0;
      inPos = 0;

      dataSize = (int) (buffer.getLength() - offset);
      data = new byte[dataSize];

      buffer.seek(offset, 0);
      buffer.read(data, 0, data.length);

      ByteBuffer2 outBuffer = new ByteBuffer2();
      compressedOut = outBuffer;
      compressedOut.writeByte((byte)1);

      outPos++;

      dataSize = data.length;

      while (inPos < dataSize) {

        chunkStart = outPos;

        windowStart = inPos;

        // A chunk takes at most its header plus 4096 bytes; the header slot is a placeholder
        // patched after the chunk is done.
        int bufferEnd = chunkStart + 4098;
        outPos = chunkStart + 2;

        compressedOut.write(tmpData, 0, 2);

        windowEnd = Math.min(windowStart + 4096, dataSize);

        while ((inPos < windowEnd) && (outPos < bufferEnd)) {
          byteCount = outPos;
          // Placeholder flag byte, overwritten through the backing array once its tokens are
          // known.
          compressedOut.write(tmpData, 0, 1); // A single byte stuffed with bit flags

          outPos++;
          int flags = 0;

          for (int bitPos = 0; bitPos <= 7; bitPos++) {
            if (inPos < windowEnd && outPos < bufferEnd) {
              flags = writeFlagBit(bufferEnd, windowEnd, bitPos, flags);
            }
          }

          outBuffer.getBuffer()[byteCount] = (byte)flags;
        }

        int chunkSig = 0;

        // Only a window consumed within bufferEnd is marked compressed; otherwise the output is
        // rewound and the window rewritten raw.
        if (inPos >= windowEnd){
          chunkSig = 1;
        } else {
          byteCount = chunkStart + 2; // Point to the start of the chunk data
          outPos = byteCount;
          compressedOut.seek(outPos, 0);
          inPos = windowStart;
          // The decrement and the +1 cancel, so windowEnd - windowStart bytes are copied and then
          // zero-padded to 4096, the fixed amount decompress reads from a raw chunk.
          windowEnd--;

          byte[] ovTmp = new byte[windowEnd - windowStart + 1];
          compressedOut.write(data, windowStart, ovTmp.length);
          inPos = inPos + ovTmp.length;
          outPos = outPos + ovTmp.length;

          int pad = 4096 - ovTmp.length;

          for (int i = 0; i < pad; i++) {
            compressedOut.writeByte((byte)0);
          }

          outPos+=pad;
        }

        // The size field is the chunk's byte count minus 3; a raw chunk gives 4098 - 3 = 4095.
        int chunk = (chunkSig << 15) | (outPos - chunkStart - 3) | 12288;

        compressedOut.flush();
        byte[] chunkArr = ByteEncoder.toBytes((short) chunk);

        System.arraycopy(chunkArr, 0, outBuffer.getBuffer(), chunkStart, 2);
      }

      compressedOut.flush();
    }

    // Decompresses a compressed VBA stream
    void decompress(ByteStream buffer, int offset) {
      int size = (int) (buffer.getLength() - offset);
      byte[] sourceArr = new byte[size];

      buffer.seek(offset, 0);

      buffer.read(sourceArr, 0, sourceArr.length);

      if (size < 1 || sourceArr[0] != (byte) 0x01) {
        throw new FormatException(6, "Invalid VBA stream");
      }

      // The work buffer
      ByteBuffer2 workBuffer = new ByteBuffer2();
      decompressedOut = workBuffer;

      int chunkPtr = 1;
      int destPtr = 0;

      while (chunkPtr < size) {
        if (chunkPtr + 2 > size) {
          throw new FormatException(6, "Invalid VBA stream");
        }
        int chunk = ByteEncoder.readShort(sourceArr, chunkPtr) & 0xFFFF;
        // The size plus 3 includes the 2-byte header, so chunkEnd is measured from the header
        // start and clamped to the input.
        int chunkSize = (chunk & 4095) + 3;
        int chunkEnd = Math.min(size, chunkPtr + chunkSize);
        int destStart = destPtr;
        boolean chunkIsSig = (chunk & 32768) != 0;

        chunkPtr += 2;

        // handle compressed chunk
        if (chunkIsSig) {
          while (chunkPtr < chunkEnd) {
            int flag = sourceArr[chunkPtr];
            chunkPtr++;

            if (chunkPtr < chunkEnd) {
              for (int bit = 0; bit <= 7; bit++) {

                if (chunkPtr < chunkEnd) {
                  int masked = (flag & 0xFF);
                  int compressedBit = (masked >> bit) & 1;

                  // Bit 0 means a literal byte and bit 1 a copy token, as writeFlagBit sets them.
                  if (compressedBit == 0) {
                    decompressedOut.write(sourceArr, chunkPtr, 1);
                    chunkPtr += 1;
                    destPtr += 1;
                  } else {
                    if (chunkPtr + 2 > size) {
                      throw new FormatException(6, "Invalid VBA stream");
                    }
                    // The output position within this chunk sets the offset bits, mirroring
                    // encodeMatch.
                    computeOffsetBits(destPtr, destStart);
                    chunk = ByteEncoder.readShort(sourceArr, chunkPtr) & 0xFFFF;
                    int length = (lengthMask & chunk) + 3;
                    int off = ((chunk & offsetMask) >> (16 - offsetBits)) + 1;
                    int srcPtr = destPtr - off;

                    if (srcPtr < destStart || srcPtr < 0) {
                      throw new FormatException(6, "Invalid VBA stream");
                    }

                    byte[] destArr = workBuffer.getBuffer();

                    // This means there is an overlap
                    if (length > off) {
                      decompressedOut.write(destArr, srcPtr, off);

                      for (int i = off; i < length; i++) {
                        decompressedOut.writeByte(workBuffer.getBuffer()[srcPtr + i]);
                      }
                    } else { // We can copy the bytes directly to the work buffer
                      decompressedOut.write(destArr, srcPtr, length);
                    }

                    destPtr += length;
                    chunkPtr += 2;
                  }
                }
              }
            }
          }
        } else { // handle uncompressed chunk
          if (chunkPtr + 4096 > size) {
            throw new FormatException(6, "Invalid VBA stream");
          }
          decompressedOut.write(sourceArr, chunkPtr, 4096);

          chunkPtr += 4096;
          destPtr += 4096;
        }
      }
    }

}
