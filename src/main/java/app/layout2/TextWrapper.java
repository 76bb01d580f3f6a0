/*
 * Lays the text of nested ranges out as plain-text columns in one LineBuffer shared by a chain of
 * wrappers. Column widths come from a range's width divided by 20 and by a character width
 * estimated from the document's font sizes. Each wrapper's start column is the sum of the widths
 * used by it and its parents. Text collects through append until the separator text arrives, then
 * is padded to the column, aligned and, if too long, broken at whitespace. enterRange, endLine,
 * saveState and reset track where ranges start and the furthest line reached, passing it to the
 * parent through carry.
 */
package app.layout2;

import app.core.CharUtils;
import app.core.MapUtil;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class TextWrapper {
   private LineBuffer buffer;
   private TextWrapper parent;
   private TextSaveOptions settings;
   /**
    * Estimated width of one character, used to turn widths into character counts.
    */
   private double charWidth;
   /**
    * Line that enterRange moves the cursor to; set by the constructor and by saveState.
    */
   private int indent;
   /**
    * Furthest cursor line seen so far, raised by endLine and commitPending.
    */
   private int position;
   private StringBuilder lineBuffer;
   /**
    * Line reported by a child's saveState, folded into position at this wrapper's next endLine.
    */
   private int carry;
   private int maxCharsPerLine;
   private PropertyElement range;
   private StyledBox format;
   /**
    * Columns taken by this wrapper's earlier ranges; together with the parents' counts it gives
    * the start column.
    */
   private int usedCount;

   /**
    * A child wrapper starts its indent and position at the shared buffer's current cursor.
    * Example: a tableWidth of 9000 and a charWidth of 2.4 give a maxCharsPerLine of (int)(450 /
    * 2.4) = 187.
    */
   TextWrapper(DocumentContext3 context, TextWrapper parent, TextSaveOptions settings) {
      this.lineBuffer = new StringBuilder();
      this.charWidth = averageCharWidth(countCharWidths(context));
      this.maxCharsPerLine = (int)(Math.max(context.getTableWidth() / 20.0D, 0.0D) / this.charWidth);
      this.parent = parent;
      this.settings = settings;
      if (parent != null) {
         this.indent = this.getBuffer().getCursor();
         this.position = this.getBuffer().getCursor();
      }

      this.carry = 0;
   }

   /**
    * Writes text in pieces chosen by findBreak, moving to a new buffer line between pieces but not
    * after the last one, which flushBuffer ends. findBreak returns at least 1, so the loop always
    * makes progress.
    */
   private void writeWrapped(String text) {
      int end;
      for(int start = 0; start < text.length(); start = end) {
         end = this.findBreak(text, start) + start;
         this.writeLine(text.substring(start, end));
         if (end < text.length()) {
            this.getBuffer().advance();
         }
      }

   }

   /**
    * Empty text writes nothing, not even padding. A negative slack means the line ends before the
    * start column, so spaces fill it up to totalUsed first.
    */
   private void writeLine(String text) {
      if (text.length() != 0) {
         if (this.getSlack() < 0) {
            StringBuilders.appendRepeated(this.buffer.currentLine(), ' ', -this.getSlack());
         }

         // getSlack above went through getBuffer, so this.buffer is already set when the padding
         // runs. The alignment is paragraph key 1020 (getBorderA): 1 center, 2 right.
         text = this.alignText(text, this.format.getProps().getBorderA());
         StringBuilders.appendIfNotNull(this.getBuffer().currentLine(), text);
      }

   }

   // Font sizes weighted by the amount of text set in them.
   private static double averageCharWidth(HashMap<Double, Long> widths) {
      // With no text runs, a fixed width of 8.0 is used. Example: 100 characters at size 10 and
      // 100 at size 20 give (1000 + 2000) * 0.6 / 200 / 3.5 ≈ 2.57.
      if (widths.size() == 0) {
         return 8.0D;
      } else {
         double weighted = 0.0D;
         long total = 0L;

         Map.Entry<Double, Long> entry;
         for(Iterator<Map.Entry<Double, Long>> iterator = widths.entrySet().iterator(); iterator.hasNext(); weighted += (double)entry.getValue().longValue() * entry.getKey().doubleValue()) {
            entry = iterator.next();
            total += entry.getValue();
         }

         return weighted * 0.6D / (double)total / 3.5D;
      }
   }

   private int parentUsedWidth() {
      TextWrapper parent = this.parent;
      return parent != null ? parent.totalUsed() : 0;
   }

   /**
    * Start column of this wrapper: its own usedCount plus that of every ancestor.
    */
   private int totalUsed() {
      return this.parentUsedWidth() + this.usedCount;
   }

   /**
    * Column width minus however far the current line already runs past the start column.
    */
   private int remainingWidth() {
      return this.getWidthCapacity() - this.getOverflow();
   }

   private int getOverflow() {
      return Math.max(this.getSlack(), 0);
   }

   /**
    * Negative when the current line ends before this wrapper's start column, positive when it runs
    * past it.
    */
   private int getSlack() {
      return this.getBuffer().currentLine().length() - this.totalUsed();
   }

   /**
    * Width of the current range plus, when its styleA is nonzero, the widths of the blocks
    * directly before it whose styleA is 2. Example: 1000, then previous blocks of 500 and 300 with
    * styleA 2 and one with styleA 0, gives 1800. mergeMode does not change inside the loop, so the
    * loop ends only at the break.
    */
   private int getSpan() {
      PropertyElement cell = this.range;
      ShapeProps props = this.range.getProperties();
      int mergeMode = props.getStyleA();

      int span;
      for(span = props.getStyleH(); mergeMode != 0; span += cell.getProperties().getStyleH()) {
         cell = (PropertyElement)cell.getPreviousBlock();
         if (cell == null || cell.getProperties().getStyleA() != 2) {
            break;
         }
      }

      return span;
   }

   private int getWidthCapacity() {
      // Gives 0 with no range, otherwise at least 1. Example: a span of 1800 and a charWidth of
      // 2.5 give 1800 / 20 / 2.5 = 36.
      return this.range == null ? 0 : Math.max((int)((double)this.getSpan() / 20.0D / this.charWidth), 1);
   }

   private boolean isHidden() {
      // Requires a range. When true, enterRange declines the range and endLine leaves every
      // counter alone.
      return this.range.getProperties().usesTwoColumns();
   }

   private void commitPending() {
      // Applies the line a child reported through saveState.
      this.position = Math.max(this.position, this.carry);
      this.carry = 0;
   }

   // Breaks at the last whitespace following a word within the width, else at the width limit.
   private int findBreak(String text, int start) {
      StringUtils3.isNotEmpty(text);

      // Moves the shared cursor down one line at a time until the current line leaves room in this
      // column.
      while(this.remainingWidth() <= 0) {
         this.getBuffer().setCursor(this.getBuffer().getCursor() + 1);
      }

      int limit = Math.min(text.length() - start, this.remainingWidth());
      boolean afterWord = !CharUtils.isWhitespace(text.charAt(start));
      int breakAt = 0;

      for(int offset = 0; offset < limit; ++offset) {
         int index = start + offset;
         if (CharUtils.isWhitespace(text.charAt(index))) {
            if (afterWord) {
               breakAt = index;
               afterWord = false;
            }
         } else {
            afterWord = true;
         }
      }

      // Example: a width of 10 and "hello world again" from 0 give 5, so "hello" is written and
      // the next piece starts at the space. With no whitespace after a word within the limit, the
      // piece is cut at the limit.
      return breakAt != 0 ? breakAt - start : limit;
   }

   private String alignText(String text, int alignment) {
      int width;
      switch(alignment) {
      case 1:
         // Example: a remaining width of 20 and text of length 6 give 13 for centring, or 20 for
         // right alignment.
         width = (this.remainingWidth() - text.length()) / 2 + text.length();
         break;
      case 2:
         width = this.remainingWidth();
         break;
      default:
         return text;
      }

      return StringUtils2.padLeft(text, width);
   }

   /**
    * Pending text that fits is written as one piece and longer text is wrapped. Either way the
    * buffer then moves to a new line and the pending text is cleared.
    */
   private void flushBuffer() {
      if (this.lineBuffer.length() <= this.remainingWidth()) {
         this.writeLine(this.lineBuffer.toString());
      } else {
         this.writeWrapped(this.lineBuffer.toString());
      }

      this.getBuffer().advance();
      this.lineBuffer.setLength(0);
   }

   private static HashMap<Double, Long> countCharWidths(DocumentContext3 context) {
      // Sums the text length of each TextRun2 returned by getChildNodes, keyed by its font size as
      // a double.
      HashMap widths = new HashMap();
      Iterator iterator = context.getChildNodes(21, true).iterator();

      while(iterator.hasNext()) {
         TextRun2 run = (TextRun2)iterator.next();
         if (widths.containsKey((double)run.getHelper().getFontSize())) {
            widths.put((double)run.getHelper().getFontSize(), (Long)widths.get((double)run.getHelper().getFontSize()) + (long)run.getText().length());
         } else {
            MapUtil.add(widths, (double)run.getHelper().getFontSize(), (long)run.getText().length());
         }
      }

      return widths;
   }

   final void append(String text) {
      // Text equal to the paragraph separator is not written. It ends the pending line instead.
      if (StringUtils2.equalsNullSafe(text, this.settings.getSeparatorText())) {
         this.flushBuffer();
      } else {
         StringBuilders.appendIfNotNull(this.lineBuffer, text);
      }

   }

   /**
    * Must be called before text is flushed, since writeLine reads its alignment from format. It
    * also drops any pending unflushed text.
    */
   final void setContext(StyledBox format) {
      this.format = format;
      this.lineBuffer.setLength(0);
   }

   /**
    * Only the root creates a LineBuffer; every child reuses its parent's, so all wrappers in a
    * chain write into one buffer.
    */
   final LineBuffer getBuffer() {
      if (this.buffer == null) {
         TextWrapper parent = this.parent;
         this.buffer = parent != null ? parent.getBuffer() : new LineBuffer();
      }

      return this.buffer;
   }

   /**
    * Closes the current range. The next range starts usedCount columns further right, position
    * rises to the cursor line, and any line carried up from a child is applied. Does nothing for a
    * hidden range.
    */
   final void endLine() {
      if (!this.isHidden()) {
         this.usedCount += this.getWidthCapacity();
         this.position = Math.max(this.position, this.getBuffer().getCursor());
         if (this.carry > 0) {
            this.commitPending();
         }

      }
   }

   /**
    * Clears the range and sets usedCount to maxCharsPerLine, which shifts the start column of this
    * wrapper and of its children by that many characters.
    */
   final void reset() {
      this.range = null;
      this.usedCount = this.maxCharsPerLine;
   }

   /**
    * Makes the furthest line reached the start line for the next range and reports it to the
    * parent as carry.
    */
   final void saveState() {
      int saved = this.indent = this.position;
      TextWrapper parent = this.parent;
      if (parent != null) {
         parent.carry = saved;
      }

   }

   /**
    * The range is stored even when hidden, so isHidden and getWidthCapacity see it. A visible
    * range returns the cursor to the indent line, so each range starts on the same line.
    */
   final boolean enterRange(PropertyElement range) {
      this.range = range;
      if (this.isHidden()) {
         return false;
      } else {
         this.getBuffer().setCursor(this.indent);
         return true;
      }
   }
}
