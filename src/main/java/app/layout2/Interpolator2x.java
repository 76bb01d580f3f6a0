/*
 * Supplies the four FloatOperation hooks from the difference d = current - previous: add returns
 * 2d, subtract returns previous + 2d, multiply returns current and divide returns previous. For
 * example, with previous 1 and current 3, add gives 4 and subtract gives 5.
 */
package app.layout2;

// <summary>
//    FloatOperation that works with twice the difference between two values.
// </summary>

final class Interpolator2x extends FloatOperation
   {
   public Interpolator2x(boolean initZero)
      {
      super(initZero);
      }

   protected final float add(float previousValue, float currentValue)
      {
      return (currentValue - previousValue) * 2;
      }

   protected final float subtract(float previousValue, float currentValue)
      {
      return previousValue + ((currentValue - previousValue) * 2);
      }

   protected final float multiply(float previousValue, float currentValue)
      {
      return currentValue;
      }

   protected final float divide(float previousValue, float currentValue)
      {
      return previousValue;
      }
   }
