/*
 * Holds a level plus a row and column; getIndex also returns level, and copyFrom and equalsPos
 * cover all three fields.
 */
package app.layout;

public class Position {
int level;
int row;
 int col;
Position() {
level = 0;
}
int getLevel() { return level;}
public  int getIndex() { return level; }
void copyFrom(Position pos) {
level = pos.level;
row = pos.row;
col = pos.col;
}
boolean equalsPos(Position pos) {
if (level != pos.level) return false;
if (row != pos.row) return false;
return col == pos.col;
}

} //class Position
