/*
 * Packs boolean flags into ints, lowest bit first, in two forms: a single int word for up to 32
 * bits and an array of 32-bit blocks for larger sizes. create and fromBooleans pick the form from
 * the size, and resize switches form when the size crosses 32. Bit n lives at position n & 31 of
 * block n >> 5, and the size-aware queries mask the partly used last block so bits beyond size do
 * not count. copyTo moves ranges between either form, realigning bits with shiftBits when the
 * source and target offsets differ.
 */
package app.layout;

import app.text.codec.ArrayUtils;
import app.text.codec.DateTimeFormatter;

abstract class Bits extends SegmentSink {
   // Moves bits that start at src_bit so that they start at dst_bit; right shifts fill with zeros.
   static int shiftBits(int src, int src_bit, int dst_bit) {
      if (src_bit < dst_bit) {
         return src << dst_bit - src_bit;
      } else {
         // For a right shift, src >> 1 & Integer.MAX_VALUE first clears the sign bit, so the
         // remaining arithmetic shift brings in zeros; with src_bit 5 and dst_bit 2, bit 5 moves
         // down by 1 and then by 2, ending at bit 2.
         return src_bit > dst_bit ? (src >> 1 & Integer.MAX_VALUE) >> src_bit - dst_bit - 1 : src;
      }
   }

   public static Bits create(int size) {
      // Sizes up to 32 fit one int, so create(32) gives a WordBitArray and create(33) a
      // BlockBitArray.
      return (Bits) (size <= 32 ? new Bits.WordBitArray(size) : new Bits.BlockBitArray(size));
   }

   public static Bits fromBooleans(boolean[] data) {
      // The form is chosen by array length as in create, and data[0] becomes bit 0.
      if (data.length <= 32) {
         return new Bits.WordBitArray(data, 0, data.length);
      } else {
         return new Bits.BlockBitArray(data, 0, data.length);
      }
   }

   abstract int capacity();

   public abstract boolean anySet();

   public abstract boolean anySetInRange(int pos, int count);

   public abstract boolean hasUnset();

   public abstract boolean getBit(int index);

   public abstract void setBit(int index, boolean value);

   // Copies count bits starting at pos into other, starting at otherPos.
   public abstract void copyTo(int pos, Bits other, int otherPos, int count);

   abstract Bits resize(int newSize);

   private static class WordBitArray extends Bits {
      /**
       * Bit i sits at position i; positions at or above size can keep bits carried over by resize,
       * which is why the size-aware queries mask them.
       */
      int bits;
      private final int size;

      public WordBitArray(int num) {
         this.size = num;
      }

      public WordBitArray(boolean[] data, int offset, int num) {
         // Size is capped at 32, and data[offset] lands in bit 0 with each later element one
         // position higher.
         this.size = Math.min(num, 32);
         int i = offset + num;
         int bit = 1;

         for (int j = offset; j < i; ++j) {
            if (data[j]) {
               this.bits |= bit;
            }

            bit <<= 1;
         }
      }

      public void update(int start, int end, boolean value) {
         // A range covering the whole array sets exactly the low size bits, e.g. size 5 gives
         // 0b11111; size 32 uses -1 because Java masks a shift by 32 to a shift by 0.
         if (start == 0 && end >= this.size) {
            this.bits = value ? (this.size >= 32 ? -1 : ~(-1 << this.size)) : 0;
            return;
         }

         // A partial range builds end - start ones moved up to start, e.g. start 2 and end 5 give
         // 0b111 << 2 = 0b11100, which is then ORed in or cleared.
         this.bits = value ? this.bits | ~(-1 << end - start) << start : this.bits & ~(~(-1 << end - start) << start);
      }

      public int count() {
         return this.size;
      }

