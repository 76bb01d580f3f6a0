/*
 * Wraps an ArrayList of ViewState items with indexed access, iteration, counting and copying to an
 * array.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.Lists;

final class ObjectList implements Iterable<ViewState> {
   private ArrayList<ViewState> list=new ArrayList<>();
   final ViewState get(int index) {
      return list.get(index);
   }
   final int add(ViewState item)
   {
     Lists.addAndGetIndex(list, item);
     // The returned index is the size minus one after appending, which is the new item's position.
     return list.size()-1;
   }
   final ViewState[] toArray() {
      return list.toArray(new ViewState[0]); 
   }
   final int getCount() {
      return list.size(); 
   }

   @Override
    public final Iterator<ViewState> iterator() {
      return list.iterator(); 
   }

}
