/*
 * List level settings with optional start value overrides, compared and hashed consistently with
 * each other. A ParagraphFormat is either created by the document constructor or assigned once
 * through setListLevel. Copies share all flags but get their own level through copyWithDocument.
 */
package app.layout2;

import app.core.NumberFormatter;
import app.core.Pair;
import app.core.UniqueSet;

/**
 * Override settings attached to a list level.
 */
final class ListFormat2 implements Cloneable {
   boolean hasBold;
   boolean hasNumberingOverride;

   /**
    * Null after the no-argument constructor until setListLevel; getStartValue with both flags,
    * isSameListFormat, hashCode and copyWithDocument dereference it.
    */
   private ParagraphFormat listLevel;
   int startValue = 1;
   int levelIndex;
   int startOffset;

   ListFormat2() { }

   ListFormat2(DocumentNode2 document, int listId) {
      listLevel = new ParagraphFormat(document, listId);
   }

   /** Returns a shallow copy of this object. */
   private Object copySelf() {
      try {
         return super.clone();
      } catch(CloneNotSupportedException ex) {
         throw new IllegalStateException(ex);
      }
   }

   final ParagraphFormat getListLevel() { return listLevel; }

   final void setListLevel(ParagraphFormat value) {
      // Assignable only once; a second call throws even with the same value.
      if (this.listLevel != null)
         throw new IllegalStateException(
            "ListLevel object already assigned.");
      this.listLevel = value;
   }

   final int getStartValue() {
      // With both flags set the value comes from the level's line spacing, otherwise from
      // startValue, which defaults to 1.
      return hasBold && hasNumberingOverride ?
         listLevel.getLineSpacing() : startValue;
   }

   final boolean isSameListFormat(ListFormat2 other,
      UniqueSet<Pair> seen) {
      if (!listLevel.isEquivalentTo(other.listLevel, seen))
         return false;
      // Once the levels match, an override on either side makes the formats equal without checking
      // the other fields.
      if (hasNumberingOverride || other.hasNumberingOverride)
         return true;
      if (hasBold != other.hasBold)
         return false;
      // With hasBold on both sides, start values must match; with it off on both, they are
      // ignored.
      return !hasBold || startValue == other.startValue;
   }

   final ListFormat2 copyWithDocument(DocumentNode2 doc) {
      // The shallow clone bypasses setListLevel's guard; the level is then replaced so the copy
      // does not share it.
      ListFormat2 other = (ListFormat2)copySelf();
      other.listLevel = listLevel.copyFor(doc);
      return other;
   }

   @Override
   public final int hashCode() {
      int h = listLevel.hashCode();
      // Mirrors isSameListFormat: with an override only the level hash counts, and startValue is
      // mixed in only when hasBold is set.
      if (hasNumberingOverride)
         return h;
      h = h * 397 ^ NumberFormatter.toInt(hasBold);
      return hasBold ? h * 397 ^ startValue : h;
   }
}
