package app.layout;

import app.core.Color2;

/**
 * Mutable holder with no range check on size, which starts at 0.
 */
class FontSettings {
  private Color2 font;
  private float size;

  public Color2 getFont() {
    return font;
  }

  public void setSize(float f) {
    size = f;
  }
  
  public void setFont(Color2 f){
	  font=f;
  }

  public float getSize() {
    return size;
  }

  // (lay-DL, ring-time members: ElementState keeps one per chart element; ElementState is a ring class)

  /** The chart element whose font settings these are; null for a free-standing holder. */
  private ElementState owner;

  FontSettings() {
  }

  FontSettings(ElementState owner) {
    this.owner = owner;
  }

  /** Takes other's colour and size. */
  void copyFrom(FontSettings other) {
    this.font = other.font;
    this.size = other.size;
  }

  /** Whether other has the same colour and size. */
  boolean isSameAs(FontSettings other) {
    return other != null && this.size == other.size
        && (this.font == null ? other.font == null : this.font.equals(other.font));
  }
}
