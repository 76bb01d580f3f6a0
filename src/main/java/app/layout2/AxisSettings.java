/*
 * Chart holder that stores an index plus four chart parts: the secondary axis, the primary axis,
 * grid lines and the legend. Each is read and replaced through plain getters and setters.
 */
package app.layout2;

final class AxisSettings extends app.layout2.ChartHolder {
   private int index;
   private LayoutPoint secondaryAxis;
   private TableGrid primaryAxis;
   private app.layout2.ChartModel gridLines;
   private app.layout2.ChartSeries legend;

   /**
    * The argument goes unchanged to ChartHolder's constructor, and every field stays null or 0
    * until its setter is called.
    */
   public AxisSettings(RuleIndex align) {
      super(align);
   }

   public final int getIndex() {
      return this.index;
   }

   public final void setOffsetX(double value) {
   }

   public final void setIndex(int index) {
      this.index = index;
   }

   public final void setOffsetY(double value) {
   }

   public final app.layout2.ChartSeries getLegend() {
      return this.legend;
   }

   public final app.layout2.ChartModel getGridLines() {
      return this.gridLines;
   }

   public final LayoutPoint getSecondaryAxis() {
      return this.secondaryAxis;
   }

   public final TableGrid getPrimaryAxis() {
      return this.primaryAxis;
   }

   public final void setPrimaryAxis(TableGrid primaryAxis) {
      this.primaryAxis = primaryAxis;
   }

   public final void setLegend(app.layout2.ChartSeries legend) {
      this.legend = legend;
   }

   public final void setGridLines(app.layout2.ChartModel gridLines) {
      this.gridLines = gridLines;
   }

   public final void setSecondaryAxis(LayoutPoint secondaryAxis) {
      this.secondaryAxis = secondaryAxis;
   }
}
