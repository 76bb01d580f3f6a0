/*
 * Wraps a CssValueList of CSS values and caches two keyword flags at construction. allMatch means
 * every item is inherit, and single means exactly one item, equal to initial. Text output
 * collapses an all-inherit list to one inherit. equals accepts another ValueList, a CssValueList,
 * an array or a single CssValue.
 */
package app.layout2;

import app.core.ObjectUtils;

class ValueList {
   ValueList(CssValueList items) {
     items.getCount();
     values = new CssValueList(items);
     computeFlags();
   }

   ValueList(CssValue item) {
     values = new CssValueList(new CssValue[]{item});
     computeFlags();
   }

   ValueList(ValueList other) {
     values = new CssValueList(other.values.getCount());
     for (int i = 0; i < other.values.getCount(); i++) {
       // Copies the other list item by item into a list created with its count.
       values.add(other.get(i));
     }

     computeFlags();
   }

  private CssValueList values;

  private boolean matchesList(CssValueList w) {
     return values.sameItems(w);
   }

   private boolean matchesArray(CssValue... values) {
     return this.values.sameAs((CssValue[]) values);
   }

   private boolean allMatch;
   private boolean single;

   private void computeFlags() {
     // allMatch starts true, so an empty list also counts as all inherit.
     boolean allMatch = true;
     for (CssValue v : values) {
       if ( !allMatch) {
         continue;
       }

       if ( !v.isEqualTo(CssValue.INHERIT)) {
         allMatch = false;
         break;
       }
     }

     // Example: [initial] sets single, but [initial, initial] or [inherit] does not.
     boolean single = (values.getCount() == 1) && values.get(0).isEqualTo(CssValue.INITIAL);

     // The flags are computed once; no method here changes values afterwards, so they stay valid.
     this.allMatch = allMatch;
     this.single = single;
   }

   final int getCount() {
     return values.getCount();
   }

   final String toText() {
     StringBuilder b = new StringBuilder();
     writeTo(b);
     return b.toString();
   }

   /**
    * Appends the values separated by spaces.
    * @param b the builder to write to.
    */
   protected void appendTo(StringBuilder b) {
     for (int i = 0; i < values.getCount(); i++ ) {
       if (i != 0) {
         b.append(' ');
       }
       values.get(i).appendCssText( b );
     }
   }

   final void writeTo(StringBuilder b) {
     // Example: [inherit, inherit] writes inherit once, while [1px, 2px] goes through appendTo and
     // writes 1px 2px.
     if (allMatch) {
       CssValue.INHERIT.appendCssText(b);
       return;
     }

     appendTo(b);
   }

   final CssValue get(int i) {
     return values.get(i);
   }

   @Override
   public boolean equals(Object obj) {
     if (obj instanceof CssValue) return matchesSingle((CssValue) obj);
     if (obj instanceof ValueList) return matchesOther((ValueList) obj);
     if (obj instanceof CssValueList) return matchesList((CssValueList) obj);
     if (obj instanceof CssValue[]) return matchesArray((CssValue[]) obj);
     return false;
   }

  final boolean contains(CssValue value) {
    return values.containsValue(value);
  }

  final boolean matchesSingle(CssValue value) {
    return values.getCount() == 1 && values.get(0).isEqualTo(value);
  }

  final boolean matchesOther(ValueList other) {
     // A null other never matches, and the same object matches without comparing items.
     if (ObjectUtils.isSameObject(null, other)) {
       return false;
     }

     if (ObjectUtils.isSameObject(this, other)) {
       return true;
     }

     return values.sameItems(other.values);
   }

   @Override
   public int hashCode() {
     return values.hashCode();
   }

   final boolean isAllMatch() {
     return allMatch;
   }

   /** Whether the value is a CSS-wide keyword: inherit (every item) or a single initial. */
   final boolean isKeyword() {
     // Example: [inherit, inherit] and [initial] are keywords, but [initial, 1px] is not.
     return allMatch || single;
   }

   final CssValue first() {
     return values.get(0);
   }

   final boolean isSingle() {
     return single;
   }
 }
