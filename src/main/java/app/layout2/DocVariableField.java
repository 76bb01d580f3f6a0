/*
 * Field whose result is the value of a document variable, looked up by the field's first result
 * name.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Map;

public class DocVariableField extends FieldBase {
  /**
   * True only when at least one variable has a non-empty value; an empty collection returns false
   * at once.
   */
  private static boolean hasNonEmptyValue(AttributeMap variables) {
    if (variables.getCount() == 0) return false;
    for (Map.Entry<String, String> entry : variables) {
      if (!StringUtils2.isEmpty(entry.getValue())) {
        return true;
      }
    }

    return false;
  }

  @Override
  final Evaluator createFieldHandle() {
    if (!StringUtils3.isNotEmpty(this.getVariableName())) {
      return new TextUpdateCommand(this, "Error! Document Variable not defined.");
    } else {
      Document m = this.getStartNode().requireMainDocument();
      String var = m.getVariables().getValue(this.getVariableName());
      // An empty value is an error only when some variable is set; when every variable is empty,
      // the field yields an empty string.
      if (StringUtils2.isEmpty(var)) {
        if (hasNonEmptyValue(m.getVariables())) {
          return new TextUpdateCommand(this, "Error! No document variable supplied.");
        } else
          var = "";
      }

      return new TextRunBuilder(this, var);
    }
  }

  public String getVariableName() {
    return this.getResultObject().nameAt(0);
  }

}
