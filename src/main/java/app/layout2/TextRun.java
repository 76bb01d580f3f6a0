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
  public String getText3()
  {
    return getResultObject().getText(0);
  }
}
