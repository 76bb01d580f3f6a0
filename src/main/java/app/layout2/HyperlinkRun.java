/*
 * Builds the field's text builder from the result text at index 0, or from the main document's
 * user name when index 0 is invalid, cut to 0xff characters.
 */
package app.layout2;

import app.core.StringUtils3;

public class HyperlinkRun extends FieldBase
{
  public String getTarget()
  {
    return getResultObject().getText(0, true, false);
  }

  @Override
  final Evaluator createFieldHandle()
  {
    String link;
    if (getResultObject().isValidIndex(0)) {
      link = getTarget();
    }
    else {
      link = getStartNode().requireMainDocument()
                           .getTableHelper().getUserInformation().getName();
    }

    link = StringUtils3.truncateTo(link, 0xff);

    return new TextRunBuilder(this, link);
  }
}
