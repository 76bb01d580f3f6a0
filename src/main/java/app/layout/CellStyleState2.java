package app.layout;

class CellStyleState2 {

  private int flags;
  private boolean styleLoaded;
  private Bounds style;
  private final Sheet owner;

  /**
   * The style starts as Bounds.DEFAULT and is fetched from the owner's cache only on first
   * getStyle.
   */
  CellStyleState2(Sheet sheet) {
    flags = 0;
    styleLoaded = false;
    style = Bounds.DEFAULT;
    owner = sheet;
  }

  int getFlags() {
    return flags;
  }

  void addFlags(int extra) {
    flags |= extra;
  }

  Bounds getStyle() {
    // The flag ensures at most one acquire stays outstanding, so each acquire pairs with one
    // release.
    if (!styleLoaded) {
      styleLoaded = true;
      style = owner.styleCache.acquire();
    }
    return style;
  }

  void removeFlags(int toClear) {
    flags &= ~toClear;
  }

  void releaseStyle() {
    // Releases only after an acquire. A later getStyle acquires again, while style keeps its old
    // value until then.
    if (styleLoaded) {
      styleLoaded = false;
      owner.styleCache.release();
    }
  }

  // All requested low 20 bits must be set; otherwise bit 20 defers to the owner's resolver.
  boolean matchesLowFlags(int required) {
    // An empty requirement always matches here, since zero bits are requested.
    if ((flags & 1048575 & required) == (1048575 & required)) {
      return true;
    }
    if ((1048576 & required) != 0 &&
            owner
                    .getParent()
                    .flagResolver
                    .hasLowFlags(required)) {
      return true;
    }
    return false;
  }

  // Any requested high bit set is enough; otherwise bit 0 defers to the owner's resolver.
  boolean matchesHighFlags(int mask) {
    // A mask of 0 never matches.
    if ((flags & 0xfff00000 & mask) != 0) {
      return true;
    }
    if ((mask & 0x00000001) != 0 &&
            owner
                    .getParent()
                    .flagResolver
                    .hasHighFlags(mask)) {
      return true;
    }
    return false;
  }
}
