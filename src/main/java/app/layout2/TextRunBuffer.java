/*
 * Groups appended text into runs that each carry one language, and starts a new run whenever the
 * language changes.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringBuilders;
import app.core.StringUtils2;
import java.util.ArrayList;

final class TextRunBuffer {
   private StringBuilder buffer;
   private ArrayList<UrlTarget> runs;
   private String currentLang;

   /**
    * An empty buffer adds no run, so repeated flushes never create empty runs.
    */
   private void flushRun() {
      if (this.buffer.length() > 0) {
         Lists.addAndGetIndex(this.runs, new UrlTarget(this.buffer.toString(), this.currentLang));
         this.buffer.setLength(0);
      }

   }

   /**
    * The pending text is flushed first so that it is included in the runs.
    */
   final UrlTarget[] getRuns() {
      this.flushRun();
      return this.runs.toArray(new UrlTarget[0]);
   }

   public TextRunBuffer() {
      this.runs = new ArrayList<>();
      this.buffer = new StringBuilder();
   }

   /**
    * For example, appending ("a", "en"), then ("b", "en"), then ("c", "fr") gives the runs
    * "ab"/"en" and "c"/"fr".
    */
   final void appendText(String text, String lang) {
      if (!StringUtils2.equalsNullSafe(this.currentLang, lang)) {
         this.flushRun();
      }

      StringBuilders.appendIfNotNull(this.buffer, text);
      this.currentLang = lang;
   }
}
