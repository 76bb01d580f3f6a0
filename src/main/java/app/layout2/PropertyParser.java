/*
 * Reads numbers from string maps, falling back to a default when a key is absent or its value
 * falls outside the allowed range.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringKeyedMap;

final class PropertyParser
{
  public static double getDouble(StringKeyedMap<String> mapping, String var)
  {
    return getDoubleInRange(mapping, var, 0, -Double.MAX_VALUE, Double.MAX_VALUE);
  }

  /**
   * A value above max or below min gives _default rather than being clamped. With a range of 0 to
   * 1000, "1500" yields _default.
   */
  public static double getDoubleInRange(StringKeyedMap<String> mapping, String var,
    double _default, double min, double max)
  {
    if (!mapping.containsKey(var))
    {
      return _default;
    }

    double x = NumberFormatHelper.parseDoubleOrZero(mapping.get(var));

    if (x > max)
    {
      return _default;
    }

    if (x < min)
    {
      return _default;
    }

    return x;
  }

  /**
   * The integer value of param, or _default when the key is absent.
   */
  public static int getInt(StringKeyedMap<String> m, String param, int _default)
  {
    return m.containsKey(param) ? NumberFormatHelper.parseIntTrim(m.get(param)) : _default;
  }

  /**
   * _default acts as the upper bound, not the result. Absent keys and values outside 1.._default
   * give 2. With _default 2, "1" gives 1 and "3" gives 2.
   */
  public static int getIntInRange(StringKeyedMap<String> m, String param, int _default)
  {
    int r;

    if (!m.containsKey(param))
    {
      r = 2;
    }
    else
    {
      r = NumberFormatHelper.parseIntTrim(m.get(param));

      if (r <= 0)
      {
        r = 2;
      }
      else if (r > _default)
      {
        r = 2;
      }
    }

    return r;
  }
}
