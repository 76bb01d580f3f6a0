/*
 * Presents span consecutive elements of an ArrayValue, starting at origin, either as one column
 * (forward) or as one row; positions outside the source read as the padding value. The constructor
 * resolves which source indices are visible. Extent accessors lazily trim leading and trailing
 * padding through advanceRange, and exhausted records that this has happened. A cursor in pos,
 * moved by hasIndex, isEmptyRange and reset(), steps over non-padding elements and leaves the
 * latest one in current. Sub-views, single cells and reoriented copies come from the with*,
 * childAt, subset and duplicate methods; adjustable views shift origin when reset(EvalContext)
 * sees a new scale.
 */
package app.layout;

import app.text.codec.ArrayUtils;

class MatrixView extends AbstractMatrixView {
   /**
    * Inclusive absolute source indices of the visible range; after advanceRange they mark the
    * first and last non-padding elements, and markExhausted sets both to -1.
    */
   private int start;
   private int end;
   /**
    * Cursor as an absolute source index; reset() puts it one before start so the next isEmptyRange
    * lands on the first non-padding element.
    */
   private int pos;
   /**
    * Absolute source index of view position 0; it may be negative or past the source end, and the
    * positions it covers there read as padding.
    */
   private int origin;
   private final int width;
   private final int span;
   /**
    * Context scale that origin was last aligned to; reset(EvalContext) shifts origin by the
    * difference to a new scale.
    */
   private int lastScale;
   /**
    * Element the cursor last stopped on, or the only element when the view resolves to one
    * position.
    */
   private Operand current;
   private final Operand padding;
   private final ArrayValue source;
   private final boolean forward;
   private final boolean adjustable;
   /**
    * True when span is below 2; such a view answers every lookup with current.
    */
   private final boolean single;
   private boolean marked = false;
   private final boolean endFlag;
   /**
    * Set once the range has been trimmed of padding or resolved to one element, so the lazy extent
    * accessors run advanceRange at most once per range computation.
    */
   private boolean exhausted;
   /**
    * True when no non-padding source element lies in the view.
    */
   private boolean done;

   private void markExhausted() {
      this.done = true;
      this.start = -1;
      this.end = -1;
   }

   /**
    * Builds a view and resolves its source range at once; single is derived from span, so a span
    * of 0 or 1 makes lookups return current.
    */
   public MatrixView(ArrayValue source, boolean forward, int origin, int span, int width, Operand padding, int lastScale, boolean adjustable, boolean endFlag) {
      this.source = source;
      this.width = width;
      this.padding = padding;
      this.forward = forward;
      this.adjustable = adjustable;
      this.span = span;
      this.single = span < 2;
      this.origin = origin;
      this.lastScale = lastScale;
      this.endFlag = endFlag;
      this.computeRange();
   }

   /**
    * Copies another view's resolved range and cursor state without recomputing them; only
    * orientation, width and adjustability can differ, and marked starts false again.
    */
   private MatrixView(MatrixView other, boolean forward, int width, boolean adjustable) {
      this.source = other.source;
      this.width = width;
      this.padding = other.padding;
      this.span = other.span;
      this.single = other.single;
      this.forward = forward;
      this.adjustable = adjustable;
      this.lastScale = other.lastScale;
      this.origin = other.origin;
      this.endFlag = other.endFlag;
      this.start = other.start;
      this.end = other.end;
      this.exhausted = other.exhausted;
      this.done = other.done;
      this.pos = other.pos;
      this.current = other.current;
   }

