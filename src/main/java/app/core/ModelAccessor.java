/*
 * Looks up channel nodes and trace entries in a held model. setModel must be called before any
 * lookup, because every method reads through the model field. indexOf gives a channel's position
 * in the format's node list, and getSize uses that position to reach the node.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class ModelAccessor {
   private TraceHolder model;

   final ArrayList<InkChannel> getNodes() {
      return this.model.getFormat().getNodes();
   }

   public final TraceHolder getModel() {
      return this.model;
   }

   /**
    * Returns the first trace with this id and kind 1. The loop leaves entry null only when the
    * iterator runs out without a match.
    */
   final TraceEntry findTrace(int id) {
      Iterator iterator = this.model.getTraces().iterator();

      TraceEntry entry;
      do {
         if (!iterator.hasNext()) {
            entry = null;
            break;
         }

         entry = (TraceEntry)iterator.next();
      } while(entry.getId() != id || entry.getKind() != 1);

      return entry;
   }

   /**
    * The resolution property of channel id. Without one the values are HIMETRIC, which is read as
    * centimetres (unit 0) after the 1/1000 step.
    */
   final TraceEntry getEntry(int id) {
      TraceEntry entry = this.findTrace(id);
      return entry != null ? entry : new TraceEntry(id, 1, 1000.0, 0);
   }

   /** Same as {@link #indexOf(int)}. */
   final int getIndexAt(int id) {
      return this.indexOf(id);
   }

   /** Same as {@link #getNodes()}. */
   final ArrayList<InkChannel> getRecords() {
      return this.getNodes();
   }

   final int getSize(int id) {
      // An unknown id makes indexOf return -1, and ArrayList.get then throws
      // IndexOutOfBoundsException; the node found is cast to FloatingRecord.
      return ((FloatingRecord)this.model.getFormat().getNodes().get(this.indexOf(id))).getSize();
   }

   /**
    * Linear scan over the node ids, re-reading the node list on each step; -1 means that no node
    * has this id.
    */
   public final int indexOf(int id) {
      int index = 0;

      int result;
      while(true) {
         if (index >= this.model.getFormat().getNodes().size()) {
            result = -1;
            break;
         }

         if (this.model.getFormat().getNodes().get(index).getId() == id) {
            result = index;
            break;
         }

         ++index;
      }

      return result;
   }

   public final void setModel(TraceHolder model) {
      this.model = model;
   }
}
