/*
 * Does modular arithmetic on 256-bit values kept as eight 32-bit words, least significant first,
 * against the fixed modulus array. Products and squares go through a 16-word intermediate, which
 * reduceWide folds back to eight words before passing its final carry to addSmall. The methods end
 * with the same check: a carry out of word 7, or a top word of all ones with the value at or above
 * the modulus, makes addOne subtract the modulus once. Results are written into the caller's
 * output array.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat256;

final class Field256
{
    /**
     * Eight words, least significant first; word 7 is all ones, which is why the callers only run
     * the full comparison when the top word is all ones.
     */
    static final int[] modulus;
    /**
     * The modulus squared, as a 16-word value; multiply keeps its double-width accumulator below
     * this.
     */
    static final int[] empty;

    public static int[] fromBigInteger(final BigInteger bigInteger) {
        final int[] fromBigInteger = Nat256.fromBigInteger(bigInteger);
        // A top word that is not all ones is already below the modulus, so only values with an
        // all-ones top word need the full compare and a single subtraction.
        if (fromBigInteger[7] == -1
                && Nat256.gte(fromBigInteger, Field256.modulus)) {
            Nat256.subFrom(Field256.modulus, fromBigInteger);
        }
        return fromBigInteger;
    }

    public static void reduce(final int[] array, final int[] array2) {
        // shiftUpBit writes array doubled into array2; a bit shifted out of word 7, or a result at
        // or above the modulus, makes addOne subtract the modulus once.
        if (Nat.shiftUpBit(8, array, 0, array2) != 0
                || (array2[7] == -1 && Nat256.gte(array2,
                        Field256.modulus))) {
            addOne(array2);
        }
    }

    /**
     * Adds n copies of the word pattern that addOne adds once: plus n at word 0, minus n at words
     * 3 and 6, plus n at word 7. This folds reduceWide's top carry back in; n is treated as
     * unsigned 32 bits.
     */
    public static void addSmall(final int n, final int[] array) {
        long n2 = 0L;
        if (n != 0) {
            final long n3 = n & 0xFFFFFFFFL;
            long n4 = 0L + (array[0] & 0xFFFFFFFFL) + n3;
            array[0] = (int) n4;
            n4 >>= 32;
            if (n4 != 0L) {
                n4 += (array[1] & 0xFFFFFFFFL);
                array[1] = (int) n4;
                n4 >>= 32;
                n4 += (array[2] & 0xFFFFFFFFL);
                array[2] = (int) n4;
                n4 >>= 32;
            }
            n4 += ((array[3] & 0xFFFFFFFFL) - n3);
            array[3] = (int) n4;
            n4 >>= 32;
            if (n4 != 0L) {
                n4 += (array[4] & 0xFFFFFFFFL);
                array[4] = (int) n4;
                n4 >>= 32;
                n4 += (array[5] & 0xFFFFFFFFL);
                array[5] = (int) n4;
                n4 >>= 32;
            }
            n4 += ((array[6] & 0xFFFFFFFFL) - n3);
            array[6] = (int) n4;
            n4 >>= 32;
            n4 += ((0xFFFFFFFFL & array[7]) + n3);
            array[7] = (int) n4;
            n2 = (n4 >> 32);
        }
        // A leftover carry, or a result at or above the modulus, gets one final subtraction.
        if (n2 != 0L
                || (array[7] == -1 && Nat256.gte(array,
                        Field256.modulus))) {
            addOne(array);
        }
    }

    /**
     * Squares into a fresh 16-word scratch buffer, then reduces it into array2.
     */
    public static void square(final int[] array, final int[] array2) {
        final int[] array3 = new int[16];
        Nat256.square(array, array3);
        reduceWide(array3, array2);
    }

    /**
     * Folds words 8 to 15 into the low eight words. Each high word is zero-extended and combined
     * into the partial sums n12 to n18. These sums are added to or subtracted from each low word
     * through a signed 64-bit running carry. The 6 taken off word 8 in n11 is added to the last
     * carry before addSmall folds that carry back in.
     */
    public static void reduceWide(final int[] array, final int[] array2) {
        final long n = array[8] & 0xFFFFFFFFL;
        final long n2 = array[9] & 0xFFFFFFFFL;
        final long n3 = array[10] & 0xFFFFFFFFL;
        final long n4 = array[11] & 0xFFFFFFFFL;
        final long n5 = array[12] & 0xFFFFFFFFL;
        final long n6 = array[13] & 0xFFFFFFFFL;
        final int n7 = array[14];
        final int n8 = array[15];
        final long n9 = n7 & 0xFFFFFFFFL;
        final long n10 = n8 & 0xFFFFFFFFL;
        final long n11 = n - 6L;
        final long n12 = n2 + n3;
        final long n13 = n3 + n4 - n10;
        final long n14 = n4 + n5;
        final long n15 = n5 + n6;
        final long n16 = n6 + n9;
        final long n17 = n9 + n10;
        final long n18 = n16 - (n11 + n2);
        long n19 = (array[0] & 0xFFFFFFFFL) - n14 - n18 + 0L;
        array2[0] = (int) n19;
        // An arithmetic shift is used so that a negative running total carries a borrow into the
        // next word.
        n19 = (n19 >> 32);
        n19 += ((array[1] & 0xFFFFFFFFL) + n12 - n15 - n17);
        array2[1] = (int) n19;
        n19 = (n19 >> 32);
        n19 += ((array[2] & 0xFFFFFFFFL) + n13 - n16);
        array2[2] = (int) n19;
        n19 = (n19 >> 32);
        n19 += ((array[3] & 0xFFFFFFFFL) + (n14 << 1) + n18 - n17);
        array2[3] = (int) n19;
        n19 = (n19 >> 32);
        n19 += ((array[4] & 0xFFFFFFFFL) + (n15 << 1) + n9 - n12);
        array2[4] = (int) n19;
        n19 = (n19 >> 32);
        n19 += ((array[5] & 0xFFFFFFFFL) + (n16 << 1) - n13);
        array2[5] = (int) n19;
        n19 = (n19 >> 32);
        n19 += ((array[6] & 0xFFFFFFFFL) + (n17 << 1) + n18);
        array2[6] = (int) n19;
        n19 = (n19 >> 32);
        n19 += ((array[7] & 0xFFFFFFFFL) + (n10 << 1) + n11 - n13 - n15);
        array2[7] = (int) n19;
        n19 = (n19 >> 32) + 6L;
        addSmall((int) n19, array2);
    }

    /**
     * Returns modulus minus array, so a reduced nonzero x maps to the value that sums with it to
     * the modulus. Zero is special-cased so it stays zero rather than becoming the modulus itself.
     */
    public static void invert(final int[] array, final int[] array2) {
        if (Nat256.isZero(array)) {
            Nat256.zero(array2);
            return;
        }
        Nat256.sub(Field256.modulus, array, array2);
    }

    public static void twice(final int[] array, final int[] array2) {
        // Nat.inc writes array plus one into array2; for example, modulus minus one becomes the
        // modulus, and addOne then takes it to zero.
        if (Nat.inc(8, array, array2) != 0
                || (array2[7] == -1 && Nat256.gte(array2,
                        Field256.modulus))) {
            addOne(array2);
        }
    }

    public static void add(final int[] array, final int[] array2, final int[] array3) {
        // Computes array minus array2; a borrow means the result wrapped past zero, and
        // subtractOne adds the modulus back.
        if (Nat256.sub(array, array2, array3) != 0) {
            subtractOne(array3);
        }
    }

    public static void multiply(final int[] array, final int[] array2, final int[] array3) {
        // Adds the 512-bit product to the accumulator in array3. The top-word pretest passes only
        // for words of 0xFFFFFFFE or more. Only then, or on a carry out, is the full compare
        // against the squared modulus made, and the squared modulus subtracted once.
        if (Nat256.mulAddTo(array, array2, array3) != 0
                || (array3[15] >>> 1 >= Integer.MAX_VALUE && Nat
                        .gte(16, array3, Field256.empty))) {
            Nat.subFrom(16, Field256.empty, array3);
        }
    }

    /**
     * Multiplies into a fresh 16-word buffer, then reduces the full product into array3.
     */
    public static void multiplyReduce(final int[] array, final int[] array2, final int[] array3) {
        final int[] array4 = new int[16];
        Nat256.mul(array, array2, array4);
        reduceWide(array4, array3);
    }

    public static void subtract(final int[] array, final int[] array2, final int[] array3) {
        // Adds the two inputs, which are taken as already reduced; a carry out or a sum at or
        // above the modulus is reduced once.
        if (Nat256.add(array, array2, array3) != 0
                || (array3[7] == -1 && Nat256.gte(array3,
                        Field256.modulus))) {
            addOne(array3);
        }
    }

    /**
     * Squares n times in a row, so n = 3 yields array raised to the 8th power. The first square
     * happens before the counter is checked, so an n of 0 or less still squares once.
     */
    public static void squareN(final int[] array, int n, final int[] array2) {
        final int[] array3 = new int[16];
        Nat256.square(array, array3);
        while (true) {
            reduceWide(array3, array2);
            if (--n <= 0) {
                break;
            }
            Nat256.square(array2, array3);
        }
    }

    /**
     * Adds the modulus modulo 2^256: minus 1 at word 0, plus 1 at words 3 and 6, minus 1 at word
     * 7, with carries. The carry out of word 7 is dropped, cancelling the borrow that led here.
     */
    private static void subtractOne(final int[] array) {
        long n = (array[0] & 0xFFFFFFFFL);
        --n;
        array[0] = (int) n;
        n >>= 32;
        if (n != 0L) {
            n += (array[1] & 0xFFFFFFFFL);
            array[1] = (int) n;
            n >>= 32;
            n += (array[2] & 0xFFFFFFFFL);
            array[2] = (int) n;
            n >>= 32;
        }
        n += ((array[3] & 0xFFFFFFFFL) + 1L);
        array[3] = (int) n;
        n >>= 32;
        if (n != 0L) {
            n += (array[4] & 0xFFFFFFFFL);
            array[4] = (int) n;
            n >>= 32;
            n += (array[5] & 0xFFFFFFFFL);
            array[5] = (int) n;
            n >>= 32;
        }
        n += ((array[6] & 0xFFFFFFFFL) + 1L);
        array[6] = (int) n;
        n >>= 32;
        n += ((0xFFFFFFFFL & array[7]) - 1L);
        array[7] = (int) n;
    }

    /**
     * Subtracts the modulus modulo 2^256 by adding the opposite pattern: plus 1 at words 0 and 7,
     * minus 1 at words 3 and 6. Dropping the final carry removes the excess 2^256.
     */
    private static void addOne(final int[] array) {
        long n = (array[0] & 0xFFFFFFFFL);
        ++n;
        array[0] = (int) n;
        n >>= 32;
        if (n != 0L) {
            n += (array[1] & 0xFFFFFFFFL);
            array[1] = (int) n;
            n >>= 32;
            n += (array[2] & 0xFFFFFFFFL);
            array[2] = (int) n;
            n >>= 32;
        }
        n += ((array[3] & 0xFFFFFFFFL) - 1L);
        array[3] = (int) n;
        n >>= 32;
        if (n != 0L) {
            n += (array[4] & 0xFFFFFFFFL);
            array[4] = (int) n;
            n >>= 32;
            n += (array[5] & 0xFFFFFFFFL);
            array[5] = (int) n;
            n >>= 32;
        }
        n += ((array[6] & 0xFFFFFFFFL) - 1L);
        array[6] = (int) n;
        n >>= 32;
        n += ((0xFFFFFFFFL & array[7]) + 1L);
        array[7] = (int) n;
    }

    static
    {
        modulus = new int[] { -1, -1, -1, 0, 0, 0, 1, -1 };
        // Built from modulus, so modulus has to be assigned first.
        empty = Nat.fromBigInteger(512, Nat256.toBigInteger(modulus).pow(2));
    }
}
