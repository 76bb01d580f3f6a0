/*
 * A mutable holder for one heading's text, label, integer flags, and a primary and a secondary
 * MergeFieldImageSize.
 */
package app.layout2;

/**
 * Accessors neither validate nor copy: setters store the given references, including null, and
 * getters return them as stored, so the record and its callers share the same MergeFieldImageSize
 * objects.
 */
final class HeadingRecord {
   private String text;
   private String label;
   private int flags;
   private MergeFieldImageSize secondary;
   private MergeFieldImageSize primary;

   final String getText() {
      return this.text;
   }

   final MergeFieldImageSize getSecondary() {
      return this.secondary;
   }

   final MergeFieldImageSize getPrimary() {
      return this.primary;
   }

   final String getLabel() {
      return this.label;
   }

   final void setText(String text) {
      this.text = text;
   }

   final void setSecondary(MergeFieldImageSize secondary) {
      this.secondary = secondary;
   }

   final void setPrimary(MergeFieldImageSize primary) {
      this.primary = primary;
   }

   final void setLabel(String label) {
      this.label = label;
   }

   final void setFlags(int flags) {
      this.flags = flags;
   }

   final int getFlags() {
      return this.flags;
   }
}
