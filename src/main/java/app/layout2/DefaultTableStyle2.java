/*
 * Fills one static StyleTable3 of ScaleEntry presets at class load, keyed by integers, and on
 * construction passes the entry stored under the render context's page count to setOptions.
 */
package app.layout2;

final class DefaultTableStyle2 extends LayoutBase {
   private static StyleTable3 DEFAULT_STYLES;

   static {
      DEFAULT_STYLES = new StyleTable3();
      DEFAULT_STYLES.setStyle(1, new ScaleEntry(new ZoomSpec(0, 14, PresetTables.toTintFraction(20.0D))));
      DEFAULT_STYLES.setStyle(33, new ScaleEntry(new ZoomSpec(0, 0, PresetTables.toTintFraction(20.0D))));

      // Key i + 35 takes sequenceIndexes[i], so the first entry lands at key 35 and the second at
      // key 36.
      for(int i = 0; i < PresetTables.sequenceIndexes.length; ++i) {
         DEFAULT_STYLES.setStyle(i + 35, new ScaleEntry(new ZoomSpec(0, PresetTables.sequenceIndexes[i], PresetTables.toTintFraction(20.0D))));
      }

      DEFAULT_STYLES.setStyle(41, new ScaleEntry(new ZoomSpec(0, 0, PresetTables.toTintFraction(95.0D))));
   }

   DefaultTableStyle2(RenderContext renderContext) {
      super(renderContext);
      ScaleEntry options = DEFAULT_STYLES.getStyle(renderContext.getPageCount());
      this.setOptions(options);
   }
}
