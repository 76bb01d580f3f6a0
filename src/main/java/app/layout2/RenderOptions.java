/*
 * Load options for rendering. They add several flags, a level, a spacing, a limit and two
 * numbering-detection switches to LoadOptions. toOptions turns them into RenderFlags. copy uses
 * the private copy constructor, which carries each of these fields across. Calling force is the
 * only way to set forced, and forced both fills the visible flag and turns on keepFormat.
 */
package app.layout2;

public class RenderOptions extends LoadOptions {
  private boolean forced;
  private boolean strict;
  private boolean inline;
  private boolean wrapped;
  private int level;
  private int spacing;
  /**
   * Defaults to 100000 and has no setter; it is only read by getLimit and the copy constructor.
   */
  private int limit = 100000;
  /** Plain-text loads look for list numbering in the text (FormatDetector2); on by default. */
  private boolean autoNumberingDetection = true;
  /** Numbering followed by white space (not only by '.' or ')') counts as list numbering; on by default. */
  private boolean detectNumberingWithWhitespaces = true;

  public RenderOptions() {
  }

  RenderOptions(LoadOptions state) {
    super(state);
  }

  private RenderOptions(RenderOptions other) {
    super(other);
    this.forced = other.forced;
    this.strict = other.strict;
    this.inline = other.inline;
    this.spacing = other.spacing;
    this.wrapped = other.wrapped;
    this.limit = other.limit;
    this.autoNumberingDetection = other.autoNumberingDetection;
    this.detectNumberingWithWhitespaces = other.detectNumberingWithWhitespaces;
    this.setLevel(other.getLevel());
  }

  public boolean isStrict() {
    return this.strict;
  }

  public boolean isInline() {
    return this.inline;
  }

  public int getSpacing() {
    return this.spacing;
  }

  public boolean isWrapped() {
    return this.wrapped;
  }

  public boolean isAutoNumberingDetection() {
    return this.autoNumberingDetection;
  }

  public boolean isDetectNumberingWithWhitespaces() {
    return this.detectNumberingWithWhitespaces;
  }

  public void setAutoNumberingDetection(boolean value) {
    this.autoNumberingDetection = value;
  }

  public void setDetectNumberingWithWhitespaces(boolean value) {
    this.detectNumberingWithWhitespaces = value;
  }

  public int getLimit() {
    return this.limit;
  }

  /** Same as {@link #getStyle()}: the callback external resources are loaded through. */
  final SizeMeasurer getLoader() {
    return this.getStyle();
  }

  public int getLevel() {
    return this.level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  final void force() {
    this.forced = true;
  }

  @Override
  final LoadOptions copy() {
    return new RenderOptions(this);
  }

  final RenderFlags toOptions() {
    RenderFlags flags = new RenderFlags();
    flags.visible = this.forced;
    flags.embedded = this.isStrict();
    flags.compact = this.isInline();
    flags.mode = this.getMode();
    // The RenderFlags level field receives the spacing value; this object's level only affects
    // keepFormat.
    flags.level = this.getSpacing();
    flags.enabled = this.isWrapped();
    // keepFormat is true when the level is exactly 1 or force was called; level 2 without force
    // leaves it false.
    flags.keepFormat = this.getLevel() == 1 || this.forced;
    return flags;
  }
}
