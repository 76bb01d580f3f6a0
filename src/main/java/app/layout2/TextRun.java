/*
 * Field whose handle comes from AutoTextInserter and whose name is the first name in its result
 * object.
 */
package app.layout2;

public class TextRun extends FieldBase
  implements TextProvider
{
  @Override
  final Evaluator createFieldHandle()
  {
    return AutoTextInserter.create(this);
  }

  @Override
  public String getName()
  {
    return getResultObject().nameAt(0);
  }
}