   /**
    * Three cases: the window misses the source (all padding, done); it covers exactly one element
    * (a single view, origin at the last index, or origin + span == 1, which reaches only index 0),
    * resolved at once; or it covers several, giving start = max(0, origin) and end = min(size,
    * origin + span) - 1 for later trimming. Example: size 5, origin -2, span 4 covers indices 0
    * and 1, so start 0 and end 1.
    */
   private void computeRange() {
      this.pos = this.origin - 1;
      this.exhausted = false;
      this.done = false;
      // The window overlaps the source only when origin is below size and origin + span is at
      // least 1.
      if (this.origin < this.source.size() && this.origin > -this.span) {
         if (!this.single && this.origin != this.source.size() - 1) {
            if (this.origin + this.span == 1) {
               this.pos = 0;
            }
         } else {
            this.pos = this.origin;
         }

         // pos is still origin - 1 only in the several-element case.
         if (this.pos < this.origin) {
            this.start = Math.max(0, this.origin);
            this.end = Math.min(this.source.size(), this.origin + this.span) - 1;
         } else {
            this.exhausted = true;
            // A lone element equal to padding leaves nothing but padding, so the view is marked
            // done.
            if (!this.source.matchesValue(this.pos, this.padding)) {
               this.current = this.source.get(this.pos);
               this.start = this.pos;
               this.end = this.pos;
            } else {
               this.current = this.padding;
               this.markExhausted();
            }
         }
      } else {
         this.exhausted = true;
         this.current = this.padding;
         this.markExhausted();
      }
   }

   /**
    * Moves start up past padding, marking the view done if it passes end, then moves end down past
    * padding; current is set only when the trimmed range is a single element.
    */
   private void advanceRange() {
      this.exhausted = true;
      while(this.source.matchesValue(this.start, this.padding)) {
         if (++this.start > this.end) {
            this.markExhausted();
            return;
         }
      }

      if (this.start < this.end) {
         while(this.source.matchesValue(this.end, this.padding)) {
            --this.end;
            if (this.start == this.end) {
               this.current = this.source.get(this.start);
               return;
            }
         }
      } else {
         this.current = this.source.get(this.start);
      }

   }

   @Override
   public int countMatches(EvalContext context, boolean flag) {
      if (this.single) {
         return this.current.inverse(context).isModified() ? 0 : -1;
      } else if (this.done) {
         return this.padding.inverse(context).isModified() ? 0 : -1;
      } else {
         boolean checkPadding;
         // Leading padding exists when start is past origin; having found padding unmodified here,
         // the trailing padding check below is skipped.
         if (this.start > this.origin) {
            if (this.padding.inverse(context).isModified()) {
               return 0;
            }

            checkPadding = false;
         } else {
            checkPadding = true;
         }

         if (this.source.getType() == 4) {
            for(int index = this.start; index <= this.end; ++index) {
               if (this.source.get(index).inverse(context).isModified()) {
                  return index;
               }
            }
         } else if (this.source.getType() == 3 && this.source.get(0).inverse(context).isModified()) {
            return this.start;
         }

         // end - origin + 1 < span means the positions after end are padding; the value returned
         // is the first of them relative to origin.
         if (checkPadding && this.end - this.origin + 1 < this.span && this.padding.inverse(context).isModified()) {
            return this.end - this.origin + 1;
         } else {
            return -1;
         }
      }
   }

   @Override
   public boolean isClosed() {
      return this.single || !this.forward;
   }

   @Override
   public int depth() {
      return this.forward ? this.span : 1;
   }

   @Override
   public boolean isFrozen() {
      return this.single || this.forward;
   }

   @Override
   public int firstIndex() {
      if (!this.exhausted) {
         this.advanceRange();
      }

      return this.done ? -1 : this.start - this.origin;
   }

   @Override
   public boolean isReversed() {
      return this.exhausted;
   }

   @Override
   public int height() {
      return this.span;
   }

   @Override
   public int stride() {
      return this.forward ? this.pos - this.origin : 0;
   }

   @Override
   public int capacity() {
      return this.pos - this.origin;
   }

   @Override
   public boolean isLinear() {
      return this.single;
   }

   @Override
   public Grid withBounds(int index, int offset, int length, int newWidth) {
      if (this.forward) {
         if (offset != 0 || length != this.span) {
            index = offset + this.origin;
            if (index < this.source.size() && index + length >= 1) {
               MatrixView view = new MatrixView(this.source, true, index, length, newWidth, this.padding, this.lastScale, this.adjustable, this.endFlag);
               return view;
            } else {
               return new ConstNode(this.padding, newWidth, length, 1);
            }
         } else {
            return this;
         }
      } else {
         index += this.origin;
         Operand value = index >= this.start && index <= this.end ? this.source.get(index) : this.padding;
         return new ConstantCursor(value, newWidth);
      }
   }