      public void copyTo(int pos, Bits other, int otherPos, int count) {
         int mask;
         // This branch handles a target range that stays inside one 32-bit word of the
         // destination: that window is cleared, then the source bits are realigned from pos to the
         // target offset and ORed in.
         if ((otherPos & 31) + count <= 32) {
            mask = count == 32 ? -1 : ~(-1 << count);
            if (otherPos < 32 && other instanceof WordBitArray) {
               WordBitArray arr = (WordBitArray) other;
               arr.bits &= ~(mask << otherPos);
               arr.bits |= shiftBits(this.bits & mask << pos, pos, otherPos);
            } else {
               // A target not taken by the WordBitArray branch must be a BlockBitArray here, or
               // the cast throws ClassCastException.
               BlockBitArray b = (BlockBitArray) other;
               int bits = otherPos >> 5;
               int bit_offset = otherPos & 31;
               b.blocks[bits] &= ~(mask << bit_offset);
               b.blocks[bits] |= shiftBits(this.bits & mask << pos, pos, bit_offset);
            }
         } else {
            // The target range spans two blocks of the other array.
            BlockBitArray target = (BlockBitArray) other;
            // E.g. otherPos 30, count 5, pos 0: source bits 0 and 1 go to bits 30 and 31 of the
            // first block, and source bits 2 to 4 go to bits 0 to 2 of the next block.
            int dstOff = otherPos & 31;
            target.blocks[otherPos >> 5] &= ~(-1 << dstOff);
            target.blocks[otherPos >> 5] |= (this.bits & ~(-1 << 32 - dstOff) << pos) >> pos << dstOff;
            // mask is reused as the index of the second target block, and endpos is the source bit
            // where the second part begins.
            mask = 1 + (otherPos >> 5);
            int used = 32 - dstOff;
            int endpos = used + pos;
            target.blocks[mask] &= -1 << count - used;
            target.blocks[mask] |= shiftBits(this.bits & ~(-1 << count - used) << endpos, endpos, 0);
         }

      }

      public boolean anySet() {
         // Only the low size bits count, so bits left above size after a resize are ignored.
         return this.size == 32 ? this.bits != 0 : (~(-1 << this.size) & this.bits) != 0;
      }

      public void setBit(int index, boolean value) {
         this.bits = value ? this.bits | 1 << index : this.bits & ~(1 << index);
      }

      public boolean hasUnset() {
         // True unless the low size bits are all ones; at size 32 the whole word must equal -1.
         if (this.size == 32) {
            return this.bits != -1;
         } else {
            int mask = ~(-1 << this.size);
            return (this.bits & mask) != mask;
         }
      }

      public boolean anySetInRange(int pos, int count) {
         return ((count == 32 ? this.bits : ~(-1 << count) << pos & this.bits) != 0);
      }

      int capacity() {
         return 32;
      }

      /**
       * Java takes the shift count modulo 32, so n is effectively n & 31.
       */
      public boolean getBit(int n) {
         return (1 << n & this.bits) != 0;
      }

      Bits resize(int size) {
         // Growing past 32 moves the word into block 0 of a new BlockBitArray; otherwise the whole
         // word is copied, including any bits above the new size.
         if (size > 32) {
            Bits.BlockBitArray array = new Bits.BlockBitArray(size);
            array.blocks[0] = this.bits;
            return array;
         } else {
            Bits.WordBitArray array = new Bits.WordBitArray(size);
            array.bits = this.bits;
            return array;
         }
      }
   }

   private static class BlockBitArray extends Bits {
      /**
       * Bit n is at position n & 31 of blocks[n >> 5]; the last block may be only partly used.
       */
      final int[] blocks;
      private final int size;

      public BlockBitArray(int num) {
         this.size = num;
         // Rounds up to whole blocks, so 40 bits need 2 blocks.
         this.blocks = new int[(num + 31) >> 5];
      }

      public BlockBitArray(boolean[] data, int offset, int num) {
         this(num);
         int k = offset;

         int j;
         // Full blocks are packed 32 elements at a time; the remaining size % 32 elements go into
         // the last block, with j reused as the bit mask. For 40 elements, blocks[0] gets 32 and
         // blocks[1] gets 8.
         for (j = 0; j < this.size >> 5; ++j) {
            int bit = 1;
            int bits = 0;

            for (int n = 0; n < 32; ++n) {
               if (data[k++]) {
                  bits |= bit;
               }

               bit <<= 1;
            }

            this.blocks[j] = bits;
         }

         if (this.size % 32 != 0) {
            j = 1;
            int lastBits = 0;

            for (int n = 0; n < this.size % 32; ++n) {
               if (data[k++]) {
                  lastBits |= j;
               }

               j <<= 1;
            }

            this.blocks[this.size >> 5] = lastBits;
         }

      }

