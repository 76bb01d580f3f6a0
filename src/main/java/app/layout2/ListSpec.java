/*
 * Exposes a field's \l and \s switch values and its first positional name, and turns the switch
 * values into integer indexes. parseIndex returns -1 for text that is empty, starts with a
 * non-digit, or does not parse after trimming.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

public class ListSpec extends FieldBase implements NameResolver2 {
  private static final StringIndexMap2 markers;

  private static int parseIndex(String s) {
    if (!StringUtils2.isEmpty(s) && Character.isDigit(s.charAt(0))) {
      s = StringUtils3.truncateAfterLastDigit(s);
      int parsed = NumberFormatHelper.parseIntDefaultMin(s);
      if (parsed != Integer.MIN_VALUE) {
        return parsed;
      }
    }

    return -1;
  }

  @Override
  @Deprecated
  public int lookupIndex(String identifier) {
    int index = markers.indexOf(identifier);
    // Returns 2 for \l and \s, and 0 for any other identifier.
    return index != 0 && index != 1 ? 0 : 2;
  }

  @Override
  final NodeRange getRangeOverride() {
    return ReferenceResolver2.resolveFormatting(this);
  }

  public String getListText() {
    return this.getResultObject().getValue("\\l", false);
  }

  public String getListIndex() {
    return this.getResultObject().nameAt(0);
  }

  public String getSecondaryText() {
    return this.getResultObject().getValue("\\s", false);
  }

  public boolean hasFlag() {
    return this.getResultObject().isValidIndex(0);
  }

  final int getAdjustedIndex() {
    int index = parseIndex(this.getSecondaryText());

    // Drops trailing digits until at most four remain, e.g. 123456 becomes 12345 and then 1234; -1
    // passes through unchanged.
    for(; index > 9999; index /= 10) {
    }

    return index;
  }

  final int getPreviousIndex() {
    int index = parseIndex(this.getListText());
    // Positive values step down by one, e.g. 3 becomes 2; 0 and -1 are returned unchanged.
    if (index > 0) {
      --index;
    }

    return index;
  }

  static {
    markers = new StringIndexMap2(new String[]{"\\l", "\\s"});
  }
}