   @Override
   public int lastIndex() {
      if (!this.exhausted) {
         this.advanceRange();
      }

      return this.done ? -1 : this.end - this.origin;
   }

   @Override
   public Grid withOffsets(int index, int offset, int length, int newWidth) {
      Operand value;
      if (this.forward) {
         index += this.origin;
         value = index >= this.start && index <= this.end ? this.source.get(index) : this.padding;
         return new ConstantCursor(value, newWidth);
      } else if (offset == 0 && length == this.span) {
         return this;
      } else {
         index = offset + this.origin;
         if (index < this.source.size() && index + length >= 1) {
            MatrixView view = new MatrixView(this.source, false, index, length, newWidth, this.padding, this.lastScale, this.adjustable, this.endFlag);
            return view;
         } else {
            return new ConstNode(this.padding, newWidth, 1, length);
         }
      }
   }

   @Override
   public Grid withFlags(int offset, int length, boolean vertical, int newWidth) {
      if (vertical == this.forward && offset == 0 && length == this.span) {
         return this;
      } else {
         offset += this.origin;
         if (offset + length >= 1 && offset < this.source.size()) {
            MatrixView view = new MatrixView(this.source, vertical, offset, length, newWidth, this.padding, this.lastScale, this.adjustable, this.endFlag);
            return view;
         } else {
            return vertical ? new ConstNode(this.padding, newWidth, length, 1) : new ConstNode(this.padding, newWidth, 1, length);
         }
      }
   }

   @Override
   public int maxValue() {
      if (!this.exhausted) {
         this.advanceRange();
      }

      return this.done ? -1 : (this.forward ? this.start - this.origin : 0);
   }

   @Override
   public int endValue() {
      if (!this.exhausted) {
         this.advanceRange();
      }

      return this.done ? -1 : (this.forward ? this.end - this.origin : 0);
   }

   @Override
   public ErrorValue toMatrix(double[][] matrix, EvalContext context, StyleFlags flags) {
      double[] values;
      if (this.forward) {
         values = new double[Math.min(matrix.length, this.span)];
      } else {
         values = matrix[0];
      }

      Operand result;
      // Italic is cleared only for the toVector call and set again when it returns normally.
      if (flags.isItalic()) {
         flags.setItalic(false);
         result = this.toVector(values, context, flags);
         flags.setItalic(true);
      } else {
         result = this.toVector(values, context, flags);
      }

      if (result.isModified()) {
         return (ErrorValue)result;
      } else {
         if (this.forward) {
            for(int index = 0; index < values.length; ++index) {
               matrix[index][0] = values[index];
            }
         }

         return null;
      }
   }

