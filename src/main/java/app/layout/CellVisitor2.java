/*
 * Callback that receives one cell's row, column and state.
 */
package app.layout;

interface CellVisitor2 {

  void visitCell(int row, int col, CellState state);
}
