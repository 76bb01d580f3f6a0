/*
 * Field type whose name and set state come from its result object, with handles built by
 * ImageScaler.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class DigitMatcher extends FieldBase implements NamedValue4, NameResolver2
{

  private static final StringIndexMap2 PATTERN = new StringIndexMap2("\\c", "\\d");

  /**
   * Reverses the position found in PATTERN: 0 gives 2, 1 gives 1, 2 gives 0, and any other result
   * gives 0.
   */
  @Override
  @Deprecated
  public int lookupIndex(String nameIn)
  {
    int retval=0;
    int index = PATTERN.indexOf(nameIn);
    switch (index)
    {
      case 2:
	retval=0;
	break;
      case 1:
	retval=1;
	break;
      case 0:
	retval=2;
	break;
    }
    return retval;
  }

  @Override
  final Evaluator createFieldHandle()
  {
    return ImageScaler.convert(this);
  }

  @Override
  public String getName()
  {
    return getResultObject().nameAt(0);
  }

  @Override
  public boolean isSet()
  {
    return getResultObject().contains("\\d");
  }
}
