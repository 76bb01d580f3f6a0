/*
 * Typed setters that store paragraph flags of kind 5 through setOrRemove, each passing its value
 * with a flag that decides whether it is kept. Turning the bullet off also writes false under the
 * key that setHidden uses.
 */
package app.layout2;

class ParagraphFlags extends PropertyDefaults
{
  @Override
  final int getKind()
  {
    return 5;
  }

  final void setBulletVisible(boolean visible)
  {
    setOrRemove(15130, visible, visible);
    if (!visible) setOrRemove(15140, Boolean.FALSE, false);
  }

  final void setWrapText(boolean wrap)
  {
    setOrRemove(15160, wrap, wrap);
  }

  final void setCenter(boolean center)
  {
    setOrRemove(15170, center, center);
  }

  final void setHidden(boolean hidden)
  {
    setOrRemove(15140, hidden, hidden);
  }

  final void setHyperlink(Level2 value)
  {
    setOrRemove(15150, value, value != null);
  }
}