   @Override
   public boolean canFit(EvalContext context, int[] bounds) {
      if (this.canFitAt(context, bounds)) {
         if (this.forward) {
            bounds[2] = bounds[1];
            bounds[1] = 0;
            bounds[3] = 0;
         } else {
            bounds[3] = bounds[1];
            bounds[1] = bounds[0];
            bounds[0] = 0;
            bounds[2] = 0;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public Operand toVector(double[] values, EvalContext context, StyleFlags flags) {
      if (this.single) {
         return fillSingle(values, this.current, context, flags);
      } else if (this.done) {
         return fillSingleN(values, this.padding, context, flags, this.span);
      } else {
         NumberValue2 paddingNumber = null;
         int offset = this.start - this.origin;
         // Padding is evaluated only when italic or strikethrough is set and the view has leading
         // or trailing padding positions.
         if ((flags.isItalic() || flags.isStrikethrough()) && (offset > 0 || this.end - this.origin < this.span - 1)) {
            Operand paddingValue = this.padding.inverse(context);
            if (paddingValue.isModified()) {
               if (flags.isFilled()) {
                  Operand fillStyle = flags.getFillStyle();
                  return fillStyle != null ? fillStyle : paddingValue;
               }

               // With italic set, offset drops to 0 so source numbers are packed at the front
               // instead of after the leading padding.
               if (flags.isItalic()) {
                  offset = 0;
               }
            } else {
               paddingNumber = paddingValue.getCoefficient(context, flags.getLevel());
               if (paddingNumber != null) {
                  // A numeric padding fills the leading positions only under strikethrough.
                  if (offset > 0 && flags.isStrikethrough()) {
                     ArrayUtils.fillDoubles(values, 0, offset, paddingNumber.doubleValue());
                  }
               } else {
                  if (flags.getBorderStyle() != null) {
                     return flags.getBorderStyle();
                  }

                  if (flags.isItalic()) {
                     offset = 0;
                  }
               }
            }
         }

         // The copy length is capped so nothing is written past values.length.
         Operand result = this.source.copyNumbers(this.start, values, offset, Math.min(this.end - this.start + 1, values.length - offset), context, flags);
         if (result.isModified()) {
            return result;
         } else {
            int count;
            // Example: origin -2, span 5, source indices 0 and 1: offset 2, trailing = 5 - 1 - 1 +
            // (-2) = 1; if the copy result truncates to 2, count is 4, strikethrough fills
            // values[4], and 5 is returned.
            if (paddingNumber != null && this.end - this.origin < this.span - 1) {
               count = offset + ((NumberValue2)result).truncate();
               int trailing = this.span - 1 - this.end + this.origin;
               if (flags.isStrikethrough()) {
                  ArrayUtils.fillDoubles(values, count, count + trailing, paddingNumber.doubleValue());
               }

               return new NumberValue2(count + trailing);
            } else {
               if (offset > 0) {
                  count = offset + ((NumberValue2)result).truncate();
                  return new NumberValue2(count);
               } else {
                  return result;
               }
            }
         }
      }
   }

   @Override
   public boolean canFitAt(EvalContext context, int[] bounds) {
      if (!this.adjustable) {
         if (!this.exhausted) {
            this.advanceRange();
         }

         if (this.done) {
            return false;
         } else {
            bounds[0] = this.start - this.origin;
            bounds[1] = this.end - this.origin;
            return true;
         }
      } else {
         FlagCodec codec = context.codec;
         int limit = Math.min(this.source.size(), this.origin + this.span + (this.forward ? codec.forwardEnd : codec.backwardEnd) - this.lastScale);
         int base = this.origin + (this.forward ? codec.forwardStart : codec.backwardStart) - this.lastScale;

         for(int index = Math.max(0, base); index < limit; ++index) {
            if (!this.source.matchesValue(index, this.padding)) {
               bounds[0] = index - base;

               // scan back from the upper limit for the last non-padded element
               for(--limit; index < limit; --limit) {
                  if (!this.source.matchesValue(limit, this.padding)) {
                     bounds[1] = limit - base;
                     return true;
                  }
               }

               // No later non-padding element, so first and last are the same position.
               bounds[1] = bounds[0];
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public boolean isPacked() {
      return this.adjustable && !this.forward;
   }

   @Override
   public void reset(EvalContext context) {
      if (this.adjustable) {
         int scale;
         if (this.forward) {
            scale = context.forwardScale;
            if (scale == this.lastScale) {
               return;
            }
         } else {
            scale = context.backwardScale;
            if (scale == this.lastScale) {
               return;
            }
         }

         this.origin += scale - this.lastScale;
         this.lastScale = scale;
         this.computeRange();
      }
   }

   @Override
   public int size() {
      return this.width;
   }

   @Override
   public Operand rowAt(int index) {
      if (this.single) {
         return this.current;
      } else if (this.done) {
         return this.padding;
      } else {
         index += this.origin;
         return index >= this.start && index <= this.end ? this.source.get(index) : this.padding;
      }
   }

   @Override
   public Grid childAt(int index) {
      if (this.forward) {
         Operand value;
         index += this.origin;
         value = index >= this.start && index <= this.end ? this.source.get(index) : this.padding;
         return new ConstantCursor(value, this.width);
      } else {
         return this;
      }
   }

   @Override
   public int width() {
      if (!this.exhausted) {
         this.advanceRange();
      }

      return this.done ? -1 : (this.forward ? 0 : this.end - this.origin);
   }

   @Override
   public Operand values() {
      return this.current;
   }

   @Override
   public Grid copy() {
      return new MatrixView(new ReversedArrayModel(this.source), this.forward, this.source.size() - this.origin - this.span, this.span, this.width, this.padding, this.lastScale, false, this.endFlag);
   }

   @Override
   public Grid reversed() {
      return new MatrixView(this, this.forward, this.width, this.adjustable);
   }

   @Override
   public Operand valueAt(int row, int column) {
      if (this.single) {
         return this.current;
      } else if (this.done) {
         return this.padding;
      } else if (this.forward) {
         row += this.origin;
         return row >= this.start && row <= this.end ? this.source.get(row) : this.padding;
      } else {
         column += this.origin;
         return column >= this.start && column <= this.end ? this.source.get(column) : this.padding;
      }
   }

   @Override
   public void setFlag(boolean marked) {
      this.marked = marked;
   }

   @Override
   public Operand snapshot() {
      return this.single ? this.current : this.padding;
   }

   @Override
   public Grid subset(int index) {
      Operand value;
      if (this.forward) {
         return this;
      } else {
         index += this.origin;
         value = index >= this.start && index <= this.end ? this.source.get(index) : this.padding;
         return new ConstantCursor(value, this.width);
      }
   }

   @Override
   public Operand asArray() {
      return this.single ? this.current : this.padding;
   }

   @Override
   public boolean isInside(int row, int column) {
      return this.hasIndex(this.forward ? row : column);
   }

   @Override
   public boolean isSorted() {
      return this.adjustable && this.forward;
   }

   @Override
   public boolean hasIndex(int index) {
      if (!this.single && !this.done) {
         index += this.origin;
         if (index <= this.start) {
            if (this.exhausted) {
               this.pos = this.start;
               this.current = this.source.get(this.start);
               return true;
            }

            if (this.pos == this.start) {
               return true;
            }

            // Stepping one back lets isEmptyRange advance onto start itself.
            this.pos = this.start - 1;
         } else {
            if (index == this.pos) {
               return this.pos <= this.end;
            }

            if (index > this.end) {
               this.pos = this.end + 1;
               return false;
            }

            // Stepping one back lets isEmptyRange examine index itself first.
            this.pos = index - 1;
         }

         return this.isEmptyRange();
      } else {
         return false;
      }
   }

   @Override
   public boolean isValid() {
      return this.endFlag;
   }

   @Override
   public void reset() {
      if (!this.single && !this.done) {
         this.pos = this.start - 1;
      }

   }

   @Override
   public boolean isFlipped() {
      return this.marked;
   }

   @Override
   public Grid withFormat(EvalContext context) {
      return new MatrixView(this, this.forward, this.width, this.adjustable);
   }

   @Override
   public boolean contains(Operand value) {
      return matchesOrContains(value, this.single ? this.current : this.padding);
   }

   @Override
   public int length2() {
      return this.forward ? 1 : this.span;
   }

   @Override
   public int offset() {
      if (!this.exhausted) {
         this.advanceRange();
      }

      return this.done ? -1 : (this.forward ? 0 : this.start - this.origin);
   }

   @Override
   public boolean isEmptyRange() {
      if (!this.single && !this.done) {
         ++this.pos;

         while(this.pos <= this.end) {
            if (this.source.matchesValue(this.pos, this.padding)) {
               do {
                  ++this.pos;
                  if (this.pos > this.end) {
                     return false;
                  }
               } while(this.source.matchesValue(this.pos, this.padding));
            }

            this.current = this.source.get(this.pos);
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public int limit() {
      return this.forward ? 0 : this.pos - this.origin;
   }

   @Override
   public Grid duplicate() {
      return new MatrixView(this, !this.forward, this.width, false);
   }
}
