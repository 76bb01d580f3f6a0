/*
 * Builds and caches an upper and a lower bound series around a chart series, along with that
 * series' average. The source is the categories when valueSource is 0, or the values otherwise.
 * scaleType sets each bound's distance from a point: 0 uses per-point amounts from the max and min
 * series, 1 a fixed scaleFactor, 2 scaleFactor percent of the point, 3 the average plus or minus
 * the standard deviation, and 4 the standard error. Call the setters before the first getter call,
 * because no setter clears the cached results.
 */
package app.layout2;

import app.core.MathUtil;

final class ChartAxis extends ListHolder implements Cloneable {
   private FormatState2 labelStyle;
   /**
    * Codes above 4 reach the default branches, where the deviation is 0, so both bounds equal each
    * point.
    */
   private int scaleType;
   private int chartKind;
   private boolean autoRange;
   private RouteHandle maxSeries;
   private RouteHandle minSeries;
   private ChartContext context;
   private RouteHandle upperSeries;
   private RouteHandle lowerSeries;
   private NumericValue2 averageValue;
   /**
    * Fixed offset for type 1, percent for type 2, and multiplier on the deviation for types 3 and
    * 4, where 0 acts as 1.
    */
   private double scaleFactor;
   /**
    * 0 reads the categories series, any other value the values series.
    */
   private int valueSource = 1;

   private Object cloneObject() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Unlike getAverageValue, this falls back to defaultSeries when the categories are empty.
    */
   private RouteHandle selectSeries() {
      return this.valueSource == 0 ? this.defaultSeries() : this.context.getValues();
   }

   private boolean isRelative() {
      return (Integer)this.context.getPlot().getSettings().get(12) == 1;
   }

   /**
    * Empty series whose minimum count and name are copied from the source cursor's count and
    * format code, so both bounds mirror the source.
    */
   private static RouteHandle createMatchingRoute(RouteHandle source) {
      VersionedValue value = new VersionedValue();
      value.setValue(new ShapeList2(2));
      value.getValue().setMinCount(source.getCursor().getCount());
      value.getValue().setName(source.getCursor().getFormatCode());
      return new RouteHandle(value);
   }

   /**
    * The sum covers only the present points of the given series, but the divisor counts indices
    * where both the categories and the values are present. Example: series 2, 4, NaN with both
    * present at all three indices gives 6 / 3 = 2. With no counted samples the average is 0.
    */
   private NumericValue2 computeAverage(RouteHandle series) {
      double total = 0.0;
      int sampleCount = 0;

      for (int i = 0; i < series.getCursor().getCount(); i++) {
         NumericValue2 value = series.lookup(i);
         NumericValue2 value2 = this.context.getCategories().lookup(i);
         NumericValue2 value3 = this.context.getValues().lookup(i);
         if (!NumericValue2.isNaNOrNull(value2) && !NumericValue2.isNaNOrNull(value3)) {
            sampleCount++;
         }

         if (!NumericValue2.isNaNOrNull(value)) {
            total += value.asDouble();
         }
      }

      return new NumericCell(0, sampleCount != 0 ? total / sampleCount : 0.0, series.getCursor().getFormatCode());
   }

   /**
    * One offset shared by all points. Type 1 returns scaleFactor narrowed to float, and types 3
    * and 4 derive it from the series. Types 0 and 2 return 0 because buildBounds computes their
    * offsets per point.
    */
   private double computeDeviation(RouteHandle series) {
      switch (this.scaleType) {
         case 0:
         case 2:
         default:
            return 0.0;
         case 1:
            return (float)this.scaleFactor;
         case 3:
            return computeStdDev(series, this.getAverageValue(), this.scaleFactor);
         case 4:
            return computeStandardError(series, this.getAverageValue(), this.scaleFactor);
      }
   }

   /**
    * Example: deviation 2 over 4 points gives 2 / 2 = 1.
    */
   private static double computeStandardError(RouteHandle series, NumericValue2 average, double scale) {
      int count = series.getCursor().getCount();
      return computeStdDev(series, average, scale) / Math.sqrt(count);
   }

   /**
    * Example: value 50 at 10 percent gives 5; a null or NaN value gives 0.
    */
   private static double scaleByPercent(NumericValue2 value, float percent) {
      return NumericValue2.isNaNOrNull(value) ? 0.0 : value.asDouble() * percent / 100.0;
   }

   /**
    * Population form: squared distances from the average are summed over present points, divided
    * by the full cursor count including absent points, rooted, and multiplied by scale unless it
    * is zero. Example: values 1 and 3 with average 2 give root((1 + 1) / 2) = 1.
    */
   private static double computeStdDev(RouteHandle series, NumericValue2 average, double scale) {
      int count = series.getCursor().getCount();
      double totalSquared = 0.0;

      for (int i = 0; i < count; i++) {
         NumericValue2 value = series.lookup(i);
         if (!NumericValue2.isNaNOrNull(value)) {
            totalSquared += (float)Math.pow(value.asDouble() - average.asDouble(), 2.0);
         }
      }

      return Math.sqrt(totalSquared / count) * (MathUtil.isZero(scale) ? 1.0 : scale);
   }

   private RouteHandle defaultSeries() {
      return this.context.getCategories().isEmpty()
         ? RouteHandle.create(this.context.getLastIndex() + 1)
         : this.context.getCategories();
   }

