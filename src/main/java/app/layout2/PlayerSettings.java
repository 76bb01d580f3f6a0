package app.layout2;

import app.core.IntList;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.StringUtils2;

/**
 * Settings are compared by value and can be shared through the owner's cache. After freezing,
 * every setter fails its checkNotFrozen check.
 */
final class PlayerSettings extends HashableModel {
  private static PreferredWidth defaultPlacement = (PreferredWidth) ParseContext.resolve(4230);
  private static int defaultWeight = (Integer) ParseContext.resolve(4340);
  private static boolean defaultCompact = (Boolean) ParseContext.resolve(4240);
  private static boolean defaultWrapped = (Boolean) ParseContext.resolve(4380);
  private static String defaultTitle = "";
  private static int defaultIndex = -1;
  static ParagraphFormat3 template;
  private int scale;
  private int order;
  private boolean locked;
  private IntList intList;
  private boolean visible;
  private PreferredWidth placement = PlayerSettings.defaultPlacement;
  private int weight = PlayerSettings.defaultWeight;
  private boolean compact = PlayerSettings.defaultCompact;
  private int index = PlayerSettings.defaultIndex;
  private boolean wrapped = PlayerSettings.defaultWrapped;
  private String title = PlayerSettings.defaultTitle;
  /** The table's left edge in its container, in points (set by LayoutConverter). */
  private double leftMargin;
  private ParagraphFormat3 styles = PlayerSettings.template;

  static {
    // The floating table's position is kept as a frame format: x/y in the indents, the anchors
    // and alignments in the int codes, left/right distances in space after/tab stop and top/bottom
    // distances in line spacing/keep next (as TextStyle2's frame defaults pair them).
    template = new ParagraphFormat3(null, false);
    template.setPageBreak((Boolean) ParseContext.resolve(4350));
    template.setLeftIndent(((Integer) ParseContext.resolve(4170)).intValue() * 50);
    template.setRightIndent(((Integer) ParseContext.resolve(4190)).intValue() * 50);
    template.setWidowControl((Integer) ParseContext.resolve(4150));
    template.setLineRule((Integer) ParseContext.resolve(4180));
    template.setAlignment((Integer) ParseContext.resolve(4160));
    template.setOutline((Integer) ParseContext.resolve(4200));
    template.setSpaceAfter(((Integer) ParseContext.resolve(4210)).intValue() * 50);
    template.setLineSpacing(((Integer) ParseContext.resolve(4220)).intValue() * 50);
    template.setTabStop(((Integer) ParseContext.resolve(4270)).intValue() * 50);
    template.setKeepNext(((Integer) ParseContext.resolve(4280)).intValue() * 50);
    template.freeze();
  }

  PlayerSettings(DocumentContext context) {
    super(context);
  }

  /**
   * Returns an equal instance already cached by the owner, or caches this one. Unowned or frozen
   * settings are returned unchanged.
   */
  static PlayerSettings resolve(PlayerSettings settings) {
    if (settings.getOwner() == null) {
      return settings;
    } else if (settings.isFrozen()) {
      return settings;
    } else {
      PlayerSettings cached = MapUtils.mapGetOrNull(settings.getOwner().playerCache, settings);
      if (cached == null) {
        MapUtil.add(settings.getOwner().playerCache, settings, settings);
      } else {
        settings = cached;
      }

      return settings;
    }
  }

  final void setWrapped(boolean wrapped) {
    this.checkNotFrozen();
    this.wrapped = wrapped;
  }

  final void setPlacement(PreferredWidth placement) {
    this.checkNotFrozen();
    this.placement = placement;
  }

  final void setIntList(IntList intList) {
    this.checkNotFrozen();
    this.intList = intList;
  }

  final void setStyles(ParagraphFormat3 styles) {
    this.checkNotFrozen();
    this.styles = styles;
  }

  final boolean isVisible() {
    return this.visible;
  }

  final IntList getIntList() {
    return this.intList;
  }

  final boolean isLocked() {
    return this.locked;
  }

  /**
   * Copies the shared static defaults, not this instance's styles, into a new unfrozen set bound
   * to this owner.
   */
  final ParagraphFormat3 copySettings() {
    ParagraphFormat3 copy = new ParagraphFormat3(this.getOwner(), false);
    copy.setPageBreak(template.isPageBreak());
    copy.setLeftIndent(template.getLeftIndent());
    copy.setRightIndent(template.getRightIndent());
    copy.setWidowControl(template.getWidowControl());
    copy.setLineRule(template.getLineRule());
    copy.setAlignment(template.getAlignment());
    copy.setOutline(template.getOutline());
    copy.setSpaceAfter(template.getSpaceAfter());
    copy.setLineSpacing(template.getLineSpacing());
    copy.setTabStop(template.getTabStop());
    copy.setKeepNext(template.getKeepNext());
    return copy;
  }

  final int getOrder() {
    return this.order;
  }

  final int getScale() {
    return this.scale;
  }

