package app.layout2;

import app.core.CharClasses;
import app.core.CodePoints;
import app.core.FontProgram;
import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;

/**
 * Cursor over a sequence of text lines. The lines are processed once, on the
 * first read.
 */
final class StringCursor
{
  private TextSegments lines;
  private CharFlagTracker options = new CharFlagTracker();
  private boolean initialized;
  private FontProgram filter;
  /**
   * -1 means before the first line. getSegmentCount means past the last line.
   */
  private int index = -1;

  /**
   * Creates a cursor over the strings built from the runs of a node range.
   *
   * @param field Range to build the strings from.
   * @param context Source data for building.
   */
  StringCursor(NodeRange field, SourceData context)
  {
    this(TextRunJoiner.buildListStrings(field, context));
  }

  /**
   * Creates a cursor over the strings built from a run list.
   *
   * @param runs Run list to build the strings from.
   * @param context Source data for building.
   */
  StringCursor(NodeCollection<TextRun2> runs, SourceData context)
  {
    this(TextRunJoiner.buildStrings(runs, context));
  }

  /**
   * Creates a cursor over pre-formatted text lines.
   *
   * @param strings Array of text lines to iterate.
   */
  StringCursor(String[] strings)
  {
    lines = new TextSegments(strings);
  }

  /**
   * Creates a cursor over text lines with a font used by the mapping pass.
   *
   * @param strings Array of text lines to iterate.
   * @param arg Font handed to the font mapping pass.
   */
  StringCursor(String[] strings, FontProgram arg)
  {
    this(strings);
    filter = arg;
  }

  /**
   * Checks whether the cursor is positioned before the first line.
   *
   * @return True if not yet advanced past initial position.
   */
  private boolean isBeforeStart()
  {
    return index == -1;
  }

  private void runFinalSteps()
  {
    CharFlagTracker flags = options;

    ArrayList<CharacterEmitter> ctors = new ArrayList<>();

    // Font mapping is queued before ligatures, and the passes flush in that order.
    if (flags.hasFirstFlag()) {
      Lists.addAndGetIndex(ctors, new FontMappingPass(
          lines, filter));
    }
    if (flags.hasSecondFlag()) {
      Lists.addAndGetIndex(ctors, new LigatureProcessor(lines));
    }

    for (CharacterEmitter processor : ctors) {
      processor.flush();
    }
  }

  private void prepare()
  {
    TextNormalizer parser = new TextNormalizer(lines, options);
    parser.flush();

    // options is filled by the normalizer's flush, so the flags are read only after it.
    if (options.hasAnyFlag()) {
      runFinalSteps();
    }

    initialized = true;
  }

  /**
   * Checks whether the cursor has reached the end of all lines.
   *
   * @return True if no more lines are available.
   */
  private boolean isAtEnd()
  {
    return index >= lines.getSegmentCount();
  }

  /**
   * Advances the cursor to the next line if available.
   *
   * @return True if advanced; false if already at end.
   */
  final boolean advance()
  {
    return ++index < lines.getSegmentCount();
  }

  /**
   * Retrieves the current line of text, preparing the lines on first use.
   *
   * @return Current line, or null if at end.
   */
  // Start with index as -1 so that the first advance will cause index zero to
  // be the current entry.
  final String nextLine()
  {
    if (isBeforeStart()) {
      index = 0;
    }
    // An empty or finished cursor returns null without ever preparing the lines.
    if (isAtEnd()) {
      index = lines.getSegmentCount();
      return null;
    }
    if (! initialized) {
      prepare();
    }
    // This does not advance, so repeated calls return the same line.
    return lines.getSegment(index);
  }

  static void normalizeEntry(SearchOptions x)
  {
    SearchOptions o = x;
    StringUtils3.truncateMessage(o.getText());

    if (x.isWholeWord()) {
      o.setText(CodePoints.mapChars(o.getText()));
    }

    // Reads the text after any whole-word mapping, since o and x are the same object. An empty
    // text makes charAt(0) throw.
    boolean shouldMapDigits = CharClasses.isDigit(x.getText().charAt(0))
        && DigitMapper.isMapped(x.getEndIndex(),
            x.isCaseSensitive(), x.getStartIndex());

    if (shouldMapDigits) {
      o.setText(DigitMapper.mapDigits(o.getText(), x.getEndIndex(),
              x.isCaseSensitive(), x.getStartIndex()));

      o.markDirty();
    }
  }
}
