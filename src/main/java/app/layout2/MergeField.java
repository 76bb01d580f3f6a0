package app.layout2;

public class MergeField extends FieldBase
{
  @Override
  final Evaluator createFieldHandle()
  {
    FieldState d = getFieldState();

    AbstractEncoding result = d.getMergeSource().getValue(this);

    if (result == null)
    {
      return ItemFactory.createDefault(this, "\u00abMerge Record #\u00bb");
    }

    ItemFactory.applyOptions(this, null);

    return new TextRunBuilder(this, result);
  }
}
