package app.layout2;

final class TextFieldFlags extends PropertyDefaults
{
  @Override
  final int getKind()
  {
    return 22;
  }

  final void setLocked(boolean value)
  {
    setFlag(15450, value, value);
  }

  final void setMultiline(boolean value)
  {
    setFlag(15340, value, value);
  }

  final void setPassword(boolean value)
  {
    setFlag(15330, value, value);
  }

  final void setComb(boolean value)
  {
    setFlag(15320, value, value);
  }

  /**
   * Unlike the other setters, the third argument is the negation of value.
   */
  final void setNoSpellCheck(boolean value)
  {
    setFlag(15310, value, !value);
  }
}
