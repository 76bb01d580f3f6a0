/*
 * Holds one style's values: integer measures and modes, a packed bit field of boolean attributes,
 * and five nested parts (border, shading, paragraph format, frame, box). The static initializer
 * reads the defaults once from DocumentProperties, multiplying most measures by 50. Each new
 * instance starts from these defaults and shares the default nested parts until they are replaced.
 * Every setter calls checkNotFrozen first, and the nested-part getters create a part for the owner
 * when the field is null. equals and computeHash cover the same fields, which lets canonicalize
 * pool equal styles in the owner's styleCache.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;
import java.util.Objects;

final class TextStyle2 extends HashableModel
{
  private static final int FLAG_CLIPPED   = 0x40000;
  private static final int FLAG_ROTATED   = 0x20000;
  private static final int FLAG_MIRRORED  = 0x10000;
  private static final int FLAG_COMPACT   = 0x100000;
  /**
   * Read by both isHidden and isReady, and set by markReady.
   */
  private static final int FLAG_HIDDEN    = 0x80000;
  private static final int FLAG_LOCKED    = 0x4000;
  /**
   * Backs isVisible and setVisible; computeFlags sets it on every new style.
   */
  private static final int FLAG_READY     = 0x2000;
  private static final int FLAG_SLOPED    = 0x20;
  private static final int FLAG_STRUCK    = 0x800;
  private static final int FLAG_SHADOWED  = 0x1000;
  private static final int FLAG_BOLD      = 0x40;
  private static final int FLAG_HATCHED   = 8;
  private static final int FLAG_SUPERSCRIPT = 128;
  private static final int FLAG_BORDERED  = 512;
  private static final int FLAG_DASHED    = 4;
  private static final int FLAG_ITALIC    = 1024;
  private static final int FLAG_OUTLINED  = 16;
  private static final int FLAG_UNDERLINED = 256;

  /**
   * Not final because the static initializer either keeps the raw value of property 1175 or
   * replaces it with 50 times property 1170.
   */
  private static int defaultLevel;
  private static final int defaultStartX;
  private static final int defaultEndX;
  private static final int defaultStartY;
  private static final int defaultEndY;
  private static final int defaultTabWidth;
  private static final int defaultTabPosition;
  private static final int defaultIndentation;
  private static final int defaultHeight;
  private static final int defaultLineMode;
  private static final int defaultPageCount;
  private static final int defaultAlignmentMode;
  private static final int defaultRowSpan;
  private static final int defaultSequence;
  private static final boolean defaultDashed;
  private static final boolean defaultHatched;
  private static final boolean defaultOutlined;
  private static final boolean defaultSloped;
  private static final boolean defaultBold;
  private static final boolean defaultSuperscript;
  private static final boolean defaultUnderlined;
  private static final boolean defaultBordered;
  private static final boolean defaultItalic;
  private static final boolean defaultStruck;
  private static final boolean defaultShadowed;
  private static final boolean defaultEnabled;
  private static final int defaultFontStyle;
  /**
   * Set only when property 1175 is non-zero; computeFlags then adds FLAG_MIRRORED to every new
   * style's flags.
   */
  private static boolean defaultLegacyMode;
  private static final Spacing defaultBorder;
  private static final StyleSlots defaultShading;
  private static final IndexedSpans defaultFrame;
  private static final MetricsState defaultBox;
  /**
   * Shared paragraph format, frozen at the end of the static initializer; new styles point to it
   * until setFont replaces it.
   */
  static ParagraphFormat3 defaultFont;

  static
  {
    // A non-zero property 1175 is used unscaled and turns on legacy mode; otherwise the level is
    // 50 times property 1170, e.g. 12 gives 600.
    defaultLevel = ((Integer)DocumentProperties.getDefaultProperty(1175)).intValue();
    if (defaultLevel != 0)
      defaultLegacyMode = true;
    else
      defaultLevel = 50 * ((Integer)DocumentProperties.getDefaultProperty(1170)).intValue();
    // Measures are stored as 50 times the default property value, e.g. a default of 20 becomes
    // 1000.
    defaultStartX = 50 * ((Integer)DocumentProperties.getDefaultProperty(1160)).intValue();
    defaultEndX = 50 * ((Integer)DocumentProperties.getDefaultProperty(1150)).intValue();
    defaultStartY = 50 * ((Integer)DocumentProperties.getDefaultProperty(1592)).intValue();
    defaultEndY = 50 * ((Integer)DocumentProperties.getDefaultProperty(1593)).intValue();
    // Both come from the same LineSpacing2 default: the row, scaled by 50, becomes the height, and
    // the column, unscaled, becomes the sequence.
    defaultHeight = 50 * ((LineSpacing2)DocumentProperties.getDefaultProperty(1650)).getRow();
    defaultSequence = ((LineSpacing2)DocumentProperties.getDefaultProperty(1650)).getColumn();
    defaultTabWidth = 50 * ((Integer)DocumentProperties.getDefaultProperty(1200)).intValue();
    defaultTabPosition = 50 * ((Integer)DocumentProperties.getDefaultProperty(1205)).intValue();
    defaultIndentation = 50 * ((Integer)DocumentProperties.getDefaultProperty(1220)).intValue();
    defaultRowSpan = 50 * ((Integer)DocumentProperties.getDefaultProperty(1225)).intValue();
    defaultDashed = ((Boolean)DocumentProperties.getDefaultProperty(1040)).booleanValue();
    defaultHatched = ((Boolean)DocumentProperties.getDefaultProperty(1050)).booleanValue();
    defaultOutlined = ((Boolean)DocumentProperties.getDefaultProperty(1060)).booleanValue();
    defaultSloped = ((Boolean)DocumentProperties.getDefaultProperty(1470)).booleanValue();
    defaultBold = ((Boolean)DocumentProperties.getDefaultProperty(1022)).booleanValue();
    defaultSuperscript = ((Boolean)DocumentProperties.getDefaultProperty(1070)).booleanValue();
    defaultUnderlined = ((Boolean)DocumentProperties.getDefaultProperty(1090)).booleanValue();
    defaultBordered = ((Boolean)DocumentProperties.getDefaultProperty(1080)).booleanValue();
    defaultItalic = ((Boolean)DocumentProperties.getDefaultProperty(1240)).booleanValue();
    defaultStruck = ((Boolean)DocumentProperties.getDefaultProperty(1250)).booleanValue();
    // Modes, counts and style codes are kept unscaled.
    defaultLineMode = ((Integer)DocumentProperties.getDefaultProperty(1510)).intValue();
    defaultShadowed = ((Boolean)DocumentProperties.getDefaultProperty(1560)).booleanValue();
    defaultPageCount = ((Integer)DocumentProperties.getDefaultProperty(1000)).intValue();
    defaultAlignmentMode = ((Integer)DocumentProperties.getDefaultProperty(1020)).intValue();
    defaultEnabled = ((Boolean)DocumentProperties.getDefaultProperty(1130)).booleanValue();
    defaultFontStyle = ((Integer)DocumentProperties.getDefaultProperty(1280)).intValue();
    // These shared parts get true as the second constructor argument, while the parts the getters
    // create per owner get false.
    defaultBorder = new Spacing(null, true);
    defaultShading = new StyleSlots(null, true);
    defaultFrame = new IndexedSpans(null, true);
    defaultBox = new MetricsState(null, true);
    defaultFont = new ParagraphFormat3(null, false);
    defaultFont.setWrapMode(((Integer)DocumentProperties.getDefaultProperty(1480)).intValue());
    defaultFont.setFirstLine(50 * ((Integer)DocumentProperties.getDefaultProperty(1310)).intValue());
    IntPair5 l = (IntPair5)DocumentProperties.getDefaultProperty(1430);
    defaultFont.setSpaceBefore(ParagraphFormat3.fromValueAndMode(l.getValue(), l.getMode()));
    defaultFont.setDropCap(((Integer)DocumentProperties.getDefaultProperty(1340)).intValue());
    defaultFont.setLeftIndent(50 * ((Integer)DocumentProperties.getDefaultProperty(1292)).intValue());
    defaultFont.setRightIndent(50 * ((Integer)DocumentProperties.getDefaultProperty(1302)).intValue());
    defaultFont.setWidowControl(((Integer)DocumentProperties.getDefaultProperty(1320)).intValue());
    defaultFont.setLineRule(((Integer)DocumentProperties.getDefaultProperty(1290)).intValue());
    defaultFont.setAlignment(((Integer)DocumentProperties.getDefaultProperty(1330)).intValue());
    defaultFont.setOutline(((Integer)DocumentProperties.getDefaultProperty(1300)).intValue());
    defaultFont.setSpaceAfter(50 * ((Integer)DocumentProperties.getDefaultProperty(1500)).intValue());
    defaultFont.setLineSpacing(50 * ((Integer)DocumentProperties.getDefaultProperty(1490)).intValue());
    // Tab stop and keep-next copy the already scaled space-after and line-spacing values rather
    // than reading properties of their own, so these two lines must stay after the setters they
    // read from.
    defaultFont.setTabStop(defaultFont.getSpaceAfter());
    defaultFont.setKeepNext(defaultFont.getLineSpacing());
    // Page break is the negation of property 1660.
    defaultFont.setPageBreak(!((Boolean)DocumentProperties.getDefaultProperty(1660)).booleanValue());
    // Freezing comes last, once every value is set, because every new style shares this instance.
    defaultFont.freeze();
  }

  private int level;
  private int startX;
  private int endX;
  private int startY;
  private int endY;
  private int height;
  private int sequence;
  private int tabWidth;
  private int tabPosition;
  private int indentation;
  private int rowSpan;
  private int pageCount;
  /**
   * -1 means no explicit count, and getExplicitCount then falls back to pageCount.
   */
  private int explicitCount;
  /**
   * -1 marks an unset row or column index, which is what hasRowIndex and hasColumnIndex test.
   */
  private int rowIndex;
  private int columnIndex;
  private int alignmentMode;
  private int lineMode;
  private int fontStyle;
  private int flags;
  private Spacing border;
  private StyleSlots shading;
  private ParagraphFormat3 font;
  private IndexedSpans frame;
  private MetricsState box;
  private int offset;

  /**
   * Starts every field at its class default, with offset 0 and the three -1 sentinels, and shares
   * the default nested parts instead of copying them.
   */
  TextStyle2(DocumentContext owner)
  {
    super(owner);
    this.level = defaultLevel;
    this.startX = defaultStartX;
    this.endX = defaultEndX;
    this.startY = defaultStartY;
    this.endY = defaultEndY;
    this.height = defaultHeight;
    this.sequence = defaultSequence;
    this.tabWidth = defaultTabWidth;
    this.tabPosition = defaultTabPosition;
    this.indentation = defaultIndentation;
    this.rowSpan = defaultRowSpan;
    this.pageCount = defaultPageCount;
    this.offset = 0;
    this.explicitCount = -1;
    this.rowIndex = -1;
    this.columnIndex = -1;
    this.alignmentMode = defaultAlignmentMode;
    this.lineMode = defaultLineMode;
    this.fontStyle = defaultFontStyle;
    this.border = defaultBorder;
    this.shading = defaultShading;
    this.font = defaultFont;
    this.frame = defaultFrame;
    this.box = defaultBox;
    this.flags = computeFlags();
  }

  /**
   * Sets or clears one mask; XOR with the all-ones long, cast to int, gives the bitwise complement
   * of flag. Example: clearing FLAG_BOLD (0x40) from 0x2042 leaves 0x2002.
   */
  private void setFlags(boolean setBit, int flag)
  {
    this.flags = (setBit ? (this.flags | flag) : (this.flags & (int)(flag ^ 0xFFFFFFFFFFFFFFFFL)));
  }

  /**
   * Builds a new style with the same owner and values. pageCount is set before the explicit count,
   * so setExplicitCount compares against the copied page count. The nested parts are passed by
   * reference, so the copy and the source share them, and reading them through the getters can
   * create missing parts on the source. flags is copied directly, bypassing the per-bit setters.
   */
  static TextStyle2 copyOf(TextStyle2 source)
  {
    Objects.requireNonNull(source, "pr");
    TextStyle2 result = new TextStyle2(source.getOwner());
    result.setLevel(source.level);
    result.setStartX(source.startX);
    result.setEndX(source.endX);
    result.setStartY(source.startY);
    result.setEndY(source.endY);
    result.setTabWidth(source.tabWidth);
    result.setTabPosition(source.tabPosition);
    result.setIndentation(source.indentation);
    result.setRowSpan(source.rowSpan);
    result.setHeight(source.height);
    result.setAlignmentMode(source.alignmentMode);
    result.setSequence(source.sequence);
    result.setPageCount(source.pageCount);
    result.setExplicitCount(source.getExplicitCount());
    result.setColumnIndex(source.columnIndex);
    result.setRowIndex(source.rowIndex);
    result.setFontStyle(source.fontStyle);
    result.setLineMode(source.lineMode);
    result.setOffset(source.offset);
    result.flags = source.flags;
    result.setBorder(source.getBorder());
    result.setShading(source.getShading());
    result.setFont(source.getFont(true));
    result.setFrame(source.getFrame());
    result.setBox(source.getBox());
    return result;
  }

  /**
   * Hashes the same fields equals compares. The nested parts are read through their creating
   * getters, so hashing can allocate a missing part, and the explicit count is hashed in its
   * effective form.
   */
  @Override
  protected final void computeHash()
  {
    hashIntValue(this.level);
    hashIntValue(this.startX);
    hashIntValue(this.endX);
    hashIntValue(this.tabWidth);
    hashIntValue(this.tabPosition);
    hashIntValue(this.indentation);
    hashIntValue(this.rowSpan);
    hashIntValue(this.startY);
    hashIntValue(this.endY);
    hashIntValue(this.height);
    hashIntValue(this.alignmentMode);
    hashIntValue(this.sequence);
    hashIntValue(this.pageCount);
    hashIntValue(getExplicitCount());
    hashIntValue(this.columnIndex);
    hashIntValue(this.rowIndex);
    hashIntValue(this.fontStyle);
    hashIntValue(this.lineMode);
    hashObject(getBorder());
    hashObject(getShading());
    hashObject(getFont(true));
    hashObject(getFrame());
    hashObject(getBox());
    hashIntValue(this.flags);
    hashIntValue(this.offset);
  }

  /**
   * Comparing getExplicitCount makes a stored -1 equal to an explicit value matching pageCount;
   * the nested parts are compared with equalsNullSafe after their getters have created any missing
   * ones.
   */
  @Override
  public final boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (!isSameKind(other))
      return false;
    TextStyle2 that = (TextStyle2)other;
    return (this.level == that.level) &&
      (this.startX == that.startX) &&
      (this.endX == that.endX) &&
      (this.startY == that.startY) &&
      (this.endY == that.endY) &&
      (this.tabWidth == that.tabWidth) &&
      (this.tabPosition == that.tabPosition) &&
      (this.indentation == that.indentation) &&
      (this.rowSpan == that.rowSpan) &&
      (this.height == that.height) &&
      (this.alignmentMode == that.alignmentMode) &&
      (this.sequence == that.sequence) &&
      (this.pageCount == that.pageCount) &&
      (getExplicitCount() == that.getExplicitCount()) &&
      (this.rowIndex == that.rowIndex) &&
      (this.columnIndex == that.columnIndex) &&
      (this.fontStyle == that.fontStyle) &&
      (this.lineMode == that.lineMode) &&
      (ObjectUtils.equalsNullSafe(getBorder(), that.getBorder())) &&
      (ObjectUtils.equalsNullSafe(getShading(), that.getShading())) &&
      (ObjectUtils.equalsNullSafe(getFont(true), that.getFont(true))) &&
      (ObjectUtils.equalsNullSafe(getFrame(), that.getFrame())) &&
      (ObjectUtils.equalsNullSafe(getBox(), that.getBox())) &&
      (this.offset == that.offset) &&
      (this.flags == that.flags);
  }

  /**
   * FLAG_READY is always set and FLAG_MIRRORED only in legacy mode; the clipped, rotated, compact,
   * hidden and locked bits start clear.
   */
  private static int computeFlags()
  {
    int bits = defaultEnabled ? FLAG_ENABLED : 0;
    if (defaultDashed)
      bits |= FLAG_DASHED;
    if (defaultHatched)
      bits |= FLAG_HATCHED;
    if (defaultOutlined)
      bits |= FLAG_OUTLINED;
    if (defaultSloped)
      bits |= FLAG_SLOPED;
    if (defaultBold)
      bits |= FLAG_BOLD;
    if (defaultSuperscript)
      bits |= FLAG_SUPERSCRIPT;
    if (defaultUnderlined)
      bits |= FLAG_UNDERLINED;
    if (defaultBordered)
      bits |= FLAG_BORDERED;
    if (defaultItalic)
      bits |= FLAG_ITALIC;
    if (defaultStruck)
      bits |= FLAG_STRUCK;
    if (defaultShadowed)
      bits |= FLAG_SHADOWED;
    bits |= FLAG_READY;
    if (defaultLegacyMode)
      bits |= FLAG_MIRRORED;
    return bits;
  }

  /**
   * With create false this can return null. With create true, a null font is replaced by an
   * unfrozen ParagraphFormat3 for the owner, filled value by value from defaultFont, with page
   * break read again from property 1660. Because the constructor starts with defaultFont, the font
   * can only be null after setFont was given null.
   */
  final ParagraphFormat3 getFont(boolean create)
  {
    if ((this.font == null) && (create))
    {
      this.font = new ParagraphFormat3(getOwner(), false);
      this.font.setWrapMode(defaultFont.getWrapMode());
      this.font.setFirstLine(defaultFont.getFirstLine());
      this.font.setSpaceBefore(defaultFont.getSpaceBefore());
      this.font.setDropCap(defaultFont.getDropCap());
      this.font.setLeftIndent(defaultFont.getLeftIndent());
      this.font.setRightIndent(defaultFont.getRightIndent());
      this.font.setWidowControl(defaultFont.getWidowControl());
      this.font.setLineRule(defaultFont.getLineRule());
      this.font.setAlignment(defaultFont.getAlignment());
      this.font.setOutline(defaultFont.getOutline());
      this.font.setSpaceAfter(defaultFont.getSpaceAfter());
      this.font.setLineSpacing(defaultFont.getLineSpacing());
      this.font.setTabStop(defaultFont.getTabStop());
      this.font.setKeepNext(defaultFont.getKeepNext());
      this.font.setPageBreak(!((Boolean)DocumentProperties.getDefaultProperty(1660)).booleanValue());
    }
    return this.font;
  }

  final ParagraphFormat3 getFontOrCreate()
  {
    return getFont(true);
  }

  /**
   * Frame, box, border and shading follow one pattern: a null field is replaced by a new unfrozen
   * part for the owner, so these getters never return null.
   */
  final IndexedSpans getFrame()
  {
    if (this.frame == null)
      this.frame = new IndexedSpans(getOwner(), false);
    return this.frame;
  }

  final MetricsState getBox()
  {
    if (this.box == null)
      this.box = new MetricsState(getOwner(), false);
    return this.box;
  }

  final Spacing getBorder()
  {
    if (this.border == null)
      this.border = new Spacing(getOwner(), false);
    return this.border;
  }

  final StyleSlots getShading()
  {
    if (this.shading == null)
      this.shading = new StyleSlots(getOwner(), false);
    return this.shading;
  }

  // Returns the shared instance equal to the given style, registering it when none exists yet.
  static TextStyle2 canonicalize(TextStyle2 style)
  {
    // A null argument becomes a new style with no owner, which the next check returns
    // unregistered.
    if (style == null)
      style = new TextStyle2(null);
    // Styles without an owner, and frozen styles, come back unchanged.
    if (style.getOwner() == null)
      return style;
    if (style.isFrozen())
      return style;
    // The lookup uses equals and computeHash, so any style with the same values maps to the first
    // one registered.
    TextStyle2 existing = MapUtils.mapGetOrNull(style.getOwner().styleCache, style);
    if (existing == null)
    {
      existing = style;
      MapUtil.add(style.getOwner().styleCache, style, style);
    }
    return existing;
  }

  final boolean isRotated()
  {
    return (this.flags & FLAG_ROTATED) != 0;
  }

  final void setRotated(boolean value)
  {
    // Each setter calls checkNotFrozen before it changes anything.
    checkNotFrozen();
    setFlags(value, FLAG_ROTATED);
  }

  final int getLevel()
  {
    return this.level;
  }

  final void setLevel(int level)
  {
    checkNotFrozen();
    this.level = level;
  }

  final int getRowSpan()
  {
    return this.rowSpan;
  }

  final void setRowSpan(int rowSpan)
  {
    checkNotFrozen();
    this.rowSpan = rowSpan;
  }

  final boolean isMirrored()
  {
    return (this.flags & FLAG_MIRRORED) != 0;
  }

  final void setMirrored(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_MIRRORED);
  }

  final int getIndentation()
  {
    return this.indentation;
  }

  final void setIndentation(int indentation)
  {
    checkNotFrozen();
    this.indentation = indentation;
  }

  final int getTabPosition()
  {
    return this.tabPosition;
  }

  final void setTabPosition(int tabPosition)
  {
    checkNotFrozen();
    this.tabPosition = tabPosition;
  }

  final boolean isEnabled()
  {
    return (this.flags & FLAG_ENABLED) != 0;
  }

  final void setEnabled(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_ENABLED);
  }

  final int getTabWidth()
  {
    return this.tabWidth;
  }

  final void setTabWidth(int tabWidth)
  {
    checkNotFrozen();
    this.tabWidth = tabWidth;
  }

  /**
   * A tab width left unset (Integer.MIN_VALUE, as PropertyApplier2 leaves it) takes the default
   * of property 1200. A frozen (shared) style is never changed.
   */
  final void resolveTabWidth()
  {
    // Integer.MIN_VALUE is the unset marker; any other value, including 0, is kept.
    if (this.tabWidth == Integer.MIN_VALUE && !isFrozen())
      this.tabWidth = defaultTabWidth;
  }

  /** The same as {@link #resolveTabWidth()} for the indentation (property 1220). */
  final void resolveIndentation()
  {
    if (this.indentation == Integer.MIN_VALUE && !isFrozen())
      this.indentation = defaultIndentation;
  }

  /** Resolves the values left unset to their defaults before the style is read. */
  final void resolve()
  {
    resolveTabWidth();
    resolveIndentation();
  }

  final int getPageCount()
  {
    return this.pageCount;
  }

  final void setPageCount(int pageCount)
  {
    checkNotFrozen();
    this.pageCount = pageCount;
  }

  final int getEndY()
  {
    return this.endY;
  }

  final void setEndY(int endY)
  {
    checkNotFrozen();
    this.endY = endY;
  }

  /**
   * The -1 sentinel makes the count follow pageCount. Example: with pageCount 1,
   * setExplicitCount(1) stores -1; a later setPageCount(3) makes this return 3.
   */
  final int getExplicitCount()
  {
    return this.explicitCount == -1 ? this.pageCount : this.explicitCount;
  }

  final void setExplicitCount(int explicitCount)
  {
    checkNotFrozen();
    // A value equal to the current page count is stored as -1, so it keeps tracking pageCount
    // afterwards.
    this.explicitCount = (explicitCount == this.pageCount ? -1 : explicitCount);
  }

  final int getStartX()
  {
    return this.startX;
  }

  final void setStartX(int startX)
  {
    checkNotFrozen();
    this.startX = startX;
  }

  final int getStartY()
  {
    return this.startY;
  }

  final void setStartY(int startY)
  {
    checkNotFrozen();
    this.startY = startY;
  }

  final int getEndX()
  {
    return this.endX;
  }

  final void setEndX(int endX)
  {
    checkNotFrozen();
    this.endX = endX;
  }

  final boolean isBold()
  {
    return (this.flags & FLAG_BOLD) != 0;
  }

  final void setBold(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_BOLD);
  }

  final boolean isItalic()
  {
    return (this.flags & FLAG_ITALIC) != 0;
  }

  final void setItalic(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_ITALIC);
  }

  final boolean isDashed()
  {
    return (this.flags & FLAG_DASHED) != 0;
  }

  final void setDashed(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_DASHED);
  }

  final boolean isHatched()
  {
    return (this.flags & FLAG_HATCHED) != 0;
  }

  final void setHatched(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_HATCHED);
  }

  final boolean hasAnyDecoration()
  {
    // True when at least one of the hatched, dashed or sloped bits is set.
    return (isHatched()) || (isDashed()) || (isSloped());
  }

  final boolean isSloped()
  {
    return (this.flags & FLAG_SLOPED) != 0;
  }

  final void setSloped(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_SLOPED);
  }

  final boolean isSuperscript()
  {
    return (this.flags & FLAG_SUPERSCRIPT) != 0;
  }

  final void setSuperscript(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_SUPERSCRIPT);
  }

  final boolean isUnderlined()
  {
    return (this.flags & FLAG_UNDERLINED) != 0;
  }

  final void setUnderlined(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_UNDERLINED);
  }

  /**
   * Whether punctuation may extend past the text extents (overflowPunct, property 1090, kept in
   * FLAG_UNDERLINED).
   */
  final boolean allowsOverflow()
  {
    return (this.flags & FLAG_UNDERLINED) != 0;
  }

  final boolean isShadowed()
  {
    return (this.flags & FLAG_SHADOWED) != 0;
  }

  final void setShadowed(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_SHADOWED);
  }

  final boolean isBordered()
  {
    return (this.flags & FLAG_BORDERED) != 0;
  }

  final void setBordered(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_BORDERED);
  }

  final boolean isOutlined()
  {
    return (this.flags & FLAG_OUTLINED) != 0;
  }

  final void setOutlined(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_OUTLINED);
  }

  final int getLineMode()
  {
    return this.lineMode;
  }

  final void setLineMode(int lineMode)
  {
    checkNotFrozen();
    this.lineMode = lineMode;
  }

  final boolean isStruck()
  {
    return (this.flags & FLAG_STRUCK) != 0;
  }

  final void setStruck(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_STRUCK);
  }

  final int getAlignmentMode()
  {
    return this.alignmentMode;
  }

  final void setAlignmentMode(int alignmentMode)
  {
    checkNotFrozen();
    this.alignmentMode = alignmentMode;
  }

  final int getSequence()
  {
    return this.sequence;
  }

  final void setSequence(int sequence)
  {
    checkNotFrozen();
    this.sequence = sequence;
  }

  final int getHeight()
  {
    return this.height;
  }

  final void setHeight(int height)
  {
    checkNotFrozen();
    this.height = height;
  }

  final int getFontStyle()
  {
    return this.fontStyle;
  }

  final void setFontStyle(int fontStyle)
  {
    checkNotFrozen();
    this.fontStyle = fontStyle;
  }

  final boolean isClipped()
  {
    return (this.flags & FLAG_CLIPPED) != 0;
  }

  final void setClipped(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_CLIPPED);
  }

  final int getColumnIndex()
  {
    return this.columnIndex;
  }

  final void setColumnIndex(int columnIndex)
  {
    checkNotFrozen();
    this.columnIndex = columnIndex;
  }

  final boolean hasColumnIndex()
  {
    // -1 is the unset sentinel that the constructor assigns.
    return this.columnIndex != -1;
  }

  final int getRowIndex()
  {
    return this.rowIndex;
  }

  final void setRowIndex(int rowIndex)
  {
    checkNotFrozen();
    this.rowIndex = rowIndex;
  }

  final boolean hasRowIndex()
  {
    return this.rowIndex != -1;
  }

  final boolean isCompact()
  {
    return (this.flags & FLAG_COMPACT) != 0;
  }

  final void setCompact(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_COMPACT);
  }

  /** Whether the paragraph is hidden (FLAG_HIDDEN, the flag isReady reads too). */
  final boolean isHidden()
  {
    return (this.flags & FLAG_HIDDEN) != 0;
  }

  final boolean isReady()
  {
    // Reads FLAG_HIDDEN, so it always agrees with isHidden.
    return (this.flags & FLAG_HIDDEN) != 0;
  }

  /**
   * Only sets the bit; nothing in this class clears FLAG_HIDDEN, and copyOf carries it over to
   * copies.
   */
  final void markReady()
  {
    checkNotFrozen();
    setFlags(true, FLAG_HIDDEN);
  }

  final boolean isLocked()
  {
    return (this.flags & FLAG_LOCKED) != 0;
  }

  final void setLocked(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_LOCKED);
  }

  final boolean isVisible()
  {
    // Reads FLAG_READY, which computeFlags sets on every new style.
    return (this.flags & FLAG_READY) != 0;
  }

  final void setVisible(boolean value)
  {
    checkNotFrozen();
    setFlags(value, FLAG_READY);
  }

  /**
   * Reads the field directly instead of calling getBox, so it never creates a box; a null box or a
   * top of 0 gives false.
   */
  final boolean hasBoxValue()
  {
    MetricsState value = this.box;
    return (value != null) && (value.getTop() != 0);
  }

  final int getOffset()
  {
    return this.offset;
  }

  final void setOffset(int offset)
  {
    checkNotFrozen();
    this.offset = offset;
  }

  /**
   * Nested-part setters store the given reference as is, with no copy; a null stored here is
   * replaced by a new part the next time the getter runs.
   */
  final void setShading(StyleSlots shading)
  {
    checkNotFrozen();
    this.shading = shading;
  }

  final void setFrame(IndexedSpans frame)
  {
    checkNotFrozen();
    this.frame = frame;
  }

  final void setBox(MetricsState box)
  {
    checkNotFrozen();
    this.box = box;
  }

  final void setBorder(Spacing border)
  {
    checkNotFrozen();
    this.border = border;
  }

  final void setFont(ParagraphFormat3 font)
  {
    checkNotFrozen();
    this.font = font;
  }

  /**
   * Declared last, but as a compile-time constant it can still be used by computeFlags and the
   * enabled accessors above.
   */
  private static final int FLAG_ENABLED = 2;
}
