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
    setProperty(15130, visible, visible);
    if (!visible) setProperty(15140, Boolean.FALSE, false);
  }

  final void setWrapText(boolean wrap)
  {
    setProperty(15160, wrap, wrap);
  }

  final void setCenter(boolean center)
  {
    setProperty(15170, center, center);
  }

  final void setHidden(boolean hidden)
  {
    setProperty(15140, hidden, hidden);
  }

  final void setHyperlink(Level2 value)
  {
    setProperty(15150, value, value != null);
  }
}
