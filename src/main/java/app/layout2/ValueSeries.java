/*
 * Wraps a ShapeList2 of series values. Every change goes to a working copy made lazily from the
 * source; current() returns that copy once it exists and the source before then. On top of this,
 * the class computes each value's share of the total for percentage labels, turns numeric cells
 * into formatted text labels, and rounds date values to a unit derived from the spread of the
 * data. The cached share array and the normalized format name are filled on first use and not
 * recomputed afterwards.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Casts;
import app.core.CalendarDate;
import app.core.DecimalMath;
import app.core.DoubleUtil;
import app.core.Ids;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.NumberFormatter;
import app.core.StringUtils3;
import java.util.Iterator;

final class ValueSeries implements Cloneable, Iterable<NumericValue2> {
   /**
    * Never changed here: add, removeAt and resetWorking call ensureWorking first and act on the
    * copy.
    */
   private ShapeList2 source;
   /**
    * Shares from computeRounding, indexed like the current list; null until getRounded first runs.
    */
   private double[] roundedValues;
   private ShapeList2 working;
   private String formatCache;

   ValueSeries(ShapeList2 source) {
      this.source = source;
      this.working = null;
   }

   private Object copyObject() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   private void ensureWorking() {
      if (this.working == null) {
         this.working = this.source.copy();
      }

   }

   private long computeStep() {
      double min = Double.MAX_VALUE;
      double max = -1.7976931348623157E308D;
      Iterator iterator = this.current().iterator();

      while(iterator.hasNext()) {
         NumericValue2 value = (NumericValue2)iterator.next();
         if (!Double.isNaN(value.asDouble())) {
            min = Math.min(min, value.asDouble());
            max = Math.max(max, value.asDouble());
         }
      }

      // The spread of the non-NaN values is divided by maxIndex + 1. The result is turned into
      // ticks as the difference between the dates for that value and for 0.
      double step = (max - min) / (double)(this.current().getMaxIndex() + 1);
      CalendarDate zero = CalendarDate.fromDouble(0.0D);
      return CalendarDate.subtract(CalendarDate.fromDouble(step), zero).toTicks();
   }

   /**
    * Picks the largest of four units, each 24, 60 or 60 times the next smaller, that the step
    * reaches about half of, as measured by divideRounded. A step below that threshold for the
    * smallest unit becomes its own unit. Example: a step of 5,000,000,000 gives 0 for the two
    * largest units and 8 for 600,000,000, which is chosen.
    */
   private long chooseRoundUnit() {
      long step = this.computeStep();
      if (divideRounded(step, 864000000000L) > 0L) {
         return 864000000000L;
      } else if (divideRounded(step, 36000000000L) > 0L) {
         return 36000000000L;
      } else if (divideRounded(step, 600000000L) > 0L) {
         return 600000000L;
      } else {
         return divideRounded(step, 10000000L) > 0L ? 10000000L : step;
      }
   }

   private int firstInvalidIndex() {
      // Returns the first index whose element is neither null nor NaN, or -1 when there is none.
      for(int i = 0; i <= this.current().getMaxIndex(); ++i) {
         if (!NumericValue2.isNaNOrNull(this.current().getElement(i))) {
            return i;
         }
      }

      return -1;
   }

   private void resetWorking() {
      // Copies the source first so that fillGaps only changes the working list.
      this.ensureWorking();
      this.current().fillGaps();
   }

   final String getFormatCode() {
      // Computed from the source name on the first call, then reused for as long as it holds text.
      if (!StringUtils3.isNotEmpty(this.formatCache)) {
         this.formatCache = FormatCodes.normalizeFormatName(this.source.getName());
      }

      return this.formatCache;
   }

   private NumericValue2 firstInvalid() {
      int index = this.firstInvalidIndex();
      return index < 0 ? null : this.current().getElement(index);
   }

   private ShapeList2 current() {
      return this.working != null ? this.working : this.source;
   }

   final double sumAbs() {
      double total = 0.0D;

      for (NumericValue2 value : this.current()) {
         // Null or NaN entries add nothing to the total.
         total += Math.abs(NumericValue2.isNaNOrNull(value) ? 0.0D : value.asDouble());
      }

      return total;
   }

   private static long divideRounded(long value, long unit) {
      // Rounds to the nearest multiple count, with one extra tick toward rounding up. Value 4 with
      // unit 10 gives (4 + 5 + 1) / 10 = 1, while 3 gives 0.
      return (value + unit / 2L + 1L) / unit;
   }

   private static int countDecimalDigits(String format) {
      char symbol = NumberFormatHelper.percentSymbol();
      // Counts decimals by formatting one third: each '%' adds 2, plus the digits after the first
      // percentSymbol character when it is not the first kept character. The total is capped at
      // 15. If that character were '.', output "33.3%" would keep "33.3" and give 2 + 1 = 3.
      String sample = NumberFormatter.format(0.3333333333333333D, format);
      StringBuilder builder = new StringBuilder();
      int percentCount = 0;

      for(int i = 0; i < sample.length(); ++i) {
         char ch = sample.charAt(i);
         if (ch == '%') {
            ++percentCount;
         }

         if (Character.isDigit(ch) || ch == symbol) {
            builder.append(ch);
         }
      }

      String digits = builder.toString();
      int count = percentCount * 2;
      int index = digits.indexOf(symbol);
      if (index > 0) {
         count += digits.length() - (index + 1);
      }

      return Math.min(count, 15);
   }

   private void computeRounding(String format) {
      this.roundedValues = new double[this.current().getCount()];
      NumericValue[] roundedUp = new NumericValue[this.current().getCount()];
      NumericValue[] roundedDown = new NumericValue[this.current().getCount()];
      double total = this.sumAbs();
      int digits = countDecimalDigits(format);
      double roundedSum = 0.0D;

      for(int i = 0; i < this.current().getCount(); ++i) {
         NumericValue2 value = this.valueAtIndex(i);
         // When the total is about 1 the values are used as they are. A null or NaN value counts
         // as share 0.
         double share = NumericValue2.isNaNOrNull(value) ? 0.0D : value.asDouble() * (MathUtil.approxEquals(1.0D, total) ? 1.0D : 1.0D / total);
         this.roundedValues[i] = share;
         // Rounding only measures each entry's error; roundedValues keeps the unrounded share.
         // Entries that round up go into roundedUp and those that round down into roundedDown,
         // each tagged with its index. Negligible errors go into neither.
         double rounded = DecimalMath.roundWithMode(share, digits, Ids.first);
         double error = rounded - share;
         roundedSum += Math.abs(rounded);
         if (!MathUtil.isNegligible(error)) {
            if (error > 0.0D) {
               roundedUp[i] = new NumericValue(i, DoubleUtil.round(Math.abs(error), 15));
            } else {
               roundedDown[i] = new NumericValue(i, DoubleUtil.round(Math.abs(error), 15));
            }
         }
      }

      // remainder is how far the rounded shares miss 1. If three equal values each round to 0.33,
      // remainder is 0.01 and percentError is 1.
      double remainder = 1.0D - roundedSum;
      double absRemainder = Math.abs(remainder);
      if (!MathUtil.isNegligible(remainder)) {
         double percentError = absRemainder * 100.0D;
         // Only percent formats with a miss of at least one percentage point are adjusted.
         if (!(percentError < 1.0D) && FormatCodes.isPercentFormat(format)) {
            // Shift the remainder one step at a time onto the last entries of the sorted candidates
            double step = 1.0D / Math.pow(10.0D, (double)digits) * (remainder / absRemainder);
            // A positive remainder adds to entries that were rounded down; a negative one
            // subtracts from entries that were rounded up.
            NumericValue[] candidates = step > 0.0D ? roundedDown : roundedUp;
            int firstFilled = compactNulls(candidates);
            ArrayUtils.sortObjects(candidates, firstFilled, candidates.length - firstFilled);
            // One candidate is adjusted per step, walking back from the array's end. There must be
            // at least that many filled entries. In the example above, the last roundedDown entry
            // gets +0.01.
            int steps = (int)Math.round(percentError);
            int taken = 0;

            while(taken < steps) {
               ++taken;
               NumericValue2 adjusted = candidates[candidates.length - taken];
               int index = adjusted.getPrimaryRank();
               double[] values = this.roundedValues;
               values[index] += step;
            }
         }
      }
   }

   final boolean isEmptyAtEnd() {
      NumericValue2 value = this.firstInvalid();
      // True only when the first usable value is zero; false when there is none.
      return value != null && value.isZero();
   }

   private String formatValue(double value, String format) {
      if (value < 0.0D) {
         return "";
      } else {
         boolean timeOnly = FormatCodes.isTimeOnly(format);
         CalendarDate date = CalendarDate.fromDouble(value);
         // Time-only formats skip rounding. Other date values are rounded to the unit that
         // chooseRoundUnit picks from the series spread.
         long unit = timeOnly ? 0L : this.chooseRoundUnit();
         if (unit != 0L) {
            date = new CalendarDate(divideRounded(date.getTicks(), unit) * unit);
         }

         return FormatCodeText.formatDate(date, format);
      }
   }

   // Moves null entries to the front and returns how many there are
   private static int compactNulls(NumericValue[] values) {
      // Non-null entries may move out of order, which the caller's sort then settles. Example: [a,
      // null, b] becomes [null, a, b] with count 1.
      int nullCount = 0;

      for(int i = 0; i < values.length; ++i) {
         if (values[i] == null) {
            values[i] = values[nullCount];
            values[nullCount] = null;
            ++nullCount;
         }
      }

      return nullCount;
   }

   final int size() {
      return this.current().getMaxIndex();
   }

   final int getCount() {
      return this.current().getCount();
   }

   static NumericValue2 valueAt(ShapeList2 list, int index) {
      // A null list yields text labels numbered from 1, e.g. index 0 gives "1". In lists of level
      // 1 or 3 a missing element becomes the number index + 1; other levels return null.
      if (list == null) {
         return new TextValue(index, Integer.toString(index + 1));
      } else {
         NumericValue2 value = list.getElement(index);
         return (NumericValue2)(value == null && (list.getLevel() == 1 || list.getLevel() == 3) ? new NumericValue(index, index + 1) : value);
      }
   }

   final double getRounded(int index, String format) {
      // The format only matters on the first call; later calls reuse the cached shares whatever
      // format they pass. An index past the end gives 0.
      if (this.roundedValues == null) {
         this.computeRounding(format);
      }

      return index >= this.roundedValues.length ? 0.0D : this.roundedValues[index];
   }

   private TextValue makeLabel(NumericCell cell, String formatName, boolean flag) {
      String format = FormatCodes.pickFormatValue(formatName, flag, cell.getFormula(), this.formatCache);
      // A zero cell is treated as a date even without a date format, but never under a general
      // format.
      boolean asDate = (cell.isZero() || FormatCodes.isDateFormat(format)) && !FormatCodes.isGeneralFormat(format);
      // Date formatting needs a nonzero divisor (a finite scaled value) and a non-NaN value. A
      // general format or NaN uses the cell's own text, and anything else uses the number format.
      String text = asDate && !Double.isInfinite(cell.getScaledValue()) && !Double.isNaN(cell.asDouble()) ? this.formatValue(cell.asDouble(), format) : (FormatCodes.isGeneralFormat(format) || Double.isNaN(cell.asDouble()) ? cell.toText() : NumberFormatter.format(cell.asDouble(), format));
      return new TextValue(cell.getPrimaryRank(), text);
   }

   final void applyLabels(String formatName, boolean flag) {
      // Only level-2 lists are turned into labels; other levels are left as they are.
      if (this.current().getLevel() == 2) {
         this.buildLabels(this.current(), formatName, flag);
      }
   }

   private void buildLabels(ShapeList2 list, String formatName, boolean flag) {
      // The level-1 labels list replaces working, so later reads see text labels. Elements that
      // are not NumericCell are dropped, so the count can shrink.
      ShapeList2 labels = new ShapeList2(1);
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         NumericValue2 value = (NumericValue2)iterator.next();
         NumericCell cell = (NumericCell)Casts.cast(value, NumericCell.class);
         if (cell != null) {
            labels.addElement(this.makeLabel(cell, formatName, flag));
         }
      }

      this.working = labels;
   }

   @Override
   public final Iterator<NumericValue2> iterator() {
      return this.current().iterator();
   }

   final NumericValue2 valueAtIndex(int index) {
      return valueAt(this.current(), index);
   }

   final void removeAt(int index) {
      // setMinCount then acts on the working copy, never on source.
      this.ensureWorking();
      this.current().setMinCount(index);
   }

   final NumericValue2 getRaw(int index) {
      return valueAt(this.source, index);
   }

   final void ensureCapacity(int count) {
      // Acts only when the first usable value is not zero and hasElements is false. A count below
      // 1 is raised to 1 before the gaps are filled.
      if (!this.isEmptyAtEnd() && !this.current().hasElements()) {
         this.removeAt(Math.max(count, 1));
         this.resetWorking();
      }

   }

   final void add(NumericValue2 value) {
      this.ensureWorking();
      this.current().addElement(value);
   }

   final int getKind() {
      return this.current().getLevel();
   }

   final ValueSeries copyWith(ShapeList2 newSource) {
      // The clone shares roundedValues and formatCache with this series; only working is copied,
      // and source is replaced.
      ValueSeries copy = (ValueSeries)this.copyObject();
      copy.source = newSource;
      if (this.working != null) {
         copy.working = this.working.copy();
      }

      return copy;
   }

   final NumericValue2[] nonNullValues() {
      NumericValue2[] buffer = new NumericValue2[this.current().getCount()];
      int count = 0;

      for(int i = 0; i < this.current().getCount(); ++i) {
         // Goes through valueAt, so values made up for gaps in level 1 or 3 lists are kept and
         // only null results are dropped.
         NumericValue2 value = this.valueAtIndex(i);
         if (value != null) {
            buffer[count] = value;
            ++count;
         }
      }

      NumericValue2[] result = new NumericValue2[count];
      System.arraycopy(buffer, 0, result, 0, count);
      return result;
   }

   final ValueSeries copyWithSource() {
      // Unlike a plain copyWith call, the copy also gets its own copy of the source list.
      return this.copyWith(this.source.copy());
   }

   final boolean isFixed() {
      return this.current().hasElements();
   }

   final int getDimension() {
      return this.current().elementCount();
   }
}
