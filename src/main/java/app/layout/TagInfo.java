/*
 * Plain holder of one tag's length, type, label, level, offset and flag.
 */
package app.layout;

class TagInfo {
  int length;
  byte type;
  String label;
  byte level;
  int offset;
  boolean flag;
}