  /**
   * index defaults to -1, meaning unset; reads then return 0.
   */
  final int getIndex() {
    return this.hasIndex() ? this.index : 0;
  }

  final boolean hasIndex() {
    return this.index >= 0;
  }

  final boolean isCompact() {
    return this.compact;
  }

  final int getWeight() {
    return this.weight;
  }

  final ParagraphFormat3 getStyles() {
    return this.styles;
  }

  final PreferredWidth getPlacement() {
    return this.placement;
  }

  /**
   * Key 4380 (w:bidiVisual): the table is laid out right to left.
   */
  final boolean isRightToLeft() {
    return this.wrapped;
  }

  /** Same as {@link #isRightToLeft()}: rows lay their cells out from the right. */
  final boolean isWrapped() {
    return this.wrapped;
  }

  /** Same as {@link #isRightToLeft()}: the columns are placed mirrored. */
  final boolean isMirrored() {
    return this.wrapped;
  }

  /**
   * Key 4240: the table may resize its columns to fit their contents (w:tblLayout autofit).
   */
  final boolean isAutoFit() {
    return this.compact;
  }

  /** True when the table has a fixed layout: its column widths do not follow the contents. */
  final boolean isWidthFixed() {
    return !this.compact;
  }

  /**
   * The cell spacing of the table (kept in index): the gap before the first cell of a row and
   * between rows; 0 when none is set.
   */
  final int getCellSpacing() {
    return getIndex();
  }

  /**
   * The table's left indent (key 4340, kept in weight): the gap between the text start and the
   * table, added to the start of a table that is not laid out right to left.
   */
  final int getGap() {
    return this.weight;
  }

  /**
   * Whether the table's cells are placed on their own (the spacing between cells is shown):
   * a run then keeps its paragraph's x instead of the row's left.
   */
  final boolean isEnabled() {
    return this.visible;
  }

  /**
   * Whether the table lays out with the chained cursor strategy: set for tables that do not take
   * their layout from a flat first child (LineBuilder.isIgnorable, kept in locked).
   */
  final boolean isActive() {
    return this.locked;
  }

  /**
   * The width the table adds beyond its rows in a text box: its cell spacing.
   */
  final int getHeightRatio() {
    return getCellSpacing();
  }

  final void setOrder(int order) {
    this.checkNotFrozen();
    this.order = order;
  }

  final void setScale(int scale) {
    this.checkNotFrozen();
    this.scale = scale;
  }

  final void setIndex(int index) {
    this.checkNotFrozen();
    this.index = index;
  }

  final void setWeight(int weight) {
    this.checkNotFrozen();
    this.weight = weight;
  }

  final void setLeftMargin(double leftMargin) {
    this.checkNotFrozen();
    this.leftMargin = leftMargin;
  }

  final double getLeftMargin() {
    return this.leftMargin;
  }

  /**
   * True when the table's cell spacing is not shown: LayoutConverter sets visible only when the
   * table has a non-zero spacing.
   */
  final boolean isHidden() {
    return !this.visible;
  }

  /**
   * An autofit table (key 4240) takes its column widths from its contents, so they must be
   * calculated rather than read from the grid.
   */
  final boolean needsWidthCalc() {
    return this.isAutoFit();
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!this.isSameKind(o)) {
      return false;
    } else {
      PlayerSettings other = (PlayerSettings) o;
      return this.weight == other.weight && this.compact == other.compact && this.wrapped == other.wrapped && StringUtils2.equalsNullSafe(this.title, other.title) && this.locked == other.locked && this.scale == other.scale && this.order == other.order && ObjectUtils.equalsNullSafe(this.styles, other.styles) && ObjectUtils.equalsNullSafe(this.placement, other.placement) && ObjectUtils.equalsNullSafe(this.intList, other.intList) && this.visible == other.visible && this.index == other.index && this.leftMargin == other.leftMargin;
    }
  }

  @Override
  protected final void computeHash() {
    this.hashIntValue(this.weight);
    this.hashFlag(this.compact);
    this.hashFlag(this.wrapped);
    this.hashObject(this.title);
    this.hashFlag(this.locked);
    this.hashIntValue(this.scale);
    this.hashIntValue(this.order);
    this.hashObject(this.styles);
    this.hashObject(this.placement);
    this.hashObject(this.intList);
    this.hashFlag(this.visible);
    this.hashIntValue(this.index);
  }

  final String getTitle() {
    return this.title;
  }

  final boolean hasDropCapParent() {
    return this.styles != null && this.styles.hasDropCap();
  }

  final void setTitle(String title) {
    this.checkNotFrozen();
    this.title = title;
  }

  final void setVisible(boolean visible) {
    this.checkNotFrozen();
    this.visible = visible;
  }

  final void setLocked(boolean locked) {
    this.checkNotFrozen();
    this.locked = locked;
  }

  final void setCompact(boolean compact) {
    this.checkNotFrozen();
    this.compact = compact;
  }
}
