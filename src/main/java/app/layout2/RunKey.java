/*
 * Value key describing a text run's font settings, so that equal runs compare equal. equals and
 * hashCode cover every field, including dirty. All fields are mutable, so changing one on a key
 * held in a hash map or set changes its hash.
 */
package app.layout2;

import app.core.NumberFormatter;
import app.core.StringUtils2;

final class RunKey
{
  boolean symbolFont;
  int size;
  String fontFamily;
  String altFamily;
  boolean outline, shadow;
  boolean strike, underline;
  private boolean dirty;

  RunKey(int charset, int fontSize, String family, String aFamily,
    boolean under, boolean dstrike, boolean outln, boolean shad)
  {
    // symbolFont is true only for charset 0x3203; every other charset gives false.
    symbolFont = charset == 0x3203;
    size = fontSize;

    fontFamily = family;
    altFamily = aFamily;
    underline = under;
    strike = dstrike;
    outline = outln;
    shadow = shad;
  }

  final void setDirty(boolean flag)
  {
    dirty = flag;
  }

  final boolean isDirty()
  {
    return dirty;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (obj == null) return false;

    if (!(obj instanceof RunKey))
    {
      return false;
    }

    if (this == obj) return true;

    RunKey other = ((RunKey) obj);

    return symbolFont == other.symbolFont
      && size == other.size
      && underline == other.underline
      && strike == other.strike
      && StringUtils2.equalsNullSafe(other.fontFamily, fontFamily)
      && StringUtils2.equalsNullSafe(other.altFamily, altFamily)
      && outline == other.outline
      && shadow == other.shadow
      && dirty == other.dirty;
  }

  @Override
  public final int hashCode()
  {
    // Each step multiplies by 397 and then XORs in the next field, because * binds tighter than ^.
    // Null family names contribute 0.
    int hash = NumberFormatter.hashOf(symbolFont);

    hash = 397 * hash ^ size;
    hash = 397 * hash ^ NumberFormatter.hashOf(underline);
    hash = 397 * hash ^ NumberFormatter.hashOf(strike);
    hash = 397 * hash ^ (fontFamily != null ? fontFamily.hashCode() : 0);
    hash = 397 * hash ^ (altFamily != null ? altFamily.hashCode() : 0);
    hash = 397 * hash ^ NumberFormatter.hashOf(outline);
    hash = 397 * hash ^ NumberFormatter.hashOf(shadow);
    hash = 397 * hash ^ NumberFormatter.hashOf(dirty);

    return hash;
  }
}
