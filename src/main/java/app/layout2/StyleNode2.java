package app.layout2;

/**
 * Cached element style state.
 */
abstract class StyleNode2 {
  /**
   * ComputedStyle.initDefaults runs before any field is set, so the shared defaults exist before
   * this node stores its own style.
   */
  protected StyleNode2(ViewState context, ComputedStyle defaults) {
    ComputedStyle.initDefaults();
    this.context = context;
    defaultStyle = defaults;
  }

  // Mode 0 is the node's own style, 1 the parent style, 2 the default style.
  @SuppressWarnings("incomplete-switch")
  final ComputedStyle resolveStyle(int mode) {
    // Mode 0 returns the style given at construction and mode 2 builds a new one through
    // createDefaultStyle; any other mode falls back to ComputedStyle.DEFAULT.
    switch (mode) {
      case 1:
        return getParentStyle();
      case 0:
        return defaultStyle;
      case 2:
        return createDefaultStyle();
    }
    return ComputedStyle.DEFAULT;
  }

  abstract ComputedStyle createDefaultStyle();

  abstract ContentValue createFrame();

  abstract int getDepth();

  abstract ComputedStyle getParentStyle();

  // Enclosing view state.
  ViewState context;

  int level;

  int count;

  int index;

  // Style given at construction.
  private ComputedStyle defaultStyle;

  DoublePair layout;

  /**
   * Same as resolveStyle(0), the constructor style.
   */
  final ComputedStyle getStyle() {
    return resolveStyle(0);
  }

  // Parent stylized node.
  StyleNode2 parent;
  int depth;
  /**
   * The widow control the element asks for: 0 none (the paragraph keeps its own), 1 off, 2 on
   * (CssStyleApplier.applyNodeStyles). None unless set.
   */
  int grid;
  boolean active;
  boolean flag;
}
