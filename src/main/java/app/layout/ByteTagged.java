/*
 * A code range that carries one tag byte. The tag, read unsigned (0 to 255), is returned as both
 * the code and the group, and hasTag always reports true.
 */
package app.layout;

class ByteTagged extends CodeRange {
  private final byte tag;

  public ByteTagged(final int min, final int max, final int def, final byte tag) {
    super(min, max, def);
    this.tag = tag;
  }

  public ByteTagged(final int min, final int[] maxs, final int[] defs, final byte tag) {
    super(min, maxs, defs);
    this.tag = tag;
  }

  @Override
  public int getCode() {
    return this.tag & 0xFF & 0xFF;
  }

  @Override
  public int getGroup() {
    return this.tag & 0xFF & 0xFF;
  }

  @Override
  public boolean hasTag() {
    return true;
  }
}
