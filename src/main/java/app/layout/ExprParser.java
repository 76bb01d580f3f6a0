/*
 * Decodes one rich string record from a byte array into a FormulaToken2 whose subtype depends on
 * two flag bits in its first byte. Bit 0 adds a block of formatting runs and bit 1 adds an
 * extension block of labeled spans. Indices found in either block are remapped through the
 * supplied map, whose keys are treated as running from 0 to its size minus one.
 */
package app.layout;

import java.util.HashMap;
import app.text.codec.ByteEncoder;

class ExprParser {

  ExprParser() {
  }

  /**
   * position is a one-slot array that StringDecoder advances past the prefixed text, which begins
   * one byte after the flags; pos continues from there.
   */
  static FormulaToken2 readRecord(final byte[] array, final int offset, final HashMap hashMap) {
    final int hasRuns = (array[offset] & 0xFF) & 0x1;
    final int hasExtension = (array[offset] & 0xFF) & 0x2;
    final int start = offset + 1;
    final int[] position = {start};
    final String text = StringDecoder.readPrefixedString(array, position);
    int pos = position[0];
    byte[] runData;
    StyleRecord3 r = null;
    if (hasRuns != 0) {
      // Runs are a 4-byte count followed by 4-byte entries copied as they are, except that the
      // 16-bit index at entry offset 2 is overwritten with the first two bytes of the mapped
      // value; with a map giving 1 -> 7, an entry holding index 1 ends up holding 7.
      final int runCount = ByteEncoder.readInt(array, pos);
      runData = new byte[runCount * 4];
      pos += 4;
      for (int k = 0; k < runCount; ++k) {
        final int length = 4 * k;
        System.arraycopy(array, pos, runData, length, 4);
        final int runIndex = ByteEncoder.readShort(array, pos + 2) & 0xFFFF;
        // remap the run's index through the lookup table when it is known
        if (runIndex < hashMap.size()) {
          final byte[] mapped = ByteEncoder.toBytes((Integer) hashMap.get(runIndex));
          System.arraycopy(mapped, 0, runData, length + 2, 2);
        }
        pos += 4;
      }
    } else {
      runData = null;
    }
    if (hasExtension != 0) {
      r = new StyleRecord3();
      r.runs = new ItemList3();
      final int[] extPosition = {pos};
      final String extText = StringDecoder.readPrefixedString(array, extPosition);
      final int extStart = extPosition[0];
      // The extension holds its own prefixed text, a 4-byte span count and 12-byte entries; each
      // label runs from this entry's first 16-bit value to the next entry's, or to the end of the
      // text when the next entry would start past the array.
      final int spanCount = ByteEncoder.readInt(array, extStart);
      int cursor = extStart + 4;
      int i = 0;
      while (i < spanCount && cursor < array.length) {
        final LabeledSpan sr = new LabeledSpan();
        final int labelStart = ByteEncoder.readShort(array, cursor) & 0xFFFF;
        final int next = cursor + 12;
        if (next >= array.length) {
          sr.label = extText.substring(labelStart);
        } else {
          sr.label = extText.substring(labelStart, ByteEncoder.readShort(array, next) & 0xFFFF);
        }
        sr.startIndex = (ByteEncoder.readShort(array, cursor + 2) & 0xFFFF);
        sr.endIndex = (ByteEncoder.readShort(array, cursor + 4) & 0xFFFF);
        // Only the first entry carries a cell id, remapped like run indices, and a flag byte at
        // entry offset 8; moving cursor here does not disturb the 12-byte step, because cursor is
        // reset to next below.
        if (i == 0) {
          int cellId = (ByteEncoder.readShort(array, cursor + 6) & 0xFFFF);
          if (cellId < hashMap.size()) {
            cellId = (Integer) hashMap.get(cellId);
          }
          r.cellId = cellId;
          cursor += 8;
          r.flags = array[cursor];
        }
        ++i;
        // entries are 12 bytes apart
        cursor = next;
      }
    }
    // An extension block takes precedence and keeps runData, which is null when bit 0 was clear;
    // runs alone give a TextPiece, and neither gives plain text.
    if (r != null) {
      return new BinaryRecord(text, runData, r);
    } else if (runData != null) {
      return new TextPiece(text, runData, 0);
    } else {
      return new FormulaToken2(text, 0);
    }
  }
}