      public void update(int start, int end, boolean value) {
         int bit_start = start >> 5;
         // end is exclusive, so the last block touched is found from end - 1.
         int bit_end = end - 1 >> 5;
         if (bit_start == bit_end) {
            if (value) {
               this.blocks[bit_start] |= (end - start == 32 ? -1 : (1 << end - start) - 1) << (start & 31);
            } else {
               this.blocks[bit_start] &= ~((end - start == 32 ? -1 : (1 << end - start) - 1) << (start & 31));
            }

         } else {
            // Across blocks, the first block is changed from start & 31 upward, the blocks between
            // are passed to ArrayUtils.fillInts with -1 or 0, and the last block gets its low end
            // & 31 bits, or all of them when end is a multiple of 32. For start 30 and end 70:
            // bits 30-31 of block 0, all of block 1, bits 0-5 of block 2.
            if (value) {
               this.blocks[bit_start] |= -1 << (start & 31);
            } else {
               this.blocks[bit_start] &= ~(-1 << (start & 31));
            }

            if (1 + bit_start < bit_end) {
               ArrayUtils.fillInts(this.blocks, bit_start + 1, bit_end, value ? -1 : 0);
            }

            if (value) {
               this.blocks[bit_end] |= (end & 31) == 0 ? -1 : (1 << (end & 31)) - 1;
            } else {
               this.blocks[bit_end] &= ~((end & 31) == 0 ? -1 : (1 << (end & 31)) - 1);
            }

         }
      }

      public int count() {
         return this.size;
      }

      public void copyTo(int pos, Bits other, int otherPos, int count) {
         int srcOff = pos & 31;
         int dstOff;
         int mask;
         int bits;
         int tmask;
         int span;
         int limit;
         // A WordBitArray destination is filled from one source block, or from two when the source
         // range crosses a block boundary.
         if (otherPos + count <= 32 && other instanceof WordBitArray) {
            WordBitArray arr = (WordBitArray) other;
            int indexSrc = count == 32 ? -1 : ~(-1 << count);
            arr.bits &= ~(indexSrc << otherPos);
            if (srcOff + count <= 32) {
               arr.bits |= shiftBits(this.blocks[pos >> 5] & (count == 32 ? -1 : ~(-1 << count)) << srcOff, srcOff, otherPos);
            } else {
               arr.bits |= shiftBits(this.blocks[pos >> 5] & -1 << srcOff, srcOff, otherPos);
               // dstOff now counts the bits taken from the first source block and mask holds the
               // next block index; the rest come from the low bits of that block and are placed
               // right after them.
               dstOff = 32 - srcOff;
               mask = 1 + (pos >> 5);
               arr.bits |= (this.blocks[mask] & ~(-1 << count - dstOff)) << otherPos + dstOff;
            }
         } else {
            dstOff = otherPos & 31;
            mask = otherPos >> 5;
            bits = pos >> 5;
            BlockBitArray b = (BlockBitArray) other;
            if (srcOff == dstOff) {
               // Same alignment: whole blocks can be copied directly.
               if (srcOff + count <= 32) {
                  tmask = (count == 32 ? -1 : ~(-1 << count)) << srcOff;
                  b.blocks[mask] &= ~tmask;
                  b.blocks[mask] |= this.blocks[bits] & tmask;
               } else {
                  tmask = -1 << srcOff;
                  b.blocks[mask] &= ~tmask;
                  b.blocks[mask] |= this.blocks[bits] & tmask;
                  ++mask;
                  ++bits;
                  // span is what remains after the first partial block; for pos 40, otherPos 8,
                  // count 60 that is 24 bits, then one whole block, then the low 4 bits of the
                  // next, and the method returns early when span reaches exactly 0.
                  span = count - (32 - srcOff);
                  if (span >= 32) {
                     do {
                        b.blocks[mask++] = this.blocks[bits++];
                        span -= 32;
                        if (span < 32) {
                           if (span == 0) {
                              return;
                           }
                           break;
                        }
                     } while (true);
                  }

                  limit = -1 << span;
                  b.blocks[mask] &= limit;
                  b.blocks[mask] |= ~limit & this.blocks[bits];
               }
            } else if (dstOff + count <= 32) {
               // The destination fits in one block but the offsets differ, so bits are realigned
               // with shiftBits from one source block or two.
               b.blocks[mask] &= ~((count == 32 ? -1 : ~(-1 << count)) << dstOff);
               if (srcOff + count <= 32) {
                  b.blocks[mask] |= shiftBits(this.blocks[bits] & (count == 32 ? -1 : ~(-1 << count)) << srcOff, srcOff, dstOff);
               } else {
                  b.blocks[mask] |= shiftBits(this.blocks[bits] & -1 << srcOff, srcOff, dstOff);
                  span = 32 - srcOff;
                  b.blocks[mask] |= (this.blocks[bits + 1] & ~(-1 << count - span)) << dstOff + span;
               }
            } else {
               b.blocks[mask] &= ~(-1 << dstOff);
               if (srcOff + count <= 32) {
                  // The destination crosses a block boundary while the source stays in one block:
                  // the upper 32 - dstOff bits of the first destination block are filled, then the
                  // remaining count - span bits, read from source bit srcOff + span, go into the
                  // low bits of the next block.
                  b.blocks[mask] |= (this.blocks[bits] & (dstOff == 0 ? -1 : ~(-1 << 32 - dstOff)) << srcOff) >> srcOff << dstOff;
                  span = 32 - dstOff;
                  limit = srcOff + span;
                  b.blocks[mask + 1] &= -1 << count - span;
                  b.blocks[mask + 1] |= shiftBits(this.blocks[bits] & ~(-1 << count - span) << limit, limit, 0);
               } else {
                  // Fall back to copying bit by bit.
                  for (mask = 0; mask < count; ++mask) {
                     other.setBit(otherPos + mask, this.getBit(pos + mask));
                  }
               }
            }
         }

      }

