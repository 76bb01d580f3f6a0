package app.layout2;

import app.core.Options;

/**
 * Drawable item with size, alpha, scale, paint and key-based lookup.
 */
interface Renderable {
  void setEnabled(boolean enabled);
  
  void setPaint(SourceData paint);
  
  boolean isReady();
  
  Object resolve(ChartPart key);
  
  boolean matches(ChartPart key);
  
  void setScale(float scale);
  
  Options createSurface(Object source, long time, float size, BorderDescriptor border, boolean flag);
  
  float getHeight();
  
  float getWidth();
  
  void setAlpha(float alpha);

  /** Whether the surface draws a draft: shapes are not auto-fitted to their text. Off unless an implementation says so. */
  default boolean isDraft() {
    return false;
  }
}
