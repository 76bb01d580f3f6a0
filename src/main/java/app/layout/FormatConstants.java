/*
 * Holds one static, mutable base index, set to 49 on class load.
 */
package app.layout;

class FormatConstants {
  static int indexBase;

  static {
    FormatConstants.indexBase = 49;
  }
}