      public boolean anySet() {
         int last = this.size >> 5;

         int word;
         // Full blocks are scanned from the last one down, then only the low size % 32 bits of the
         // partial last block are checked.
         for (word = last - 1; word > -1; --word) {
            if (this.blocks[word] != 0) {
               return true;
            }
         }

         if (this.size % 32 == 0) {
            return false;
         } else {
            word = this.blocks[this.size >> 5];
            return (~(-1 << this.size % 32) & word) != 0;
         }
      }

      public void setBit(int n, boolean value) {
         if (value) {
            this.blocks[n >> 5] |= 1 << (n & 31);
         } else {
            this.blocks[n >> 5] &= ~(1 << (n & 31));
         }

      }

      public boolean hasUnset() {
         int n = this.size >> 5;

         int word;
         // As in anySet, each full block must equal -1 and only the used bits of the last block
         // are compared.
         for (word = n - 1; word > -1; --word) {
            if (this.blocks[word] != -1) {
               return true;
            }
         }

         if (this.size % 32 == 0) {
            return false;
         } else {
            word = ~(-1 << this.size % 32);
            return (this.blocks[this.size >> 5] & word) != word;
         }
      }

      public boolean anySetInRange(int bit_offset, int n) {
         int shift = bit_offset & 31;
         // A range inside one block is tested with one mask; otherwise the first partial block,
         // the whole middle blocks and the low bits of the final block are tested in turn. For
         // bit_offset 20 and n 50: bits 20-31 of block 0, all of block 1, then 6 bits of block 2.
         if (shift + n <= 32) {
            return n == 32 ? this.blocks[bit_offset >> 5] != 0 : (this.blocks[bit_offset >> 5] & ~(-1 << n) << shift) != 0;
         } else {
            int index;
            int word;
            if (shift == 0) {
               if (this.blocks[bit_offset >> 5] != 0) {
                  return true;
               }
            } else if ((this.blocks[bit_offset >> 5] & ~(-1 << 32 - shift) << shift) != 0) {
               return true;
            }

            n -= 32 - shift;
            index = 1 + (bit_offset >> 5);
            if (n >= 32) {
               do {
                  if (this.blocks[index++] != 0) {
                     return true;
                  }

                  n -= 32;
                  if (n < 32) {
                     // When n ends exactly on a block boundary nothing is left to check.
                     if (n == 0) {
                        return false;
                     }
                     break;
                  }
               } while (true);
            }

            word = this.blocks[index];
            return (~(-1 << n) & word) != 0;
         }
      }

      int capacity() {
         // Counts whole blocks, so it can exceed size; 40 bits give 64.
         return this.blocks.length << 5;
      }

      public boolean getBit(int n) {
         return (this.blocks[n >> 5] & 1 << (n & 31)) != 0;
      }

      Bits resize(int size) {
         if (size > 32) {
            Bits.BlockBitArray array = new Bits.BlockBitArray(size);
            // Copies only the blocks holding kept bits, e.g. resizing 40 bits to 100 copies 2
            // blocks into a 4-block array.
            System.arraycopy(this.blocks, 0, array.blocks, 0, Math.min(this.size, size) + 31 >> 5);
            return array;
         } else {
            Bits.WordBitArray array = new Bits.WordBitArray(size);
            // Shrinking to 32 or fewer keeps block 0 only.
            array.bits = this.blocks[0];
            return array;
         }
      }

      public String toString() {
         StringBuilder sb = new StringBuilder(32);
         sb.append(String.valueOf(this.size));
         sb.append(":{");

         // Each used block is rendered through DateTimeFormatter.format and followed by a comma;
         // the last comma is then overwritten with the closing brace.
         for (int k = 0; k < this.size + 31 >> 5; ++k) {
            sb.append(DateTimeFormatter.format(this.blocks[k]));
            sb.append(',');
         }

         sb.setCharAt(sb.length() - 1, '}');
         return BuilderResults.asString(sb);
      }
   }
}
