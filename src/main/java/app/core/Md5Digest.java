/*
 * Computes MD5 digests on top of BlockDigest. processBlock packs four input bytes at a time into a
 * 16-word buffer and hands each full buffer to finishBlock, the 64-step compression that folds it
 * into four chaining words; processLength stores a 64-bit length in the buffer's last two words.
 * doFinal calls padAndFinish, emits the chaining words as 16 bytes and resets. The chaining words,
 * buffer and fill count are this class's state, and copyStateFrom duplicates them into a new
 * instance (copy constructor, getNext) or an existing one (linkTo).
 */
package app.core;

final class Md5Digest extends BlockDigest
{
  /**
   * The four chaining words; reset loads fixed starting values and each finishBlock adds its
   * result into them.
   */
  private int stateA;
  private int stateB;
  private int stateC;
  private int stateD;
  /**
   * Count of words filled in the current block; finishBlock and reset set it back to 0.
   */
  private int bufferPos2;
  /**
   * Sixteen little-endian words of the block being filled; slots 14 and 15 also receive the length
   * from processLength.
   */
  private int[] words;

  private static int leftRotate(final int n, final int n2) {
    // For shifts 1 to 31 the bits leaving the top re-enter at the bottom: leftRotate(0x80000001,
    // 4) gives 0x00000018. finishBlock only uses shifts from 4 to 23.
    return n << n2 | n >>> 32 - n2;
  }

  // The last argument selects bits from the first (set) or second (clear).
  private static int choose(final int n, final int n2, final int n3) {
    // Example: choose(0xF0, 0x0F, 0xCC) gives 0xC3, taking 0xC0 from the first and 0x03 from the
    // second; finishBlock's second round uses it.
    return (n & n3) | (n2 & ~n3);
  }

  // The first argument selects bits from the second (set) or third (clear).
  private static int chooseByFirst(final int n, final int n2, final int n3) {
    // chooseByFirst(z, x, y) equals choose(x, y, z); finishBlock's first round uses it.
    return (~n & n3) | (n2 & n);
  }

  private static void writeIntLe(final int n, final byte[] array, final int n2) {
    // Least significant byte first, so 0x12345678 becomes bytes 78 56 34 12; the array needs four
    // bytes free at the offset.
    array[n2] = (byte)n;
    array[n2 + 1] = (byte)(n >>> 8);
    array[n2 + 2] = (byte)(n >>> 16);
    array[n2 + 3] = (byte)(n >>> 24);
  }

  private void copyStateFrom(final Md5Digest md5Digest) {
    // Base state goes through copyFrom, then every field here; arraycopy fills this instance's own
    // 16-slot array, so the two digests share no buffer afterwards.
    super.copyFrom(md5Digest);
    this.stateA = md5Digest.stateA;
    this.stateB = md5Digest.stateB;
    this.stateC = md5Digest.stateC;
    this.stateD = md5Digest.stateD;
    System.arraycopy(md5Digest.words, 0, this.words, 0, md5Digest.words.length);
    this.bufferPos2 = md5Digest.bufferPos2;
  }

  public Md5Digest() {
    // The buffer must exist before reset, which clears it slot by slot.
    this.words = new int[16];
    this.reset();
  }

  public Md5Digest(final Md5Digest md5Digest) {
    super(md5Digest);
    // A fresh buffer rather than the source's, so later input to either digest leaves the other
    // untouched.
    this.words = new int[16];
    this.copyStateFrom(md5Digest);
  }

  @Override
  public final String getAlgorithmName() {
    return "MD5";
  }

  @Override
  public final int doFinal(final byte[] array, final int n) {
    // padAndFinish runs before the chaining words are read and reset runs after, so the same
    // instance can start a new message at once.
    this.padAndFinish();
    // The result is the four chaining words in order, each little-endian, filling bytes n to n +
    // 15; the array must have room for all 16.
    writeIntLe(this.stateA, array, n);
    writeIntLe(this.stateB, array, n + 4);
    writeIntLe(this.stateC, array, n + 8);
    writeIntLe(this.stateD, array, n + 12);
    this.reset();
    return 16;
  }

