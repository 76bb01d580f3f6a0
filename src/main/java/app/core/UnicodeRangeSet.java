package app.core;

/**
 * A set of Unicode range bits held in four 32-bit parts.
 */
@SuppressWarnings("javadoc")
public final class UnicodeRangeSet{
  public static UnicodeRangeSet EMPTY = new
          UnicodeRangeSet(0, 0, 0, 0);

  // Sorted pairs of first and last code point of each range
  static int[] RANGE_STARTS = {0, 127, 128, 255, 256, 383, 384, 591, 592, 687, 688, 767, 768, 879, 880, 1023, 1024,
    1279, 1280, 1327, 1328, 1423, 1424, 1535, 1536, 1791, 1792, 1871, 1872, 1919, 1920, 1983, 1984, 2047, 2304, 2431,
    2432, 2559, 2560, 2687, 2688, 2815, 2816, 2943, 2944, 3071, 3072, 3199, 3200, 3327, 3328, 3455, 3456, 3583, 3584,
    3711, 3712, 3839, 3840, 4095, 4096, 4255, 4256, 4351, 4352, 4607, 4608, 4991, 4992, 5023, 5024, 5119, 5120,
    5759, 5760, 5791, 5792, 5887, 5888, 5919, 5920, 5951, 5952, 5983, 5984, 6015, 6016, 6143, 6144, 6319, 6400,
    6479, 6480, 6527, 6528, 6623, 6624, 6655, 6656, 6687, 6912, 7039, 7040, 7103, 7168, 7247, 7248, 7295, 7424,
    7551, 7552, 7615, 7616, 7679, 7680, 7935, 7936, 8191, 8192, 8303, 8304, 8351, 8352, 8399, 8400, 8447, 8448,
    8527, 8528, 8591, 8592, 8703, 8704, 8959, 8960, 9215, 9216, 9279, 9280, 9311, 9312, 9471, 9472, 9599, 9600,
    9631, 9632, 9727, 9728, 9983, 9984, 10175, 10176, 10223, 10224, 10239, 10240, 10495, 10496, 10623, 10624,
    10751, 10752, 11007, 11008, 11263, 11264, 11359, 11360, 11391, 11392, 11519, 11520, 11567, 11568, 11647,
    11648, 11743, 11744, 11775, 11776, 11903, 11904, 12031, 12032, 12255, 12272, 12287, 12288, 12351, 12352,
    12447, 12448, 12543, 12544, 12591, 12592, 12687, 12688, 12703, 12704, 12735, 12736, 12783, 12784, 12799,
    12800, 13055, 13056, 13311, 13312, 19903, 19904, 19967, 19968, 40959, 40960, 42127, 42128, 42191, 42240,
    42559, 42560, 42655, 42752, 42783, 42784, 43007, 43008, 43055, 43072, 43135, 43136, 43231, 43264, 43311,
    43312, 43359, 43520, 43615, 44032, 55215, 55296, 57343, 57344, 63743, 63744, 64255, 64256, 64335, 64336,
    65023, 65024, 65039, 65040, 65055, 65056, 65071, 65072, 65103, 65104, 65135, 65136, 65279, 65280, 65519,
    65520, 65535, 65536, 65663, 65664, 65791, 65792, 65855, 65856, 65935, 65936, 65999, 66000, 66047, 66176,
    66207, 66208, 66271, 66304, 66351, 66352, 66383, 66432, 66463, 66464, 66527, 66560, 66639, 66640, 66687,
    66688, 66735, 67584, 67647, 67840, 67871, 67872, 67903, 68096, 68191, 73728, 74751, 74752, 74879, 118784,
    119039, 119040, 119295, 119296, 119375, 119552, 119647, 119648, 119679, 119808, 120831, 126976, 127023,
    127024, 127135, 131072, 173791, 194560, 195103, 917504, 917631, 917760, 917999, 1044480, 1048573, 1048576,
    1114109};

  // Bit index for each pair in RANGE_STARTS
  static int[] RANGE_CODES = {0, 1, 2, 3, 4, 5, 6, 7, 9, 9, 10, 11, 13, 71, 13, 72, 14, 15, 16, 17, 18, 19, 20, 21,
    22, 23, 73, 24, 25, 70, 74, 26, 28, 75, 75, 76, 77, 78, 79, 84, 84, 84, 84, 80, 81, 93, 94, 95, 80, 96, 27, 112,
    113, 114, 4, 4, 6, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 38, 37, 82, 37,
    38, 38, 37, 97, 29, 8, 26, 98, 75, 9, 31, 59, 59, 59, 48, 49, 50, 51, 52, 59, 51, 61, 50, 54, 55, 59, 99,
    59, 83, 83, 12, 9, 5, 29, 100, 53, 115, 116, 117, 118, 56, 57, 60, 61, 62, 63, 91, 65, 64, 65, 66, 67, 68,
    69, 101, 101, 101, 102, 119, 120, 121, 121, 85, 86, 103, 104, 87, 105, 106, 107, 58, 121, 108, 110, 110, 88,
    88, 88, 109, 111, 89, 122, 122, 59, 61, 92, 91, 90, 90};

