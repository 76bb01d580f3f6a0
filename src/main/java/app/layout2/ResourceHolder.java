/*
 * Holds one pending PropertySet4: release notifies it of a change once and then drops it, while
 * clear drops it without notifying.
 */
package app.layout2;

public abstract class ResourceHolder {
   private PropertySet4 pendingResource;

   final void clear() {
      this.pendingResource = null;
   }

   protected void release() {
      if(this.pendingResource != null) {
         this.pendingResource.notifyChange();
         this.pendingResource = null;
      }

   }

   final void setResource(PropertySet4 expr) {
      this.pendingResource = expr;
   }
}
