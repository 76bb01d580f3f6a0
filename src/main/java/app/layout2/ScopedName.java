package app.layout2;

import app.core.StringUtils3;

final class ScopedName extends BaseNodeAdapter {

   private static final SortKey    defaultInstance = new SortKey(0, 0, 1);

   @Override final SortKey getSortKey() {
      return defaultInstance;
   }

// instance state
   /** The kind of scope. */
   private int      kind;
   /** Name of the scope. */
   private String   name;


/**
 * Create a scoped name.
 * @param kind The kind of scope.
 * @param name Name of the scope.
 */
   ScopedName(int kind, String name) {
      StringUtils3.isNotEmpty(name);

      this.kind = kind;
      this.name = name;
   }


   @Override protected final String getName() {
      return name;
   }

   /**
    * Kind 2 with name "x" gives ":x", while kind 5 with name "x" gives "::x".
    */
   @Override final String toSelectorText() {
      // Kinds 1 to 4 take a single colon, all others a double colon
      String sep = (kind == 1 || kind == 2 || kind == 3 || kind == 4) ? ":" : "::";
      return sep + this.name;
   }

   final int getKind() { return this.kind; }

   /**
    * Every node is accepted, and the kind argument is never compared with this.kind.
    */
   @Override final boolean matches(NamedNode node, int kind) {return true; }

   @Override final boolean isPseudoElement() { return true; }
}