   /**
    * Fills both caches at once, so either getter builds both. Null points are skipped, and each
    * bound cell is keyed by the point's primary rank. offsets is indexed by i, so getTotals must
    * yield at least lastIndex + 1 entries.
    */
   private void buildBounds() {
      RouteHandle series = this.selectSeries();
      double[] offsets = Formats.getTotals(this.context.getPlot());
      this.upperSeries = createMatchingRoute(series);
      this.lowerSeries = createMatchingRoute(series);
      double stdDev = this.computeDeviation(series);

      for (int i = 0; i <= this.context.getLastIndex(); i++) {
         NumericValue2 value = series.lookup(i);
         if (value != null) {
            double upper = value.asDouble();
            double lower = value.asDouble();
            switch (this.scaleType) {
               // A missing max or min entry counts as 0, which puts that bound on the point.
               case 0:
                  NumericValue2 value2 = this.getMaxSeries().lookup(value.getPrimaryRank());
                  NumericValue2 value3 = this.getMinSeries().lookup(value.getPrimaryRank());
                  double max = value2 == null ? 0.0 : value2.asDouble();
                  double min = value3 == null ? 0.0 : value3.asDouble();
                  upper += this.scaleIfRelative(max, offsets[i]);
                  lower -= this.scaleIfRelative(min, offsets[i]);
                  break;
               // Example: point 10 with scaleFactor 2 gives 12 and 8; in relative mode with a
               // total of 4 it gives 10.5 and 9.5.
               case 1:
                  upper += this.scaleIfRelative(stdDev, offsets[i]);
                  lower -= this.scaleIfRelative(stdDev, offsets[i]);
                  break;
               case 2:
                  // The percent is taken from the cursor's value at index i, not from the lookup
                  // above.
                  stdDev = scaleByPercent(series.getCursor().valueAtIndex(i), (float)this.scaleFactor);
                  upper += this.scaleIfRelative(stdDev, offsets[i]);
                  lower -= this.scaleIfRelative(stdDev, offsets[i]);
                  break;
               // Every point gets the same pair, centred on the average and not scaled for
               // relative mode.
               case 3:
                  upper = this.getAverageValue().asDouble() + stdDev;
                  lower = this.getAverageValue().asDouble() - stdDev;
                  break;
               default:
                  upper += stdDev;
                  lower -= stdDev;
            }

            this.upperSeries.getCursor().add(new NumericCell(value.getPrimaryRank(), upper, null));
            this.lowerSeries.getCursor().add(new NumericCell(value.getPrimaryRank(), lower, null));
         }
      }
   }

   private double scaleIfRelative(double value, double divisor) {
      return this.isRelative() ? value / divisor : value;
   }

   final FormatState2 getLabelStyle() {
      if (this.labelStyle == null) {
         this.labelStyle = new FormatState2();
      }

      return this.labelStyle;
   }

   final void setScaleType(int value) {
      this.scaleType = value;
   }

   final void setValueSource(int value) {
      this.valueSource = value;
   }

   final void setChartKind(int value) {
      this.chartKind = value;
   }

   final void setAutoRange(boolean value) {
      this.autoRange = value;
   }

   final void setScaleFactor(double value) {
      this.scaleFactor = value;
   }

   final void setContext(ChartContext value) {
      this.context = value;
   }

   final boolean isLogScale() {
      return this.scaleType == 3;
   }

   /**
    * chartKind 0 passes both this test and isTrailingKind; 1 passes only this one and 2 only the
    * other.
    */
   final boolean isBoundedKind() {
      return this.chartKind == 0 || this.chartKind == 1;
   }

   final boolean isTrailingKind() {
      return this.chartKind == 0 || this.chartKind == 2;
   }

   /**
    * Uses the categories without the defaultSeries fallback; later changes to valueSource or
    * context do not recompute it.
    */
   final NumericValue2 getAverageValue() {
      if (this.averageValue == null) {
         this.averageValue = this.computeAverage(
            this.valueSource == 0 ? this.context.getCategories() : this.context.getValues());
      }

      return this.averageValue;
   }

   final RouteHandle getLowerSeries() {
      if (this.lowerSeries == null) {
         this.buildBounds();
      }

      return this.lowerSeries;
   }

   final RouteHandle getUpperSeries() {
      if (this.upperSeries == null) {
         this.buildBounds();
      }

      return this.upperSeries;
   }

   final double getScaleFactor() {
      return this.scaleFactor;
   }

   final boolean isAutoRange() {
      return this.autoRange;
   }

   final RouteHandle getMaxSeries() {
      if (this.maxSeries == null) {
         this.maxSeries = new RouteHandle(new VersionedValue());
      }

      return this.maxSeries;
   }

   final RouteHandle getMinSeries() {
      if (this.minSeries == null) {
         this.minSeries = new RouteHandle(new VersionedValue());
      }

      return this.minSeries;
   }

   final int getScaleType() {
      return this.scaleType;
   }

   final int getValueSource() {
      return this.valueSource;
   }

   final int getChartKind() {
      return this.chartKind;
   }

   /**
    * Deep-copies the label style, bounds, average and max/min series where present. The context
    * reference comes from the shallow clone, so both axes share one context.
    */
   final ChartAxis duplicate() {
      ChartAxis copy = (ChartAxis)this.cloneObject();
      if (this.labelStyle != null) {
         copy.labelStyle = this.labelStyle.copy();
      }

      if (this.upperSeries != null) {
         copy.upperSeries = this.upperSeries.duplicate();
      }

      if (this.lowerSeries != null) {
         copy.lowerSeries = this.lowerSeries.duplicate();
      }

      if (this.averageValue != null) {
         copy.averageValue = this.averageValue.copy();
      }

      copy.setItems(this.getItems());
      if (this.minSeries != null) {
         copy.minSeries = this.minSeries.duplicate();
      }

      if (this.maxSeries != null) {
         copy.maxSeries = this.maxSeries.duplicate();
      }

      return copy;
   }
}
