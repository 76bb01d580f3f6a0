/*
 * Fixed-width unsigned 128-bit arithmetic on little-endian arrays of four 32-bit words (index 0
 * least significant), plus a two-long form used for conversion and comparison. Each operation
 * masks words with 0xFFFFFFFF into a long so they act as unsigned, and carries or borrows ripple
 * through one long accumulator from word 0 upward. Results go into caller-supplied arrays: the add
 * and subtract forms return the carry or borrow out of the top word, while multiplyWide,
 * multiplyAdd and square work on an eight-word product. The BigInteger converters move values in
 * 0..2^128-1 to and from these arrays.
 */
package app.core;

import java.math.BigInteger;

public abstract class Uint128Ops {
   // ###########################
   // #### Uint operations
   // ###########################
    
   public static int subtractInPlace(int[] x, int[] y)                                 // In-place subtract. inout(y) = y - x; returns the borrow (0 or -1).
      {
          // The arithmetic shift keeps the sign, so after each word the accumulator is 0 or -1 and
          // carries the borrow into the next word. Example: y[0]=0 and x[0]=1 give diff -1, so
          // y[0] becomes 0xFFFFFFFF and diff >>= 32 leaves -1.
          long diff = 0L;

   diff += (y[0] & 0xFFFFFFFFL) - (x[0] & 0xFFFFFFFFL);
   y[0] = (int) diff;
   diff >>= 32; // 0 or -1

   diff += (y[1] & 0xFFFFFFFFL) - (x[1] & 0xFFFFFFFFL);
   y[1] = (int) diff;
   diff >>= 32;

   diff += (y[2] & 0xFFFFFFFFL) - (x[2] & 0xFFFFFFFFL);
   y[2] = (int) diff;
   diff >>= 32;

   diff += (y[3] & 0xFFFFFFFFL) - (x[3] & 0xFFFFFFFFL);
   y[3] = (int) diff;
   diff >>= 32; 


   return (int) diff;

      }
    /**
     * Compares from the most significant word down. Flipping the sign bit maps unsigned order onto
     * signed int order: 0xFFFFFFFF becomes 0x7FFFFFFF and ranks above 1, which becomes 0x80000001.
     * Equal values return true.
     */
    public static  boolean isGreaterOrEqual(int[] x, int[] y)
              {
                  for (int i = 3; i >= 0; --i)
                  {
                      int xi = (int) x[i] ^ Integer.MIN_VALUE;
                      int yi = (int) y[i] ^ Integer.MIN_VALUE;
                      if (xi < yi) 
                          return false;
                      if (xi > yi) 
                          return true;            
                  }
                  return true;
              }
    
    public static boolean isEqual(int[] x, int[] y)
    {
        for (int i = 3; i >= 0; --i)
        {
            if (x[i] != y[i]) return false;
        }
        return true;
    }
    
    public static void setZero(int[] x)                                        // In-place zeroing
    {
    x[0] =x[1]= x[2]=x[3]=(int) 0;  
    }
    
    public static boolean isZero(int[] x)  
    {
    for (int i = 0; i < 4; ++i)
    {
        if (x[i] != 0) return false;
    }
    return true;
    }
    
    public static boolean isOne(int[] x)
    { 
        if(x[0] !=1)
            return false;
       
        for(int i = 1; i < 4; ++i) 
      {
        if(x[i] != 0) return false;
    }
         return true;

       }
      
    
    /**
     * Rejects negatives and values wider than 128 bits, so the loop takes at most four 32-bit
     * chunks; intValue keeps the low 32 bits each round. Zero returns all zeros without looping.
     */
    public static int[] toInts(BigInteger value)
  {
      if (value.signum() < 0 || value.bitLength() > 128) throw new IllegalArgumentException();

      int[] z = new int[4];
      for (int i = 0; value.signum() != 0; ++i)
      {
          z[i] = value.intValue();
          value = value.shiftRight(32);
      }
      return z;
  }
 
