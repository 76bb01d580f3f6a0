/*
 * Base for numeric values that carry a primary and a secondary rank. Subclasses supply the double,
 * float and text forms, and compareTo orders values by their double value, with ties broken by
 * primary rank.
 */
package app.layout2;

import app.core.DoubleComparator;
import app.core.IntComparator;

abstract class NumericValue2 implements Cloneable, Comparable
 {
  private int primaryRank;
  private int secondaryRank;
 
 
  protected NumericValue2( int primary, int secondary )
   {
     primaryRank = primary;
     secondaryRank = secondary;
   }
 
 
  static boolean isNaNOrNull( NumericValue2 val )
   {
     return (val == null) || Double.isNaN(val.asDouble());
   }
 
 
  abstract double asDouble();
 
 
  int slotCount()
   {
     return 1;
   }
 
 
  private int compareWith( NumericValue2 other )
   {
     int result = DoubleComparator.compare(this.asDouble(), other == null ? -Double.MAX_VALUE : other.asDouble());
 
    if( result != 0 )
     {
       return result;
     }
 
    // The operands are swapped so that a higher primary rank sorts first: for equal values 2.5,
    // this rank 1 and other rank 3 give a positive result.
    return IntComparator.compare(other.getPrimaryRank(), primaryRank );
   }
 
 
 abstract float asFloat();
 
 
  boolean isSelectable()
   {
     return true;
   }
 
 
  /**
   * Turns the checked CloneNotSupportedException into an IllegalStateException, so copy needs no
   * throws clause.
   */
  protected Object cloneSafely()
   {
     try
      {
        return clone();
      }
    catch( CloneNotSupportedException e )
     {
       throw new IllegalStateException(e);
     }
   }
 
 
  NumericValue2 forIndex( int index )
   {
     // With the default slot count of 1, only index 0 returns this; any other index gets a new
     // NumericValue holding the primary rank and the double value, without the secondary rank.
     if( index < 0 || index >= slotCount() )
      {
        return new NumericValue(this.getPrimaryRank(), asDouble() );
      }
 
    return this;
   }
 
 
  final int getPrimaryRank()
   {
     return primaryRank;
   }
 
 
  @Override
  public int compareTo( Object obj )
   {
     return compareWith((NumericValue2)obj);
   }
 
 
  abstract boolean isZero();
 
 
  NumericValue2 copy()
   {
     return (NumericValue2)cloneSafely();
   }
 
  abstract String toText();
 
 
  final int getSecondaryRank()
   {
     return secondaryRank;
   }
 }
