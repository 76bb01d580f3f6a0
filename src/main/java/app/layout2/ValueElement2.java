/*
 * A field whose text handle comes from AutoTextInserter and whose name is the first entry of its
 * result table.
 */
package app.layout2;

public class ValueElement2 extends FieldBase implements TextProvider {
  @Override
  final Evaluator createFieldHandle() {
    return AutoTextInserter.create(this);
  }

  @Override
  public String getName() {
    NameTable2 tab = getResultObject();
    return tab.nameAt(0);
  }

}
