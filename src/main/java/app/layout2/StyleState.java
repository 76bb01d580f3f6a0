/*
 * Holds the state for one style index: offset, spacing, a color index, lazily created text
 * properties and a ranges container of states. copy deep-copies the text properties but keeps the
 * same ranges object. applyDefaults resets selected properties to their defaults, and isReferenced
 * checks whether any state in ranges points at this one's index.
 */
package app.layout2;

import app.core.ObjectUtils;

final class StyleState implements Cloneable
{
   private int offset = 0;
   private int index;
   private DocumentProperties textProperties;
   private int colorIndex;
   private int spacing;
   private ShapeContainer3 ranges;
   private static int[] REQUIRED_IDS = new int[]{1592, 1593, 1594, 1595};

   StyleState(int index)
   {
      this.index = index;
   }

   private Object cloneSelf()
   {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   final int getIndex()
   {
      return this.index;
   }

   final DocumentProperties getTextProperties()
   {
      // textProperties is created on first access, so calling this getter, including from
      // applyDefaults, leaves the field non-null.
      if(this.textProperties == null) {
         this.textProperties = new DocumentProperties();
      }

      return this.textProperties;
   }

   final int getColorIndex()
   {
      return this.colorIndex;
   }

   final void setOffset(int value)
   {
      this.offset = value;
   }

   final void setSpacing(int value)
   {
      this.spacing = value;
   }

   final void setColorIndex(int value)
   {
      this.colorIndex = value;
   }

   @Override
   public final int hashCode()
   {
      // Each field is folded in by multiplying by 397 and xoring the next value; ranges does not
      // take part.
      int hash = this.index;
      hash *= 397;
      hash ^= this.colorIndex;
      hash *= 397;
      hash ^= this.textProperties != null?this.textProperties.hashCode():0;
      hash *= 397;
      hash ^= this.offset;
      hash *= 397;
      hash ^= this.spacing;
      return hash;
   }

   final void setRanges(ShapeContainer3 value)
   {
      this.ranges = value;
   }

   final StyleState copy()
   {
      // The clone shares ranges and textProperties with this state, and only textProperties is
      // then replaced by a resolved copy.
      StyleState result = (StyleState)this.cloneSelf();
      if(this.textProperties != null) {
         result.textProperties = (DocumentProperties)this.textProperties.copyResolved();
      }

      return result;
   }

   final void applyDefaults()
   {
      // setDefault is called for each of the four REQUIRED_IDS whose value reads as 0.
      for(int id : REQUIRED_IDS) {
         if(((Integer)this.getTextProperties().getOrDefault(id)).intValue() == 0) {
            this.getTextProperties().setDefault(id);
         }
      }

      // setDefault is also called for each list-level key whose local value equals
      // LineFormat.defaultInstance.
      for(Integer key : DocumentProperties.listLevelMap.keys()) {
         int id = key;
         if(ObjectUtils.equalsNullSafe(this.getTextProperties().getLocal(id), LineFormat.defaultInstance)) {
            this.getTextProperties().setDefault(id);
         }
      }

   }

   final int getOffset()
   {
      return this.offset;
   }

   final int getSpacing()
   {
      return this.spacing;
   }

   final boolean isReferenced()
   {
      // Returns false when ranges is null or empty. Otherwise it returns true as soon as one
      // state's colorIndex equals this index; for example, a state with index 3 is referenced by
      // any state in ranges with colorIndex 3.
      if(this.ranges == null) {
         return false;
      } else {
         for(int i = 0; i < this.ranges.size(); ++i) {
            StyleState state = this.ranges.getAt(i);
            if(state.colorIndex == this.index) {
               return true;
            }
         }

         return false;
      }
   }
}
