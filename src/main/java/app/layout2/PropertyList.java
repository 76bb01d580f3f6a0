/*
 * Holds LabeledEntry items looked up by name in a list that is created on demand and released when
 * trimmed empty, so a null list reads as empty everywhere. add keeps the first entry for a name,
 * set replaces that entry in place, and render writes entries in list order.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

final class PropertyList implements Iterable<LabeledEntry>
   {
   private ArrayList<LabeledEntry> items;

   final void removeByName(String name)
      {
      StringUtils3.isNotEmpty(name);
      if (this.items == null) return;
      LabeledEntry namedItem = findByName(name);
      if (namedItem == null) return;
      this.items.remove(namedItem);
      }

   final LabeledEntry findByName(String name)
      {
      StringUtils3.isNotEmpty(name);
      if (this.items == null) return null;
      for (int i = 0; i < this.items.size(); i++)
         {
         LabeledEntry namedItem = this.items.get(i);
         if (StringUtils2.equalsNullSafe(namedItem.getName(), name)) return namedItem;
         }
      return null;
      }

   final void add(LabeledEntry item)
      {
      if (this.items == null) this.items = new ArrayList<LabeledEntry>();
      // An entry whose name is already present is ignored, so add never creates duplicates; set
      // must be used to replace one. Name comparison is null-safe, so two null names count as
      // equal.
      if (this.findByName(item.getName()) == null) Lists.addAndGetIndex(this.items, item);
      }

   /**
    * Puts the entry in place of the one with the same name, or adds it at the end when there is
    * none.
    */
   final void set(LabeledEntry item)
      {
      if (this.items == null) this.items = new ArrayList<LabeledEntry>();
      for (int i = 0; i < this.items.size(); i++)
         {
         if (StringUtils2.equalsNullSafe(this.items.get(i).getName(), item.getName()))
            {
            this.items.set(i, item);
            return;
            }
         }
      Lists.addAndGetIndex(this.items, item);
      }

   final void render(BinaryXmlWriter tv)
      {
      if (this.items == null) return;
      for (LabeledEntry item: this.items)
         {
         item.writeTo(tv);
         }
      }

   final int getCount()
      {
      return this.items != null ? this.items.size() : 0;
      }

   public final Iterator<LabeledEntry> iterator()
      {
      if (this.items == null)
         {
         // A fresh empty iterator lets callers loop over a list that was never created or was
         // released.
         return new ArrayList<LabeledEntry>().iterator();
         }
      else
         {
         return this.items.iterator();
         }
      }

   /**
    * Spare capacity is trimmed from a non-empty list, while an empty list is released to null; a
    * later add or set creates it again.
    */
   final void trimToSize()
      {
      if (this.items == null) return;
      if (this.items.size() > 0)
         {
         this.items.trimToSize();
         }
      else
         {
         this.items = null;
         }
      }
   }
