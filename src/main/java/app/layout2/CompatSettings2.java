package app.layout2;

import app.core.StringUtils2;

/**
 * The compatibility checks a save runs besides the node visit: once for the document's
 * compatibility options (checkCompatibilityMode) and once for every section
 * (checkSectionColumns). Problems are reported to the save's
 * warning handler; the document is changed only where a section's column definitions disagree with
 * its column count.
 */
final class CompatSettings2 {
   private final ConfigSource owner;
   private final EventHandler warnings;

   /** What the document's content needs (the reader's record); null when nothing was recorded. */
   private final NumberingState markers;

   CompatSettings2(ConfigSource owner, EventHandler warnings, NumberingState markers) {
      this.owner = owner;
      this.warnings = warnings;
      this.markers = markers;
   }

   /**
    * Document-level check: a Word Open XML save of a document whose content needs a newer Word
    * version than its compatibility mode names keeps that content, but Word shows the document in
    * the older mode, so the content may look or behave differently.
    */
   final void checkCompatibilityMode(CompatSettings compat) {
      if (compat == null || this.markers == null || !isWordOpenXml()) {
         return;
      }

      int mode = compat.getCompatMode();
      int required = this.markers.getRequiredLevel();
      if (compat.isModeSetAtLeast12() && required > mode) {
         this.warn(StringUtils2.format("The document content needs Word compatibility mode {0}, but the document is set to compatibility mode {1}; some content may look different in Word.",
               String.valueOf(required), String.valueOf(mode)));
      }
   }

   /**
    * Section-level check: column definitions beyond the column count are dropped and columns
    * without a width get the default one (each reported).
    */
   final void checkSectionColumns(FieldResult section) {
      ColumnInfo settings = section.getSettings();
      if (settings != null) {
         settings.normalizeColumns(this.warnings);
      }
   }

   private boolean isWordOpenXml() {
      int format = this.owner.getSaveFormat();
      return format == 20 || format == 21 || format == 22 || format == 23;
   }

   private void warn(String message) {
      if (this.warnings != null) {
         this.warnings.handle(new FormatMapper(65536, 17, message));
      }
   }
}
