/*
 * A cloneable value of type 10 that carries one optional Color3 properties object. copy clones the
 * object and then replaces properties with its copyColor result, and equality and hashing combine
 * the base class result with that field.
 */
package app.layout2;

import app.core.ObjectUtils;

final class Extent extends CloneableValue implements Cloneable
{
   private Color3 properties;

   @Override
   final int typeId()
   {
      return 10;
   }

   @Override
   protected final Object copyShallow()
   {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   final CloneableValue copy()
   {
      // The clone still shares properties with this object, so it is given its own copy when
      // properties is present.
      Extent result = (Extent)this.copyShallow();
      if(this.properties != null) {
         result.properties = this.properties.copyColor();
      }

      return result;
   }

   final void setProperties(Color3 value)
   {
      this.properties = value;
   }

   final Color3 getProperties()
   {
      return this.properties;
   }

   @Override
   public final boolean equals(Object other)
   {
      // The cast to Extent is reached only once super.equals has returned true.
      if(!super.equals(other)) {
         return false;
      } else {
         Extent extent = (Extent)other;
         return ObjectUtils.equalsNullSafe(extent.properties, this.properties);
      }
   }

   @Override
   public final int hashCode()
   {
      int hash = super.hashCode();
      if(this.properties != null) {
         hash ^= this.properties.hashCode();
      }

      return hash;
   }
}