  @Override
  public final void linkTo(final Linkable linkable) {
    // The argument must be an Md5Digest; any other Linkable fails the cast with
    // ClassCastException.
    this.copyStateFrom((Md5Digest)linkable);
  }

  @Override
  public final int getDigestSize() {
    return 16;
  }

  @Override
  public final Linkable getNext() {
    // An independent copy holding the current partial state, so both can continue with different
    // input.
    return new Md5Digest(this);
  }

  @Override
  protected final void finishBlock() {
    // Each step computes rotate(a + f(b, c, d) + word + constant, s) + b and then the roles shift,
    // so steps update a, d, c and b in turn; each local holds one step's result.
    final int stateA = this.stateA;
    final int stateB = this.stateB;
    final int stateC = this.stateC;
    final int stateD = this.stateD;
    // Round one: chooseByFirst as f, words 0 to 15 in order, rotations 7, 12, 17, 22 repeating.
    final int leftRotate = leftRotate(stateA + chooseByFirst(stateB, stateC, stateD) + this.words[0] - 680876936, 7) + stateB;
    final int leftRotate2 = leftRotate(stateD + chooseByFirst(leftRotate, stateB, stateC) + this.words[1] - 389564586, 12) + leftRotate;
    final int leftRotate3 = leftRotate(stateC + chooseByFirst(leftRotate2, leftRotate, stateB) + this.words[2] + 606105819, 17) + leftRotate2;
    final int leftRotate4 = leftRotate(stateB + chooseByFirst(leftRotate3, leftRotate2, leftRotate) + this.words[3] - 1044525330, 22) + leftRotate3;
    final int leftRotate5 = leftRotate(leftRotate + chooseByFirst(leftRotate4, leftRotate3, leftRotate2) + this.words[4] - 176418897, 7) + leftRotate4;
    final int leftRotate6 = leftRotate(leftRotate2 + chooseByFirst(leftRotate5, leftRotate4, leftRotate3) + this.words[5] + 1200080426, 12) + leftRotate5;
    final int leftRotate7 = leftRotate(leftRotate3 + chooseByFirst(leftRotate6, leftRotate5, leftRotate4) + this.words[6] - 1473231341, 17) + leftRotate6;
    final int leftRotate8 = leftRotate(leftRotate4 + chooseByFirst(leftRotate7, leftRotate6, leftRotate5) + this.words[7] - 45705983, 22) + leftRotate7;
    final int leftRotate9 = leftRotate(leftRotate5 + chooseByFirst(leftRotate8, leftRotate7, leftRotate6) + this.words[8] + 1770035416, 7) + leftRotate8;
    final int leftRotate10 = leftRotate(leftRotate6 + chooseByFirst(leftRotate9, leftRotate8, leftRotate7) + this.words[9] - 1958414417, 12) + leftRotate9;
    final int leftRotate11 = leftRotate(leftRotate7 + chooseByFirst(leftRotate10, leftRotate9, leftRotate8) + this.words[10] - 42063, 17) + leftRotate10;
    final int leftRotate12 = leftRotate(leftRotate8 + chooseByFirst(leftRotate11, leftRotate10, leftRotate9) + this.words[11] - 1990404162, 22) + leftRotate11;
    final int leftRotate13 = leftRotate(leftRotate9 + chooseByFirst(leftRotate12, leftRotate11, leftRotate10) + this.words[12] + 1804603682, 7) + leftRotate12;
    final int leftRotate14 = leftRotate(leftRotate10 + chooseByFirst(leftRotate13, leftRotate12, leftRotate11) + this.words[13] - 40341101, 12) + leftRotate13;
    final int leftRotate15 = leftRotate(leftRotate11 + chooseByFirst(leftRotate14, leftRotate13, leftRotate12) + this.words[14] - 1502002290, 17) + leftRotate14;
    final int leftRotate16 = leftRotate(leftRotate12 + chooseByFirst(leftRotate15, leftRotate14, leftRotate13) + this.words[15] + 1236535329, 22) + leftRotate15;
    // Round two: choose as f, word index starting at 1 and advancing by 5 modulo 16 (1, 6, 11, 0,
    // ...), rotations 5, 9, 14, 20.
    final int leftRotate17 = leftRotate(leftRotate13 + choose(leftRotate16, leftRotate15, leftRotate14) + this.words[1] - 165796510, 5) + leftRotate16;
    final int leftRotate18 = leftRotate(leftRotate14 + choose(leftRotate17, leftRotate16, leftRotate15) + this.words[6] - 1069501632, 9) + leftRotate17;
    final int leftRotate19 = leftRotate(leftRotate15 + choose(leftRotate18, leftRotate17, leftRotate16) + this.words[11] + 643717713, 14) + leftRotate18;
    final int leftRotate20 = leftRotate(leftRotate16 + choose(leftRotate19, leftRotate18, leftRotate17) + this.words[0] - 373897302, 20) + leftRotate19;
    final int leftRotate21 = leftRotate(leftRotate17 + choose(leftRotate20, leftRotate19, leftRotate18) + this.words[5] - 701558691, 5) + leftRotate20;
    final int leftRotate22 = leftRotate(leftRotate18 + choose(leftRotate21, leftRotate20, leftRotate19) + this.words[10] + 38016083, 9) + leftRotate21;
    final int leftRotate23 = leftRotate(leftRotate19 + choose(leftRotate22, leftRotate21, leftRotate20) + this.words[15] - 660478335, 14) + leftRotate22;
    final int leftRotate24 = leftRotate(leftRotate20 + choose(leftRotate23, leftRotate22, leftRotate21) + this.words[4] - 405537848, 20) + leftRotate23;
    final int leftRotate25 = leftRotate(leftRotate21 + choose(leftRotate24, leftRotate23, leftRotate22) + this.words[9] + 568446438, 5) + leftRotate24;
    final int leftRotate26 = leftRotate(leftRotate22 + choose(leftRotate25, leftRotate24, leftRotate23) + this.words[14] - 1019803690, 9) + leftRotate25;
    final int leftRotate27 = leftRotate(leftRotate23 + choose(leftRotate26, leftRotate25, leftRotate24) + this.words[3] - 187363961, 14) + leftRotate26;
    final int leftRotate28 = leftRotate(leftRotate24 + choose(leftRotate27, leftRotate26, leftRotate25) + this.words[8] + 1163531501, 20) + leftRotate27;
    final int leftRotate29 = leftRotate(leftRotate25 + choose(leftRotate28, leftRotate27, leftRotate26) + this.words[13] - 1444681467, 5) + leftRotate28;
    final int leftRotate30 = leftRotate(leftRotate26 + choose(leftRotate29, leftRotate28, leftRotate27) + this.words[2] - 51403784, 9) + leftRotate29;
    final int leftRotate31 = leftRotate(leftRotate27 + choose(leftRotate30, leftRotate29, leftRotate28) + this.words[7] + 1735328473, 14) + leftRotate30;
    final int leftRotate32 = leftRotate(leftRotate28 + choose(leftRotate31, leftRotate30, leftRotate29) + this.words[12] - 1926607734, 20) + leftRotate31;
    // Round three: exclusive or of all three as f, index starting at 5 and advancing by 3 modulo
    // 16 (5, 8, 11, 14, 1, ...), rotations 4, 11, 16, 23.
    final int leftRotate33 = leftRotate(leftRotate29 + (leftRotate32 ^ leftRotate31 ^ leftRotate30) + this.words[5] - 378558, 4) + leftRotate32;
    final int leftRotate34 = leftRotate(leftRotate30 + (leftRotate33 ^ leftRotate32 ^ leftRotate31) + this.words[8] - 2022574463, 11) + leftRotate33;
    final int leftRotate35 = leftRotate(leftRotate31 + (leftRotate34 ^ leftRotate33 ^ leftRotate32) + this.words[11] + 1839030562, 16) + leftRotate34;
    final int leftRotate36 = leftRotate(leftRotate32 + (leftRotate35 ^ leftRotate34 ^ leftRotate33) + this.words[14] - 35309556, 23) + leftRotate35;
    final int leftRotate37 = leftRotate(leftRotate33 + (leftRotate36 ^ leftRotate35 ^ leftRotate34) + this.words[1] - 1530992060, 4) + leftRotate36;
    final int leftRotate38 = leftRotate(leftRotate34 + (leftRotate37 ^ leftRotate36 ^ leftRotate35) + this.words[4] + 1272893353, 11) + leftRotate37;
    final int leftRotate39 = leftRotate(leftRotate35 + (leftRotate38 ^ leftRotate37 ^ leftRotate36) + this.words[7] - 155497632, 16) + leftRotate38;
    final int leftRotate40 = leftRotate(leftRotate36 + (leftRotate39 ^ leftRotate38 ^ leftRotate37) + this.words[10] - 1094730640, 23) + leftRotate39;
    final int leftRotate41 = leftRotate(leftRotate37 + (leftRotate40 ^ leftRotate39 ^ leftRotate38) + this.words[13] + 681279174, 4) + leftRotate40;
    final int leftRotate42 = leftRotate(leftRotate38 + (leftRotate41 ^ leftRotate40 ^ leftRotate39) + this.words[0] - 358537222, 11) + leftRotate41;
    final int leftRotate43 = leftRotate(leftRotate39 + (leftRotate42 ^ leftRotate41 ^ leftRotate40) + this.words[3] - 722521979, 16) + leftRotate42;
    final int leftRotate44 = leftRotate(leftRotate40 + (leftRotate43 ^ leftRotate42 ^ leftRotate41) + this.words[6] + 76029189, 23) + leftRotate43;
    final int leftRotate45 = leftRotate(leftRotate41 + (leftRotate44 ^ leftRotate43 ^ leftRotate42) + this.words[9] - 640364487, 4) + leftRotate44;
    final int leftRotate46 = leftRotate(leftRotate42 + (leftRotate45 ^ leftRotate44 ^ leftRotate43) + this.words[12] - 421815835, 11) + leftRotate45;
    final int leftRotate47 = leftRotate(leftRotate43 + (leftRotate46 ^ leftRotate45 ^ leftRotate44) + this.words[15] + 530742520, 16) + leftRotate46;
    final int leftRotate48 = leftRotate(leftRotate44 + (leftRotate47 ^ leftRotate46 ^ leftRotate45) + this.words[2] - 995338651, 23) + leftRotate47;
    // Round four: c xor (b or not d), with b the newest value; index starting at 0 and advancing
    // by 7 modulo 16 (0, 7, 14, 5, ...), rotations 6, 10, 15, 21.
    final int leftRotate49 = leftRotate(leftRotate45 + ((~leftRotate46 | leftRotate48) ^ leftRotate47) + this.words[0] - 198630844, 6) + leftRotate48;
    final int leftRotate50 = leftRotate(leftRotate46 + ((~leftRotate47 | leftRotate49) ^ leftRotate48) + this.words[7] + 1126891415, 10) + leftRotate49;
    final int leftRotate51 = leftRotate(leftRotate47 + ((~leftRotate48 | leftRotate50) ^ leftRotate49) + this.words[14] - 1416354905, 15) + leftRotate50;
    final int leftRotate52 = leftRotate(leftRotate48 + ((~leftRotate49 | leftRotate51) ^ leftRotate50) + this.words[5] - 57434055, 21) + leftRotate51;
    final int leftRotate53 = leftRotate(leftRotate49 + ((~leftRotate50 | leftRotate52) ^ leftRotate51) + this.words[12] + 1700485571, 6) + leftRotate52;
    final int leftRotate54 = leftRotate(leftRotate50 + ((~leftRotate51 | leftRotate53) ^ leftRotate52) + this.words[3] - 1894986606, 10) + leftRotate53;
    final int leftRotate55 = leftRotate(leftRotate51 + ((~leftRotate52 | leftRotate54) ^ leftRotate53) + this.words[10] - 1051523, 15) + leftRotate54;
    final int leftRotate56 = leftRotate(leftRotate52 + ((~leftRotate53 | leftRotate55) ^ leftRotate54) + this.words[1] - 2054922799, 21) + leftRotate55;
    final int leftRotate57 = leftRotate(leftRotate53 + ((~leftRotate54 | leftRotate56) ^ leftRotate55) + this.words[8] + 1873313359, 6) + leftRotate56;
    final int leftRotate58 = leftRotate(leftRotate54 + ((~leftRotate55 | leftRotate57) ^ leftRotate56) + this.words[15] - 30611744, 10) + leftRotate57;
    final int leftRotate59 = leftRotate(leftRotate55 + ((~leftRotate56 | leftRotate58) ^ leftRotate57) + this.words[6] - 1560198380, 15) + leftRotate58;
    final int leftRotate60 = leftRotate(leftRotate56 + ((~leftRotate57 | leftRotate59) ^ leftRotate58) + this.words[13] + 1309151649, 21) + leftRotate59;
    final int leftRotate61 = leftRotate(leftRotate57 + ((~leftRotate58 | leftRotate60) ^ leftRotate59) + this.words[4] - 145523070, 6) + leftRotate60;
    final int leftRotate62 = leftRotate(leftRotate58 + ((~leftRotate59 | leftRotate61) ^ leftRotate60) + this.words[11] - 1120210379, 10) + leftRotate61;
    final int leftRotate63 = leftRotate(leftRotate59 + ((~leftRotate60 | leftRotate62) ^ leftRotate61) + this.words[2] + 718787259, 15) + leftRotate62;
    final int leftRotate64 = leftRotate(leftRotate60 + ((~leftRotate61 | leftRotate63) ^ leftRotate62) + this.words[9] - 343485551, 21) + leftRotate63;
    // The last update of each role is added to its saved word: step 61 for a, 64 for b, 63 for c
    // and 62 for d; int addition wraps modulo 2^32.
    this.stateA = leftRotate61 + this.stateA;
    this.stateB = leftRotate64 + this.stateB;
    this.stateC = leftRotate63 + this.stateC;
    this.stateD = leftRotate62 + this.stateD;
    // Clearing matters because processLength writes only slots 14 and 15; any slot not filled
    // before the next compression would otherwise still hold the previous block's words.
    this.bufferPos2 = 0;
    for (int i = 0; i != this.words.length; ++i) {
      this.words[i] = 0;
    }
  }

