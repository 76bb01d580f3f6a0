/*
 * Parses the "-aw-border" shorthand into four side styles and four side widths, and folds four
 * matching per-side declarations back into the shorthand. evaluateRaw hands one working list of
 * tokens to resolveSides twice, first for styles and then for widths. Each pass removes the tokens
 * it uses from that list. If any token is left over, the shorthand is rejected with null.
 * applyGroup works in the other direction on a map that already holds side declarations.
 */
package app.layout2;


final class AwBorderProperty extends RuleSet {
   /**
    * Filled on the first getRules call; later calls return this same array.
    */
   private SourceHandle[] subpropertyCache;

   AwBorderProperty() {
      super("-aw-border", false);
   }

   /**
    * Scans values from the left for the first index where top matches, removes the matched tokens
    * from values so the caller sees only what is left, and builds right, bottom and left from
    * those same tokens, so one token sets all four sides. If no index matches, values is left
    * unchanged and each side's default for the strict mode is added instead. Example: with [solid,
    * 2px] and style extensions, index 0 matches with a count of 1, "solid" moves into matched, and
    * values becomes [2px].
    */
   private static ComputedStyle resolveSides(Extension top, Extension right, Extension bottom, Extension left, CssValueList values, boolean strict, boolean lenient) {
      PropertyMap2 result = new PropertyMap2();
      int index = 0;

      while (index < values.getCount()) {
         // The match reports through consumed how many tokens it used, and the count is read back
         // with getPosition.
         Cursor2 consumed = new Cursor2(0);
         Declaration property = top.match(values, index, strict, lenient, consumed);
         int count = consumed.getPosition();
         // A token that does not match is skipped rather than failing, so the order of tokens in
         // the shorthand does not matter.
         if (property == null) {
            index++;
         } else {
            CssValueList matched = new CssValueList();

            while (count != 0) {
               matched.add(values.get(index));
               // Always removes at the same index, because each removal shifts the later tokens
               // down into it.
               values.removeAt(index);
               count--;
            }

            result.addEntry(property);
            Extension[] others = new Extension[]{right, bottom, left};

            for (int i = 0; i < others.length; i++) {
               result.replaceAll(others[i].build(matched, strict, lenient));
            }

            // Returns on the first match, so one call consumes at most one group of tokens.
            return result.snapshot();
         }
      }

      // Reached only when no token matched; sides whose default is null add nothing.
      Extension[] sides = new Extension[]{top, right, bottom, left};

      for (int i = 0; i < sides.length; i++) {
         Declaration fallback = sides[i].getDefault(strict);
         if (fallback != null) {
            result.addEntry(fallback);
         }
      }

      return result.snapshot();
   }

   @Override
   protected final SourceHandle[] getRules() {
      if (this.subpropertyCache != null) {
         return this.subpropertyCache;
      } else {
         SourceHandle[] rules = new SourceHandle[]{
            new SourceHandle("-aw-border-top-style", true),
            new SourceHandle("-aw-border-right-style", true),
            new SourceHandle("-aw-border-bottom-style", true),
            new SourceHandle("-aw-border-left-style", true),
            new SourceHandle("-aw-border-top-width", false),
            new SourceHandle("-aw-border-right-width", false),
            new SourceHandle("-aw-border-bottom-width", false),
            new SourceHandle("-aw-border-left-width", false)
         };
         return this.subpropertyCache = rules;
      }
   }

   @Override
   protected final ValueList createWrapper(ComputedStyle style) {
      return null;
   }

   @Override
   protected final ComputedStyle evaluateRaw(CssValueList values, boolean strict, boolean lenient) {
      // An empty value list rejects the declaration.
      if (values.getCount() == 0) {
         return null;
      } else {
         PropertyMap2 result = new PropertyMap2();
         // resolveSides removes consumed tokens from remaining, and the leftover count decides
         // validity at the end.
         CssValueList remaining = new CssValueList(values);
         ComputedStyle styles = resolveSides(
            FunctionRegistry.findExtension("-aw-border-top-style"),
            FunctionRegistry.findExtension("-aw-border-right-style"),
            FunctionRegistry.findExtension("-aw-border-bottom-style"),
            FunctionRegistry.findExtension("-aw-border-left-style"),
            remaining,
            strict,
            lenient
         );
         // Merged only when the pass produced entries.
         if (styles.getCount() != 0) {
            result.replaceAll(styles);
         }

         ComputedStyle widths = resolveSides(
            FunctionRegistry.findExtension("-aw-border-top-width"),
            FunctionRegistry.findExtension("-aw-border-right-width"),
            FunctionRegistry.findExtension("-aw-border-bottom-width"),
            FunctionRegistry.findExtension("-aw-border-left-width"),
            remaining,
            strict,
            lenient
         );
         if (widths.getCount() != 0) {
            result.replaceAll(widths);
         }

         // Any token that neither pass consumed invalidates the whole shorthand, e.g. [solid, 2px,
         // red] leaves [red] and yields null.
         return remaining.getCount() == 0 ? result.snapshot() : null;
      }
   }

   @Override
   final void applyGroup(PropertyMap2 properties) {
      // The shorthand is added only when all four side declarations exist, their values match
      // top's, and all four share top's importance.
      Declaration top = properties.get("-aw-border-top");
      Declaration right = properties.get("-aw-border-right");
      Declaration bottom = properties.get("-aw-border-bottom");
      Declaration left = properties.get("-aw-border-left");
      if (top != null
         && right != null
         && bottom != null
         && left != null
         && top.getValue().matchesOther(right.getValue())
         && top.getValue().matchesOther(bottom.getValue())
         && top.getValue().matchesOther(left.getValue())
         && top.isImportant() == right.isImportant()
         && top.isImportant() == bottom.isImportant()
         && top.isImportant() == left.isImportant()) {
         properties.add(top.getName());
         properties.add(right.getName());
         properties.add(bottom.getName());
         properties.add(left.getName());
         // The combined value is built from top's value cast to PairedValueList, under this rule's
         // name and with top's importance; the cast assumes side values have that type.
         PairedValueList value = (PairedValueList)top.getValue();
         properties.addEntry(new NamedItem(this.getName(), new PairedValueList(value), top.isImportant()));
      }
   }
}
