/*
 * Sets boolean text-field options as keyed properties of kind 22 through setOrRemove, with one key
 * per setter.
 */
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
    setOrRemove(15450, value, value);
  }

  final void setMultiline(boolean value)
  {
    setOrRemove(15340, value, value);
  }

  final void setPassword(boolean value)
  {
    setOrRemove(15330, value, value);
  }

  final void setComb(boolean value)
  {
    setOrRemove(15320, value, value);
  }

  /**
   * Unlike the other setters, passes the inverse of value as the third argument.
   */
  final void setNoSpellCheck(boolean value)
  {
    setOrRemove(15310, value, !value);
  }
}