    /**
     * Word i goes to byte offset (3-i)*4, so word 3 fills the first four bytes, matching the
     * big-endian magnitude that BigInteger(1, bytes) reads as non-negative. Zero words are skipped
     * because the new array already holds zeros.
     */
    public static BigInteger toBigInteger(int[] x)
      {
          byte[] bs = new byte[16];
          for (int i = 0; i < 4; ++i)
          {
              
              int xi =(int) x[i];
              if (xi != 0)
              {
                  ByteCodec.writeIntBE(xi, bs, (3 - i) << 2);
              }
          }
          return new BigInteger(1, bs);
      }
    
    /**
     * Same borrow chain as subtractInPlace but computes z = x - y; a returned -1 means x < y, and
     * z then holds the difference modulo 2^128.
     */
    public static int subtract(int[] x, int[] y, int[] z)
    {
        long diff = 0L;

        diff += (x[0] & 0xFFFFFFFFL) - (y[0] & 0xFFFFFFFFL);
        z[0] = (int) diff;
        diff >>= 32; // 0 or -1

        diff += (x[1] & 0xFFFFFFFFL) - (y[1] & 0xFFFFFFFFL);
        z[1] = (int) diff;
        diff >>= 32;

        diff += (x[2] & 0xFFFFFFFFL) - (y[2] & 0xFFFFFFFFL);
        z[2] = (int) diff;
        diff >>= 32;

        diff += (x[3] & 0xFFFFFFFFL) - (y[3] & 0xFFFFFFFFL);
        z[3] = (int) diff;
        diff >>= 32;

        return (int) diff;
    } 
    
    /**
     * z needs at least zOff+4 slots.
     */
    public static void copyAt(int[] x, int[] z, int zOff)
    {
    
        z[0 + zOff] = x[0 ];
    z[1 + zOff] = x[1 ];
    z[2 + zOff] = x[2 ];
    z[3 + zOff] = x[3 ];
   
    }
    
    /**
     * Schoolbook multiply. Row 0 writes x[0]*y into z[0..4], then each row i adds x[i]*y into
     * z[i..i+4], so z needs eight words and its earlier contents are ignored. A word product plus
     * a word plus a carry is at most 2^64-1, so the long never overflows when read with >>>.
     */
    public static void multiplyWide(int[] x, int[] y, int[] z)                      // z = x * y (256-bit result)
    {
        int i;
        long y_0 = y[0] & 0xffffffffL;
        long y_1 = y[1] & 0xffffffffL;
        
        long y_2 = y[2] & 0xffffffffL;
        long y_3 = y[3] & 0xffffffffL;       
        
        {// First iteration is special:
            
            long x_0 = x[0] & 0xffffffffL;
            long c = x_0*y_0+0;
            z[0] = (int) c; 
            c = (c >>> 32) + x_0*y_1;
            z[1] = (int) c; 
            c = (c >>> 32) + x_0*y_2;
            z[2] = (int) c;
            c = (c >>> 32) + x_0*y_3;
            z[3] = (int) c;
            z[4] = (int) (c >>> 32);
        }
        // Middle iterations:
        for (i = 1; i < 4; ++i)
        {
            long x_i = x[i] & 0xffffffffL;
            long cc = 0;
            int zi = i + 0;
            long c = x_i*y_0 + (z[zi] & 0xffffffffL) + cc;
            z[zi] = (int) c; 
            c = (c >>> 32) + x_i*y_1 + (z[++zi] & 0xffffffffL);
            z[zi] = (int) c;
            c = (c >>> 32) + x_i*y_2 + (z[++zi] & 0xffffffffL);
            z[zi] = (int) c; 
            c = (c >>> 32) + x_i*y_3 + (z[++zi] & 0xffffffffL);
            z[zi] = (int) c; 
            // The top word of row i is written rather than added, since no earlier row reached
            // z[i+4].
            z[++zi] = (int) (c >>> 32);
        }
    }
    
