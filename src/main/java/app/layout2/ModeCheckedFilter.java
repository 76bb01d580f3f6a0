package app.layout2;

final class ModeCheckedFilter extends CellEnumerator {

  /** The direction to match. */
  private int flag;

  /** Constructor. */
  ModeCheckedFilter(PositionTableFunction pos) {
    super(pos);
    // Only modes 2 and 3 are valid: mode 2 matches direction -1, and mode 3 matches 1.
    switch (pos.getPositionIndex()) {
      case 2:
        flag = -1;
        break;
      case 3:
        flag = 1;
        break;
      default:
        throwBadDirection();
    }
  }

  @Override
  protected final boolean hasCandidate() {
    // LEFT and RIGHT walk along the row, one cell at a time.
    return cursor.moveColumn(flag);
  }
}
