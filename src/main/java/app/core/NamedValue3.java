/*
 * A transformable item carrying a value with a format and a unit. When UriUtils.hasFragment
 * accepts the given value, the first character is dropped, FontNameKey.replaceWhitespace is
 * applied to the rest and the item is flagged indirect; otherwise the value is stored as given.
 * copy goes through the private constructor, so a stored value is not processed a second time, and
 * it also carries the index across.
 */
package app.core;

public class NamedValue3 extends Transformable {
  private boolean indirect;
  
  private String value;
  
  private String format;
  
  private String unit;
  
  public NamedValue3(Rectangle bounds, String value, String format, String unit) {
    super(bounds);
    if (UriUtils.hasFragment(value)) {
      this.indirect = true;
      this.value = FontNameKey.replaceWhitespace(value.substring(1));
    } else {
      this.indirect = false;
      this.value = value;
    } 
    this.format = format;
    this.unit = unit;
  }
  
  /**
   * Takes the already processed value and flag as they are.
   */
  private NamedValue3(Rectangle bounds, boolean indirect, String value, String format, String unit) {
    super(bounds);
    this.indirect = indirect;
    this.value = value;
    this.format = format;
    this.unit = unit;
  }
  
  @Override
  public final int getCount() {
    return 0;
  }
  
  @Override
  public final Transformable copy() {
    Transformable result = new NamedValue3(this.getTransform(), this.indirect, this.value, this.format, this.unit);
    result.setIndex(this.getIndex());
    return result;
  }
  
  public final String getUnit() {
    return this.unit;
  }
  
  public final String getValue() {
    return this.value;
  }
  
  public final String getFormat() {
    return this.format;
  }
  
  public final boolean isIndirect() {
    return this.indirect;
  }
}
