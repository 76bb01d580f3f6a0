/*
 * Lays out a date category axis. layoutPoints first calls computeGranularity. That method measures
 * how many labels fit across the plot area and uses the date range and point spacing to set three
 * inherited values: the base unit (getIndex), the major unit (getSize) and the major step
 * (getScale). layoutPoints then emits one slot per base unit from the start date onward, labelling
 * only the slots that fall on a major step. computeTicks, createEdgePoint and adjustValue read the
 * same three values. Every date moves through shiftDate, which treats unit 1 as days, 3 as years
 * and any other value as months.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.MathUtil;
import app.core.Pattern2;
import java.util.ArrayList;

final class PeriodSeriesCalculator extends AxisScale {
   PeriodSeriesCalculator(ChartSeries2 style) {
      super(style);
   }

   /**
    * Takes the last non-NaN point when the axis maximum is automatic, and the fixed maximum
    * otherwise. DEFAULT_END is kept when every point is NaN.
    */
   private CalendarDate computeEndDate(NumericValue2[] points) {
      CalendarDate endDate = CalendarDate.DEFAULT_END;
      if (this.options.getDirection().getMax().isAuto()) {
         for(int i = points.length - 1; i >= 0; --i) {
            if (!Double.isNaN(points[i].asDouble())) {
               endDate = CalendarDate.fromSerial(points[i].asDouble());
               break;
            }
         }
      } else {
         endDate = CalendarDate.fromSerial(this.options.getDirection().getMax().getValue());
      }

      return endDate;
   }

   /**
    * Scans from the front of the array instead of the back, then truncates the date to the current
    * base unit, so slots start on a unit boundary.
    */
   private CalendarDate computeStartDate(NumericValue2[] points) {
      CalendarDate startDate = CalendarDate.DEFAULT_START;
      if (this.options.getDirection().getMin().isAuto()) {
         for(int i = 0; i < points.length; ++i) {
            if (!Double.isNaN(points[i].asDouble())) {
               startDate = CalendarDate.fromSerial(points[i].asDouble());
               break;
            }
         }
      } else {
         startDate = CalendarDate.fromSerial(this.options.getDirection().getMin().getValue());
      }

      return CalendarUnits.truncateToUnit(startDate, this.getIndex());
   }

   /**
    * Scans from the start when the axis is reversed and from the end otherwise. Returns the first
    * selectable point met, or null when there is none.
    */
   private NumericValue2 findFirstSelectedItem(NumericValue2[] points) {
      if (this.options.isReversed()) {
         for(int i = 0; i < points.length; ++i) {
            if (points[i].isSelectable()) {
               return points[i];
            }
         }
      } else {
         for(int i = points.length - 1; i >= 0; --i) {
            if (points[i].isSelectable()) {
               return points[i];
            }
         }
      }

      return null;
   }

   /**
    * Returns the widest single word among the formatted labels, or an empty string when no point
    * qualifies. Each valid point is formatted and split on whitespace and commas: Mar 2021 yields
    * Mar and 2021, and the word that measures wider wins. points must not be empty, because its
    * first element supplies the formula.
    */
   private String pickBestMatchingWord(NumericValue2[] points) {
      NumericCell firstCell = Casts.tryCast(points[0], NumericCell.class);
      String formula = firstCell == null ? null : firstCell.getFormula();
      // The format of the category data, as a source-linked axis format takes it.
      String linkedFormat = this.options.getSourceFormatCode();

      String format = FormatCodes.pickFormatValue(this.options.getFormatCode(), this.options.getDataSet() == null || this.options.getDataSet().isEnabled(), formula, linkedFormat);
      String bestWord = "";
      float bestWidth = 0.0F;
      NumericValue2[] items = points;
      int count = points.length;

      for(int i = 0; i < count; ++i) {
         NumericValue2 point = items[i];
         if (!(point == null || Double.isNaN(point.asDouble())) && point.isZero()) {
            String text = FormatCodeText.formatDate(CalendarDate.fromSerial(point.asFloat()), format);
            String[] words = (new Pattern2("[\\s,]")).split(text);
            String[] candidates = words;
            int wordCount = words.length;

            for(int j = 0; j < wordCount; ++j) {
               String word = candidates[j];
               float width = ChartTextMeasurer.measureWidth(word, this.options.getDataSource(), this.options.getChartArea());
               if (width > bestWidth) {
                  bestWidth = width;
                  bestWord = word;
               }
            }
         }
      }

      return bestWord;
   }

   /**
    * Gives the smallest gap in whole days between consecutive valid points. The result is capped
    * at 365 because minGap starts there. Null points, NaN points and points that fail isZero are
    * skipped, so weekly dates give 7.
    */
   private static int computeMinGapDays(NumericValue2[] points) {
      CalendarDate previous = CalendarDate.MIN_VALUE;
      int minGap = 365;

      for(int i = 0; i < points.length - 1; ++i) {
         NumericValue2 point = points[i];
         if (point != null && !Double.isNaN(point.asDouble()) && point.isZero()) {
            CalendarDate current = CalendarDate.fromSerial(points[i].asFloat());
            // The first point has no predecessor, so it only sets previous.
            if (i > 0) {
               minGap = Math.min(minGap, Math.abs(CalendarDate.subtract(previous, current).getDays()));
            }

            previous = current;
         }
      }

      return minGap;
   }

   /**
    * Acts only when the base time unit is automatic (0). The tightest gap picks the unit: 365 days
    * or more gives years (3), 28 or more gives months (2), and anything smaller gives days (1).
    */
   private void applySmallRangeRule(NumericValue2[] points) {
      if (this.options.getBaseTimeUnit() == 0) {
         double minGap = computeMinGapDays(points);
         if (minGap >= 365.0) {
            this.setIndex(3);
         } else if (minGap >= 28.0) {
            this.setIndex(2);
         } else {
            this.setIndex(1);
         }
      }

   }

   /**
    * Runs when the base unit, the major unit or the major step is automatic. For example, a
    * 366-day span with six labels that fit gives daysPerStep 61. With a day base unit,
    * applyRoundingUnit then picks months, since 61 lies between 18 and 217. An automatic step then
    * takes monthSpacingForDays(61), which is 3, so a label appears every three months.
    */
   private void computeGranularity(NumericValue2[] points) {
      if (this.options.getBaseTimeUnit() == 0 || this.options.getMajorTimeUnit() == 0 || this.options.isAutoMajorUnit()) {
         CalendarDate startDate = this.computeStartDate(points);
         CalendarDate endDate = this.computeEndDate(points);
         // Both counts are inclusive: March 2020 to February 2021 gives years 2 and months 12.
         // Since years is not above 2, the month count goes to computeStepWidth.
         int years = endDate.getYear() - startDate.getYear() + 1;
         int months = (endDate.getYear() - startDate.getYear()) * 12 + endDate.getMonth() - startDate.getMonth() + 1;
         double stepCount = this.computeStepWidth(points, years > 2 ? years : months);
         int monthSpan = months - 1;
         stepCount = Math.floor(stepCount);
         double daySpan = Math.abs(CalendarDate.subtract(endDate, startDate).getDays()) + 1;
         // With two or fewer points there is no per-point spacing, so the labels alone decide the
         // days per step.
         double daysPerPoint = points.length > 2 ? daySpan / points.length : 0.0;
         double daysPerStep = Math.max(daysPerPoint, daySpan / stepCount);
         // Falls back to half a day when the width per label comes out zero or more labels fit
         // than there are days.
         if (daysPerStep == 0.0 || stepCount > daySpan) {
            daysPerStep = 0.5;
         }

         double yearsPerStep = DecimalMath.rint(daysPerStep / 365.0);
         boolean majorUnitAuto = this.options.getMajorTimeUnit() == 0;
         this.applySmallRangeRule(points);
         // The last argument is true when the range spans more than one month and has fewer points
         // than labels that fit. applyRoundingUnit then prefers months over days.
         this.applyRoundingUnit(majorUnitAuto, daysPerStep, monthSpan > 0 && points.length < stepCount);
         this.applyDisplayUnit(yearsPerStep, monthSpan, daysPerStep, majorUnitAuto, daySpan, stepCount);
      }
   }

   /**
    * The same width goes into both halves, so reading the low 32 bits or highFloat gives the same
    * value.
    */
   private long measureTextWidth(RenderContext context) {
      float width = Formats.measureSampleText(this.options.getDataSource(), context);
      return FloatPacker.pack(width, width);
   }

   /**
    * Rounds a step up to a day interval: above 14 gives 21, above 7 gives 14, above 2 gives 7,
    * above 1 gives 2, otherwise 1. For example, 10 days yields 14.
    */
   private static int weekSpacingForDays(double days) {
      return days > 14.0 ? 21 : (days > 7.0 ? 14 : (days > 2.0 ? 7 : (days > 1.0 ? 2 : 1)));
   }

   /**
    * Maps days per step to a label interval in months, with thresholds near multiples of 30.4
    * days. 61 lies above 60.8 and yields 3; anything above 213 yields 8.
    */
   private static int monthSpacingForDays(double days) {
      if (days > 213.0) {
         return 8;
      } else if (days > 182.4) {
         return 7;
      } else if (days > 151.8) {
         return 6;
      } else if (days > 121.6) {
         return 5;
      } else if (days > 91.0) {
         return 4;
      } else if (days > 60.8) {
         return 3;
      } else {
         return days > 30.4 ? 2 : 1;
      }
   }

   /**
    * Returns how many labels fit along the axis. Labels normally need 1.2 times their width.
    * Vertical axes use 1.0, as do labels with a non-default rotation whose minutes are nonzero.
    * When the raw rotation property is present and not the default, the widest real label is
    * measured instead of the sample text. countStepsWithMargin is used only when there is no
    * rotation property, the major unit is automatic, the base unit is days and there are more than
    * two periods.
    */
   private double computeStepWidth(NumericValue2[] points, int periodCount) {
      RenderContext context = this.options.getChartArea();
      app.core.Rectangle plotArea = this.options.getArea();
      ClockTime clockTime = (ClockTime)this.options.getDataSource().getActive().getRawProperty(8);
      long labelSize = this.measureTextWidth(context);
      boolean hasClockTime = clockTime != null;
      boolean majorUnitAuto = this.options.getMajorTimeUnit() == 0;
      float spacing = 1.2F;
      if (hasClockTime && !Formats.isDefaultRotation(this.options.getTimeOffset())) {
         labelSize = this.measureLabelWidth(context, points, plotArea);
         if (this.options.isVertical() || !MathUtil.isZero(clockTime.getMinutes())) {
            spacing = 1.0F;
         }
      } else if (this.options.isVertical()) {
         spacing = 1.0F;
      }

      if (this.options.isAutoOverlap() && !this.options.isVertical()) {
         // The low 32 bits of the packed size carry the width.
         spacing = this.adjustStepForOverlap(spacing, context, plotArea, Float.intBitsToFloat((int)labelSize), hasClockTime);
      }

      int stepCount;
      if (hasClockTime || !majorUnitAuto || this.options.getBaseTimeUnit() != 1 || periodCount <= 2) {
         stepCount = this.countStepsByWidth(plotArea, labelSize, spacing);
      } else {
         stepCount = this.countStepsWithMargin(plotArea, labelSize, periodCount, points[0], spacing);
      }

      return stepCount;
   }

   /**
    * Tightens spacing to 1.1 when half a label would cross the plot area's left edge, or reach
    * past the page width on the right. This is skipped when a rotation property is present and the
    * time offset is nonzero and not the default.
    */
   private float adjustStepForOverlap(float spacing, RenderContext context, app.core.Rectangle plotArea, float labelWidth, boolean hasClockTime) {
      float offsetX = context.getLayout().spacing;
      float pageWidth = Float.intBitsToFloat((int)context.getDimensions());
      boolean overflowsLeft = plotArea.getLeft() < labelWidth / 2.0F;
      boolean overflowsRight = plotArea.getRight() + offsetX + labelWidth / 2.0F > pageWidth;
      boolean keepSpacing = !Formats.isDefaultRotation(this.options.getTimeOffset()) && !MathUtil.isZero(this.options.getTimeOffset()) && hasClockTime;
      if ((overflowsRight || overflowsLeft) && !keepSpacing) {
         spacing = 1.1F;
      }

      return spacing;
   }

   private static float shiftedValueOf(NumericValue2 point, double amount, int unit) {
      CalendarDate date = CalendarDate.fromSerial(point.asDouble());
      CalendarDate shifted = shiftDate(date, amount, unit);
      return shifted.toSerial();
   }

   /**
    * Divides the plot length by one label step. The step is the height from highFloat when
    * vertical, and the width times spacing otherwise. A plot 400 wide with labels 50 wide and
    * spacing 1.2 gives 400 / 60 = 6. Returns -1 when the step is zero.
    */
   private int countStepsByWidth(app.core.Rectangle plotArea, long labelSize, float spacing) {
      float available = this.options.isVertical() ? plotArea.getHeight() : plotArea.getWidth();
      float step;
      if (this.options.isVertical()) {
         step = FloatPacker.highFloat(labelSize);
      } else {
         step = Float.intBitsToFloat((int)labelSize) * spacing;
      }

      return step != 0.0F ? (int)(available / step) : -1;
   }

   /**
    * Each gap must hold twice the first label's width plus a fixed padding. periodCount is kept
    * only when that requirement exceeds the plot width while the sample-width estimate of 1.2 per
    * gap still fits. Otherwise the count comes from countStepsByWidth. When the requirement fits,
    * a rotation is also set on the active data source.
    */
   private int countStepsWithMargin(app.core.Rectangle plotArea, long labelSize, int periodCount, NumericValue2 firstPoint, float spacing) {
      NumericValue2[] firstPoints = new NumericValue2[]{firstPoint};
      long firstLabelSize = this.measureLabelWidth(this.options.getChartArea(), firstPoints, plotArea);
      float labelWidth = (Float.intBitsToFloat((int)firstLabelSize) + CoordinateCodec.toPixels(4.15)) * 2.0F;
      float gaps = periodCount - 1;
      float requiredWidth = labelWidth * gaps;
      float scaledWidth = Float.intBitsToFloat((int)labelSize) * gaps * 1.2F;
      int stepCount = periodCount;
      if (!(requiredWidth > plotArea.getWidth()) || !(scaledWidth < plotArea.getWidth())) {
         stepCount = this.countStepsByWidth(plotArea, labelSize, spacing);
      }

      if (requiredWidth < plotArea.getWidth()) {
         this.options.getDataSource().getActive().setRotation(new ClockTime(-5.4E6D));
      }

      return stepCount;
   }

   /**
    * Lays out the widest word as a text box, using the document's styles and the plot width, then
    * packs its width and height, each clamped to at least 0.
    */
   private long measureLabelWidth(RenderContext context, NumericValue2[] points, app.core.Rectangle plotArea) {
      StyleProperties styleProperties = context.getLayout().getDocumentStyles().getDocStyle();
      PropertyContainer properties = context.getLayout().getDocumentStyles().getPrimaryMetrics();
      DataLabelStyle labelStyle = context.getLayout().getDataLabelStyle();
      String word = this.pickBestMatchingWord(points);
      TextRun8 text = Formats.createText(word);
      RenderContext2 textContext = new RenderContext2(this.options.getDataSource(), this.options.getBasePlot(), styleProperties, properties, labelStyle, plotArea.getWidth());
      BoxLayout column = BoxLayout.layoutDefault(text, textContext, context, true);
      float height = Math.max(column.getBounds().getHeight(), 0.0F);
      float width = Math.max(column.getBounds().getWidth(), 0.0F);
      return FloatPacker.pack(width, height);
   }

   /**
    * Days accept a fractional amount, while months and years truncate it to an int first, so 1.5
    * months moves one month. For a month end, January 31 plus one month goes to February 1, then
    * March 1, then back one day to February's last day.
    */
   private static CalendarDate shiftDate(CalendarDate date, double amount, int unit) {
      CalendarDate result;
      if (unit != 1) {
         if (unit == 3) {
            result = date.addMonths(12 * (int)amount);
         } else if (date.getDay() == java.time.YearMonth.of(date.getYear(), date.getMonth()).lengthOfMonth()) {
            // a month-end date stays at the end of the target month
            result = date.addDays(1.0).addMonths((int)amount).addDays(-1.0);
         } else {
            result = date.addMonths((int)amount);
         }
      } else {
         result = date.addDays(amount);
      }

      return result;
   }

   /**
    * With an automatic major step, the step is set by major unit. For months it is the month span
    * per label when the base unit is months, and monthSpacingForDays otherwise. For years it is
    * the rounded years per step, at least 1. Any other unit uses weekSpacingForDays. Otherwise,
    * when only the major unit is automatic and the base unit is days, the unit grows until labels
    * fit. With step 7, 100 days and 10 labels, 100 / 7 exceeds 10, but floor(100 / 196) is 0, so
    * months are chosen.
    */
   private void applyDisplayUnit(double yearsPerStep, int monthSpan, double daysPerStep, boolean majorUnitAuto, double daySpan, double stepCount) {
      if (this.options.isAutoMajorUnit()) {
         switch(this.getSize()) {
         case 2:
            this.setScale(this.getIndex() == 2 ? (int)(monthSpan / stepCount) + 1 : monthSpacingForDays(daysPerStep));
            break;
         case 3:
            this.setScale(Math.max(1, (int)DecimalMath.rint(yearsPerStep)));
            break;
         default:
            this.setScale(weekSpacingForDays(daysPerStep));
         }
      } else if (majorUnitAuto) {
         if (this.getIndex() == 1) {
            if (daySpan / this.getScale() <= stepCount) {
               this.setSize(1);
            } else if (Math.floor(daySpan / (this.getScale() * 28.0)) <= stepCount) {
               this.setSize(2);
            } else {
               this.setSize(3);
            }
         } else {
            this.setSize(this.getIndex());
         }
      }

   }

   /**
    * Acts only for an automatic major unit. A day base unit becomes years above 217 days per step,
    * stays days below 18 unless points are sparse, and becomes months otherwise. A month base unit
    * keeps months, and any other base unit gives years.
    */
   private void applyRoundingUnit(boolean majorUnitAuto, double daysPerStep, boolean sparsePoints) {
      if (majorUnitAuto) {
         if (this.getIndex() == 1) {
            if (daysPerStep > 217.0) {
               this.setSize(3);
            } else if (!(daysPerStep >= 18.0) && !sparsePoints) {
               this.setSize(1);
            } else {
               this.setSize(2);
            }
         } else if (this.getIndex() == 2) {
            this.setSize(2);
         } else {
            this.setSize(3);
         }
      }

   }

   /**
    * Shifts the point from findFirstSelectedItem by one major step and reports whether it lands
    * beyond threshold. Returns false when no point is selectable.
    */
   private boolean hasOverflowingValue(NumericValue2[] points, float threshold) {
      NumericValue2 selected = this.findFirstSelectedItem(points);
      if (selected == null) {
         return false;
      } else {
         float shifted = shiftedValueOf(selected, this.getScale(), this.getSize());
         return MathUtil.lessThan(threshold, shifted);
      }
   }

   /**
    * The step is the explicit major unit. When the unit is automatic, it is half the major step
    * when marked and a fifth otherwise, and never below 1. Each tick is computed from the start
    * date plus index times step rather than from the previous tick, so month-end clamping does not
    * carry forward. The end date gets a tick when a step lands on it.
    */
   @Override
   protected final NumericValue2[] computeTicks() {
      double step = this.options.getMajorUnit();
      if (this.options.isAutoMajorUnit()) {
         if (this.options.isMarked()) {
            step = this.getScale() / 2.0;
         } else {
            step = this.getScale() / 5.0;
         }
      }

      if (step < 1.0) {
         step = 1.0;
      }

      CalendarDate startDate = this.computeStartDate(this.getPoints());
      CalendarDate endDate = this.computeEndDate(this.getPoints());
      ArrayList ticks = new ArrayList();
      int index = 0;

      for(CalendarDate date = startDate; !CalendarDate.isLess(endDate, date); date = shiftDate(startDate.getDate(), index * step, this.options.getMajorTimeUnit() == 0 ? this.getSize() : this.options.getMajorTimeUnit())) {
         Lists.addAndGetIndex(ticks, new NumericCell(index, date.toSerial(), "", this.options.getDisplayUnitDivisor()));
         ++index;
      }

      return (NumericValue2[])ticks.toArray(new NumericValue2[0]);
   }

   /**
    * The extra point is one base unit before the edge point when reversed and one after it
    * otherwise. Its index is 0 or points.length to match. It is flagged when hasOverflowingValue
    * reports the next major step beyond it.
    */
   @Override
   protected final NumericValue createEdgePoint(NumericValue2[] points) {
      int index = this.options.isReversed() ? 0 : points.length;
      float value = shiftedValueOf(this.pickEdgePoint(points), this.options.isReversed() ? -1 : 1, this.getIndex());
      boolean overflowing = this.hasOverflowingValue(points, value);
      return new NumericValue(index, value, overflowing);
   }

   /**
    * For month and year units, counts whole months or years from the minimum's date and shifts the
    * minimum by that count, so the minimum's day of month is kept. With minimum January 15, 2020
    * and value March 20, 2020 in months, offset 2 gives March 15, 2020. Other units return the
    * value's getDate unchanged.
    */
   @Override
   protected final double adjustValue(double value) {
      CalendarDate date = CalendarDate.fromSerial(value).getDate();
      CalendarDate minDate = CalendarDate.fromSerial(this.getMin()).getDate();
      int unit = this.getIndex();
      boolean shifted = false;
      double offset = 0.0;
      switch(unit) {
      case 2:
         offset = (date.getYear() - minDate.getYear()) * 12 + (date.getMonth() - minDate.getMonth());
         shifted = true;
         break;
      case 3:
         offset = date.getYear() - minDate.getYear();
         shifted = true;
      }

      CalendarDate result = date;
      if (shifted) {
         result = shiftDate(minDate, offset, unit);
      }

      return result.toSerial();
   }

   @Override
   protected final NumericValue2[] layoutPoints(NumericValue2[] points) {
      this.computeGranularity(points);
      CalendarDate startDate = this.computeStartDate(points);
      CalendarDate endDate = this.computeEndDate(points);
      // count is at least 1 and grows while a date shifted from the start still precedes the end.
      int labelStep = 1;
      CalendarDate nextDate = shiftDate(startDate.getDate(), 1.0, this.getIndex());
      int count;
      if (CalendarDate.isLess(nextDate, endDate)) {
         count = 1;

         for(CalendarDate date = startDate; CalendarDate.isLess(date, endDate); date = shiftDate(startDate.getDate(), count, this.getIndex())) {
            ++count;
         }
      } else {
         count = 1;
      }

      // origin is rebuilt from year, month and day, and each slot and label date is derived from
      // it, not from the previous slot. A slot gets a formatted label only when its date equals
      // the next label date, which advances by scale major units each time. With months as both
      // units and scale 3, the labels fall on slots 0, 3, 6 and so on.
      CalendarDate origin = new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay());
      CalendarDate nextLabel = origin;
      CalendarDate current = nextLabel;
      NumericValue2[] result = new NumericValue2[count];

      for(int i = 0; i < count; ++i) {
         if (CalendarDate.areEqual(nextLabel, current)) {
            result[i] = new NumericCell(i, current.toSerial(), this.options.getFormatCode(), this.options.getDisplayUnitDivisor());
            nextLabel = shiftDate(origin, labelStep * this.getScale(), this.getSize());
            ++labelStep;
         } else {
            result[i] = new NumericValue(i, current.toSerial(), false);
         }

         current = shiftDate(origin, i + 1, this.getIndex());
      }

      return this.appendEdgePoint(result);
   }
}
