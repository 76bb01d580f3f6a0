package app.layout2;

public class MergeField extends FieldBase
{
  @Override
  final Evaluator createFieldHandle()
  {
    LayoutRoot d = getFieldState();

    // The record number comes from the value converters of the running update (a mail-merge
    // region supplies it while it merges).
    AbstractEncoding result = d.getConverters().resolveStyle(this);

    if (result == null)
    {
      return ItemFactory.createDefault(this, "\u00abMerge Record #\u00bb");
    }

    ItemFactory.applyOptions(this, null);

    return new TextRunBuilder(this, result);
  }
}