  @Override
  protected final void processLength(final long n) {
    // With 15 words buffered, slot 14 is taken, so the current block is compressed first and the
    // length goes into an empty one.
    if (this.bufferPos2 > 14) {
      this.finishBlock();
    }
    // Low 32 bits into slot 14 and high 32 bits into slot 15, so the value is stored little-endian
    // by word.
    this.words[14] = (int)(n & -1L);
    this.words[15] = (int)(n >>> 32);
  }

  @Override
  protected final void processBlock(final byte[] array, final int n) {
    final int[] words = this.words;
    final int bufferPos2 = this.bufferPos2;
    this.bufferPos2 = bufferPos2 + 1;
    // Four bytes from offset n form one little-endian word, so bytes 01 02 03 04 give 0x04030201;
    // the slot is taken before the counter advances.
    words[bufferPos2] = ((array[n] & 0xFF) | (array[n + 1] & 0xFF) << 8 | (array[n + 2] & 0xFF) << 16 | (array[n + 3] & 0xFF) << 24);
    // The sixteenth word completes a 64-byte block, compressed at once; finishBlock resets the
    // counter.
    if (this.bufferPos2 == 16) {
      this.finishBlock();
    }
  }

  @Override
  public final void reset() {
    super.reset();
    // The fixed starting chaining values every MD5 computation begins from.
    this.stateA = 1732584193;
    this.stateB = -271733879;
    this.stateC = -1732584194;
    this.stateD = 271733878;
    this.bufferPos2 = 0;
    for (int i = 0; i != this.words.length; ++i) {
      this.words[i] = 0;
    }
  }
}
