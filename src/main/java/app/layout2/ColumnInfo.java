package app.layout2;

import app.core.IntKeyDictionary;
import app.core.ThreadLocaleRegistry;

/**
 * Property set for one column layout. Values not stored on the instance come from getDefaults(), a
 * shared settings object built once per config id and kept in cache.
 */
final class ColumnInfo extends CellProperties
  implements IndexedStore2
{
  /**
   * When true, currentConfigId() returns -1, so every lookup uses the fixed fallback sizes instead
   * of MarginTable.
   */
  private static boolean disabled;
  /**
   * Keyed by currentConfigId(), including -1. Every read and write goes through lock.
   */
  static IntKeyDictionary<ColumnInfo> cache = new IntKeyDictionary<>();
  /**
   * The same four keys that the static block fills with LineFormat entries.
   */
  static int[] marginKeys = { 2130, 2140, 2150, 2160 };
  private static Object lock = new Object();
  /**
   * Used only for config id -1, in place of MarginTable.marginsForFormat.
   */
  private static MarginTable.Margins defaultSize = new MarginTable.Margins(1800, 1800, 1440, 1440);
  /**
   * Must stay above the static block. Java runs static initializers in textual order, so moving it
   * below would make the block fail with a null reference.
   */
  private static ColumnInfo defaults = new ColumnInfo();
  /** See isMarked. */
  private boolean marked;

  static
  {
    // Entries shared by every config. Margin and spacing keys 2280 to 2330 and 2370 depend on the
    // config and are added in copyDefaults.
    defaults.putRaw(2030, Integer.valueOf(2));
    defaults.putRaw(2040, Boolean.valueOf(false));
    defaults.putRaw(2100, Boolean.valueOf(false));
    defaults.putRaw(2340, Integer.valueOf(0));
    defaults.putRaw(2440, Integer.valueOf(0));
    defaults.putRaw(2450, Boolean.valueOf(false));
    defaults.putRaw(2260, Integer.valueOf(12240));

    defaults.putRaw(2270, Integer.valueOf(15840));
    defaults.putRaw(2210, Integer.valueOf(1));
    defaults.putRaw(2090, Integer.valueOf(0));
    defaults.putRaw(2312, Integer.valueOf(0));
    defaults.putRaw(2070, Integer.valueOf(0));
    defaults.putRaw(2080, Integer.valueOf(0));
    defaults.putRaw(2020, Integer.valueOf(0));

    defaults.putRaw(2190, Integer.valueOf(0));

    defaults.putRaw(2010, Integer.valueOf(0));
    defaults.putRaw(2050, Boolean.valueOf(false));
    defaults.putRaw(2200, Integer.valueOf(1));
    defaults.putRaw(2110, Integer.valueOf(0));
    defaults.putRaw(2120, Integer.valueOf(0));
    defaults.putRaw(2400, Integer.valueOf(0));
    defaults.putRaw(2180, Integer.valueOf(1));

    defaults.putRaw(2360, Boolean.valueOf(true));
    defaults.putRaw(2350, Integer.valueOf(1));

    defaults.putRaw(2060, Boolean.valueOf(false));
    defaults.putRaw(2380, new ItemList13());
    defaults.putRaw(2410, Boolean.valueOf(false));
    defaults.putRaw(2390, Boolean.valueOf(false));
    defaults.putRaw(2140, new LineFormat());
    defaults.putRaw(2160, new LineFormat());
    defaults.putRaw(2130, new LineFormat());
    defaults.putRaw(2150, new LineFormat());
    defaults.putRaw(2220, Integer.valueOf(0));

    defaults.putRaw(2240, Integer.valueOf(0));
    defaults.putRaw(2230, Boolean.valueOf(true));
    defaults.putRaw(2420, Integer.valueOf(0));
    defaults.putRaw(2170, Integer.valueOf(0));
    defaults.putRaw(2430, Integer.valueOf(0));
    defaults.putRaw(2500, Integer.valueOf(1));
    defaults.putRaw(2530, Integer.valueOf(0));
    defaults.putRaw(2520, Integer.valueOf(1));
    defaults.putRaw(2510, Integer.valueOf(0));

    defaults.putRaw(2540, Integer.valueOf(0));
    defaults.putRaw(2600, Integer.valueOf(3));
    defaults.putRaw(2630, Integer.valueOf(2));
    defaults.putRaw(2620, Integer.valueOf(1));

    defaults.putRaw(2610, Integer.valueOf(0));
    defaults.putRaw(2650, Integer.valueOf(0));
    defaults.putRaw(2250, Integer.valueOf(0));
  }

  static int currentConfigId()
  {
    // -1 stands for no config and selects the fallbacks in resolveSize, resolveMargin and
    // resolveSpacing.
    return disabled ? -1 : ThreadLocaleRegistry.getLocale().getLcid();
  }

  /**
   * The lock covers only the cache access, not the build. Two threads missing at once each build
   * an instance, and the later cache.set replaces the earlier one.
   */
  private static ColumnInfo currentSettings()
  {
    int localeId = currentConfigId();

    ColumnInfo settings = null;
    synchronized (lock)
    {
      settings = cache.get(localeId);
    }
    if (settings != null)
    {
      return settings;
    }

    settings = new ColumnInfo();

    // Filled completely before it is published, so a reader never gets a half-built instance from
    // the cache.
    copyDefaults(settings, localeId);

    synchronized (lock)
    {
      cache.set(localeId, settings);
    }
    return settings;
  }

  private static void copyDefaults(ColumnInfo settings, int localeId)
  {
    // Shared defaults go in first, then the per-config margins and spacing are added on top.
    for (int i = 0; i < defaults.getCount(); i++)
    {
      settings.putRaw(defaults.keyAt(i), defaults.valueAt(i));
    }
    MarginTable.Margins localSize = resolveSize(localeId);
    settings.putRaw(2280, Integer.valueOf(localSize.leftInset));
    settings.putRaw(2290, Integer.valueOf(localSize.topInset));
    settings.putRaw(2300, Integer.valueOf(localSize.rightInset));
    settings.putRaw(2310, Integer.valueOf(localSize.bottomInset));
    // Both use useDefault false, so config -1 gives 720 here, while applyDefaults gives 708 for
    // the same keys.
    settings.putRaw(2320, Integer.valueOf(resolveMargin(localeId, false)));
    settings.putRaw(2330, Integer.valueOf(resolveMargin(localeId, false)));
    settings.delete(2370);
    settings.putRaw(2370, Integer.valueOf(resolveSpacing(localeId, false)));
  }

  /**
   * Same rule as resolveMargin. A real config id takes MarginTable's code, and -1 gives 708 when
   * useDefault is set, otherwise 720.
   */
  private static int resolveSpacing(int localeId, boolean useDefault)
  {
    if (localeId != -1)
    {
      return MarginTable.codeForFormat(localeId);
    }
    return useDefault ? 708 : 720;
  }

  private static int resolveMargin(int localeId, boolean useDefault)
  {
    if (localeId != -1)
    {
      return MarginTable.codeForFormat(localeId);
    }
    return useDefault ? 708 : 720;
  }

  private static MarginTable.Margins resolveSize(int localeId)
  {
    return localeId != -1 ? MarginTable.marginsForFormat(localeId) : defaultSize;
  }

  /**
   * Reads the current config's shared settings, never a particular instance.
   */
  static Object getSetting(int field)
  {
    return currentSettings().getLocal(field);
  }

  /**
   * A null handler drops the warning without error.
   */
  private static void addWarning(EventHandler handler, String message)
  {
    if (handler != null)
    {
      handler.handle(new FormatMapper(16777216, 0, message));
    }
  }

  int getRowCount()
  {
    return ((Integer)getOrDefault(2010)).intValue();
  }

  boolean isCompact()
  {
    return ((Boolean)getOrDefault(2450)).booleanValue();
  }

  int getLineSpacing()
  {
    return ((Integer)getOrDefault(2630)).intValue();
  }

  boolean isGridVisible()
  {
    return ((Boolean)getOrDefault(2230)).booleanValue();
  }

  int getBottomOffset()
  {
    return ((Integer)getOrDefault(2540)).intValue();
  }

  int getIndentLeft()
  {
    return ((Integer)getOrDefault(2220)).intValue();
  }

  int getSpacingAfter()
  {
    return ((Integer)getOrDefault(2520)).intValue();
  }

  int getIndentRight()
  {
    return ((Integer)getOrDefault(2240)).intValue();
  }

  int getSpacingBefore()
  {
    return ((Integer)getOrDefault(2530)).intValue();
  }

  int getColumnCount()
  {
    return ((Integer)getOrDefault(2350)).intValue();
  }

  int getMaxLines()
  {
    return ((Integer)getOrDefault(2510)).intValue();
  }

  boolean isBordered()
  {
    return ((Boolean)getOrDefault(2040)).booleanValue();
  }

  void resetPaging()
  {
    setValue2(2500, Integer.valueOf(0));
  }

  int getLetterSpacing()
  {
    return ((Integer)getOrDefault(2070)).intValue();
  }

  int getPaging()
  {
    return ((Integer)getOrDefault(2500)).intValue();
  }

  int getColumnGap()
  {
    return ((Integer)getOrDefault(2190)).intValue();
  }

  void setCompact() {
      setValue2(2450, true);
  }

  /**
   * Changing key 2260 or 2270 (page width or height) also removes the locally stored 2090, so that
   * value falls back to the shared settings.
   */
  @Override
  public final void put(int key, Object value)
  {
    if ((key == 2260) || (key == 2270))
    {
      delete(2090);
    }
    setValue2(key, value);
  }

  int getTopPadding()
  {
    return ((Integer)getOrDefault(2120)).intValue();
  }

  ItemList13 getColumnList()
  {
    return (ItemList13)getOrDefault(2380);
  }

  int getBottomPadding()
  {
    return ((Integer)getOrDefault(2110)).intValue();
  }

  int getHeaderHeight()
  {
    return ((Integer)getOrDefault(2370)).intValue();
  }

  int getGutter()
  {
    return ((Integer)getOrDefault(2180)).intValue();
  }

  boolean hasColumns()
  {
    return ((Boolean)getOrDefault(2360)).booleanValue();
  }

  int getLineHeight()
  {
    return ((Integer)getOrDefault(2210)).intValue();
  }

  void setDefaultSpacing()
  {
    setValue2(2240, Integer.valueOf(1));
  }

  int getRightPadding()
  {
    return ((Integer)getOrDefault(2080)).intValue();
  }

  int getColumnGapDefault()
  {
    return ((Integer)getOrDefault(2190)).intValue();
  }

  int getPageHeight()
  {
    return ((Integer)getOrDefault(2270)).intValue();
  }

  boolean isBreakable()
  {
    return ((Boolean)getOrDefault(2060)).booleanValue();
  }

  /** Whether the page numbering restarts in this section (w:pgNumType w:start given, key 2050). */
  final boolean hasStartPageNumber()
  {
    return ((Boolean)getOrDefault(2050)).booleanValue();
  }

  /** The number the page numbering of the section starts at (key 2200). */
  final int getStartPageNumber()
  {
    return ((Integer)getOrDefault(2200)).intValue();
  }

  int getRowSpan()
  {
    return ((Integer)getOrDefault(2200)).intValue();
  }

  boolean isNoWrap()
  {
    return ((Boolean)getOrDefault(2390)).booleanValue();
  }

  int getPageWidth()
  {
    return ((Integer)getOrDefault(2260)).intValue();
  }

  void normalizeColumns(EventHandler eventHandler)
  {
    if (!hasColumns())
    {
      while ((getColumnCount() < getColumnList().size()) && (getColumnList().size() > 0))
      {
        getColumnList().removeAt(getColumnList().size() - 1);
        addWarning(eventHandler, "Extra column definitions found, removed.");
      }
      for (int i = 0; i < getColumnList().size(); i++)
      {
        // A zero width is treated as missing and replaced by the fixed default, with one warning
        // per column.
        if (getColumnList().getItem(i).getWidth() == 0)
        {
          getColumnList().getItem(i).setWidth(9690);
          addWarning(eventHandler, "Column width is missed, used default value 17.09 cm.");
        }
      }
      int colWidthCount = getColumnList().size();
      // An empty definition list switches the instance to hasColumns true, so later calls skip
      // this normalization.
      if (colWidthCount == 0)
      {
        setHasColumns(true);
      }
      // The column count never exceeds the number of width definitions left.
      if (getColumnCount() > colWidthCount)
      {
        setColumnCount(colWidthCount);
      }
    }
  }

  boolean isUnderlined()
  {
    return ((Boolean)getOrDefault(2050)).booleanValue();
  }

  boolean isPrintable()
  {
    return ((Boolean)getOrDefault(2410)).booleanValue();
  }

  int getMarginLeft()
  {
    return ((Integer)getOrDefault(2310)).intValue();
  }

  int getPageColumns()
  {
    return ((Integer)getOrDefault(2030)).intValue();
  }

  int getMarginBottom()
  {
    return ((Integer)getOrDefault(2300)).intValue();
  }

  int getCellPadding()
  {
    return ((Integer)getOrDefault(2340)).intValue();
  }

  int getMarginRight()
  {
    return ((Integer)getOrDefault(2290)).intValue();
  }

  void setHeaderRows(int rows)
  {
    setValue2(2020, Integer.valueOf(rows));
  }

  int getMarginTop()
  {
    return ((Integer)getOrDefault(2280)).intValue();
  }

  /**
   * Page top margin (key 2300); the usable width subtracts 2280 and 2290, the left and right ones.
   */
  int getTopMargin()
  {
    return ((Integer)getOrDefault(2300)).intValue();
  }

  /**
   * Page bottom margin (key 2310).
   */
  int getBottomMargin()
  {
    return ((Integer)getOrDefault(2310)).intValue();
  }

  /**
   * Space between text columns (key 2370, the gap getUsableHeight subtracts between columns).
   */
  int getColumnSpacing()
  {
    return getHeaderHeight();
  }

  void setColumnSpacing(int value)
  {
    setHeaderHeight(value);
  }

  /**
   * Equal-width columns (key 2360): the column definitions are then ignored.
   */
  void setEvenlySpaced(boolean value)
  {
    setHasColumns(value);
  }

  /**
   * An integer value by key, falling back to the shared settings (e.g. 2250, the section rsid).
   */
  int getIntSetting(int key)
  {
    return ((Integer)getOrDefault(key)).intValue();
  }

  /**
   * Falls back through getOrDefault.
   */
  public final Object lookup(int key)
  {
    return getOrDefault(key);
  }

  void setBordered(boolean bordered)
  {
    setValue2(2040, Boolean.valueOf(bordered));
  }

  void setColumnGap(int columnGap)
  {
    setValue2(2190, Integer.valueOf(columnGap));
  }

  void setGutter(int gutter)
  {
    setValue2(2180, Integer.valueOf(gutter));
  }

  /**
   * Sets the number the line numbering of the section starts at (w:lnNumType w:start, key 2180,
   * stored one higher than written). Page extraction passes the number the first extracted page's
   * first line had in the whole document, so the numbers carry on.
   */
  void setColumnStart(int lineNumber)
  {
    setValue2(2180, Integer.valueOf(lineNumber));
  }

  /**
   * Fills only keys absent on this instance and never overwrites existing values. With config -1,
   * keys 2320, 2330 and 2370 get 708, not 720.
   */
  void applyDefaults()
  {
    int localeId = currentConfigId();
    MarginTable.Margins localSize = resolveSize(localeId);
    if (isAbsent(2280))
    {
      setValue2(2280, Integer.valueOf(localSize.leftInset));
    }
    if (isAbsent(2290))
    {
      setValue2(2290, Integer.valueOf(localSize.topInset));
    }
    if (isAbsent(2300))
    {
      setValue2(2300, Integer.valueOf(localSize.rightInset));
    }
    if (isAbsent(2310))
    {
      setValue2(2310, Integer.valueOf(localSize.bottomInset));
    }
    if (isAbsent(2320))
    {
      setValue2(2320, Integer.valueOf(resolveMargin(localeId, true)));
    }
    if (isAbsent(2330))
    {
      setValue2(2330, Integer.valueOf(resolveMargin(localeId, true)));
    }
    if (isAbsent(2370))
    {
      setValue2(2370, Integer.valueOf(resolveSpacing(localeId, true)));
    }
  }

  void setRowCount(int rowCount)
  {
    setValue2(2010, Integer.valueOf(rowCount));
  }

  void setRowSpan(int rowSpan)
  {
    setValue2(2200, Integer.valueOf(rowSpan));
  }

  void setHeaderHeight(int value)
  {
    setValue2(2370, Integer.valueOf(value));
  }

  /**
   * Local value only, with no fallback to the shared settings.
   */
  @Override
  public final Object peek(int key)
  {
    return getLocal(key);
  }

  void setPageColumns(int numColumns)
  {
    setValue2(2030, Integer.valueOf(numColumns));
  }

  /**
   * Gives target the text columns of these settings: the column count, the equal-width flag, the
   * spacing and the column definitions (keys 2350, 2360, 2370 and 2380). A key not held here is
   * removed from target, so it falls back to its default there.
   */
  void setColumns(ColumnInfo target)
  {
    copyAttrs(target, 2350, 2360, 2370, 2380);
  }

  /** Takes over every setting held locally by source; settings source does not hold are kept. */
  void setFrom(ColumnInfo source)
  {
    source.copyInto(this, false);
  }

  void setColumnCount(int numColumns)
  {
    setValue2(2350, Integer.valueOf(numColumns));
  }

  LineFormat getBorderRight()
  {
    return (LineFormat)getOrDefault(2160);
  }

  void setIndent(int indent)
  {
    setValue2(2170, Integer.valueOf(indent));
  }

  LineFormat getBorderLeft()
  {
    return (LineFormat)getOrDefault(2140);
  }

  void setMarginLeft(int marginLeft)
  {
    setValue2(2310, Integer.valueOf(marginLeft));
  }

  LineFormat getBorderBottom()
  {
    return (LineFormat)getOrDefault(2150);
  }

  void setMarginBottom(int marginBottom)
  {
    setValue2(2300, Integer.valueOf(marginBottom));
  }

  LineFormat getBorderTop()
  {
    return (LineFormat)getOrDefault(2130);
  }

  /**
   * Shared-settings value only, ignoring anything stored locally.
   */
  @Override
  public final Object fetch(int key)
  {
    return getDefault(key);
  }

  /**
   * Page width minus keys 2280 and 2290, and also minus 2312 when the flag is set. For example,
   * 12240 − 1800 − 1800 = 8640.
   */
  int getUsableWidth(boolean useMarginTop)
  {
    int marginTop = 0;
    if (useMarginTop)
    {
      marginTop = getPaddingTop();
    }
    return getPageWidth() - getMarginTop() - getMarginRight() - marginTop;
  }

  /**
   * Subtracts one header-height gap between each pair of columns. For example, 8640 wide with 2
   * columns and 720 gives 8640 − 720 = 7920. Math.max keeps a count of 0 from adding width back.
   */
  int getUsableHeight(boolean useMarginLeft)
  {
    hasColumns();
    int columnCount = getColumnCount();
    int usableWidth = getUsableWidth(useMarginLeft);
    return usableWidth - Math.max(columnCount - 1, 0) * getHeaderHeight();
  }

  void setHasColumns(boolean hasColumns)
  {
    setValue2(2360, Boolean.valueOf(hasColumns));
  }

  void setBreakable(boolean breakable)
  {
    setValue2(2060, Boolean.valueOf(breakable));
  }

  void setNoWrap(boolean value)
  {
    setValue2(2390, Boolean.valueOf(value));
  }

  void setColumnList(ItemList13 columnDefinitions)
  {
    setValue2(2380, columnDefinitions);
  }

  /** The text direction of the section (w:textDirection, key 2440); 0 and 4 run horizontally. */
  int getTextDirection()
  {
    return ((Integer)getOrDefault(2440)).intValue();
  }

  int getPageStart()
  {
    return ((Integer)getOrDefault(2420)).intValue();
  }

  int getPageEnd()
  {
    return ((Integer)getOrDefault(2430)).intValue();
  }

  int getBlockCount()
  {
    return ((Integer)getOrDefault(2400)).intValue();
  }

  int getPaddingTop()
  {
    return ((Integer)getOrDefault(2312)).intValue();
  }

  int getFooterMargin()
  {
    return ((Integer)getOrDefault(2330)).intValue();
  }

  int getHeaderMargin()
  {
    return ((Integer)getOrDefault(2320)).intValue();
  }

  int getIndent()
  {
    return ((Integer)getOrDefault(2170)).intValue();
  }

  void setUnderlined()
  {
    setValue2(2050, Boolean.valueOf(true));
  }

  int getHeaderRows()
  {
    return ((Integer)getOrDefault(2020)).intValue();
  }

  /**
   * Whether an ODF master page of these settings has already listed its first page (set by the
   * page layout reader; not a stored property, so copies start unmarked).
   */
  boolean isMarked()
  {
    return this.marked;
  }

  void setMarked(boolean value)
  {
    this.marked = value;
  }

  /**
   * Stores a value as it is; unlike put, a page size does not drop the stored 2090.
   */
  private void putRaw(int key, Object value)
  {
    setValue(key, value);
  }

  /**
   * True when no value of its own is stored under the key.
   */
  private boolean isAbsent(int key)
  {
    return !hasKey(key);
  }

  /**
   * The fallback source for every getOrDefault on this class.
   */
  @Override
  protected final PropertySet4 getDefaults()
  {
    return currentSettings();
  }

  /** A page border of the section (keys 2130 to 2160) that is drawn. */
  @Override
  boolean hasBorder()
  {
    return hasVisibleBorderAt(2130, 2140, 2150, 2160);
  }

  /**
   * The distance of the line numbers from the text (w:lnNumType w:distance, key 2400), in twips; the
   * value need not be stored as an Integer, as SectPrWriter reads it.
   */
  int getLineNumberDistance()
  {
    return app.core.Base64Codec3.parseNumber(String.valueOf(getOrDefault(2400)));
  }
}
