/*
 * Wraps two 32-bit flag words and maps single low-word flag bits to byte codes and back through
 * two static tables. getCategory and getCharsets turn set bits into codes, and withValue turns a
 * code back into its bit.
 */
package app.core;

public final class GlyphFlags{
  private static IntToByteMap flagTable =new IntToByteMap();
  private static ByteIntMap valueTable =new ByteIntMap();

  private int lowBits;
  private int highBits;

  public static GlyphFlags EMPTY =new GlyphFlags(0, 0);



  public GlyphFlags(int lowBits, int highBits){
    this.lowBits = lowBits;
    this.highBits = highBits;
  }

  private static void register(int a, byte b){
    flagTable.put(a, b);
    valueTable.put(b, a);
  }

  public GlyphFlags(byte[] bits){
    // The two words sit at byte offsets 16 and 20 of the array.
    this.lowBits = BitConverter.toInt32(bits, 0x10);
    this.highBits = BitConverter.toInt32(bits, 0x14);
  }

  public final byte getCategory(){
    // Matches only when lowBits is exactly one registered flag: 0x4 gives (byte)0xcc, while 0x5
    // falls back to 1.
    if (flagTable.containsKey(lowBits))
      return flagTable.get(lowBits);
    else return 1;
  }

  final boolean hasMarker()
  {
    return BitUtil.hasFlag(lowBits, 0x1e0000);
  }

  public final boolean hasHighBit(){
    return BitUtil.hasFlag(lowBits, 0x80000000);
  }

  /**
   * The Windows character set of each registered code page bit set in the low bits, in bit order.
   */
  public final int[] getCharsets(){
    IntList charsets = new IntList();
    for (int bit = 0; bit < 32; bit++){
      int flag = 1 << bit;
      if ((lowBits & flag) != 0 && flagTable.containsKey(flag))
        charsets.add(flagTable.get(flag) & 0xff);
    }
    return charsets.toArray();
  }

  public final int getHighBits(){
    return highBits;
  }

  public final int getLowBits(){
    return lowBits;
  }

  static{
    // The tables are declared above, so static initialization creates them before these calls fill
    // them.
    register(1, (byte) 0x0 );
    register(2, (byte) 0xee );
    register(4, (byte)0xcc );
    register(8, (byte) 0xa1 );
    register(0x10, (byte) 0xa2 );
    register(0x20, (byte) 0xb1 );
    register(0x40, (byte) 0xb2 );
    register(0x80, (byte)0xba );
    register(0x100, (byte) 0xa3 );

    register(0x10000, (byte) 0xde );
    register(0x20000, (byte) 0x80 );
    register(0x40000, (byte)0x86 );
    register(0x80000, (byte)0x81 );
    register(0x100000, (byte) 0x88 );
    register(0x200000, (byte)0x82 );
    register(0x20000000, (byte) 0x4d );
    register(0x40000000, (byte) 0xff );
    register(0x80000000, (byte) 0x02 );
  }

  private boolean sameBits(
          GlyphFlags other){
    return lowBits == other.lowBits && highBits == other.highBits;
  }

  @Override
  public final boolean equals(Object obj){
    if (ObjectUtils.isSameObject(null, obj)){
      return false;
    }

    if (ObjectUtils.isSameObject(this, obj)){
      return true;
    }

    if (obj.getClass() != GlyphFlags.class){
      return false;
    }

    return sameBits(((GlyphFlags) obj));
  }

  public final GlyphFlags withValue(byte value){
    if (!valueTable.containsKey(value)) return this;
    int result = valueTable.get(value);
    // The flag is ORed into lowBits and highBits is kept: value (byte)0xa1 maps to 8, turning
    // lowBits 0x1 into 0x9.
    return new GlyphFlags((int) (lowBits & 0xffffffffL | 0xffffffffL & result), highBits);
  }

  @Override
  public final int hashCode(){
    // The masks change nothing, so the result is lowBits*397 XOR highBits.
    int hashCode = (int) (0xFFFFFFFF & (long) lowBits);
    return (hashCode * 397) ^ ((int) (0xFFFFFFFF & (long) highBits));
  }
}
