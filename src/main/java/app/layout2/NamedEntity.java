/*
 * Declares a named, identified entity with a kind, a parent writer and a hidden flag, which can be
 * written to a byte sink together with an indexed store.
 */
package app.layout2;

import app.core.ByteSink2;

interface NamedEntity {
   void setKind(int kind);

   String getTypeName();

   String getDescription();

   String resolveName(String name);

   OleObjectWriter getParent();

   void layoutTo(ByteSink2 sink, IndexedStore store);

   boolean isHidden();

   int getId();

   String getName();
}
