/*
 * Holds the argument of an EMBED field code. create formats a value into field-code text, and
 * fromPart reads the value back from a part's result text. setValue rejects null, so the value is
 * never null.
 */
package app.layout2;

import java.util.Objects;
import app.core.StringUtils2;

final class EmbedFieldCode
{
  private String value = "";

  private EmbedFieldCode()
  {
  }

  private void setValue(String var)
  {
    Objects.requireNonNull(var, "value");

    value = var;
  }

  /**
   * create("Pkg.1") returns " EMBED Pkg.1 ", with a space on both sides.
   */
  static String create(String p)
  {
    EmbedFieldCode project = new EmbedFieldCode();

    project.setValue(p);

    return project.formatEmbed();
  }

  static EmbedFieldCode fromPart(ElementRange s)
  {
    EmbedFieldCode project = new EmbedFieldCode();

    project.setValue(CodecFactory.createFromParams(s).getResultObject().getText(0, true, true));

    return project;
  }

  private String formatEmbed()
  {
    return StringUtils2.format(" EMBED {0} ", value);
  }

  final String getValue()
  {
    return value;
  }
}
