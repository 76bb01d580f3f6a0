/*
 * Keeps at most one TypedHandle per handle type in each of four numbered slots, and resets every
 * handle in a slot on request. A slot's list is created on the first addListener for that slot, so
 * fireAll on an untouched slot does nothing. Slot numbers outside 0 to 3 fail on the array access.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class ListenerSlots {
   private Object[] slots;
   private static int SLOT_COUNT;

   private ArrayList<TypedHandle> getList(int slot) {
      return (ArrayList)this.slots[slot];
   }

   final void fireAll(int slot) {
      ArrayList list = this.getList(slot);
      if(list == null) {
         return;
      } else {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            TypedHandle handle = (TypedHandle)iterator.next();
            handle.reset();
         }

      }
   }

   // Returns false when a handle of the same type is already registered in the slot.
   final boolean addListener(int slot, TypedHandle handle) {
      TypedHandle existing = null;
      ArrayList list = this.getList(slot);
      if(list == null) {
         list = new ArrayList();
         this.slots[slot] = list;
      } else {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            existing = (TypedHandle)iterator.next();
            if(handle.getType() == existing.getType()) {
               return false;
            }
         }
      }

      Lists.addAndGetIndex(list, handle);
      return true;
   }

   static {
      // Runs before any constructor, which sizes the slots array from this value.
      SLOT_COUNT = 4;
   }

   ListenerSlots() {
      this.slots = new Object[SLOT_COUNT];
   }
}
