/*
 * Wraps one double in a value object. Its factories scale minutes by 60000, round, or fold the
 * value into [0, 2.16e7), and its readers convert it back. Equality and hashing both go through
 * the stored double.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

class ClockTime implements Cloneable
{
  /**
   * Cloneable is implemented, so the catch only converts the checked exception that clone
   * declares.
   */
  private Object cloneObject()
  {
    try
    {
      return this.clone();
    }
    catch (CloneNotSupportedException x)
    {
      throw new IllegalStateException(x);
    }
  }

  static ClockTime ofRounded(double millis)
  {
    return new ClockTime(CoordinateCodec.round(millis));
  }

  static ClockTime ofMinutes(double minutes)
  {
    return new ClockTime(minutes*60000.0d);
  }

  static ClockTime ofNormalized(double millis)
  {
    ClockTime retval = new ClockTime(millis);
    retval.normalize();
    return retval;
  }

  /**
   * The remainder step handles large magnitudes and the loop lifts negatives. For example, -1000
   * becomes 21599000 and 2.5e7 becomes 3.4e6.
   */
  private void normalize()
  {
    if (Math.abs(millis)>=2.16e7d)
    {
      millis %= 2.16e07d;
    }
    while (millis<0)
    {
      millis+=2.16e07d;
    }
  }

  ClockTime()
  {
    this(0);
  }
  
  ClockTime(double millis)
  {
    this.millis=millis;
  }

  private double millis;

  final double getMillis()
  {
    return millis;
  }

  final ClockTime copy()
  {
    return (ClockTime) cloneObject();
  }

  /**
   * Only instances whose runtime class is exactly ClockTime can compare equal, so subclass
   * instances never do.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (ObjectUtils.isSameObject(null, obj))
      return false;
    if (ObjectUtils.isSameObject(this, obj))
      return true;
    if (obj.getClass()!=ClockTime.class)
      return false;
    return isEqualTo((ClockTime) obj);
  }

  final double getMinutes()
  {
    return millis / 60000.0d;
  }

  /** The angle in radians; the stored value counts 60000ths of a degree, which getMinutes gives. */
  final double getRadians()
  {
    return Math.toRadians(getMinutes());
  }

  /**
   * Compares with ==, so a NaN value equals only the same instance.
   */
  public final boolean isEqualTo(ClockTime otherItem)
  {
    if (ObjectUtils.isSameObject(null, otherItem))
      return false;
    if (ObjectUtils.isSameObject(this, otherItem))
      return true;
    return otherItem.millis == millis;
  }

  @Override
  public int hashCode()
  {
    return NumberFormatter.hashOf(millis);
  }

  final double getHours()
  {
    return CoordinateCodec.toHours(millis);
  }
}
