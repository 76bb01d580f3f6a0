package app.layout;

/**
 * Base of the sorted int indexes of the cell store (IndexSet and its packed sets): the range
 * cursors (StepCursor, ForwardRangeCursor) walk them through the IndexSource contract.
 */
abstract class ColumnIndex implements IndexSource {
}
