package app.layout2;

/**
 * Holds a shared NodeCollection instance.
 */
final class Defaults {
  /**
   * Built once when the class is initialized, and shared by every caller.
   */
  static NodeCollection instance = new FixedLayoutRule().getChildNodes();
}
