/*
 * Holds pane settings, defaulting to a split pane, zero offsets and a top-left active pane.
 */
package app.layout;

class PaneSettings {
   String paneType = "split";
   double xOffset = (double)0.0F;
   double yOffset = (double)0.0F;
   String activeCell = null;
   String activePane = null;

   PaneSettings() {
      this.activePane = "topLeft";
   }
}
