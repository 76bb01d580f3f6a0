/*
 * Splits styled text into display runs and resolves a bidirectional embedding level for each run.
 * Each input resource's text is packed into codes, one long per char. Generated embedding and pop
 * characters for the resource's attribute levels are packed in with it. resolveLevels assigns
 * explicit levels, splits the codes into runs of equal level, and rewrites types and levels in a
 * fixed sequence of passes, with optional mirroring and number handling at the end. collectRuns
 * then groups the chars back into TextStyle objects and can reorder them for display. collectRuns
 * returns nothing until resolveLevels has run.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class BidiRunResolver
{
  /**
   * One packed long per char holding the char, a special bit, type, level, a marked bit and the
   * run index, laid out by the static initializer. reverseOddRuns replaces the whole array.
   */
  private long[] codes;
  /**
   * 1 when rtl or mirror is set, else 0. Levels fall back to it at type-10 and type-11 chars and
   * at trailing type-12 or type-9 chars.
   */
  private int baseLevel;
  private boolean rtl;
  private boolean mirror;
  private boolean reorder;
  /**
   * Set by initCharFull when any char starts as type 8. Without it, resolveWeakTypes skips its
   * first pass.
   */
  private boolean hasSpecialType;
  /**
   * Set when any char starts as type 2 or 6. It gates the pass in resolveWeakTypes that turns type
   * 2 into type 1.
   */
  private boolean hasBoundaryType;
  /**
   * Keeps resolveLevels from running twice and keeps collectRuns from producing styles before it.
   */
  private boolean resolved;

  /**
   * A maximal stretch [start, end) of one level. sos and eos hold the parity (0 or 1) of the
   * higher of the run's level and the neighbouring level on that side.
   */
  private static final class Run
  {
    private int start;
    private int end;
    private int sos;
    private int eos;
    private int level;

    Run(int start, int end, int sos, int eos, int level)
    {
      this.start = start;
      this.end = end;
      this.sos = sos;
      this.eos = eos;
      this.level = level;
    }

    final int getEnd()
    {
      return this.end;
    }

    final int getStart()
    {
      return this.start;
    }

    final int getLevel()
    {
      return this.level;
    }

    final int getEos()
    {
      return this.eos;
    }

    final int getSos()
    {
      return this.sos;
    }
  }

  // Each code packs several fields; these are the field indices into masks/shifts.
