package app.layout2;

/**
 * A field that inserts a named AutoText (building block) entry: AUTOTEXT and its kin.
 */
interface TextProvider {
  /**
   * The name of the entry to insert, the field's first argument; null or empty when none is given.
   */
  String getName();
}