  /**
   * Initializes a new instance of the UnicodeRangeSet class.
   * 
   * @param part0
   * bits 0 to 31
   * @param part1
   * bits 32 to 63
   * @param part2
   * bits 64 to 95
   * @param part3
   * bits 96 to 127
   */
  public UnicodeRangeSet(int part0, int part1, int part2, int part3){
    // Bit n lives in part n / 32 at position n % 32.
    this.part0 = part0;
    this.part1 = part1;
    this.part2 = part2;
    this.part3 = part3;
  }

  /**
   * Initializes a new instance of the UnicodeRangeSet class.
   * 
   * @param bits
   * An encoded form of this unicode range set
   */
  public UnicodeRangeSet(byte[] bits){
    // Reads four 32-bit values at byte offsets 0, 4, 8 and 12, so bits needs at least 16 bytes.
    this.part0 = BitConverter.toInt32(bits, 0);
    this.part1 = BitConverter.toInt32(bits, 4);
    this.part2 = BitConverter.toInt32(bits, 8);
    this.part3 = BitConverter.toInt32(bits, 12);
  }


  public final boolean hasBit(int index){
    // 0xffffffff is -1, the value codeFor returns when a code point lies in no range, so such code
    // points report false.
    if (index == 0xffffffff)
      return false;
    int location = index;
    int part;
    // Example: index 70 selects part2 at location 6.
    if (index < 0x20){
      part = part0;
    }else if (index < 0x40){
      location -= 0x20;
      part = part1;
    } else if (index < 0x60){
      location -= 0x40;
      part = part2;
    } else{
      location -= 0x60;
      part = part3;
    }
    // The mask keeps bit 31 positive as a long: 1 << 31 is the negative int 0x80000000, which
    // would otherwise widen to 0xffffffff80000000.
    long range = 0xffffffffL & (1 << location);
    // part is masked the same way so its sign bit cannot spread into the upper 32 bits.
    return (part & 0xffffffffL & range) == range;
  }


  public final boolean hasControlFlag(){
    return hasBit(0xb) || hasBit(0xd);
  }

  public final int getPart3(){
    return this.part3;
  }

  public final int getPart2(){
    return this.part2;
  }

  public final int getPart1(){
    return this.part1;
  }

  public final int getPart0(){
    return this.part0;
  }

  private int part0;
  private int part1;
  private int part2;
  private int part3;

  /**
   * Determines whether this UnicodeRangeSet is equal to the given object.
   * 
   * @param obj
   * An object to compare with this instance.
   * 
   * @return
   * A value indicating whether this UnicodeRangeSet is equal to the given
   * object.
   */
  @Override
  public final boolean equals(Object obj){
    if (ObjectUtils.isSameObject(null, obj)){
      return false;
    }

    if (ObjectUtils.isSameObject(this, obj)){
      return true;
    }

    if (obj.getClass() != UnicodeRangeSet.class){
      return false;
    }

    return sameParts(((UnicodeRangeSet) obj));
  }

  /**
   * Determines whether this UnicodeRangeSet object has equal ranges to
   * another.
   * 
   * @param other
   * A UnicodeRangeSet object to compare to this object.
   * 
   * @return
   * True if the range set values are equal; otherwise false.
   */
  private boolean sameParts(
          UnicodeRangeSet other){
    return part0 == other.part0 && part1 == other.part1
            && part2 == other.part2 && part3 == other.part3;
  }

  public final boolean hasCodePoint(int codePoint){
    return hasBit(codeFor(codePoint));
  }

  // Returns the bit index of the range holding the code point, or -1
  private static int codeFor(int codePoint){
    // An exact hit on a start or end value maps straight to its pair, so 255 is found at index 3,
    // pair 1, code 1. RANGE_STARTS must stay sorted with one RANGE_CODES entry per pair.
    int query = ArrayOps.binarySearchInts(RANGE_STARTS, 0, RANGE_STARTS.length,
            codePoint);
    if (query >= 0){
      int index = query / 2;
      return RANGE_CODES[index];
    }else{
      // A miss gives the insertion point. An odd point means the code point lies between a start
      // and its end, so 100 falls in pair 0. An even point means a gap before a start, so 2100,
      // between 2047 and 2304, returns -1. A point past the last end also returns -1.
      query = ~query;
      boolean allowNonStrict = false;
      if (query < RANGE_STARTS.length){
        int index = query / 2;
        boolean isStart = query % 2 == 0;
        // An even point of 0 covers code points below the first start, which map to pair 0. The <=
        // 1 check accepts only back-to-back ranges, which leave no gap between them.
        if (!isStart || query <= 0 || RANGE_STARTS[query]
                - RANGE_STARTS[query - 1] <= 1){
          allowNonStrict = true;
        }
        if (allowNonStrict){
          return RANGE_CODES[index];
        }
      }
    }
    return -1;
  }

  /**
   * Returns a hash code for this object.
   * 
   * @return
   * A hash code value for this object.
   */
  @Override
  public final int hashCode(){
    // Folds all four parts with multiplier 397, matching equals over the same four values.
    int hashCode = (int) (0xFFFFFFFF & (long) part0);
    hashCode = (hashCode * 397) ^ ((int) (0xFFFFFFFF & (long) part1));
    hashCode = (hashCode * 397) ^ ((int) (0xFFFFFFFF & (long) part2));
    return (hashCode * 397) ^ ((int) (0xFFFFFFFF & (long) part3));
  }
}