    /**
     * Unlike multiplyWide, every row also adds into z[i+4] and passes its carry cc on to the next
     * row, so z must hold an eight-word existing value. The return is the carry out of z[7].
     */
    public static int multiplyAdd(int[] x, int[] y, int[] z)               // In place: add x times y to z; returns the final carry.
    {
        int i;
        long y_0 = y[0] & 0xffffffffL;
        long y_1 = y[1] & 0xffffffffL;
        long y_2 = y[2] & 0xffffffffL;
        long y_3 = y[3] & 0xffffffffL;
        long cc = 0;
        for (i = 0; i < 4; ++i)
        {
            long x_i = x[i] & 0xffffffffL;
            int zi = i + 0;
            long c = x_i*y_0 + (z[zi] & 0xffffffffL) + 0;
            z[zi] = (int) c; 
            c = (c >>> 32) + x_i*y_1 + (z[++zi] & 0xffffffffL);
            z[zi] = (int) c;
            c = (c >>> 32) + x_i*y_2 + (z[++zi] & 0xffffffffL);
            z[zi] = (int) c; 
            c = (c >>> 32) + x_i*y_3 + (z[++zi] & 0xffffffffL);
            z[zi] = (int) c; 
            c = (c >>> 32) + cc + (z[++zi] & 0xffffffffL);
            z[zi] = (int) c; 
            cc = c >>> 32; 
        }
        return (int) cc;
    }
    
    /**
     * Three words plus a carry fit in a long: each step sums at most 3*2^32-1, so the carry after
     * any word is 0, 1 or 2, and the return can be 2.
     */
    public static int addSumTo(int[] x, int[] y, int[] z)                     // In place: z = z + x + y; returns the carry.
    {
        long c = 0L;

        c += (x[0] & 0xFFFFFFFFL) + (y[0] & 0xFFFFFFFFL) + (z[0] & 0xFFFFFFFFL);
        z[0] = (int) c;
        c >>>= 32;

        c += (x[1] & 0xFFFFFFFFL) + (y[1] & 0xFFFFFFFFL) + (z[1] & 0xFFFFFFFFL);
        z[1] = (int) c;
        c >>>= 32;

        c += (x[2] & 0xFFFFFFFFL) + (y[2] & 0xFFFFFFFFL) + (z[2] & 0xFFFFFFFFL);
        z[2] = (int) c;
        c >>>= 32;

        c += (x[3] & 0xFFFFFFFFL) + (y[3] & 0xFFFFFFFFL) + (z[3] & 0xFFFFFFFFL);
        z[3] = (int) c;
        c >>>= 32;

        return (int) c;
    }
    
    /**
     * z = x + y with a carry out of 0 or 1; z may be the same array as x or y, because each index
     * is read before it is written.
     */
    public static int add(int[] x, int[] y, int[] z)
    {
        long c = 0L;

        c += (x[0] & 0xFFFFFFFFL) + (y[0] & 0xFFFFFFFFL);
        z[0] = (int) c;
        c >>>= 32;

        c += (x[1] & 0xFFFFFFFFL) + (y[1] & 0xFFFFFFFFL);
        z[1] = (int) c;
        c >>>= 32;

        c += (x[2] & 0xFFFFFFFFL) + (y[2] & 0xFFFFFFFFL);
        z[2] = (int) c;
        c >>>= 32;

        c += (x[3] & 0xFFFFFFFFL) + (y[3] & 0xFFFFFFFFL);
        z[3] = (int) c;
        c >>>= 32;

        return (int) c;
    }

