/*
 * Turns a data item into a text run, lays it out with the document's styles, and measures text
 * widths for sizing. toNodeText chooses the run by the item's secondary rank: rank 3 joins its
 * list values, rank 4 formats its numbers, and any other rank uses the text of the given column.
 * buildRun lays the run out. When a wrap width is set, it hands the result to buildWrapped, which
 * lays the text out again with line breaks if it is too wide. The other builders first raise the
 * minimum width to the measured column text.
 */
package app.layout2;

import app.core.Lists;
import app.core.MathUtil;
import app.core.CoordinateCodec;
import app.core.Pattern2;
import java.util.ArrayList;
import java.util.Iterator;

//Builds and measures text layouts for data items.
final class TextRunFactory {

  private static TextRun8 toNodeText(NumericValue2 dataItem,
      int columnIndex) {
    TextRun8 run = null;
    // Rank 3 and 4 items are cast to their subtypes; the column index only matters for other
    // ranks.
    int type = dataItem.getSecondaryRank();
    switch(type) {
    case 3:
      run = toListText((IndexedSequenceField)
        dataItem);
      break;
    case 4:
      run = toNumericText(
          (NumericValueRow) dataItem);
      break;
    default:
      run = ChartTextRuns.plain(dataItem.
          forIndex(columnIndex).toText());
    }
    return run;
  }

  static BoxLayout buildRun(
      NumericValue2 dataItem,
      float minimumWidth,
      float wrapWidth,int columnIndex,
      SectionState2 itemList,
      FormatState2 state,
      RenderContext context,
      boolean isStyleset) {
    TextRun8 run =
        toNodeText(
      dataItem,columnIndex);
    RenderContext2 renderContext = new RenderContext2(
        itemList, state,
        context.getLayout().getDocumentStyles().getDocStyle(),
        context.getLayout().getDocumentStyles().getPrimaryMetrics(),
        context.getLayout().getChartTypeDefaults(),
        minimumWidth);
    BoxLayout result = BoxLayout.layoutWith(
        run,
        renderContext,
        context, false,
        isStyleset);
    // An unset wrap width returns the first layout as is.
    boolean wrapped = !MathUtil.
        isUnset(wrapWidth);
    if(!wrapped) {
      return result;
    }
    String text = dataItem.toText();
    boolean textSet = dataItem.
        getSecondaryRank() == 3;
    // Rank-3 items are laid out again from toText, so the width check in buildWrapped uses that
    // plain layout; rank-4 and other items keep the first layout.
    if(textSet) {
      //Lay out the plain text instead
      TextRun8 textRun = ChartTextRuns.
          plain(text);
      result = BoxLayout.layoutDefault(textRun,
          renderContext, context, false);
    }
    return buildWrapped(text,
        wrapWidth, result, renderContext, context);
  }

  /**
   * The layout as it is when it fits the wrap width; else the text laid out again with line
   * breaks, each line taking whole parts (split after non-word characters, as measureWrapped
   * splits) while it stays within the width. A part wider than the width keeps a line of its own.
   */
  private static BoxLayout buildWrapped(String text, float wrapWidth, BoxLayout layout,
      RenderContext2 renderContext, RenderContext context) {
    if (text == null || layout.getBounds().getWidth() <= wrapWidth) {
      return layout;
    }
    String[] parts = new Pattern2("(?<=[^\\w])").split(text);
    StringBuilder wrapped = new StringBuilder();
    StringBuilder line = new StringBuilder();
    for (String part : parts) {
      // The candidate keeps the separator at the part's end, so the width tested includes it even
      // though the line is trimmed when written.
      String candidate = line.toString() + part;
      if (line.length() > 0 && ChartTextMeasurer.measureWidth(candidate,
          renderContext.getDocument(), context) > wrapWidth) {
        wrapped.append(line.toString().trim()).append('\n');
        line.setLength(0);
      }
      line.append(part);
    }
    wrapped.append(line.toString().trim());
    return BoxLayout.layoutDefault(ChartTextRuns.plain(wrapped.toString()),
        renderContext, context, false);
  }

  static float measureNode(
      NumericValue2 dataItem,int columnIndex,
      SectionState2 itemList,
      RenderContext context) {
    NumericValue2 nodeValue = dataItem.forIndex(
        columnIndex);
    float length = ChartTextMeasurer.
        measureWidth(nodeValue.toText(),
        itemList, context);
    return length;
  }

