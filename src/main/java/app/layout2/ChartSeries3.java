/*
 * Holds one chart series: its name, its position, a parent axis and three string references. The
 * primary and secondary chart references are stored as given and only resolved when read, through
 * the shared context's rule lookup under the "chart" kind. The data metrics object is built on
 * first request from the chart's context.
 */
package app.layout2;

import app.core.StringUtils3;

final class ChartSeries3 extends ChartHolder {
  private CellMetrics chartData;
  private String primaryChartRef;
  private String secondaryChartRef;
  private String sourceRef;
  private ChartSeries parentAxis;
  private int index;
  private String name8;

  public ChartSeries3(RuleIndex info) {
    super(info);
  }

  public final String getName8() {
    return this.name8;
  }

  /**
   * Writes the same field that getName8 reads.
   */
  public final void setName2(String s) {
    this.name8 = s;
  }

  public final void setPrimaryChartRef(String s) {
    this.primaryChartRef = s;
  }

  public final void setSecondaryChartRef(String s) {
    this.secondaryChartRef = s;
  }

  public final void setSourceRef(String s) {
    this.sourceRef = s;
  }

  /**
   * Created on the first call and reused afterwards, so every later call returns the same object.
   */
  public final CellMetrics getChartData() {
    if (chartData == null) {
      chartData = new CellMetrics(getChart().getContext());
    }
    return this.chartData;
  }

  /**
   * A null or empty reference gives null without a lookup. Otherwise the found rule is cast to
   * ShapeContextHolder, so a rule of another type throws ClassCastException.
   */
  public final ShapeContextHolder getPrimaryChart() {
    if (StringUtils3.isNotEmpty(this.primaryChartRef)) {
      return (ShapeContextHolder) this.context.findRuleAny(this.primaryChartRef, "chart");
    }
    return null;
  }

  public final ShapeContextHolder getSecondaryChart() {
    if (StringUtils3.isNotEmpty(this.secondaryChartRef)) {
      return (ShapeContextHolder) this.context.findRuleAny(this.secondaryChartRef, "chart");
    }
    return null;
  }

  public final String getSourceRef() {
    return this.sourceRef;
  }

  public final int getIndex() {
    return this.index;
  }

  final ChartSeries getParentAxis() {
    return this.parentAxis;
  }

  final void setParentAxis(ChartSeries c) {
    this.parentAxis = c;
  }

  public final void setIndex(int i) {
    this.index = i;
  }
}