    /**
     * Computes the eight-word square using each cross product only once. The diagonal squares are
     * stored halved, the cross products are added in once, and a final left shift by one bit
     * doubles the cross terms while restoring the squares.
     */
    public static void square(int[] x, int[] z)                                   // z = x * x (256-bit result)
    {
        long x0 = x[0] & 0xffffffffL;

        // Squares of the upper words, stored halved, with the low bit carried down.
        int zIdx = 8;
        int j = 3;
        int carryBit = 0;
        // Runs for j = 3, 2, 1, writing x3² to z[7..6], x2² to z[5..4] and x1² to z[3..2]. Each
        // 64-bit square is shifted right one bit across its two words, and the bit dropped at the
        // bottom goes to carryBit, which becomes the top bit of the next lower word.
        do
        {
            long xj = x[j--] & 0xffffffffL;
            long p = xj * xj;
            z[--zIdx] = (carryBit << 31) | (int) (p >>> 33);
            z[--zIdx] = (int) (p >>> 1);
            carryBit = (int) p;
        }
        while (j > 0);

        // x0² keeps its low word unshifted in z[0]; only its upper part joins the halved form, and
        // its bit 32 is put back into z[1] after the shift.
        long p0 = x0 * x0;
        z[0] = (int) p0;
        long x1 = x[1] & 0xffffffffL;
        long z2 = z[2] & 0xffffffffL;
        long z1 = (((carryBit << 31) & 0xffffffffL) | (p0 >>> 33)) + x1 * x0;
        int w1 = (int) z1;
        z[1] = (w1 << 1) | ((int) (p0 >>> 32) & 1);

        long x2 = x[2] & 0xffffffffL;
        int z3Word = z[3];
        long z4 = z[4] & 0xffffffffL;
        long z2Sum = z2 + (z1 >>> 32) + x2 * x0;
        int w2 = (int) z2Sum;
        z[2] = (w2 << 1) | (w1 >>> 31);
        long z3 = (z3Word & 0xffffffffL) + ((z2Sum >>> 32) + x2 * x1);
        long z4Sum = z4 + (z3 >>> 32);

        long x3 = x[3] & 0xffffffffL;
        long z5 = (z[5] & 0xffffffffL) + (z4Sum >>> 32);
        int z6Word = z[6];
        long z3Sum = (z3 & 0xffffffffL) + x0 * x3;
        int w3 = (int) z3Sum;
        z[3] = (w3 << 1) | (w2 >>> 31);
        long z4Final = (z4Sum & 0xffffffffL) + ((z3Sum >>> 32) + x1 * x3);
        long z5Final = (z5 & 0xffffffffL) + ((z4Final >>> 32) + x3 * x2);
        long z6 = (z6Word & 0xffffffffL) + (z5 >>> 32) + (z5Final >>> 32);

        // Double the cross products by shifting everything left one bit.
        int w4 = (int) z4Final;
        z[4] = (w3 >>> 31) | (w4 << 1);
        int w5 = (int) (z5Final & 0xffffffffL);
        z[5] = (w4 >>> 31) | (w5 << 1);
        int w6 = (int) z6;
        z[6] = (w5 >>> 31) | (w6 << 1);
        // The top word takes the last carry before its shift; since x² is below 2^256, nothing is
        // shifted out of z[7].
        z[7] = ((z[7] + (int) (z6 >>> 32)) << 1) | (w6 >>> 31);
    }
   
    /**
     * Same layout as toBigInteger with two 64-bit words: word 1 goes to byte offset 0.
     */
    public static  BigInteger toBigIntegerFromLongs(long[] x)
    {
        byte[] bs = new byte[16];
        for (int i = 0; i < 2; ++i)
        {            
            long xi = x[i];
            if (xi != 0L)
            {
                ByteCodec.writeLongBE(xi, bs, (1 - i) << 3);
            }
        }
        return new BigInteger(1, bs);
    }

    /**
     * longValue keeps the low 64 bits, so a word with its top bit set comes out negative but still
     * holds the unsigned bits.
     */
    public static  long[] toLongs(BigInteger value)
      {
          if (value.signum() < 0 || value.bitLength() > 128) throw new IllegalArgumentException();
           
          long[] z = new long[2];
          for (int i = 0; value.signum() != 0; ++i)
          {
              z[i] = value.longValue();
              value = value.shiftRight(64);
          }
          return z;
      }

      public static  boolean isEqualLong(long[] x, long[] y)
      {
          for (int i = 1; i >= 0; --i)
          {
              if (x[i] != y[i]) return false;
          }
          return true;
      }

      public static  boolean isZeroLong(long[] x)
      {
          for (int i = 0; i < 2; ++i)
          {
              if (x[i] != 0L) return false;
          }
          return true;
      }

    public static  boolean isOneLong(long[] x)
    {
        if(x[0] !=1)
            return false;
       
        for(int i = 1; i < 2; ++i) 
      {
        if(x[1] != 0) return false;
    }
         return true;

       }

      /**
       * z needs at least zOff+2 slots.
       */
      public static  void copyAtLong(long[] x, long[] z, int zOff)
      {
          z[0 + zOff] = x[0];
          z[1 + zOff] = x[1]; 
      } 


   }
