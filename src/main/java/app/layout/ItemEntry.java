package app.layout;

/**
 * An input cell of a scenario (the binary workbook's scenario input cell record): the cell's row
 * and column, the style it is shown with and the value the scenario puts in it, as text.
 */
class ItemEntry {
    int row;
    int column;
    int styleId;
    String value;
}
