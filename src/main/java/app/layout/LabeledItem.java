/*
 * A named chart item holding a font, a colour, a kind code and a LabelFormat of display flags. The
 * flags are copied either from ViewOptions or from another format. Kind 2 without a name is
 * lowered to kind 1. getName upper-cases the name when the format is protected or visible. The
 * font is disposed at most once, and only through the public dispose().
 */
package app.layout;

import app.core.Color2;


class LabeledItem
  implements ChartSource
{
  Size owner;
  Rect3 bounds = new Rect3(0.0F, 0.0F, 0.0F, 0.0F);
  private String name = "";
  private boolean disposed = false;
  private DrawingFont source;
  private Color2 container;
  int kind;
  private LabelFormat style;

  LabeledItem(String name, DrawingFont range, Color2 container, ViewOptions opts, int type)
  {
    this.name = name;
    source = range;
    this.container = container;
    kind = type;
    // A kind of 2 needs a non-empty name; a null or empty name drops it to kind 1.
    if ((kind == 2) && ((name == null) || ("".equals(name))))
      setKind(1);
    style = new LabelFormat();
    style.setPrintable(opts.isPrintable());
    style.setHidden(opts.isHidden());
    style.setLocked(opts.isLocked());
    style.setSelected(opts.isSelected());
    style.setScale(opts.getScale());
    style.setVisible(opts.isVisible());
    style.setProtected(opts.isProtected());
    style.setRightToLeft(opts.isRightToLeft());
  }

  /**
   * Like the ViewOptions constructor, with the flags copied from another item's format (TextLayout
   * splitting an item into one item per line).
   */
  LabeledItem(String name, DrawingFont range, Color2 container, LabelFormat format, int type)
  {
    this.name = name;
    source = range;
    this.container = container;
    kind = type;
    if ((kind == 2) && ((name == null) || ("".equals(name))))
      setKind(1);
    style = new LabelFormat();
    style.copyFrom(format);
  }

  @Override
  public int getIndex()
  {
    return kind;
  }

  @Override
  public String getName() {
    // The upper-cased copy is only returned; the stored name keeps its case.
    if ((name != null) && (getFormat() != null) && ((getFormat().isProtected()) || (getFormat().isVisible())))
    {
      return name.toUpperCase();
    }
    return name;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  @Override
  public DrawingFont getRange() {
    return source;
  }

  @Override
  public Color2 getColor() {
    return container;
  }

  @Override
  protected void finalize()
  {
    // Passing false means the finalizer never disposes the font, but it does set disposed, after
    // which dispose() skips the font too.
    dispose(false);
  }

  void refreshContainer() {
    // Each call converts the current colour again, replacing the stored value.
    container = LayoutUtils.toGrayscale(container);
  }

  protected void dispose(boolean unlinkProxy)
  {
    // The disposed flag ensures the font's dispose runs at most once, whichever path gets here
    // first.
    if (!disposed) {
      if ((unlinkProxy) && (source != null)) {
        source.dispose();
      }
      disposed = true;
    }
  }

  @Override
  public LabelFormat getFormat()
  {
    return style;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void dispose()
  {
    dispose(true);
    ViewUtil.suppressFinalize(this);
  }
}
