/*
 * Parses the "border" shorthand into per-side style, width and color longhands, and merges four
 * equal side declarations back into "border". evaluateRaw runs three passes in a fixed order over
 * one shared list of remaining tokens: styles, then widths, then colors. Each pass consumes at
 * most one group of tokens, and any token left after the third pass rejects the input. getRules
 * lazily builds the twelve longhand handles and caches them. applyGroup is the reverse step and
 * needs all four side shorthands present with equal values and importance.
 */
package app.layout2;


final class BorderShorthand extends RuleSet {
   /**
    * Built on the first getRules call and reused afterwards.
    */
   private SourceHandle[] subpropertyCache;

   BorderShorthand() {
      super("border", false);
   }

   /**
    * Finds the first token that the top extension accepts. It moves the matched tokens out of
    * values into matched and builds the other three sides from the same tokens, so a single value
    * applies to every side. When nothing matches, values is left unchanged and the result holds
    * each side's non-null default for the strict mode.
    */
   private static ComputedStyle resolveSides(Extension top, Extension right, Extension bottom, Extension left, CssValueList values, boolean strict, boolean lenient) {
      PropertyMap2 result = new PropertyMap2();
      int index = 0;

      while (index < values.getCount()) {
         Cursor2 consumed = new Cursor2(0);
         Declaration property = top.match(values, index, strict, lenient, consumed);
         int count = consumed.getPosition();
         // An unmatched token is stepped over, so "red solid" and "solid red" both parse.
         if (property == null) {
            index++;
         } else {
            CssValueList matched = new CssValueList();

            while (count != 0) {
               matched.add(values.get(index));
               // Removing at a fixed index takes consecutive tokens, because the following ones
               // slide down.
               values.removeAt(index);
               count--;
            }

            result.addEntry(property);
            Extension[] others = new Extension[]{right, bottom, left};

            for (int i = 0; i < others.length; i++) {
               result.replaceAll(others[i].build(matched, strict, lenient));
            }

            // Stops after the first match; any second matching token stays in values and later
            // makes evaluateRaw return null.
            return result.snapshot();
         }
      }

      // Fallback path, taken only when no token matched this side group.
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
            new SourceHandle("border-top-style", true),
            new SourceHandle("border-right-style", true),
            new SourceHandle("border-bottom-style", true),
            new SourceHandle("border-left-style", true),
            new SourceHandle("border-top-width", false),
            new SourceHandle("border-right-width", false),
            new SourceHandle("border-bottom-width", false),
            new SourceHandle("border-left-width", false),
            new SourceHandle("border-top-color", false),
            new SourceHandle("border-right-color", false),
            new SourceHandle("border-bottom-color", false),
            new SourceHandle("border-left-color", false)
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
      // A declaration with no tokens yields null.
      if (values.getCount() == 0) {
         return null;
      } else {
         PropertyMap2 result = new PropertyMap2();
         // All three passes remove tokens from remaining.
         CssValueList remaining = new CssValueList(values);
         ComputedStyle styles = resolveSides(
            FunctionRegistry.findExtension("border-top-style"),
            FunctionRegistry.findExtension("border-right-style"),
            FunctionRegistry.findExtension("border-bottom-style"),
            FunctionRegistry.findExtension("border-left-style"),
            remaining,
            strict,
            lenient
         );
         if (styles.getCount() != 0) {
            result.replaceAll(styles);
         }

         // The width pass always passes false for the lenient flag, unlike the style and color
         // passes, which forward the caller's flag.
         ComputedStyle widths = resolveSides(
            FunctionRegistry.findExtension("border-top-width"),
            FunctionRegistry.findExtension("border-right-width"),
            FunctionRegistry.findExtension("border-bottom-width"),
            FunctionRegistry.findExtension("border-left-width"),
            remaining,
            strict,
            false
         );
         if (widths.getCount() != 0) {
            result.replaceAll(widths);
         }

         // Colors are tried last, on whatever tokens the style and width passes left.
         ComputedStyle colors = resolveSides(
            FunctionRegistry.findExtension("border-top-color"),
            FunctionRegistry.findExtension("border-right-color"),
            FunctionRegistry.findExtension("border-bottom-color"),
            FunctionRegistry.findExtension("border-left-color"),
            remaining,
            strict,
            lenient
         );
         if (colors.getCount() != 0) {
            result.replaceAll(colors);
         }

         // Example: [solid, 1px, red, blue] leaves [blue] after the three passes, so the result is
         // null.
         return remaining.getCount() == 0 ? result.snapshot() : null;
      }
   }

   @Override
   final void applyGroup(PropertyMap2 properties) {
      Declaration top = properties.get("border-top");
      Declaration right = properties.get("border-right");
      Declaration bottom = properties.get("border-bottom");
      Declaration left = properties.get("border-left");
      // Requires all four of "border-top", "border-right", "border-bottom" and "border-left",
      // equal values by matchesOther, and identical importance flags.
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
         // top's value is cast to CombinedStyle and wrapped in a new CombinedStyle that is stored
         // under "border" with top's importance.
         CombinedStyle value = (CombinedStyle)top.getValue();
         properties.addEntry(new NamedItem(this.getName(), new CombinedStyle(value), top.isImportant()));
      }
   }
}
