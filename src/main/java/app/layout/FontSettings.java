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
}
