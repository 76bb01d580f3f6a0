/*
 * Holds a label's index range, mode, tag and column/row position for the ClassInfo given at
 * construction; setPosition also switches the mode to 3.
 */
package app.layout;

public class CodeLabel
{
  String name, label;

  int startIndex = -1;

  int endIndex = 0;

  int mode = 0;

  private int column, row, tag = -1;

  private ClassInfo owner;

  CodeLabel(ClassInfo des)
  {
    owner = des;
  }

  ClassInfo getOwner()
  {
    return owner;
  }

  void setTag(int tag)
  {
    this.tag = tag;
  }

  void setPosition(int x, int y)
  {
    mode = 3;
    column = x;
    row = y;
  }

  /**
   * Copies every field except label and owner, so the copy keeps its own owner and label text.
   */
  void copyFrom(CodeLabel mi)
  {
    startIndex = mi.startIndex;
    endIndex = mi.endIndex;
    mode = mi.mode;
    tag = mi.tag;
    column = mi.column;
    row =mi.row;
    name = mi.name;
  }

  int getTag()
  {
    return tag;
  }

  public int getRow()
  {
    return row;
  }

  public int getColumn()
  {
    return column;
  }
  
  public int getStartIndex()
  {
    return startIndex;
  }

    public int getEndIndex()
  {
    return endIndex;
  }

  public int getMode()
  {
    return mode;
  }
}
