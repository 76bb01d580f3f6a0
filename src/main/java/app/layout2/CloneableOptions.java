/*
 * Holds an enabled flag that starts true, an index, a size and a byte array, and copies itself
 * through Object.clone.
 */
package app.layout2;

public class CloneableOptions implements Cloneable {
   private boolean enabled = true;
   private int index = 0;
   private int size;
   private byte[] data = null;

   /**
    * The copy is shallow: the byte array is shared with the original, not duplicated.
    */
   public CloneableOptions copy() {
      return (CloneableOptions)this.cloneInternal();
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public int getIndex() {
      return this.index;
   }

   public int getSize() {
      return this.size;
   }

   public byte[] getData() {
      return this.data;
   }

   /**
    * The class implements Cloneable, so the catch only turns the checked exception into an
    * unchecked one.
    */
   protected Object cloneInternal() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setSize(int size) {
      this.size = size;
   }

   public void setData(byte[] data) {
      this.data = data;
   }
}
