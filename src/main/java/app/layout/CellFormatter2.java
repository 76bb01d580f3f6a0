/*
 * Evaluates one cell's encoded bytes with the sheet's settings. It then passes the value, result
 * type and flag to CellWriter along with the node holding the cell's row and column.
 */
package app.layout;


class CellFormatter2 {

  private Context2 sheet;

  CellFormatter2(Context2 s) {
    this.sheet = s;
  }

  void formatCell(String name, ByteStream stream, RecordSource context) {
    FieldNodeBase node = FieldNodeBase.fromRecord(context);
    int c = node.column;
    int r = node.row;

    CellEvaluator2 evaluator = new CellEvaluator2(stream, this.sheet.getSettings());
    IndexedValue2 value = evaluator.evaluate();
    int type = evaluator.resultType;
    boolean flag = evaluator.resultFlag;
    // The evaluator is closed only after its result fields have been read.
    evaluator.close();
    CellWriter.write(value, type, flag, this.sheet, node);
  }

}
