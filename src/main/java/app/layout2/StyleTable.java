/*
 * Sets a layout's options from one of two static style tables, chosen by chart mode and indexed by
 * the render context's page count.
 */
package app.layout2;

final class StyleTable extends LayoutBase {
  private static StyleTable3 styles2D;
  private static StyleTable3 styles3D;
  static {
    styles2D = new StyleTable3();
    styles2D.setStyle(1, new ScaleEntry(new ScaledSeries(12,
        PresetTables.toTintFraction(50.0d))));
    styles2D.setStyle(41, new ScaleEntry(new ScaledSeries(12,
        PresetTables.toTintFraction(90.0d))));
    styles3D = new StyleTable3();
    styles3D.setStyle(1, new ScaleEntry(new ScaledSeries(12,
        PresetTables.toTintFraction(50.0d))));
    styles3D.setStyle(33, new ScaleEntry(new ScaledSeries(0,
        PresetTables.toTintFraction(50.0d))));
    styles3D.setStyle(41, new ScaleEntry(new ScaledSeries(0,
        PresetTables.toTintFraction(90.0d))));
  }

  StyleTable(RenderContext context) {
    super(context);
    // Either chart mode selects the 3D table, as DataLabelStyle picks its table with entry 33.
    setOptions((isPrimaryMode() || isSecondaryMode() ? styles3D : styles2D).getStyle(context
        .getPageCount()));
  }
}