private static long[] masks = new long[6];
  private static int[] shifts = new int[6];
  /**
   * CHAR fills the top 16 bits, so MOSTLY_MASK also serves as its width in the layout table below.
   */
  private static final int CHAR = 0;
  private static final int TYPE = 2;
  private static final int LEVEL = 3;
  private static final int MARKED = 4;
  private static final int RUN = 5;
  private static final int SPECIAL = 1;  
  private static final int MOSTLY_MASK = 16;

  /**
   * Compared against an empty list there is no common prefix, so one U+202C is emitted for each
   * level still open in maps.
   */
  private static char[] buildClosing(IntArray maps)
  {
    return buildTransitions(maps, new IntArray());
  }

  /**
   * Builds the chars that move from the open levels in lastMaps to those in values. The shared
   * prefix is kept, each extra old entry is closed with U+202C and each new entry is opened with
   * levelMark. For lastMaps [0,1] and values [0,0] the prefix length is 1, giving U+202C then
   * U+202A.
   */
  private static char[] buildTransitions(IntArray lastMaps, IntArray values)
  {
    int i = 0;

    while ((i < lastMaps.size()) && (i < values.size()) &&
        (lastMaps.get(i) == values.get(i)))
    {
      ++i;
    }

    // Entries to close plus entries to open.
    char[] chars = new char[lastMaps.size() - i + values.size() - i];
    int j = 0;

    for (int k = i; k < lastMaps.size(); ++k)
    {
      chars[j] = '\u202c';
      ++j;
    }

    for (int k = i; k < values.size(); ++k)
    {
      chars[j] = levelMark(values.get(k));
      ++j;
    }

    return chars;
  }

  /**
   * Packs the resources, resolves levels, then groups the codes into styles. Each resolver serves
   * one call.
   */
  public static TextStyle[] resolveRuns(PdfResource[] src, boolean rtl,
      boolean mirror, boolean reorder)
  {
    BidiRunResolver resolver = new BidiRunResolver(src, rtl, mirror, reorder);
    resolver.resolveLevels();
    return resolver.collectRuns(); 
  }

  private static int parityOf(int level)
  {
    if (level % 2 == 0)
    {
      return 0;
    }
    return 1;
  }

  static
  {
    // { bit offset, bit length } of each packed field, counted from the top bit
    int[][] fields = new int[][] { { 0, MOSTLY_MASK }, { 16, 1 }, { 17, 7 }, { 24, 8 }, { 32, 1 }, { 33, 31 } };

    for (int i = 0; i < 6; i++)
    {
      int offset = fields[i][0];
      int length = fields[i][1];
      // Shifts count from the low end. LEVEL, at offset 24 with length 8, gets shift 32 and mask
      // 0xFF << 32. RUN ends at bit 64 and gets shift 0.
      int shift = 64 - (offset + length);
      long mask = ((1L << length)-1) << shift;
      masks[i] = mask;
      shifts[i] = shift;
    }
  }

  /**
   * Types 9 through 13; resolveBoundaryNeutrals treats a stretch of these as one unit.
   */
  private static boolean isLineBreakClass(int cls)
  {
    return (cls == 12 || cls == 13 || cls == 10 || cls == 11 || cls == 9);
  }

  /**
   * Types 4, 5, 7 and 9, which resolveWeakTypes folds into type 13.
   */
  private static boolean isNeutralClass(int type)
  {
    return (type == 4 || type == 5 || type == 7 || type == 9);
  }

  /**
   * The MARKED bit is always set for generated embedding chars and follows isEmbedded() for text
   * chars.
   */
  private boolean isMarked(int index)
  {
    return getField(index, MARKED) != 0L;
  }

  private boolean isSpecial(int index)
  {
    return getField(index, SPECIAL) != 0L;
  }

  /**
   * Only levels 0 and 1 have a mark, so any other attribute value makes fillTable throw.
   */
  private static char levelMark(int level)
  {
    switch (level)
    {
    case 0:
      return '\u202a';
    case 1:
      return '\u202b';
    default:
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: level");
    }
  }

  private void resolveLevels()
  {
    if (resolved)
    {
      return;
    }

    // Level of the last ordinary char. Control chars take it, so they stay in the preceding level
    // run instead of starting a new one.
    int lastLevel = baseLevel;
    int level = baseLevel;
    // Override state for the chars that follow: 0 means none, 2 forces type 0 and 1 forces type 1.
    // Each push saves this state on stack2 and the level on stack3.
    int stack1 = 0;
    IntStack stack2 = new IntStack();
    IntList stack3 = new IntList();

    for (int i = 0; i < codes.length; i++)
    {
      int type = (int) getField(i, TYPE);
      // Types 15 and 16 push the next even level, since (level | 1) + 1 turns 0 or 1 into 2 and 2
      // into 4. Below 59 keeps the result at most 60; past the limit the push is skipped and the
      // stacks are unchanged.
      if ((type == 15) || (type == 16))
      {
        setLevel(i, lastLevel);

        if (level < 59)
        {
          stack3.add(level);
          stack2.push(stack1);
          level = (level | 1) + 1;
          stack1 = type != 15 ? 2 : 0;
        }
      } else if (type == 17 || type == 18)
      {
        setLevel(i, lastLevel);

        if (level < 60)
        {
          stack3.add(level);
          stack2.push(stack1);
          level = (level + 1) | 1;
          stack1 = type != 17 ? 1 : 0;
        }
      }

      if (type != 10)
      {
        // Embedding characters and type-9 chars take the previous level and become type 9, which
        // later passes skip over.
        if ((isBidiControl(charAt(i))) || (type == 9))
        {
          setLevel(i, lastLevel);
          setType(i, 9);
        } else
        {
          setLevel(i, level);
          if (stack1 == 2)
          {
            setType(i, 0);
          } else if (stack1 == 1)
          {
            setType(i, 1);
          }
          lastLevel = level;
        }
      }

      // A type-14 char pops only after its own level has been set. A pop with empty stacks is
      // ignored.
      if ((type == 14) && (stack3.size() > 0))
      {
        level = stack3.get(stack3.size() - 1);
        stack3.removeAt(stack3.size() - 1);
        stack1 = stack2.pop();
      }

      // Type 10 takes the base level and discards every open embedding and override.
      if (type == 10)
      {
        setLevel(i, baseLevel);
        level = baseLevel;
        stack3.clear();
        stack2.clear();
        stack1 = 0;
      }
    }

    // Splits the codes into maximal runs of equal level. sos and eos come from the nearest char
    // outside the run that is not type 9, or from baseLevel at either end. Example: with base 0, a
    // level-2 run after a level-1 char gets sos parity(max(1,2)) = 0.
    ArrayList runs = new ArrayList();
    for (int i = 0; i < codes.length;)
    {
      int start = i;
      int runLevel = (int) getField(i, LEVEL);
      while ((i < codes.length) && ((int) getField(i, LEVEL) == runLevel))
      {
        ++i;
      }
      int rangeStart = i;

      int prev = baseLevel;
      for (int j = start - 1; j >= 0; --j)
      {
        if ((int) getField(j, TYPE) != 9)
        {
          prev = (int) getField(j, LEVEL);
          break;
        }
      }

      int next = baseLevel;
      for (int j = rangeStart; j < codes.length; ++j)
      {
        if ((int) getField(j, TYPE) != 9)
        {
          next = (int) getField(j, LEVEL);
          break;
        }
      }

      int sos = parityOf(Math.max(prev, runLevel));
      int eos = parityOf(Math.max(next, runLevel));
      Run run = new Run(start, rangeStart, sos, eos, runLevel);
      Lists.addAndGetIndex(runs, run);
    }

    // Weak types and then boundary neutrals are resolved per run, before the line-wide passes
    // below.
    Iterator it = runs.iterator();
    while (it.hasNext())
    {
      Run run = (Run) it.next();
      resolveWeakTypes(run);
      resolveBoundaryNeutrals(run);
    }

    // Levels are raised from resolved types before neutral and trailing chars are reset. Mirroring
    // rewrites codes into display order before numeric signs are scanned over that order.
    adjustNumericLevels();
    resolveNeutrals();
    if (mirror)
    {
      reverseOddRuns();
    }
    if (reorder)
    {
      resolveNumericSigns();
    }
    resolved = true;
  }

  private char charAt(int index)
  {
    return (char) getField(index, CHAR);
  }

  /**
   * True when a char of type 1 or 2 appears before the first type-0 char, where the scan stops. An
   * empty string gives false.
   */
  public static boolean isRtlText(String str)
  {
    for (int i = 0; i < str.length(); i++)
    {
      int type = BidiTypes.getBidiType(str.charAt(i));

      if (type == 1 || type == 2)
      {
        return true;
      }

      if (type == 0)
      {
        break;
      }
    }
    return false;
  }

  private long getField(int index, int field)
  {
    // The unsigned shift keeps the CHAR field, which holds the sign bit, from sign-extending.
    return (codes[index] & masks[field]) >>> shifts[field];
  }

  private BidiRunResolver(PdfResource[] runs, boolean rtl, boolean mirror,
      boolean reorder)
  {
    this.mirror = mirror;
    this.reorder = reorder;
    this.rtl = rtl;
    // The packed table is filled in reverse resource order only when both mirror and rtl are set.
    this.baseLevel = rtl || this.mirror ? 1 : 0;
    fillTable(runs, (mirror && rtl));
  }

  private void setRunIndex(int index, int value)
  {
    setBits(index, RUN, value);
  }

  private void setLevel(int index, int value)
  {
    setBits(index, LEVEL, value);
  }

  private void setType(int index, int value)
  {
    setBits(index, TYPE, value);
  }

  /**
   * Resolves one plain string with no mirroring or reordering.
   */
  public static TextStyle[] resolveString(String str, boolean rtl)
  {
    PdfResource run = new PdfResource(str);
    return resolveRuns(new PdfResource[] { run }, rtl, false, false);
  }

  private TextStyle[] collectRuns()
  {
    if (!resolved)
    {
      return new TextStyle[0];
    }

    ArrayList bins = new ArrayList();
    // Adjacent chars join one style while their level, run index and special bit all match; type
    // and marked bits are ignored.
    long mask = masks[LEVEL] | masks[RUN] | masks[SPECIAL];
    int start = 0;
    // Starting at 0 is harmless: if the first char's masked bits are 0, no flush happens, and the
    // builder is empty anyway.
    long lastValue = 0L;
    StringBuilder builder = new StringBuilder();

    // One extra step runs past the end with a sentinel char. Because ~lastValue always differs
    // from lastValue, the last group is flushed. The sentinel is then appended to the cleared
    // builder but never emitted.
    for (int i = 0; i <= codes.length; i++)
    {
      char c = (i < codes.length) ? charAt(i) : 65535;
      // Embedding characters are dropped from the text and never split a group.
      if (!isBidiControl(c))
      {
        long value = i >= codes.length ? ~lastValue : codes[i] & mask;
        if (value != lastValue)
        {
          if (builder.length() > 0)
          {
            TextStyle run = new TextStyle(builder.toString(), (int) getField(start, LEVEL), (int) getField(start, RUN));
            // Spacing receives the resolved type of the group's first char.
            run.setSpacing((int) getField(start, TYPE));
            // The special bit is set only by resolveNumericSigns.
            if (isSpecial(start))
            {
              run.setItalic(true);
              run.setUnderlined(true);
            }
            Lists.addAndGetIndex(bins, run);
          }

          builder.setLength(0);
          start = i;
          lastValue = value;
        }

        builder.append(c);
      }
    }

    TextStyle[] runs = (TextStyle[]) bins.toArray(new TextStyle[0]);

    if (reorder)
    {
      reorderRuns(runs, baseLevel);
    }

    return runs;
  }

  private static boolean isNumericSign(char c)
  {
    return (c == '+') || (c == '-') || (c == '/');
  }

  /**
   * Works over spans of equal level, ignoring embedding characters. A span with digits (types 3 or
   * 6) and no other letters is lowered to the higher neighbour level, capped at its own level. If
   * the result is odd and the span holds +, - or /, the span gets the special bit. Only even-level
   * spans can set seenDigit, so odd spans are never changed.
   */
  private void resolveNumericSigns()
  {
    int lastIntValue = -1;
    int lastLevel = -1;
    int i = 0;
    boolean seenLetter = false;
    boolean seenDigit = false;
    boolean seenSign = false;
    int spanStart = 0;
    int offset = 0;

    // The sentinel step uses level -1, which closes the last span.
    while (i < codes.length + 1)
    {
      char ch;
      int level;
      if (i < codes.length)
      {
        ch = charAt(i);
        level = (int) getField(i, LEVEL);
      } else
      {
        ch = 65535;
        level = -1;
      }

      if (!isBidiControl(ch))
      {
        if (level != lastIntValue)
        {
          if (seenDigit && !seenLetter)
          {
            // A missing neighbour counts as -1. Example: a level-2 span between levels 1 and 1
            // gives max(1,1) = 1 and drops to 1. Between 1 and 3 it gives max(1,2) = 2 and stays
            // at 2.
            int value = Math.max(Math.min(lastIntValue, lastLevel), Math.min(lastIntValue, level));
            int target;
            // value is negative only when both neighbours are missing, that is when one span
            // covers every char; then the level is kept.
            if (value >= 0)
            {
              target = Math.min(value, lastIntValue);
            } else
            {
              target = lastIntValue;
            }

            if (target != lastIntValue)
            {
              // offset counts only non-embedding chars, so this updates the first offset positions
              // from spanStart.
              for (int j = 0; j < offset; j++)
              {
                setLevel(spanStart + j, target);
              }
            }

            boolean modified = target % 2 == 1;
            if (modified && seenSign)
            {
              for (int j = 0; j < offset; j++)
              {
                setBits(spanStart + j, SPECIAL, 1L);
              }
            }
          }

          spanStart = i;
          lastLevel = lastIntValue;
          lastIntValue = level;
          seenDigit = false;
          offset = 0;
          seenLetter = false;
          seenSign = false;
        }

        offset++;
        if (lastIntValue % 2 == 0)
        {
          int type = BidiTypes.getBidiType(ch);
          if ((type == 3) || (type == 6))
          {
            seenDigit = true;
          } else if (isNumericSign(ch))
          {
            seenSign = true;
          } else if ((ch != ',') && (ch != '.') && (ch != ':') && (ch != 1548))
          {
            seenLetter = true;
          }
        }
      }
      ++i;
    }
  }

  /**
   * Builds a display-order copy. Each equal-level span is copied into updated at codes.length - i,
   * so spans land in reverse order. Odd-level spans are also reversed internally, and their chars
   * are swapped for MirrorTable mirrors. Example: in a 5-char line, span A (0..2) lands at 2..4
   * and span B (3..4) at 0..1.
   */
  private void reverseOddRuns()
  {
    long[] updated = new long[codes.length];
    int lastIntValue = -1;
    int offset = 0;
    int i = 0;
    int start = 0;

    while (i < codes.length + 1)
    {
      int value = i < codes.length ? (int) getField(i, LEVEL) : -1;
      if (value != lastIntValue)
      {
        // offset is 0 only at the first step, when there is no span yet to copy.
        if (offset > 0)
        {
          boolean reverse = lastIntValue % 2 == 1;
          if (reverse)
          {
            ArrayUtils.reverseLongs(codes, start, offset);
            for (int j = start; j < start + offset; j++)
            {
              char ch = charAt(j);
              char mirrored = MirrorTable.getMirroredChar(ch);
              if (mirrored != ch)
              {
                setChar(j, mirrored);
              }
            }
          }
          ArrayUtils.arrayCopyConverting(codes, start, updated, codes.length - i, offset);
        }
        offset = 0;
        start = i;
        lastIntValue = value;
      }
      ++offset;
      ++i;
    }
    // From here on, resolveNumericSigns and collectRuns see display order.
    codes = updated;
  }

  private void resolveNeutrals()
  {
    int value = baseLevel;
    for (int i = 0; i < codes.length; i++)
    {
      // Types here come from the char itself via BidiTypes, not from the resolved TYPE field.
      int type = BidiTypes.getBidiType(charAt(i));
      // A char of type 10 or 11 goes to base level, along with the chars of type 12 or 9 and the
      // embedding chars directly before it.
      if (type == 10 || type == 11)
      {
        setLevel(i, baseLevel);
        for (int j = i - 1; j >= 0; j--)
        {
          int prev = BidiTypes.getBidiType(charAt(j));
          if (!(prev == 12 || prev == 9) && !isBidiControl(charAt(j)))
          {
            break;
          }
          setLevel(j, baseLevel);
        }
      }
      // Embedding and type-9 chars copy the level of the nearest earlier other char, or baseLevel
      // at the start.
      if (isBidiControl(charAt(i)) || type == 9)
      {
        setLevel(i, value);
      } else
      {
        value = (int) getField(i, LEVEL);
      }
    }

    // Trailing chars of type 12 or 9 and embedding chars go to base level. The scan stops at the
    // last other char.
    for (int i = codes.length - 1; i >= 0; i--)
    {
      int type = BidiTypes.getBidiType(charAt(i));
      if ((type == 12) || (type == 9) || isBidiControl(charAt(i)))
      {
        setLevel(i, baseLevel);
      } else
      {
        return;
      }
    }
  }

  private void setFlag(int index, boolean value)
  {
    setBits(index, MARKED, value ? 1L : 0L);
  }

  /**
   * Each maximal stretch of types 9 to 13 takes the type on its two sides when they agree,
   * otherwise the parity of the run level. Types 3 and 6 count as 1, and run edges use sos or eos.
   * Example: types 1,[13,9],3 compare 1 with 3→1, so the stretch becomes 1,1.
   */
  private void resolveBoundaryNeutrals(Run run)
  {
    for (int i = run.getStart(); i < run.getEnd(); i++)
    {
      int cls = (int) getField(i, TYPE);
      if (isLineBreakClass(cls))
      {
        int end = i;
        for (int runIndex = i; runIndex < run.getEnd(); runIndex++)
        {
          if (!isLineBreakClass((int) getField(runIndex, TYPE)))
          {
            break;
          } else
          {
            end = runIndex + 1;
          }
        }
        int sos;
        if (i == run.getStart())
        {
          sos = run.getSos();
        } else
        {
          sos = (int) getField(i - 1, TYPE);
          if ((sos == 6) || (sos == 3))
          {
            sos = 1;
          }
        }

        int eos;
        if (end == run.getEnd())
        {
          eos = run.getEos();
        } else
        {
          eos = (int) getField(end, TYPE);
          if ((eos == 6) || (eos == 3))
          {
            eos = 1;
          }
        }

        if (sos != eos)
        {
          sos = parityOf(run.getLevel());
        }
        for (int offset = i; offset < end; offset++)
        {
          setType(offset, sos);
        }
        // After i = end, the loop's i++ skips index end, which is either past the run or outside
        // the class.
        i = end;
      }
    }
  }

  private void setChar(int index, char value)
  {
    setBits(index, CHAR, value);
  }

  private void initChar(int index, char ch, int run)
  {
    // Generated embedding chars are always marked.
    initCharFull(index, ch, run, true, false);
  }

  private void initCharFull(int index, char ch, int run, boolean special,
      boolean isPdf)
  {
    setChar(index, ch);

    int type = BidiTypes.getBidiType(ch);
    // With rtl set, a type-5 char from an inline resource starts as type 13.
    if (this.rtl && type == 5 && isPdf)
    {
      type = 13;
    }
    setType(index, type);
    setLevel(index, 0);
    setRunIndex(index, run);
    setFlag(index, special);
    if (type == 2 || type == 6)
    {
      hasBoundaryType = true;
    }
    if (type == 8)
    {
      hasSpecialType = true;
    }
  }

  private void setBits(int index, int field, long value)
  {
    long old = codes[index];
    // Masked merge: bits inside the field's mask come from the shifted value and all other bits
    // from the old code. A value wider than the field is cut off, so setLevel(i, 256) stores 0.
    codes[index] = old ^ ((old ^ (value << shifts[field])) & masks[field]);
  }

  private void resolveWeakTypes(Run run)
  {
    // Each type 8 takes the type of the nearest earlier non-type-9 char in the run, or sos at the
    // start. Consecutive type 8s share one value because replaced chars don't update sos.
    if (hasSpecialType)
    {
      int sos = run.getSos();
      for (int i = run.getStart(); i < run.getEnd(); i++)
      {
        int type = (int) getField(i, TYPE);
        if (type == 8)
        {
          setType(i, sos);
        } else if (type == 9)
        {

        } else
        {
          sos = type;
        }
      }
    }

    // A type 3 becomes 6 after a type 2. It stays 3 after type 0 or 1, or when no such char
    // precedes it in the run.
    int lastStrongRtl = 3;
    for (int i = run.getStart(); i < run.getEnd(); i++)
    {
      int type = (int) getField(i, TYPE);
      if ((type == 0) || (type == 1))
      {
        lastStrongRtl = 3;
        continue;
      } else if (type == 2)
      {
        lastStrongRtl = 6;
        continue;
      }

      if (type == 3)
      {
        setType(i, lastStrongRtl);
        continue;
      }
    }

    if (hasBoundaryType)
    {
      for (int i = run.getStart(); i < run.getEnd(); i++)
      {
        int type = (int) getField(i, TYPE);
        if (type == 2)
        {
          setType(i, 1);
        }
      }
    }

    // A single type 4 or 7 takes the type of its two neighbours (type-9 chars skipped) when both
    // are 3, or when both are 6 and it is type 7. Example: 3,4,3 becomes 3,3,3. A run's first and
    // last chars are never the middle char.
    for (int i = run.getStart() + 1; i < run.getEnd() - 1; i++)
    {
      int type = (int) getField(i, TYPE);
      if ((type == 4) || (type == 7))
      {
        int before = i - 1;
        while ((before >= run.getStart()) && ((int) getField(before, TYPE) == 9))
        {
          before--;
        }
        if (before >= run.getStart())
        {
          int prev = (int) getField(before, TYPE);
          if ((prev == 3) || (prev == 6 && type == 7))
          {
            int after = i + 1;
            while ((after < run.getEnd()) && ((int) getField(after, TYPE) == 9))
            {
              after++;
            }

            if ((after < run.getEnd()) && ((int) getField(after, TYPE) == prev))
            {
              boolean blocked = false;
              // With rtl, a +, - or / is converted only if every char from the left neighbour to
              // the right neighbour is marked.
              if (rtl && isNumericSign(charAt(i)))
              {
                for (int j = before; j <= after; j++)
                {
                  if (!isMarked(j))
                  {
                    blocked = true;
                    break;
                  }
                }
              }
              if (!blocked)
              {
                for (int j = before + 1; j <= after - 1; j++)
                {
                  setType(j, prev);
                }
              }
            }
          }
        }
      }
    }

    // A stretch of types 5 and 9 becomes type 3 when the char just before it, or else just after
    // it, is type 3. sos and eos are only 0 or 1, so run edges never trigger this. An all-9
    // stretch is left alone.
    for (int i = run.getStart(); i < run.getEnd();)
    {
      if ((((int) getField(i, TYPE) == 5) || ((int) getField(i, TYPE) == 9)))
      {
        boolean allNine = (int) getField(i, TYPE) == 9;
        int end = i;
        while (end < run.getEnd() && (((int) getField(end, TYPE) == 5) || ((int) getField(end, TYPE) == 9)))
        {
          if ((int) getField(end, TYPE) != 9)
          {
            allNine = false;
          }
          ++end;
        }
        int left;
        if (allNine)
        {
          left = -1;
        } else
        {
          if (i == run.getStart())
          {
            left = run.getSos();
          } else
          {
            left = (int) getField(i - 1, TYPE);
          }

          if (left != 3)
          {
            if (end == run.getEnd())
            {
              left = run.getEos();
            } else
            {
              left = (int) getField(end, TYPE);
            }
          }
        }

        if (left == 3)
        {
          for (int j = i; j < end; j++)
          {
            setType(j, 3);
          }
        }
        i = end;
        continue;
      } else
      {
        ++i;
      }
    }

    // Any remaining stretch of types 4, 5, 7 and 9 that holds more than type 9 becomes type 13.
    // All-9 stretches keep their type.
    for (int i = run.getStart(); i < run.getEnd(); i++)
    {
      int type = (int) getField(i, TYPE);
      if (isNeutralClass((int) getField(i, TYPE)))
      {
        boolean allNine = type == 9;

        int end = i + 1;
        for (int j = i + 1; j < run.getEnd() && isNeutralClass((int) getField(j, TYPE)); j++)
        {
          if ((int) getField(j, TYPE) != 9)
          {
            allNine = false;
          }
          end = j + 1;
        }

        if (allNine)
        {
          continue;
        } else
        {
          for (int j = i; j < end; j++)
          {
            setType(j, 13);
          }
          // i = end - 1, so the loop's i++ resumes just after the stretch.
          i = end - 1;
          continue;
        }
      }
    }

    // A type 3 becomes 0 after a type 0, or at a run start when sos is 0. It stays 3 after a type
    // 1.
    int lastStrong1 = run.getSos() == 0 ? 0 : 3;
    for (int i = run.getStart(); i < run.getEnd(); i++)
    {
      int type = (int) getField(i, TYPE);
      if (type == 1)
      {
        lastStrong1 = 3;
        continue;
      } else if (type == 0)
      {
        lastStrong1 = 0;
        continue;
      }
      if (type == 3)
      {
        setType(i, lastStrong1);
        continue;
      }
    }
  }

  /**
   * Works in two passes. The first sizes codes as text length plus transition and closing chars,
   * counted in input order. The second writes each resource's transitions and then its text,
   * tagging every char with its resource index.
   */
  private void fillTable(PdfResource[] data, boolean reverse)
  {
    IntArray lastMaps = new IntArray();
    int totalChars = 0;
    for (int i = 0; i < data.length; i++)
    {
      PdfResource run = data[i];
      totalChars += run.getName().length();
      totalChars += buildTransitions(lastMaps, run.getAttributes()).length;
      lastMaps = run.getAttributes();
    }
    totalChars += buildClosing(lastMaps).length;

    codes = new long[totalChars];

    lastMaps = new IntArray();
    int index = 0;
    for (int i = 0; i < data.length; i++)
    {
      int run = reverse ? data.length - i - 1 : i;
      PdfResource r = data[run];
      char[] ch = buildTransitions(lastMaps, r.getAttributes());
      for (char c : ch)
      {
        initChar(index, c, run);
        ++index;
      }
      lastMaps = r.getAttributes();
      for (int rindex = 0; rindex < r.getName().length(); rindex++)
      {
        initCharFull(index, r.getName().charAt(rindex), run,
            r.isEmbedded(), r.isInline());
        ++index;
      }
    }

    char[] ch = buildClosing(lastMaps);
    for (char c : ch)
    {
      // Closing chars are tagged with the last resource index.
      initChar(index, c, data.length - 1);
      ++index;
    }
  }

  /**
   * For each level from the highest down to one above the lowest, every maximal sequence of styles
   * at or above that level is reversed. The lowest level is reversed only when its parity differs
   * from level's. Example: levels [0,1,1,2] reverse [2] (no effect) and then the styles at indices
   * 1..3.
   */
  private static void reorderRuns(TextStyle[] runs, int level)
  {
    int least = Integer.MAX_VALUE;
    int highest = Integer.MIN_VALUE;

    for (TextStyle run : runs)
    {
      least = Math.min(least, run.getStyle());
      highest = Math.max(highest, run.getStyle());
    }

    while (highest > least)
    {
      int start = 0;
      int runLength = 0;
      // The step at i == runs.length flushes the last sequence. reverseRange ignores lengths 0 and
      // 1.
      for (int i = 0; i <= runs.length; i++)
      {
        if (i < runs.length && runs[i].getStyle() >= highest)
        {
          if (runLength == 0)
          {
            start = i;
          }
          runLength++;
          continue;
        }
        reverseRange(runs, start, runLength);
        start = i;
        runLength = 0;
      }
      highest--;
    }

    // With no styles, least stays Integer.MAX_VALUE, and reversing length 0 does nothing.
    if (least % 2 != level % 2)
    {
      reverseRange(runs, 0, runs.length);
    }

  }

  /**
   * Reverses the order of groups of consecutive styles with the same level parity inside [i,
   * i+len), keeping each group's internal order. Example: parities [1,1,0] become [third, first,
   * second].
   */
  private static void reverseRange(TextStyle[] runs, int i, int len)
  {
    if (len <= 1)
    {
      return;
    }

    TextStyle[] reversed = new TextStyle[len];
    int run = i;
    int runParity = -1;
    int runLength = 0;

    for (int j = 0; j <= len; j++)
    {
      if (j < len && runs[i + j].getStyle() % 2 == runParity)
      {
        runLength++;
        continue;
      }

      // A group starting at offset run - i with runLength styles is placed end-aligned from the
      // back of reversed.
      int start = len - (run - i) - runLength;

      // On the first step runLength is 0, so nothing is copied.
      if (runLength == 1)
      {
        reversed[start] = runs[run];
      } else if (runLength > 1)
      {
        ArrayUtils.arrayCopyConverting(runs, run, reversed, start, runLength);
      }

      run = i + j;
      // run equals runs.length at the final step when the range reaches the array's end, hence the
      // bounds check.
      runParity = (run < runs.length) ? runs[run].getStyle() % 2 : -1;
      runLength = 1;
    }

    ArrayUtils.arrayCopyConverting(reversed, 0, runs, i, len);
  }

  private static boolean isBidiControl(char c)
  {
    // buildTransitions emits U+202A, U+202B and U+202C; input text may also carry U+202D and
    // U+202E.
    return (c == '\u202a')
        || (c == '\u202b')
        || (c == '\u202d')
        || (c == '\u202e')
        || (c == '\u202c');
  }

  /**
   * Raises levels from resolved types. At an even level, types 3 and 6 gain 2 and type 1 gains 1;
   * at an odd level, types 0, 3 and 6 gain 1. Example: level 0 with type 3 becomes 2, and level 1
   * with type 0 becomes 2.
   */
  private void adjustNumericLevels()
  {
    for (int i = 0; i < codes.length; i++)
    {
      int type = (int) getField(i, TYPE);
      int level = (int) getField(i, LEVEL);
      if (level % 2 == 0)
      {
        if (type == 6 || type == 3)
        {
          level += 2;
        } else if (type == 1)
        {
          level += 1;
        } else continue;
      } else
      {
        if ((type == 0 || type == 6 || type == 3))
        {
          level += 1;
        } else
        {
          continue;
        }
      }
      setLevel(i, level);
    }
  }
}