  static float measureWrapped(
      String text,SectionState2 itemList,
      RenderContext context,
      float maximumWidth) {
    // The usable width shrinks by a margin before any part is measured.
    float amount1 = CoordinateCodec.getMargin(4);
    maximumWidth -= amount1;
    //Split after each non-word character
    String pattern1 = "(?<=[^\\w])";
    Pattern2 splitter = new Pattern2(pattern1);
    String[] parts = splitter.split(text);
    int length = parts.length;
    float[] widths = new float[length];
    //Measure each part
    for(int i = 0;i < parts.length;
        i++) {
      widths[i] = ChartTextMeasurer.measureWidth(
          parts[i],itemList,context);
    }
    // Because the result starts from the first part's width, a first part wider than the limit
    // still sets the result.
    float widthUsed1 = widths[0];
    // Each start index gets the longest run of following parts whose sum stays below the limit;
    // with widths 3, 4 and 5 and a limit of 8, the starts give 7, 4 and 5, so 7 is kept.
    for(int i = 0;i < length;
        i++) {
      float result = 0;
      for(int j = i;j < length;
          j++) {
        //Stop once the line would be full
        boolean result1 = result+
            widths[j] < maximumWidth;
        if(!result1) {
          break;
        }
        result += widths[j];
      }
      widthUsed1 = Math.max(widthUsed1,result);
    }
    //Use the widest line
    float widthUsed = widthUsed1+91440.0f+91440.0f;
    return widthUsed;
  }

  static long computeLength(
      NumericValue2 dataItem,
      float minimumWidth,
      int columnIndex,
      SectionState2 itemList,RenderContext context) {
    // A fresh FormatState2 keeps this measurement apart from any state the caller holds.
    FormatState2 state = new FormatState2();
    BoxLayout layout = buildRunNoWrap(
        dataItem,
        minimumWidth,columnIndex,
        itemList,
        state,context);
    // Returns the packed form of the layout bounds rather than a width.
    long result = layout.getBounds().getPacked();
    return result;
  }

  private static BoxLayout buildRunWithWidth(
      NumericValue2 dataItem,
      float minimumWidth,
      float wrapWidth,int columnIndex,
      SectionState2 itemList,
      FormatState2 state,
      RenderContext context,
      boolean isStyleset) {
    float requestedWidth =
        measureNode(
        dataItem,
        columnIndex,
        itemList,context);
    // A smaller minimum is replaced by the measured width of the column text.
    minimumWidth = Math.max(
        minimumWidth,
        requestedWidth);
    return buildRun(
        dataItem,
        minimumWidth,
        0,
        columnIndex,
        itemList, state,
        context, isStyleset);
  }

  private static BoxLayout buildRunNoWrap(
      NumericValue2 dataItem,
      float minimumWidth,
      int columnIndex,SectionState2 itemList,
      FormatState2 state,RenderContext context) {
    return buildRunWithWidth(
        dataItem,
        minimumWidth, 0,
        columnIndex,
        itemList, state, context, false);
  }

  static BoxLayout buildRunCentered(
      NumericValue2 dataItem,
      float centerX,SectionState2 itemList,
      FormatState2 state,RenderContext context) {
    // centerX goes in as the minimum width, with column 22 and the styleset flag set.
    return buildRunWithWidth(
        dataItem,
        centerX, 0,
        22,
        itemList, state, context, true);
  }

  private static TextRun8 toListText(
      IndexedSequenceField data) {
    ArrayList<String> text = new ArrayList<String>();
    Iterator<Object> iterator1 = data.
        getValues().iterator();
    while(iterator1.hasNext()) {
      // Every value must be a String, or the cast throws.
      String next = (String) iterator1.next();
      Lists.addAndGetIndex(text,
          next);
    }
    TextRun8 run = joinedRun(
        text);
    return run;
  }

  private static TextRun8 toNumericText(
      NumericValueRow row) {
    ArrayList<String> text = new ArrayList<String>();
    //Labels keep the order of the values; missing values
    //give null labels
    for(int i=0;i<row.getValues().size();i++) {
      String label = null;
      if(row.getValues().get(i) != null) {
        // Each non-null value must be a Double; it is formatted at scale 1.0 with the row's label
        // for the same index.
        double value = ((Double) row.getValues().
          get(i)).doubleValue();
        String label1 = row.
              getLabel(i);
        label = NumericCell.formatValue(value,
              1.0, label1);
      }
      Lists.addAndGetIndex(text,
          label);
    }
    TextRun8 run = joinedRun(text);
    return run;
  }

  /**
   * The text of a label with several levels: the levels that are not null, joined with single
   * spaces and trimmed, as TextRun8.getTextFromContent joins the values of a content node.
   */
  private static TextRun8 joinedRun(ArrayList<String> levels) {
    StringBuilder builder = new StringBuilder();
    for (String level : levels) {
      // Null levels are skipped; for example, A, null and B give the text A B.
      if (level != null) {
        builder.append(level).append(' ');
      }
    }
    return ChartTextRuns.plain(builder.toString().trim());
  }
}
