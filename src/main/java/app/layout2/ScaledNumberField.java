/*
 * Field whose result is the size of the document's file, optionally scaled by the \k or \m switch.
 * Both the field and its shared factory build the value through buildNumericField as an integer
 * constant.
 */
package app.layout2;

import app.core.FileLength;
import app.core.MathUtil;
import app.core.StringIndexMap2;

public class ScaledNumberField extends FieldBase implements NameResolver2
{
  static ElementProcessor2 factory = new NumericFieldFactory();
  private static final StringIndexMap2 scalePattern = new StringIndexMap2("\\k", "\\m");

  /**
   * Returns 1 when scalePattern.indexOf yields 0 or 1, and 0 for anything else.
   */
  static int matchesScale(String p)
  {
    int k = scalePattern.indexOf(p);

    if (k != 0 && k != 1)
    {
      return 0;
    }

    return 1;
  }

  /**
   * Reads the file length in bytes and casts it to int. \m wins over \k: 3,400,000 bytes give
   * roundToInt(3.4) with \m and roundToInt(3400.0) with \k. A null file name, or a failure reading
   * the length, leaves 0. A failure while scaling keeps the unscaled size.
   */
  private static IntConstant buildNumericField(Document m, NameTable2 fieldRA)
  {
    String fp = m.getFileName();

    int size = 0;

    if (fp != null)
    {
      try
      {
        size = (int) new FileLength(fp).length();

        try
        {
          if (fieldRA.contains("\\m"))
          {
            size = MathUtil.roundToInt(size / 1000000.0);
          }
          else if (fieldRA.contains("\\k"))
          {
            size = MathUtil.roundToInt(size / 1000.0);
          }
        }
        catch (Exception e)
        {
        }
      }
      catch (Exception e)
      {
        // the size stays 0 when the file length can't be read
      }
    }

    IntConstant f = new IntConstant(size);

    return f;
  }

  @Override
  @Deprecated
  public int lookupIndex(String p)
  {
    return matchesScale(p);
  }

  @Override
  final Evaluator createFieldHandle()
  {
    IntConstant f = buildNumericField((Document) getStartNode().getDocument(),
      getResultObject());

    Evaluator formatter = new TextRunBuilder(this, f);

    return formatter;
  }

  private static final class NumericFieldFactory
    implements ElementProcessor2
  {
    @Override
    public final AbstractEncoding createProcessor(Document owner, NameTable2 fieldParams)
    {
      return buildNumericField(owner, fieldParams);
    }
  }
}
